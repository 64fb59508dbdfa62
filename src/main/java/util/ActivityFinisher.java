package util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import fensabex.FensaBexModel;

/**
 * Finishing the crop screen, its toasts and the saved image's details.
 */
public final class ActivityFinisher {
    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * The parallel-space result: toast resId (0 shows none), then finish the activity.
     */
    public static void finish(Activity activity, int resId) {
        if (activity == null) {
            return;
        }
        if (resId != 0) {
            showToast(activity, resId);
        }
        finishActivity(activity);
    }

    /**
     * Writes the capture time onto the saved image's row.
     */
    public static void updateImageInfo(ContentResolver resolver, Uri uri) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, FensaBexModel.getCaptureTime());
        resolver.update(uri, values, null, null);
    }
}
