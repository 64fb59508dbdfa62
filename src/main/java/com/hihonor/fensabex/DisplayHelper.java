/*
 * Gathers static queries about the device and its display. It covers rotation, system bar sizes
 * and positions, cutout and notch state, fold mode, free storage, setup state, theme and
 * orientation. System-property flags are read once at class load, while settings and resources are
 * read on every call, and most methods return a fixed default when context is null. It also holds
 * the shared camera-click sound state: loadClickSound creates the pool, ScreenRecordingSoundTask
 * attaches soundLoadListener, ShutterSoundListener plays the sound once loaded, and SoundReleaser
 * frees the pool a second later.
 */
package com.hihonor.fensabex;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;

import fensabex.FensaBexModel;
import util.Logger;

public final class DisplayHelper {
    /**
     * Empty when the property is unset; only hasNotchSize reads it.
     */
    private static final String notchSize = SystemPropertiesEx.get("msc.config.notch_size", "");
    /**
     * Stream type for the click pool, read by reflection; -1 when the field cannot be read.
     */
    private static final int systemStream;
    private static final String productName;
    /**
     * Read once from msc.panel.orientation, default 0; values 90 and 270 make
     * isNavigationBarInBottom return true in side rotations on non-fold devices.
     */
    private static final int panelOrientation;
    private static final boolean tabletDevice;
    private static final boolean navbarForceBottom;
    public static final boolean curvedSideDisplay;

    /**
     * True when either fold display property is set to a non-empty value.
     */
    public static final boolean foldDisplay;
    /**
     * Shared by loadClickSound, ShutterSoundListener and SoundReleaser, and replaced on each load.
     */
    static SoundPool soundPool;
    static int soundId;
    static final SoundPool.OnLoadCompleteListener soundLoadListener;

    static {
        int streamType;
        try {
            streamType = Class.forName("android.media.AudioManager").getField("STREAM_SYSTEM_ENFORCED").getInt(null);
        } catch (ClassNotFoundException e) {
            Logger.error("DisplayUtils", "ClassNotFoundException, class name:" + "android.media.AudioManager" + " filed name:STREAM_SYSTEM_ENFORCED");
            streamType = -1;
        } catch (NoSuchFieldException e) {
            Logger.error("DisplayUtils", "NoSuchFieldException, class name:" + "android.media.AudioManager" + " filed name:STREAM_SYSTEM_ENFORCED");
            streamType = -1;
        } catch (IllegalArgumentException e) {
            Logger.error("DisplayUtils", "IllegalArgumentException, class name:" + "android.media.AudioManager" + " filed name:STREAM_SYSTEM_ENFORCED");
            streamType = -1;
        } catch (IllegalAccessException e) {
            Logger.error("DisplayUtils", "IllegalAccessException, class name:" + "android.media.AudioManager" + " filed name:STREAM_SYSTEM_ENFORCED");
            streamType = -1;
        } catch (Exception e) {
            Logger.error("DisplayUtils", "Exception:, class name:" + "android.media.AudioManager" + " filed name:STREAM_SYSTEM_ENFORCED");
            streamType = -1;
        }

        systemStream = streamType;
        productName = SystemPropertiesEx.get("ro.product.name", "unknown");
        panelOrientation = SystemPropertiesEx.getInt("msc.panel.orientation", 0);
        // Only the exact value tablet counts.
        tabletDevice = "tablet".equals(SystemPropertiesEx.get("ro.build.characteristics", "default"));
        navbarForceBottom = SystemPropertiesEx.getBoolean("ro.config.navbar_force_bottom",false);
        soundId = 0;
        soundPool = null;
        soundLoadListener = new ShutterSoundListener();
        curvedSideDisplay = !SystemPropertiesEx.get("msc.config.curved_side_disp").isEmpty();
        foldDisplay = !SystemPropertiesEx.get("msc.config.fold_disp").isEmpty() || !SystemPropertiesEx.get("persist.sys.fold.disp.size").isEmpty();
    }

    /**
     * Replaces the shared pool on every call, releasing the previous one: one stream, quality 0.
     * Loading is asynchronous, so playback waits for the load listener.
     */
    static void loadClickSound() {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(1, systemStream, 0);
        soundId = soundPool.load("/system/media/audio/ui/camera_click.ogg", 1);
    }

    /**
     * Returns the default display's Surface rotation constant, or 0 when the context or window
     * manager is missing.
     */
    public static int getRotation(Context context) {
        final String TAG = "DisplayUtils";
        if (null == context) {
            Logger.info(TAG, "context is null");
            return 0;
        }
        final WindowManager wm = context.getSystemService(WindowManager.class);
        if (wm != null) {
            return wm.getDefaultDisplay().getRotation();
        } else {
            Logger.info(TAG, "windowManager is null");
            return 0;
        }
    }

    /**
     * Looks up the framework dimension by name and returns 0 when it does not exist; this is the
     * configured size, not whether the bar is showing.
     */
    public static int getNavigationBarHeight(Context context) {
        if (null == context) {
            return 0;
        } else {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
        }
    }

    public static int getStatusBarHeight(Context context) {
        if (null == context) {
            return 0;
        } else {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
        }
    }

    /**
     * True when the framework string config_mainBuiltInDisplayCutout is non-empty; a failed lookup
     * is logged and treated as no cutout.
     */
    public static boolean hasDisplayCutout(Context context) {
        if (context == null) {
            return false;
        }
        final String TAG = "DisplayUtils";
        String errorInfo = " get system display cutout other exception!";
        try {
            Resources resources = context.getResources();
            int resourceID = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String notchSizeSet = null;
            if (resourceID > 0) {
                notchSizeSet = resources.getString(resourceID);
            }
            return !TextUtils.isEmpty(notchSizeSet);
        } catch (Resources.NotFoundException ex) {
            errorInfo = "res.getString catch NotFoundException";
        } catch (NumberFormatException ex) {
            errorInfo = "get system display number format exception!";
        } catch (Exception ex) {
            // ignore
        }

        Logger.error(TAG, errorInfo);
        return false;
    }

    /**
     * A missing display_notch_status setting counts as 0; any non-zero value is true.
     */
    public static boolean hasNotchStatus(Context context) {
        if (context == null) {
            return false;
        }

        int notchState = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
        return notchState != 0;
    }

    /**
     * True only on foldable devices whose display mode equals 1.
     */
    public static boolean isFoldScreenMode() {
        return HwFoldScreenManagerEx.isFoldable() && HwFoldScreenManagerEx.getDisplayMode() == 1;
    }

    /**
     * Converts available external-storage bytes to whole MiB, truncating, and treats anything
     * below 50 as low. For example, 52,000,000 bytes gives 49, which is low.
     */
    public static boolean isStorageLow() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableBytes = statFs.getAvailableBytes() / 1024 / 1024;
        long LOW_STORAGE_THRESHOLD = 50;

        return availableBytes < LOW_STORAGE_THRESHOLD;
    }

    /**
     * A null context counts as gesture navigation; when the setting is missing or the read fails,
     * secureStatus keeps its initial 1, so the result is also true.
     */
    public static boolean isGestureNavigation(Context context) {
        int secureStatus = 1;
        if (null == context) {
            return true;
        }
        final String TAG = "DisplayUtils";
        String errorInfo = "get secure_gesture_navigation for exception";
        try {
            secureStatus = Settings.Secure.getInt(context.getContentResolver(), "secure_gesture_navigation");
            return secureStatus == 1;
        } catch (Settings.SettingNotFoundException e) {
            errorInfo = "not found secure_gesture_navigation field";
        } catch (Exception e) {
            // ignore
        }
        Logger.error(TAG, errorInfo);
        return secureStatus == 1;
    }

    /**
     * Returns true only when enable_navbar is 0 or absent and navigationbar_is_min is also 0 or
     * absent.
     */
    public static boolean isNavbarHidden(Context context) {
        if (null == context) {
            return false;
        } else if (Settings.Global.getInt(context.getContentResolver(), "enable_navbar", 0) != 0) {
            return false;
        } else {
            return Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0) == 0;
        }
    }

    /**
     * Rotations 0 and 180 always count as bottom. In side rotations, a fold display counts as
     * bottom when real width divided by height in integer division is 1: 2480 by 2200 gives 1,
     * while 2200 by 2480 gives 0. Other devices count as bottom with panel orientation 90 or 270,
     * a forced-bottom navbar, or, on one product name, a split navigation setting of 480 (default
     * 600).
     */
    public static boolean isNavigationBarInBottom(final Context context) {
        final int NAVBAR_SIZE = 480;
        if (context == null) {
            Logger.info("DisplayUtils", "isNavigationBarInBottom context invalid.");
            return false;
        }
        int rotation = getRotation(context);
        final Display display;

        boolean isNavigationBarInBottom = false;
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            isNavigationBarInBottom = true;
        } else if (foldDisplay) {
            WindowManager wm = context.getSystemService(WindowManager.class);
            if (wm == null) {
                return false;
            }
            display = wm.getDefaultDisplay();
            Point outRealSize = new Point();
            display.getRealSize(outRealSize);
            int realHeight = outRealSize.y;
            if (realHeight == 0) {
                return false;
            }
            int displayRatio = outRealSize.x / realHeight;
            isNavigationBarInBottom = displayRatio == 1;
        } else {
            isNavigationBarInBottom |= (90 == panelOrientation
                    || 270 == panelOrientation
                    || navbarForceBottom);
            isNavigationBarInBottom |= Settings.System.getInt(context.getContentResolver(),
                    "hn_split_navigation_bar_dp", 600) == NAVBAR_SIZE
                    && "HDL-L0J".equals(productName);
        }
        return isNavigationBarInBottom;
    }

    public static boolean hasNotchSize() {
        return !TextUtils.isEmpty(notchSize);
    }

    /**
     * True while setup is unfinished, meaning user_setup_complete or device_provisioned is 0; a
     * missing setting is logged and gives false.
     */
    public static boolean isOobeMode(Context context) {
        final String TAG = "DisplayUtils";
        if (null == context) {
            return false;
        } else {
            try {
                int setupComplete = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "user_setup_complete");
                int deviceProvisioned = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "device_provisioned");
                Logger.info(TAG, " userSetupComplete = " + setupComplete + " deviceProvisioned = " + deviceProvisioned);
                return 0 == setupComplete || 0 == deviceProvisioned;
            } catch (Settings.SettingNotFoundException ex) {
                Logger.error(TAG, "isOOBEMode --> SettingNotFoundException:");
            }
            return false;
        }
    }

    public static boolean isPortrait(Context context) {
        if (null == context) {
            return true;
        }
        // A null context counts as portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isTabletDevice() {
        return tabletDevice;
    }
    /**
     * Tests the night bits of uiMode; a null context counts as light.
     */
    public static boolean isDarkTheme(Context context) {
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The navigation bar stands at the right edge: a side bar while the display is in rotation 90.
     */
    public static boolean isRightSideNavigation(Context context) {
        return !isNavigationBarInBottom(context) && getRotation(context) == Surface.ROTATION_90;
    }

    /**
     * Transparent screenshot pixels need a black backing in the dark theme.
     */
    public static boolean isDarkBackgroundNeeded(Context context) {
        return isDarkTheme(context);
    }

    /**
     * The background shows through the screenshot where its pixels are transparent.
     */
    public static boolean isBackgroundVisible(Context context) {
        // hasAlpha reports whether the bitmap may carry alpha, not whether any pixel is actually
        // transparent.
        Bitmap screenshot = FensaBexModel.getScreenshotBitmap();
        return context != null && screenshot != null && screenshot.hasAlpha();
    }
}
