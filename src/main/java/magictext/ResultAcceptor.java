/*
 * Consumer that startSession registers as the engine's result callback; each recognized string
 * goes to onRecognitionDone, which posts it to the UI thread.
 */
package magictext;

import java.util.function.Consumer;

public final class ResultAcceptor implements Consumer<String> {
    public final MagicTextController controller;

    public ResultAcceptor(MagicTextController instance) {
        this.controller = instance;
    }

    @Override // java.util.function.Consumer
    public final void accept(String text) {
        MagicTextController.onRecognitionDone(this.controller, text);
    }
}
