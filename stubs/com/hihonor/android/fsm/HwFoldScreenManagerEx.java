package com.hihonor.android.fsm;

import com.hihonor.android.os.SystemPropertiesEx;

/**
 * Stand-in for the device SDK's fold-screen manager: foldable when the fold display property is
 * set; no fold display mode is reported (0).
 */
public final class HwFoldScreenManagerEx {
    public static boolean isFoldable() {
        return !SystemPropertiesEx.get("msc.config.fold_disp").isEmpty();
    }

    public static int getDisplayMode() {
        return 0;
    }
}
