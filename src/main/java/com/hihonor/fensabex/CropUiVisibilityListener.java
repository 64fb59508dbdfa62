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
        // Bars shown (the FULLSCREEN flag cleared, as a swipe does) are hidden again.
        if ((state & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            CropActivity.hideSystemUi(activity);
        }
    }
}
