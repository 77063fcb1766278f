/*
 * Keeps a sorted map together with a list of its keys in the order each was first added, so
 * entries can be reached by position as well as by key. Every put also updates maxGap, the largest
 * absolute difference seen between the two most recently added keys, which must therefore be
 * Doubles.
 */
package chart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class SortedGapMap extends TreeMap {
    private final List keys = new ArrayList();
    private double maxGap = 0;

    /**
     * Looks only at the two newest list entries, so across puts maxGap can only grow, and it falls
     * back to 0 with fewer than two keys. Example: adding 1.0, 4.0 and 5.5 gives gaps 3.0 then
     * 1.5, leaving maxGap at 3.0.
     */
    private void updateMaxGap() {
        if(keys.size() < 2) {
            maxGap = 0;
            return;
        }

        if(Math.abs((Double)keys.get(keys.size() - 1 )-(Double) keys.get(keys.size() - 2)) > maxGap)
            maxGap = Math.abs((Double)keys.get(keys.size() - 1 )-(Double) keys.get(keys.size() - 2));
    }

    /**
     * Searches the insertion-ordered list by natural ordering, so the index is meaningful only
     * when keys were added in ascending order. A missing key gives a negative insertion point.
     */
    public int indexOf(Object key) {
        return Collections.binarySearch(keys, key, null);
    }

    /**
     * Positions follow first-insertion order, not the map's sorted order.
     */
    public Object keyAt(int n) {
        return keys.get(n);
    }

    public Object valueAt(int n) {
        return get(keys.get(n));
    }

    public void clear() {
        updateMaxGap();
        super.clear();
        keys.clear();
    }

    public Object remove(Object key) {
        keys.remove(key);
        return super.remove(key);
    }

    public Object put(Object key, Object value) {
        // A key already present only has its value replaced, so it is not listed twice.
        if(!containsKey(key))
            keys.add(key);
        updateMaxGap();

        return super.put(key, value);
    }
}
