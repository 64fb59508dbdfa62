/*
 * One-shot pre-draw hook that removes itself, then sets the bottom toolbar height to the larger of
 * the bottom bar's measured height and mToolBarHeight whenever the measured height differs. For
 * example, 120 against 144 gives 144. Returning false cancels this drawing pass.
 */
package com.hihonor.fensabex;

import android.view.ViewTreeObserver;

final class CropPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final CropActivity activity;

    CropPreDrawListener(CropActivity cropActivity) {
        this.activity = cropActivity;
    }

    @Override
    public final boolean onPreDraw() {
        this.activity.mBottomBar.getViewTreeObserver().removeOnPreDrawListener(this);
        int height = this.activity.mBottomBar.getHeight();
        if (height != this.activity.mBottomToolBarHeight) {
            this.activity.mBottomToolBarHeight = height > this.activity.mToolBarHeight ? height : this.activity.mToolBarHeight;
            CropActivity.updateBottomBarHeight(this.activity);
        }
        return false;
    }
}
