/*
 * Listener that bind registers on the icon for changes to its active state. Each change is
 * forwarded to setActive.
 */
package magictext;

public final class IconStateListener {
    public final MagicTextController controller;

    public IconStateListener(MagicTextController magicTextController) {
        this.controller = magicTextController;
    }

    public final void onActiveChanged(boolean active) {
        MagicTextController.setActive(this.controller, active);
    }
}
