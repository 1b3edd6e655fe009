/*
 * Builds small read-only maps and sets. Contents go into an ArrayMap or ArraySet when 256 or fewer
 * entries are expected, and into a HashMap or HashSet above that, then get wrapped as
 * unmodifiable. Empty and one-element inputs use the shared empty and singleton collections
 * instead.
 */
package util.collections;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class CollectionFactory {
    public static Map mapOf(Object k1, Object v1, Object k2, Object v2, Object k3, Object v3) {
        Map map = createMap(3, false);
        // With duplicate keys the later put wins. Example: mapOf(a,1,a,2,b,3) has two entries,
        // with a mapped to 2.
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        return Collections.unmodifiableMap(map);
    }

    public static Map zipToMap(Object[] keys, Object[] values) {
        int length = keys.length;
        int valuesLength = values.length;
        // keys[i] pairs with values[i]. Mismatched lengths throw before anything is built, naming
        // both lengths.
        if (length == valuesLength) {
            if (length == 0) {
                return Collections.emptyMap();
            }
            if (length != 1) {
                Map map = createMap(length, false);
                for (int i = 0; i < keys.length; i++) {
                    map.put(keys[i], values[i]);
                }
                return Collections.unmodifiableMap(map);
            }
            // The singleton and empty maps are also unmodifiable, so every result of zipToMap is
            // read-only.
            return Collections.singletonMap(keys[0], values[0]);
        }
        throw new IllegalArgumentException("Key and values array lengths not equal: " + length + " != " + valuesLength);
    }

    public static Set setOf(Object e1, Object e2, Object e3) {
        Set set = createSet(3, false);
        // Duplicate elements collapse. Example: setOf(x,x,y) has size 2.
        set.add(e1);
        set.add(e2);
        set.add(e3);
        return Collections.unmodifiableSet(set);
    }

    public static Set setOfArray(Object... elements) {
        int length = elements.length;
        // Lengths 0 to 4 get their own branches; 3 reuses setOf, and 5 or more uses the general
        // path.
        if (length != 0) {
            if (length != 1) {
                if (length != 2) {
                    if (length != 3) {
                        if (length != 4) {
                            Set set = createSet(length, false);
                            Collections.addAll(set, elements);
                            return Collections.unmodifiableSet(set);
                        }
                        Object e1 = elements[0];
                        Object e2 = elements[1];
                        Object e3 = elements[2];
                        Object e4 = elements[3];
                        Set set = createSet(4, false);
                        set.add(e1);
                        set.add(e2);
                        set.add(e3);
                        set.add(e4);
                        return Collections.unmodifiableSet(set);
                    }
                    return setOf(elements[0], elements[1], elements[2]);
                }
                Object e1 = elements[0];
                Object e2 = elements[1];
                Set set = createSet(2, false);
                set.add(e1);
                set.add(e2);
                return Collections.unmodifiableSet(set);
            }
            return Collections.singleton(elements[0]);
        }
        return Collections.emptySet();
    }

    /**
     * Up to 256 entries use ArrayMap. Above that, HashMap with load factor 1.0 never resizes while
     * filling: 300 entries get capacity 512.
     */
    private static Map createMap(int expectedSize, boolean compact) {
        if (expectedSize <= 256) {
            return new android.util.ArrayMap(expectedSize);
        }
        return new HashMap(expectedSize, 1.0F);
    }

    private static Set createSet(int expectedSize, boolean compact) {
        // true != compact means !compact. Every caller here passes false, so the 256 limit and
        // load factor 1.0 apply; with true they would be 128 and 0.75.
        if (expectedSize <= (true != compact ? 256 : 128)) {
            return new android.util.ArraySet(expectedSize);
        }
        return new HashSet(expectedSize, true != compact ? 1.0F : 0.75F);
    }
}
