package com.hihonor.android.view;

import android.view.WindowManager;

/**
 * Stand-in for the device SDK's window extras: keeps the side mode and vendor flags it is given
 * (no window manager here reads them).
 */
public final class WindowManagerEx {
    public static final class LayoutParamsEx {
        private final WindowManager.LayoutParams params;
        private int displaySideMode;
        private int hwFlags;

        public LayoutParamsEx(WindowManager.LayoutParams params) {
            this.params = params;
        }

        public void setDisplaySideMode(int mode) {
            displaySideMode = mode;
        }

        public void addHwFlags(int flags) {
            hwFlags |= flags;
        }
    }
}
