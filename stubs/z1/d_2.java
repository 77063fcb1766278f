/*
 * Stand-in for the chart library's XY series, which no registry serves: a title and its points,
 * kept in x order in chart.SortedGapMap.
 */
package z1;

import chart.SortedGapMap;

public class d_2 {
    public final String title;
    public final SortedGapMap points = new SortedGapMap();

    public d_2(String title) {
        this.title = title;
    }

    /** Adds the point (x, y); x values must come in ascending order. */
    public void a(double x, double y) {
        points.put(x, y);
    }
}
