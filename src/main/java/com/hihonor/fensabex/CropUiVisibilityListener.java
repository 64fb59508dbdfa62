package com.hihonor.fensabex;

import android.view.View;

import util.Logger;

final class CropUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final CropActivity activity;

    CropUiVisibilityListener(CropActivity cropActivity) {
        activity = cropActivity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int state) {
        Logger.info("CropActivity", "onSystemUiVisibilityChange state = " + state);
        // Once the bars show (the FULLSCREEN flag cleared), the system UI is hidden again.
        if ((state & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            CropActivity.hideSystemUi(activity);
        }
    }
}
