/*
 * Sends a screenshot-start request through a new DecisionClient built from the stored context,
 * wrapping the caller's parameters in a ScreenshotRequest.
 */
package fensabex;

import android.content.Context;
import android.util.ArrayMap;

import java.util.Optional;

import decision.DecisionClient;
import util.Logger;

public final class DecisionDispatcher {
    private final Context context;

    public DecisionDispatcher(Context context) {
        this.context = context;
    }

    /**
     * dispatch decision with the given params
     */
    public final void dispatchDecision(ArrayMap params) {
        try {
            // A fresh client is created for every dispatch; none is kept between calls.
            DecisionClient client = new DecisionClient(this.context);
            Optional.of(this.context);
            ScreenshotRequest request = new ScreenshotRequest(client, params);
            client.sendRequest(request);
        } catch (AssertionError e) {
            Logger.error("HoDecisionUtil", "context is null!");
        }

    }
}
