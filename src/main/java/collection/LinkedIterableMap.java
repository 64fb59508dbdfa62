/*
 * Keeps entries in a doubly linked list in insertion order, with head as the eldest and tail as
 * the newest. append links a new entry at the tail in constant time, while find and remove scan
 * from the head. Each iterator is registered in a weak-keyed map when it is created, and remove
 * calls onRemove on every registered iterator before unlinking the entry. equals, hashCode and
 * toString all walk the list through iterator(), so each of them also registers an iterator.
 */
package collection;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Map based on a linked list.
 * <p>
 * Live iterators ({@link RemovalObserver}) are notified when an entry is removed.
 */
public class LinkedIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    // 定义了链表的头部
    LinkedEntry<K, V> head;

    // 定义了链表的尾部
    private LinkedEntry<K, V> tail;

    // 弱引用集合，用于管理迭代过程中的引用关系
    private WeakHashMap<RemovalObserver<K, V>, Boolean> iterators = new WeakHashMap<>();

    // Map中元素的数量
    private int size = 0;

    /**
     * Returns the eldest entry stored in this map, or {@code null} if there are no entries in this
     * map.
     */
    public final Map.Entry<K, V> eldest() {
        return head;
    }

    /**
     * Linear scan that returns the first entry from the head whose key equals the argument, or
     * null once the walk passes the tail. Stored keys must be non-null because equals is called on
     * them.
     */
    protected LinkedEntry<K, V> find(K key) {
        LinkedEntry<K, V> entry = head;
        while (entry != null) {
            if (entry.key.equals(key)) {
                break;
            }
            entry = entry.next;
        }
        return entry;
    }

    /**
     * Registering the iterator as a weak key lets remove reach it while it is in use. Only the key
     * set is ever read, so the Boolean value carries nothing.
     */
    public final IteratorWithAdditions supportedIterator() {
        IteratorWithAdditions it = new IteratorWithAdditions(this);
        iterators.put(it, false);
        return it;
    }

    /**
     * Returns the newest entry stored in this map, or {@code null} if there are no entries in this
     * map.
     */
    public final Map.Entry<K, V> newest() {
        return tail;
    }

    /**
     * Returns an iterator in descending order over the mappings contained in this map.
     */
    public final Iterator<Map.Entry<K, V>> descendingIterator() {
        // Gets tail and head as they are at this moment and is registered for removal notices,
        // like the other iterators.
        DescendingIterator<K, V> it = new DescendingIterator<>(tail, head);
        iterators.put(it, false);
        return it;
    }

    /**
     * Appending to [a, b] gives b.next = c, c.previous = b and tail = c. On an empty map the new
     * entry becomes both head and tail. No existing key is looked up here.
     */
    protected final LinkedEntry<K, V> append(K key, V value) {
        LinkedEntry<K, V> newEntry = new LinkedEntry<>(key, value);
        size++;
        LinkedEntry<K, V> tailEntity = tail;
        if (tailEntity == null) {
            head = newEntry;
        } else {
            tailEntity.next = newEntry;
            newEntry.previous = tailEntity;
        }
        tail = newEntry;
        return newEntry;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedIterableMap)) {
            return false;
        }
        LinkedIterableMap<?, ?> map = (LinkedIterableMap<?, ?>) obj;
        if (size != map.size) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator<?> iterator2 = map.iterator();
        // Compares entries pairwise in list order, so two maps that hold the same mappings in a
        // different insertion order are not equal.
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return ! iterator1.hasNext() && ! iterator2.hasNext();
    }

    public V remove(K key) {
        LinkedEntry<K, V> entry = find(key);
        if (entry == null) {
            return null;
        }
        size--;
        // Observers are notified while entry.next and entry.previous are still intact, so they can
        // step past the entry being removed.
        if (!iterators.isEmpty()) {
            for (RemovalObserver<K, V> iter : iterators.keySet()) {
                iter.onRemove(entry);
            }
        }

        // Removing the only entry takes both else branches and leaves head and tail null.
        if (entry.previous != null) {
            entry.previous.next = entry.next;
        } else {
            head = entry.next;
        }

        if (entry.next != null) {
            entry.next.previous = entry.previous;
        } else {
            tail = entry.previous;
        }

        // Clearing the links detaches the removed entry so it no longer points into the list.
        entry.next = null;
        entry.previous = null;
        return entry.value;
    }

    @Override
    public final int hashCode() {
        // The sum of the entry hashes does not depend on order, and int overflow simply wraps.
        int h = 0;
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            h += iterator.next().hashCode();
        }
        return h;
    }

    @Override
    public final Iterator<Map.Entry<K, V>> iterator() {
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Returns the size of the Map.
     *
     * @return the size of the Map
     */
    public final int size() {
        return size;
    }

    @Override
    public final String toString() {
        // Joins each entry's toString with ", " inside square brackets; an empty map gives "[]".
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
