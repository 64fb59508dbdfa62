package com.hihonor.android.widget;

import android.view.WindowManager;
import android.widget.Toast;

/**
 * Stand-in for the device SDK's toast extras: the toast's own window parameters.
 */
public final class ToastEx {
    public static WindowManager.LayoutParams getWindowParams(Toast toast) {
        return toast.getWindowParams();
    }
}
