/*
 * Releases the shared click sound pool when ShutterSoundListener's delayed post runs.
 */
package com.hihonor.fensabex;

final class SoundReleaser implements Runnable {
    public final void run() {
        DisplayHelper.soundPool.release();
    }
}
