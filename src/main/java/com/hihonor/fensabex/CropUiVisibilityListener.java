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
        // Any nonzero state re-hides the system UI. State 0 only logs.
        if (state != 0) {
            CropActivity.hideSystemUi(activity);
        }
    }
}
