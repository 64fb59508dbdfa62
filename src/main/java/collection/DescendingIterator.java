package collection;

/**
 * Iterates from start to the expected end, tail to head, stepping past an entry removed under it.
 */
final class DescendingIterator<K, V> extends AscendingIterator<K, V> {
    DescendingIterator(LinkedEntry<K, V> start, LinkedEntry<K, V> expectedEnd) {
        super(start, expectedEnd);
    }

    @Override
    LinkedEntry<K, V> forward(LinkedEntry<K, V> entry) {
        return entry.previous;
    }

    @Override
    LinkedEntry<K, V> backward(LinkedEntry<K, V> entry) {
        return entry.next;
    }
}
