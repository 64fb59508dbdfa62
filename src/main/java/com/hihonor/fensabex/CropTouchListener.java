package com.hihonor.fensabex;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

final class CropTouchListener implements View.OnTouchListener {
    final CropActivity activity;

    CropTouchListener(CropActivity cropActivity) {
        this.activity = cropActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean inside = false;
        if (view == null || motionEvent == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Hit-test in raw screen coordinates against the view's on-screen bounds. The right and
        // bottom edges are exclusive.
        if (new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()).contains(motionEvent.getRawX(), motionEvent.getRawY())) {
            inside = true;
        }
        // On ACTION_UP the pressed look is cleared, and a click fires only if the finger is still
        // inside.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            CropActivity.setPressedBackground(this.activity, view, false);
            if (inside) {
                CropActivity.handleHotArea(this.activity, view.getId());
            }
        } else {
            if (inside) {
                CropActivity.setPressedBackground(this.activity, view, true);
            } else {
                CropActivity.setPressedBackground(this.activity, view, false);
            }
        }
        // Every event is consumed, so a click reaches handleHotArea only through this listener.
        return true;
    }
}
