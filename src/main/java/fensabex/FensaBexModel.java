/*
 * Holds one screenshot's state in static fields that every caller shares. The package and activity
 * names are set first, and then initialize(activity) records the capture time, reads the real
 * display size and builds the file name from the time and both names. Later steps store the draw
 * size, the bitmap, the uri and the saving flag through setters. Replacing the bitmap through
 * setScreenshotBitmap recycles the previous one.
 */
package fensabex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.hihonor.android.libcore.io.ExternalStorageFile;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.Logger;

/**
 * FensaBex model
 */
public final class FensaBexModel {

    /**
     * Computed once when the class loads by appending the Screenshots folder to the string form of
     * the wrapped external storage path.
     */
    public static final String screenshotDir =
            new ExternalStorageFile(Environment.getExternalStorageDirectory().getPath()) + "/Pictures/Screenshots";

    /**
     * All state is static and shared. packageName and activityName must be set before initialize
     * because they feed the name.
     */
    private static String screenshotName;

    private static int drawWidth;

    private static int drawHeight;

    private static int screenCount;

    private static int screenWidth;

    private static int screenHeight;

    private static String packageName;

    private static Bitmap screenshotBitmap;

    private static String activityName;

    private static long captureTime;

    private static Uri screenshotUri;

    private static boolean saving = false;

    public static String getActivityName() {
        return activityName;
    }

    public static int getDrawHeight() {
        return drawHeight;
    }

    public static int getDrawWidth() {
        return drawWidth;
    }

    public static int getScreenCount() {
        return screenCount;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getScreenshotName() {
        return screenshotName;
    }

    public static Bitmap getScreenshotBitmap() {
        return screenshotBitmap;
    }

    public static long getCaptureTime() {
        return captureTime;
    }

    public static Uri getScreenshotUri() {
        return screenshotUri;
    }

    public static void clearSaving() {
        saving = false;
    }

    /**
     * A null activity returns at once and leaves every field as it was.
     */
    public static void initialize(Activity activity) {
        if (activity == null) {
            return;
        }
        screenshotBitmap = null;
        captureTime = System.currentTimeMillis();
        Point point = new Point();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealSize gives the full display size in pixels, including the system bars.
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = point.x;
        screenHeight = point.y;
        Logger.info("FensaBexModel", "initialize screen width:" + screenWidth + " height:" + screenHeight);
        // The pattern gives eight date digits, an underscore and six time digits, formatted in the
        // default locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date(captureTime);
        String time = df.format(date);
        String str = packageName;
        // Dots become underscores, so "a.b.c" becomes "a_b_c"; a null or empty package name
        // becomes "".
        String pkg = TextUtils.isEmpty(str) ? "" : str.replaceAll("\\.", "_");
        String name;
        str = activityName;
        // A name with a dot keeps only the text after its last dot, so "a.b.MainActivity" becomes
        // "MainActivity". "Main." splits into one part and becomes empty. A name without a dot is
        // used as it is.
        if (TextUtils.isEmpty(str) || str.contains(".")) {
            name = "";
            if (!TextUtils.isEmpty(str)) {
                String[] split = str.split("\\.");
                if (split.length > 1) {
                    name = split[split.length - 1];
                }
            }
            str = name;
        }

        // The result is "Screenshot_<time>_<pkg>_<name>"; with both names empty it ends in two
        // underscores.
        name = String.format(Locale.ENGLISH, "Screenshot_%s_%s_%s", time, pkg, str);
        // 限制文件名的bytes长度
        while (name != null && !name.isEmpty() && getBytesLength(name) > 225) {
            // Drops one char per pass until the UTF-8 size is at most 225 bytes. A name of 3-byte
            // characters therefore ends up at 75 characters or fewer.
            name = name.substring(0, name.length() - 1);
        }

        // Also caps the char count: a 100-character ASCII name passes the byte check at 100 bytes
        // and is cut to 82 here.
        if(name.length() > 82) {
            name = name.substring(0, 82);
        }

        // 重置截图内部相关信息
        screenshotName = name;
        // screenCount is not reset here.
        drawWidth = 0;
        drawHeight = 0;
    }

    /**
     * Only the setters change this flag; initialize leaves it untouched.
     */
    public static boolean isSaving() {
        return saving;
    }

    public static void setActivityName(String name) {
        activityName = name;
    }

    public static void setDrawHeight(int height) {
        drawHeight = height;
    }

    public static void setDrawWidth(int width) {
        drawWidth = width;
    }

    public static void setScreenCount(int count) {
        screenCount = count;
    }

    public static void setPackageName(String packageName) {
        FensaBexModel.packageName = packageName;
    }

    public static void setSaving(boolean isSaving) {
        saving = isSaving;
    }

    public static void setScreenshotBitmap(Bitmap bitmap) {
        // The old bitmap is recycled before the new one is stored, so the caller must not pass the
        // bitmap that is already stored. Passing null recycles the old bitmap and clears the
        // field.
        if (screenshotBitmap != null) {
            screenshotBitmap.recycle();
        }
        screenshotBitmap = bitmap;
    }

    public static void setScreenshotUri(Uri uri) {
        screenshotUri = uri;
    }

    /**
     * 计算字符串的字节长度
     * 如果计算过程中出现异常，返回字符串长度作为字节长度
     *
     * @param str 待计算字节长度的字符串
     * @return 字符串的字节长度
     */
    private static int getBytesLength(String str) {
        int byteLength;
        // 尝试计算字符串的字节长度
        try {
            // The fallback counts UTF-16 chars instead of bytes.
            byteLength = str.getBytes(StandardCharsets.UTF_8).length;
        } catch (Exception e) {
            // 记录异常信息并使用字符串长度作为字节长度
            byteLength = str.length();
            Logger.info("CompatUtils_Smart", "Exception: " + e.getMessage());
        }
        // 返回计算得到的字节长度
        return byteLength;
    }

    /**
     * PathHelper.getPathBounds uses fixed bounds for CORDIFORM and measures the path for every
     * other mode.
     */
    public enum CropMode {
	/*  CIRCLE :圆形
	 *   FREE:自由裁切
	 *     NULL:空
	 *      CORDIFORM:心型*/

        FREE,
        REGULAR,
        CIRCLE,
        CORDIFORM,
        NULL
    }
}
