package collection;

/**
 * A live iterator, told of an entry before the map unlinks it.
 */
interface RemovalObserver<K, V> {
    void onRemove(LinkedEntry<K, V> entry);
}
