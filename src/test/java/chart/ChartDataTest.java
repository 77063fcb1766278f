/*
 * Checks tick generation over a range, and SortedGapMap's positional lookups after an entry is
 * replaced or removed.
 */
package chart;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class ChartDataTest {

    @Test
    public void ticksIncludeAnEndThatIsAMultipleOfTheStep() {
        // In both cases the gap between ticks equals the range over the third argument (0.6/3,
        // 0.2/2), and the end itself is listed.
        assertEquals(Arrays.asList(0.0, 0.2, 0.4, 0.6), TickGenerator.ticks(0, 0.6, 3));
        assertEquals(Arrays.asList(0.1, 0.2, 0.3), TickGenerator.ticks(0.1, 0.3, 2));
    }

    @Test
    public void keysFollowTheEntriesWhenAValueIsReplacedOrRemoved() {
        SortedGapMap points = new SortedGapMap();
        points.put(1.0, 10.0);
        points.put(2.0, 20.0);
        // Putting key 2.0 again only replaces its value, so 3.0 stays third, at index 2.
        points.put(2.0, 25.0);
        points.put(3.0, 30.0);
        assertEquals(3.0, points.keyAt(2));
        assertEquals(2, points.indexOf(3.0));

        points.remove(2.0);
        assertEquals(3.0, points.keyAt(1));
        assertEquals(30.0, points.valueAt(1));
    }
}
