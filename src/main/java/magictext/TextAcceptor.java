/*
 * Consumer that showResult registers as the engine's text callback; each string goes to
 * onTextChanged, which sets the capsule label.
 */
package magictext;

import java.util.function.Consumer;

public final class TextAcceptor implements Consumer<String> {
    public final MagicTextController controller;

    public TextAcceptor(MagicTextController instance) {
        this.controller = instance;
    }

    @Override // java.util.function.Consumer
    public final void accept(String text) {
        MagicTextController.onTextChanged(this.controller, text);
    }
}
