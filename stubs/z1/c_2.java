/*
 * Stand-in for the chart library's data set, which no registry serves: the list of series.
 */
package z1;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    public final List<d_2> series = new ArrayList<>();

    public void a(d_2 s) {
        series.add(s);
    }
}
