package collection;

import java.util.Iterator;
import java.util.Map;

/**
 * Iterates from start to the expected end, head to tail, stepping past an entry removed under it.
 */
class CropTouchListener<K, V> implements Iterator<Map.Entry<K, V>>, ScreenshotCallback<K, V> {
    private PreDrawListener<K, V> next;
    private PreDrawListener<K, V> expectedEnd;

    CropTouchListener(PreDrawListener<K, V> start, PreDrawListener<K, V> expectedEnd) {
        this.next = start;
        this.expectedEnd = expectedEnd;
    }

    PreDrawListener<K, V> forward(PreDrawListener<K, V> entry) {
        return entry.next;
    }

    PreDrawListener<K, V> backward(PreDrawListener<K, V> entry) {
        return entry.previous;
    }

    private PreDrawListener<K, V> nextNode() {
        if (next == expectedEnd || expectedEnd == null) {
            return null;
        }
        return forward(next);
    }

    @Override
    public void onRemove(PreDrawListener<K, V> entry) {
        if (expectedEnd == entry && entry == next) {
            next = null;
            expectedEnd = null;
        }
        if (expectedEnd == entry) {
            expectedEnd = backward(expectedEnd);
        }
        if (next == entry) {
            next = nextNode();
        }
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public Map.Entry<K, V> next() {
        PreDrawListener<K, V> result = next;
        next = nextNode();
        return result;
    }
}
