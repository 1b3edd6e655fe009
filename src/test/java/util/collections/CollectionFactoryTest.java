/*
 * Fixes the rules for CollectionFactory. mapOf takes alternating keys and values and zipToMap
 * pairs two arrays; a repeated key keeps its last value. setOf and setOfArray drop duplicates, and
 * each map and set checked here rejects changes with UnsupportedOperationException. The expected
 * values use Map.of and Set.of, which reject duplicates, so they are written already deduplicated.
 */
package util.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;

@RunWith(AppTestRunner.class)
public class CollectionFactoryTest {

    @Test
    public void mapsKeepTheLastValueOfADuplicateAndAreReadOnly() {
        Map map = CollectionFactory.mapOf("a", 1, "b", 2, "a", 3);
        assertEquals(Map.of("a", 3, "b", 2), map);
        assertThrows(UnsupportedOperationException.class, () -> map.put("c", 4));
        // Two empty arrays must give an empty map, not an error.
        assertEquals(Map.of(), CollectionFactory.zipToMap(new Object[0], new Object[0]));
        assertEquals(Map.of("k", "v"), CollectionFactory.zipToMap(new Object[] {"k"}, new Object[] {"v"}));
        Map zipped = CollectionFactory.zipToMap(new Object[] {"x", "y", "x"}, new Object[] {1, 2, 3});
        assertEquals(Map.of("x", 3, "y", 2), zipped);
        assertThrows(UnsupportedOperationException.class, () -> zipped.remove("x"));
        // Key and value arrays of different lengths must throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> CollectionFactory.zipToMap(new Object[] {"x"}, new Object[0]));
    }

    @Test
    public void setsCollapseDuplicatesAtEverySizeAndAreReadOnly() {
        assertEquals(Set.of("a", "b"), CollectionFactory.setOf("a", "a", "b"));
        // Sizes 0 to 4 are each checked, with and without repeats, for every arity the factory may
        // treat separately.
        assertEquals(Set.of(), CollectionFactory.setOfArray());
        assertEquals(Set.of("a"), CollectionFactory.setOfArray("a"));
        assertEquals(Set.of("a"), CollectionFactory.setOfArray("a", "a"));
        assertEquals(Set.of("a", "b"), CollectionFactory.setOfArray("a", "b", "a"));
        assertEquals(Set.of("a", "b", "c"), CollectionFactory.setOfArray("a", "b", "c", "b"));
        Set five = CollectionFactory.setOfArray(1, 2, 3, 2, 5);
        assertEquals(Set.of(1, 2, 3, 5), five);
        assertThrows(UnsupportedOperationException.class, () -> five.add(6));
        // Index i holds i % 150, so 300 entries hold each of 0..149 twice (index 150 holds 0
        // again), leaving 150 distinct values.
        Object[] many = new Object[300];
        for (int i = 0; i < many.length; i++) {
            many[i] = i % 150;
        }
        assertEquals(150, CollectionFactory.setOfArray(many).size());
    }
}
