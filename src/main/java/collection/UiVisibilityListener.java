package collection;

/**
 * Iterates from start to the expected end, tail to head, stepping past an entry removed under it.
 */
final class UiVisibilityListener<K, V> extends CropTouchListener<K, V> {
    UiVisibilityListener(PreDrawListener<K, V> start, PreDrawListener<K, V> expectedEnd) {
        super(start, expectedEnd);
    }

    @Override
    PreDrawListener<K, V> forward(PreDrawListener<K, V> entry) {
        return entry.previous;
    }

    @Override
    PreDrawListener<K, V> backward(PreDrawListener<K, V> entry) {
        return entry.next;
    }
}
