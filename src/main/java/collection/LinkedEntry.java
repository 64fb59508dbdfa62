/*
 * A fixed key-value pair of LinkedIterableMap that also carries its next and previous links;
 * setValue always throws.
 */
package collection;

import java.util.Map;

/**
 * An entry of {@link LinkedIterableMap}, linked to its neighbours.
 */
public class LinkedEntry<K, V> implements Map.Entry<K, V> {
    final K key;
    final V value;
    LinkedEntry<K, V> next;
    LinkedEntry<K, V> previous;

    LinkedEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V value) {
        throw new UnsupportedOperationException("An entry's value is fixed");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Only another LinkedEntry can be equal, not any other Map.Entry with the same key and
        // value.
        if (!(obj instanceof LinkedEntry)) {
            return false;
        }
        LinkedEntry<?, ?> entry = (LinkedEntry<?, ?>) obj;
        // Both key and value are dereferenced here and in hashCode, so neither may be null.
        return key.equals(entry.key) && value.equals(entry.value);
    }

    @Override
    public int hashCode() {
        return key.hashCode() ^ value.hashCode();
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
