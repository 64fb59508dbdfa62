/*
 * Creates the click sound pool off the main thread and attaches the listener that plays the sound
 * once it has loaded.
 */
package com.hihonor.fensabex;

import android.os.AsyncTask;

final class ScreenRecordingSoundTask extends AsyncTask {
    protected final Object doInBackground(Object[] params) {
        DisplayHelper.loadClickSound();
        DisplayHelper.soundPool.setOnLoadCompleteListener(DisplayHelper.soundLoadListener);
        return new Object();
    }
}
