/*
 * Click listener that bind attaches to the capsule button. Each click goes to onDoubleTapButton,
 * which debounces it and flips the select-all state.
 */
package magictext;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final MagicTextController controller;

    public ButtonClickListener(MagicTextController instance) {
        this.controller = instance;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MagicTextController.onDoubleTapButton(this.controller);
    }
}
