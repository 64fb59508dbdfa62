package engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the text-recognition engine, another program on a device. Sessions and callbacks
 * are kept; recognize hands the bitmap on to Debian's tesseract (tesseract-ocr) and answers the
 * result callback from another thread with the text it reads, or "" when it reads none.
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
        Map<String, String> extras = sessions.get(sessionId);
        if (callback == null || extras == null) {
            return;
        }
        new Thread(() -> {
            String text = read(bitmap);
            extras.put("text", text);
            callback.accept(text);
        }, "magictext-recognize").start();
    }

    /**
     * The text that `tesseract <png> stdout` reads in the bitmap, trimmed; "" when it reads none
     * or can't run.
     */
    private static String read(Bitmap bitmap) {
        if (bitmap == null) {
            Log.w("MagicTextEngine", "no bitmap to read");
            return "";
        }
        File png = null;
        try {
            png = File.createTempFile("magictext", ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process tesseract = new ProcessBuilder("tesseract", png.getPath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (tesseract.waitFor() != 0) {
                Log.w("MagicTextEngine", "tesseract failed with exit code " + tesseract.exitValue());
                return "";
            }
            Log.i("MagicTextEngine", "read: \"" + text + "\"");
            return text;
        } catch (IOException e) {
            Log.w("MagicTextEngine", "tesseract can't run: " + e.getMessage());
            return "";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        } finally {
            if (png != null) {
                png.delete();
            }
        }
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
