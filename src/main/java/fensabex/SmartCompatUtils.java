/*
 * Chooses the gallery app package: a preferred package is used if the package manager can find it,
 * and a fallback package is used otherwise. The answer is cached in a static field for later
 * calls.
 */
package fensabex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.hihonor.fensabex.R;

import util.Logger;

/**
 * 兼容性相关工具，方便智能截屏内部使用
 */
public final class SmartCompatUtils {
    /**
     * Attribute pair R.attr.CapsuleIcon and R.attr.CapsuleText, in that order.
     */
    public static final int[] CAPSULE_ATTRS = new int[] { R.attr.CapsuleIcon, R.attr.CapsuleText };

    /**
     * An empty string means not resolved yet; once set, this class never changes it back.
     */
    private static String cachedGalleryPackage = "";

    /**
     * 获取当前手机图库的包名
     */
    public static String getGalleryPackageName(Context context) {
        // A null context returns the fallback without caching it, so a later call with a context
        // still checks which package is installed.
        if (context == null) {
            return "com.android.gallery3d";
        }
        if (!TextUtils.isEmpty(cachedGalleryPackage)) {
            return cachedGalleryPackage;
        }
        boolean exist = false;
        try {
            PackageManager manager = context.getPackageManager();
            String pkgName = "com.hihonor.photos";
            // A null package manager leaves exist false, so the fallback is chosen and cached.
            if (manager == null) {
                Logger.info("CompatUtils_Smart", "package manager invalid.");
            } else {
                PackageInfo info = manager.getPackageInfo(pkgName, 0);
                if (info != null) {
                    exist = true;
                    Logger.info("CompatUtils_Smart", "package is exist, pkgName = " + pkgName);
                } else {
                    Logger.info("CompatUtils_Smart", "package is not exist: " + pkgName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info("CompatUtils_Smart", "package is not exist of NameNotFoundException: " + "com.hihonor.photos");
        } catch (Exception e) {
            Logger.info("CompatUtils_Smart", "package is not exist Exception." + "com.hihonor.photos");
        }

        if (exist) {
            cachedGalleryPackage = "com.hihonor.photos";
        } else {
            cachedGalleryPackage = "com.android.gallery3d";
        }

        Logger.info("CompatUtils_Smart", new StringBuilder("getGalleryPackageName: ").append(cachedGalleryPackage)
                .append(" isPackageExist:").append(exist).toString());
        return cachedGalleryPackage;

    }
}
