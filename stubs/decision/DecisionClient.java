package decision;

import android.content.Context;
import android.util.Log;

import fensabex.ScreenshotRequest;

/**
 * Stand-in for the decision service's client, another program on a device: logs the action and
 * params it would send.
 */
public class DecisionClient {
    public DecisionClient(Context context) {
    }

    public void sendRequest(ScreenshotRequest request) {
        Log.i("DecisionClient", "send " + request.action + " " + request.params);
    }
}
