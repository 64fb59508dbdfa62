/*
 * When loading completes, plays the click once at full volume, then schedules SoundReleaser to
 * free the pool one second later.
 */
package com.hihonor.fensabex;

import android.media.SoundPool;
import android.os.Handler;

final class ShutterSoundListener implements SoundPool.OnLoadCompleteListener {
    public final void onLoadComplete(SoundPool pool, int soundId, int status) {
        DisplayHelper.soundPool.play(DisplayHelper.soundId, 1.0F, 1.0F, 1, 0, 1.0F);
        (new Handler()).postDelayed(new SoundReleaser(), 1000L);
    }
}
