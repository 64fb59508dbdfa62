/*
 * Watches global layouts of the crop activity's content view. When the view's size changes, or the
 * display turns to a new 90 or 270 rotation, it refreshes the background, hides the system UI
 * again and stores the new size and rotation. The stored values live on CropActivity, so each
 * layout is compared with the last accepted one.
 */
package com.hihonor.fensabex;

import android.view.Surface;
import android.view.ViewTreeObserver;

import util.Logger;

final class CropLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CropActivity activity;

    CropLayoutListener(CropActivity cropActivity) {
        this.activity = cropActivity;
    }

    @Override
    public final void onGlobalLayout() {
        int width = this.activity.mContentView.getWidth();
        int height = this.activity.mContentView.getHeight();
        // A zero stored width or height is seeded with the current size, so the first layout does
        // not count as a resize.
        if (this.activity.mLayoutWidth == 0 || this.activity.mLayoutHeight == 0) {
            this.activity.mLayoutWidth = width;
            this.activity.mLayoutHeight = height;
        }
        int rotation = DisplayHelper.getRotation(this.activity);
        // Only a new rotation of 90 or 270 counts here. A return to 0 or 180 triggers a refresh only
        // if the size also changes.
        boolean rotated = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && rotation != this.activity.mRotation;
        boolean resized = !(this.activity.mLayoutWidth == width && this.activity.mLayoutHeight == height);
        if (resized || rotated) {
            this.activity.refreshBackground();
            CropActivity.hideSystemUi(this.activity);
            this.activity.mLayoutWidth = width;
            this.activity.mLayoutHeight = height;
            this.activity.mRotation = rotation;
            Logger.info("CropActivity", " orientation or navigation bar has changed");
        }
    }
}
