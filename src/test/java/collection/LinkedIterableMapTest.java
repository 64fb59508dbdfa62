/*
 * Tests of LinkedIterableMap and its three iterators. walk removes one key while an iterator runs,
 * to check which keys a live iterator still returns after removals and appends.
 */
package collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LinkedIterableMapTest {
    /**
     * Values equal each key's index, so map("a", "b", "c") holds a=0, b=1, c=2, as the toString
     * checks expect.
     */
    private static LinkedIterableMap<String, Integer> map(String... keys) {
        LinkedIterableMap<String, Integer> map = new LinkedIterableMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.append(keys[i], i);
        }
        return map;
    }

    /** Walks the iterator, removing the given key when the walk reaches the entry named at. */
    private static List<String> walk(Iterator<Map.Entry<String, Integer>> it, LinkedIterableMap<String, Integer> map,
            String at, String remove) {
        List<String> seen = new ArrayList<>();
        while (it.hasNext()) {
            String key = it.next().getKey();
            seen.add(key);
            // Removal comes after the key is recorded, so the entry just returned stays in seen
            // even when it is the one removed.
            if (key.equals(at)) {
                map.remove(remove);
            }
        }
        return seen;
    }

    @Test
    public void appendsFindsRemovesAndComparesInOrder() {
        LinkedIterableMap<String, Integer> map = map("a", "b", "c");
        assertEquals("a", map.eldest().getKey());
        assertEquals("c", map.newest().getKey());
        assertEquals(Integer.valueOf(1), map.find("b").getValue());
        assertNull(map.find("z"));
        assertEquals("[a=0, b=1, c=2]", map.toString());
        assertEquals(map("a", "b", "c"), map);
        assertEquals(map("a", "b", "c").hashCode(), map.hashCode());
        assertNotEquals(map("a", "c", "b"), map);
        assertNotEquals(map("a", "b"), map);
        assertEquals(Integer.valueOf(1), map.remove("b"));
        assertNull(map.remove("b"));
        assertEquals(2, map.size());
        assertEquals("[a=0, c=2]", map.toString());
        map.remove("a");
        map.remove("c");
        assertNull(map.eldest());
        assertNull(map.newest());
    }

    @Test
    public void ascendingIterationStepsPastRemovedEntries() {
        LinkedIterableMap<String, Integer> map = map("a", "b", "c", "d");
        // At a the iterator already points to b, so removing b makes it step on to c.
        assertEquals(List.of("a", "c", "d"), walk(map.iterator(), map, "a", "b"));
        map = map("a", "b", "c", "d");
        // Removing the end entry d moves the end back to c, so the walk stops there.
        assertEquals(List.of("a", "b", "c"), walk(map.iterator(), map, "b", "d"));
        map = map("a", "b");
        Iterator<Map.Entry<String, Integer>> it = map.iterator();
        // The walk stops at b, the tail when the iterator was made, so c appended afterwards is
        // not returned.
        map.append("c", 2);
        assertEquals(List.of("a", "b"), walk(it, map, "-", "-"));
        map = map("a");
        it = map.iterator();
        map.remove("a");
        assertFalse(it.hasNext());
    }

    @Test
    public void descendingIterationStepsPastRemovedEntries() {
        LinkedIterableMap<String, Integer> map = map("a", "b", "c", "d");
        // At d the descending iterator already holds c, so removing c makes it step to b.
        assertEquals(List.of("d", "b", "a"), walk(map.descendingIterator(), map, "d", "c"));
        map = map("a", "b", "c", "d");
        // Removing the end a moves the end to its neighbour b, so the walk stops after b.
        assertEquals(List.of("d", "c", "b"), walk(map.descendingIterator(), map, "c", "a"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void supportedIterationSeesLaterAppendsAndSurvivesRemoval() {
        LinkedIterableMap<String, Integer> map = map("a", "b", "c");
        Iterator<Map.Entry<String, Integer>> it = map.supportedIterator();
        List<String> seen = new ArrayList<>();
        while (it.hasNext()) {
            String key = it.next().getKey();
            seen.add(key);
            if (key.equals("b")) {
                map.remove("b");
                // Removing b, the entry just returned, and appending d still let the walk go on to
                // c and then reach d.
                map.append("d", 3);
            }
        }
        assertEquals(List.of("a", "b", "c", "d"), seen);
        map = map("a");
        it = map.supportedIterator();
        it.next();
        // Removing the only entry sends the iterator back before the head, so its next step
        // returns e, appended afterwards.
        map.remove("a");
        map.append("e", 4);
        assertEquals("e", it.next().getKey());
    }
}
