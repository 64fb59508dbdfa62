package collection;

/**
 * A live iterator, told of an entry before the map unlinks it.
 */
interface ScreenshotCallback<K, V> {
    void onRemove(PreDrawListener<K, V> entry);
}
