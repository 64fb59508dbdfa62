/*
 * Walks a LinkedIterableMap from its head, reading current.next afresh at each step, so entries
 * appended during the walk are still reached.
 */
package collection;

import java.util.Iterator;
import java.util.Map;

/**
 * Starts before the head, sees entries appended later and survives the removal of its entry.
 */
public final class IteratorWithAdditions<K, V> implements Iterator<Map.Entry<K, V>>, RemovalObserver<K, V> {
    private final LinkedIterableMap<K, V> map;
    private LinkedEntry<K, V> current;
    private boolean beforeStart = true;

    IteratorWithAdditions(LinkedIterableMap<K, V> map) {
        this.map = map;
    }

    @Override
    public void onRemove(LinkedEntry<K, V> entry) {
        if (entry == current) {
            // Falling back to the previous neighbour, or to before the head when there is none,
            // makes the next step land on whatever follows the removed entry.
            current = current.previous;
            beforeStart = current == null;
        }
    }

    @Override
    public boolean hasNext() {
        if (beforeStart) {
            return map.head != null;
        }
        return current != null && current.next != null;
    }

    @Override
    public Map.Entry<K, V> next() {
        if (beforeStart) {
            beforeStart = false;
            current = map.head;
        } else {
            current = current != null ? current.next : null;
        }
        return current;
    }
}
