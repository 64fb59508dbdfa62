/*
 * Produces cropped screenshot bitmaps shaped by a free-form selection path, and saves bitmaps into
 * the shared media store. Both crop methods map the path so that its bounds fill the crop
 * rectangle and draw it as an opaque mask. A DST_IN pass then keeps only the pixels under that
 * mask. The static matrix and mask paint are shared by both crop methods, and the matrix is reset
 * at the start of each call. The save method and the delete method both use the screenshot URI
 * held by FensaBexModel: the save method reuses it, and the delete method removes it.
 */
package fensabex;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.hihonor.fensabex.CropActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import ui.compat.FileNameUtils;
import util.ActivityFinisher;
import util.Logger;

/**
 * 截图选图功能bitmap处理的辅助类
 */
public final class BitmapHelper {
    /**
     * Relative media-store folder, Pictures/Screenshots, used for new entries and in the save log.
     */
    private static final String SCREENSHOT_DIR = Environment.DIRECTORY_PICTURES + File.separator + "Screenshots";

    public static final int DEFAULT_VALUE = 0;

    /**
     * Opaque white fill paint for the mask; with DST_IN only its alpha matters.
     */
    private static Paint maskPaint;

    /**
     * Shared by both crop methods; each call resets it before building the path-to-crop transform.
     */
    private static Matrix transformMatrix = new Matrix();

    static {
        maskPaint = new Paint();
        maskPaint.setAlpha(255);
        maskPaint.setColor(Color.argb(255, 255, 255, 255));
        maskPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 生成用指定颜色填充背景的截图
     * @param origin             截图的bitmap
     * @param path              截图选区的path
     * @param pathBounds        截图选区path的边界区
     * @param cropSize          裁剪后结果的尺寸
     * @param bgColor           填充颜色
     * @return 生成的截图
     */
    public static Bitmap cropBitmapByPathFilled(Bitmap origin, Path path, RectF pathBounds, Rect cropSize, int bgColor) {
        if (origin == null || path == null || pathBounds == null || cropSize == null) {
            return null;
        }
        // Closing mutates the caller's Path, so the mask polygon is filled as a closed shape even
        // if the last point was never joined back to the first.
        path.close();
        // An empty crop rect is widened in place on the caller's object. For example,
        // (10,10,10,10) becomes (9,9,10,10), a 1×1 area, so createBitmap gets a nonzero size.
        if (cropSize.isEmpty()) {
            cropSize.left--;
            cropSize.top--;
        }
        // Rejects degenerate bounds before they are used as divisors in the scale ratios.
        if (pathBounds.width() <= 0 || pathBounds.height() <= 0) {
            return null;
        }
        float ratioX = (float) cropSize.width() / pathBounds.width();
        float ratioY = (float) cropSize.height() / pathBounds.height();
        // Worked trace: pathBounds (100,200)-(300,400) and cropSize (50,60)-(150,160) give ratio
        // 0.5. Point (100,200) moves to (0,0), stays (0,0) after scaling, then lands at (50,60),
        // the crop's top-left corner.
        transformMatrix.reset();
        // 裁剪path移到原点，所以传进来的path坐标原点需要在传进来的pathBounds左上角
        transformMatrix.postTranslate(-pathBounds.left, -pathBounds.top);
        transformMatrix.postScale(ratioX, ratioY);
        transformMatrix.postTranslate(cropSize.left, cropSize.top);
        // 遮罩图，遮罩了裁剪区域之外的部分
        Bitmap cropPathMask = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), origin.getConfig(),
                origin.hasAlpha(), origin.getColorSpace());
        // The mask is screen-sized, so the path is drawn in the same coordinates as the origin
        // bitmap.
        Canvas maskCanvas = new Canvas(cropPathMask);
        maskCanvas.drawColor(Color.argb(0, 0, 0, 0));
        maskCanvas.setMatrix(transformMatrix);
        // Adds anti-aliasing and bitmap filtering to every draw on the mask, so path edges get
        // partial alpha and the cut-out has soft edges.
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskCanvas.setDrawFilter(pfd);
        maskCanvas.drawPath(path, maskPaint);
        // 上面生成的是画了遮罩的图，最后要的是path里的图，所以要再处理一步
        // 采用的是 PorterDuff.Mode.DST_IN
        Bitmap cropResult = Bitmap.createBitmap(cropSize.width(), cropSize.height(), origin.getConfig(),
                origin.hasAlpha(), origin.getColorSpace());
        Canvas canvas = new Canvas(cropResult);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.save();
        // Shifts drawing so the crop rect's top-left lands at (0,0). The full-size origin and mask
        // are drawn at screen positions, and only the crop area falls inside the smaller bitmap.
        canvas.translate(-cropSize.left, -cropSize.top);
        canvas.drawBitmap(origin, 0, 0, null);
        // 为了平滑处理的背景
        canvas.drawColor(bgColor);
        // DST_IN keeps each destination pixel scaled by the mask's alpha. Pixels outside the path
        // have alpha 0 and become fully transparent.
        canvas.drawBitmap(cropPathMask, 0, 0, paint);
        canvas.restore();
        // Only the temporary mask is recycled; the caller owns the returned bitmap.
        cropPathMask.recycle();
        return cropResult;
    }

    /**
     * 生成灰暗背景的截图
     * @param origin             截图的bitmap
     * @param path              截图选区的path
     * @param pathBounds        截图选区path的边界区
     * @param cropSize          裁剪后结果的尺寸
     * @return 生成的Bitmap
     */
    public static Bitmap cropBitmapByPathShaded(Bitmap origin, Path path, RectF pathBounds, Rect cropSize) {
        // Builds the same mask as the filled variant, but no screenshot pixels are drawn, so the
        // result is just the grey fill in the path's shape.
        if (origin == null || path == null || cropSize == null) {
            return null;
        }
        path.close();
        if (cropSize.isEmpty()) {
            cropSize.left--;
            cropSize.top--;
        }
        if (pathBounds.width() <= 0 || pathBounds.height() <= 0) {
            return null;
        }
        float ratioX = (float) cropSize.width() / pathBounds.width();
        float ratioY = (float) cropSize.height() / pathBounds.height();
        transformMatrix.reset();
        // 裁剪path移到原点，所以传进来的path坐标原点需要在传进来的pathBounds左上角
        transformMatrix.postTranslate(-pathBounds.left, -pathBounds.top);
        transformMatrix.postScale(ratioX, ratioY);
        transformMatrix.postTranslate(cropSize.left, cropSize.top);
        Bitmap cropPathMask = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), origin.getConfig(),
                origin.hasAlpha(), origin.getColorSpace());
        Canvas maskCanvas = new Canvas(cropPathMask);
        maskCanvas.drawColor(Color.argb(0, 0, 0, 0));
        maskCanvas.setMatrix(transformMatrix);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskCanvas.setDrawFilter(pfd);
        maskCanvas.drawPath(path, maskPaint);
        // 上面生成的是画了遮罩的图，最后要的是路径包围的图，所以要再进行一次套。
        // 采用的是 PorterDuff.Mode.DST_IN
        Bitmap cropResult = Bitmap.createBitmap(cropSize.width(), cropSize.height(), origin.getConfig(),
                origin.hasAlpha(), origin.getColorSpace());
        Canvas canvas = new Canvas(cropResult);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.save();
        canvas.translate(-cropSize.left, -cropSize.top);
        //背景填充区
        canvas.drawColor(Color.parseColor("#66666666"));
        canvas.drawBitmap(cropPathMask, 0, 0, paint);
        canvas.restore();
        cropPathMask.recycle();
        return cropResult;
    }

    /**
     * 删除截图
     */
    public static void deleteScreenshots(Context context) {
        // Deletes the row at the model's current URI. The stored URI is cleared only when the
        // delete call returns without throwing; any failure is logged and swallowed.
        try {
            context.getContentResolver().delete(FensaBexModel.getScreenshotUri(), null);
            FensaBexModel.setScreenshotUri(null);
        } catch (Exception e) {
            Logger.info("BitmapHelper", "Image file delete failed.");
        }
    }

    /**
     * 将bitmap保存到mediastore
     */
    public static Uri saveBitmapToMediaStore(CropActivity context, Bitmap bitmap, String displayName,
                                             String targetFormat) {
        // Returns null without writing anything for an empty name, a null context or bitmap, or a
        // recycled bitmap.
        if (TextUtils.isEmpty(displayName) || context == null || bitmap == null || bitmap.isRecycled()) {
            Logger.info("BitmapHelper", " saveMediaImage input invalid");
            return null;
        }
        String mimeType = "image/jpeg";
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // Only "image/png" selects PNG; any other value, including null, falls back to JPEG.
        if ("image/png".equals(targetFormat)) {
            mimeType = "image/png";
            format = Bitmap.CompressFormat.PNG;
        }

        // The extension follows the same PNG-or-JPEG choice as the MIME type above.
        String name = FileNameUtils.buildFileName(displayName, "image/png".equals(targetFormat) ? ".png" : ".jpeg");
        if (TextUtils.isEmpty(name) || bitmap.isRecycled()) {
            Logger.info("BitmapHelper", " saveMediaImage input invalid.");
            return null;
        }

        Logger.info("BitmapHelper", new StringBuilder("saveMediaImage full path name: ").append(SCREENSHOT_DIR)
                .append(File.separator).append(name).toString());
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        // When the model already holds a URI, that entry is reused. It is marked pending again and
        // its expiry cleared instead of inserting a new row, so the later write overwrites it.
        if (FensaBexModel.getScreenshotUri() != null) {
            uri = FensaBexModel.getScreenshotUri();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
            values.putNull(MediaStore.Images.ImageColumns.DATE_EXPIRES);
            resolver.update(uri, values, null, null);
        } else {
            try {
                // A new entry is created pending, so other apps don't see it until IS_PENDING is
                // cleared after the bitmap is written.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, SCREENSHOT_DIR);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (SQLException | IllegalStateException | SecurityException sqle) {
                Logger.error("BitmapHelper", " saveMediaImage failed for sql execption");
            } catch (Exception e) {
                Logger.error("BitmapHelper", new StringBuilder(" saveMediaImage failed for execption").append(e.getClass()).toString());
            }
        }
        // Covers both an insert that threw and one that returned null.
        if (uri == null) {
            Logger.error("BitmapHelper", "saveMediaImage failed, unexcepted uri");
            return null;
        }
        Logger.info("BitmapHelper", new StringBuilder("saveMediaImage uri: ").append(uri.toString()).toString());
        String pathByUri = null;
        StringBuilder pathMessage = new StringBuilder().append("saveMediaImage path by uri: ");
        try {
            // The DATA column is queried only to log the file path; a failed query never stops the
            // save.
            String[] projection = {MediaStore.Images.Media.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection,
                    null, null, null)) {
                if (cursor == null) {
                    Logger.error("BitmapHelper", "cursor is null");
                } else {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        pathByUri = cursor.getString(columnIndex);
                    } else {
                        Logger.error("BitmapHelper", " cnt not find any file and uri is " + uri.toString());
                    }
                }
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            Logger.error("BitmapHelper", "sql exception occur on cursor operation");
        }
        Logger.debug("BitmapHelper", pathMessage.append(pathByUri).toString());
        boolean result = false;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // Quality 100 is the maximum JPEG quality; PNG ignores the quality value.
            result = bitmap.compress(format, 100, out);
            out.flush();
            Logger.info("BitmapHelper", " saveMediaImage bitmap compress result:" + result);
        } catch (IOException ioe) {
            Logger.error("BitmapHelper", " saveMediaImage failed for ioe.");
        }
        // On a failed compress the entry is left pending, and null is returned.
        if (!result) {
            Logger.error("BitmapHelper", "saveMediaImage compress failed.");
            return null;
        }
        ActivityFinisher.updateImageInfo(resolver, uri);
        ContentValues values = new ContentValues();
        // Clearing IS_PENDING after the write publishes the finished image.
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
        values.putNull(MediaStore.Images.ImageColumns.DATE_EXPIRES);
        resolver.update(uri, values, null, null);
        Logger.info("BitmapHelper", "saveMediaImage succeed.");
        return uri;
    }
}
