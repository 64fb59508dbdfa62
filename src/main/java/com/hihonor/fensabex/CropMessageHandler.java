/*
 * Handler for the crop activity. A message with what 1 finishes the activity through
 * ActivityFinisher, passing the "id" int from its data bundle, or 0 if absent. Other messages are
 * ignored.
 */
package com.hihonor.fensabex;

import android.os.Handler;
import android.os.Message;

import util.ActivityFinisher;

final class CropMessageHandler extends Handler {
    final CropActivity activity;

    CropMessageHandler(CropActivity cropActivity) {
        this.activity = cropActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            ActivityFinisher.finish(this.activity.mActivityContext, message.getData().getInt("id"));
        }
    }
}
