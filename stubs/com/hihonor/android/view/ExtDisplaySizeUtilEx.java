package com.hihonor.android.view;

import android.graphics.Rect;

/**
 * Stand-in for the device SDK's display safe insets: a display without curved edges has none.
 */
public final class ExtDisplaySizeUtilEx {
    public static Rect getDisplaySafeInsets() {
        return new Rect();
    }
}
