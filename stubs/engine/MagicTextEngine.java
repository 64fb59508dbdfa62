package engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the text-recognition engine, another program on a device. Sessions and callbacks
 * are kept; recognize answers the result callback from another thread with the text it finds,
 * which here, with no OCR on these machines, is none.
 */
public class MagicTextEngine {
    private final Map<String, Map<String, String>> sessions = new HashMap<>();
    private final Map<String, Consumer<String>> textCallbacks = new HashMap<>();
    private Consumer<String> resultCallback;
    private Consumer<String> timeCallback;
    private Bitmap originBitmap;
    private int nextSession;

    public MagicTextEngine(Activity activity) {
    }

    public void init(Activity activity) {
        sessions.clear();
    }

    public void setResultCallback(Consumer<String> callback) {
        resultCallback = callback;
    }

    public void setTimeCallback(Consumer<String> callback) {
        timeCallback = callback;
    }

    public void setTextCallback(Consumer<String> callback, String sessionId) {
        textCallbacks.put(sessionId, callback);
    }

    public void setOriginBitmap(Bitmap bitmap) {
        originBitmap = bitmap;
    }

    /**
     * Opens a session over the given root view and returns its new id.
     */
    public synchronized String attach(ViewGroup root) {
        String sessionId = "session-" + (++nextSession);
        sessions.put(sessionId, new HashMap<>());
        return sessionId;
    }

    public void putExtra(String value, String sessionId, String key) {
        Map<String, String> extras = sessions.get(sessionId);
        if (extras != null) {
            extras.put(key, value);
        }
    }

    /**
     * Answers the result callback from another thread with the text found in the bitmap.
     */
    public void recognize(String sessionId, Bitmap bitmap, String token) {
        Consumer<String> callback = resultCallback;
        if (callback == null || !sessions.containsKey(sessionId)) {
            return;
        }
        new Thread(() -> {
            String text = "";
            sessions.get(sessionId).put("text", text);
            callback.accept(text);
        }, "magictext-recognize").start();
    }

    public void updateCropRect(String sessionId, Rect cropRect, Rect screenRect) {
        putExtra(cropRect.flattenToString(), sessionId, "cropRect");
    }

    public void setSelectAll(String sessionId, boolean selectAll) {
        putExtra(String.valueOf(selectAll), sessionId, "selectAll");
    }

    public void dispatchTouchEvent(String sessionId, MotionEvent event) {
    }

    /**
     * A session consumes touches once it holds recognised text to select.
     */
    public boolean onTouchEvent(String sessionId, MotionEvent event) {
        Map<String, String> extras = sessions.get(sessionId);
        return extras != null && extras.get("text") != null && !extras.get("text").isEmpty();
    }

    public void dismiss(String sessionId) {
        sessions.remove(sessionId);
        textCallbacks.remove(sessionId);
    }

    public void release() {
        sessions.clear();
        textCallbacks.clear();
        resultCallback = null;
        timeCallback = null;
        originBitmap = null;
    }
}
