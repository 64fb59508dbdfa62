/*
 * Click listener that bind attaches to the icon. Each click goes to onIconClicked, which toggles
 * the icon only while no recognition is processing.
 */
package magictext;

import android.view.View;

public final class IconClickListener implements View.OnClickListener {
    public final MagicTextController controller;

    public IconClickListener(MagicTextController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MagicTextController.onIconClicked(controller);
    }
}
