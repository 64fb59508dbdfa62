/*
 * Runnable for queued steps. setActive puts type 0 with a controller on the single-thread
 * executor, so startSession runs off the UI thread. Any other type casts value to
 * HnBubbleFrameLayout.
 */
package magictext;

import com.hihonor.uikit.hnbubble.widget.HnBubbleFrameLayout;

public final class UiTask implements Runnable {
    public final int type;
    public final Object value;

    public UiTask(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                MagicTextController.startSession((MagicTextController) this.value);
                return;
            default:
                HnBubbleFrameLayout.a((HnBubbleFrameLayout) this.value);
                return;
        }
    }
}
