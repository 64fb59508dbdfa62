/*
 * Consumer that startSession registers as the engine's time callback. It parses each string as
 * JSON and reads its "time" entry as a Boolean, but stores nothing and calls nothing on the
 * controller.
 */
package magictext;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public final class TimeJsonConsumer implements Consumer<String> {
    public final MagicTextController controller;

    public TimeJsonConsumer(MagicTextController instance) {
        this.controller = instance;
    }

    @Override // java.util.function.Consumer
    public final void accept(String json) {
        // Malformed JSON or a missing "time" key raises JSONException, which is logged here.
        try {
            ((Boolean) new JSONObject(json).get("time")).booleanValue();
        } catch (JSONException e) {
            Logger.error("MagicTextController", new StringBuilder("JSONException = ").append(e.getMessage()).toString());
        }
    }
}
