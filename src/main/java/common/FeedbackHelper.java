package common;

import android.app.Activity;
import android.content.Context;

import util.Logger;

/**
 * Usage events, logged under "BigDataReport" (no analytics service here), and haptic feedback.
 */
public final class FeedbackHelper {
    private static final String TAG = "BigDataReport";

    public static void reportModeChange(Context context, String mode) {
        Logger.info(TAG, "mode change: " + mode);
    }

    public static void reportButtonClick(Context context, int button) {
        Logger.info(TAG, "button click: " + button);
    }

    public static void reportCropSuccess(int type, Context context, String info) {
        Logger.info(TAG, "crop success " + type + ": " + info);
    }

    public static void reportInitialMode(Context context, String mode) {
        Logger.info(TAG, "initial mode: " + mode);
    }

    /**
     * Haptic feedback of the given HapticFeedbackConstants type on the activity's window.
     */
    public static void sendFeedback(Context context, int type) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().performHapticFeedback(type);
        }
    }
}
