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
        boolean z = false;
        if (view == null || motionEvent == null) {
            return false;
        }
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        // Hit-test in raw screen coordinates against the view's on-screen bounds. The right and
        // bottom edges are exclusive.
        if (new RectF((float) iArr[0], (float) iArr[1], (float) (iArr[0] + view.getWidth()), (float) (iArr[1] + view.getHeight())).contains(motionEvent.getRawX(), motionEvent.getRawY())) {
            z = true;
        }
        // On action 1 the pressed look is cleared, and a click fires only if the finger is still
        // inside.
        if (motionEvent.getAction() == 1) {
            CropActivity.setPressedBackground(this.activity, view, false);
            if (z) {
                CropActivity.handleHotArea(this.activity, view.getId());
            }
        } else {
            if (z) {
                CropActivity.setPressedBackground(this.activity, view, true);
            } else {
                CropActivity.setPressedBackground(this.activity, view, false);
            }
        }
        // Every event is consumed, so a click reaches handleHotArea only through this listener.
        return true;
    }
}
