/*
 * Click listener that passes a non-null clicked view's id to CropActivity.handleHotArea for the
 * activity it was built with.
 */
package com.hihonor.fensabex;

import android.view.View;

final class CropClickListener implements View.OnClickListener {
    final CropActivity activity;

    CropClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (view != null) {
            CropActivity.handleHotArea(this.activity, view.getId());
        }
    }
}
