/*
 * Runnable that carries one controller call to another thread. Type 0 casts value to an Activity
 * and runs initEngine; bind queues this on the executor. Any other type casts value to a String
 * and runs showResult; onRecognitionDone posts this to the UI thread.
 */
package magictext;

import android.app.Activity;

public final class ControllerTask implements Runnable {
    public final int type;
    public final MagicTextController controller;
    public final Object value;

    public ControllerTask(MagicTextController controller, Object value, int type) {
        this.type = type;
        this.controller = controller;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                MagicTextController.initEngine(this.controller, (Activity) this.value);
                return;
            default:
                MagicTextController.showResult(this.controller, (String) this.value);
                return;
        }
    }
}
