/*
 * Walks a doubly linked chain of LinkedEntry nodes from a start node to an end node. As a
 * RemovalObserver, it moves its next entry and its end when the entry under either is unlinked.
 * Direction comes only from forward and backward, so DescendingIterator swaps those two and reuses
 * the rest.
 */
package collection;

import java.util.Iterator;
import java.util.Map;

/**
 * Iterates from start to the expected end, head to tail, stepping past an entry removed under it.
 */
class AscendingIterator<K, V> implements Iterator<Map.Entry<K, V>>, RemovalObserver<K, V> {
    private LinkedEntry<K, V> next;
    private LinkedEntry<K, V> expectedEnd;

    AscendingIterator(LinkedEntry<K, V> start, LinkedEntry<K, V> expectedEnd) {
        this.next = start;
        this.expectedEnd = expectedEnd;
    }

    LinkedEntry<K, V> forward(LinkedEntry<K, V> entry) {
        return entry.next;
    }

    LinkedEntry<K, V> backward(LinkedEntry<K, V> entry) {
        return entry.previous;
    }

    private LinkedEntry<K, V> nextNode() {
        // The walk stops once the end entry has been returned; a null end means the range became
        // empty.
        if (next == expectedEnd || expectedEnd == null) {
            return null;
        }
        return forward(next);
    }

    @Override
    public void onRemove(LinkedEntry<K, V> entry) {
        // When the removed entry is both next and end, both become null, so hasNext turns false
        // and the two checks below match nothing.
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
        LinkedEntry<K, V> result = next;
        next = nextNode();
        return result;
    }
}
