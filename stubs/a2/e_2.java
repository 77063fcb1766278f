/*
 * Stand-in for the chart library's series renderer, which no registry serves: how one series is
 * drawn. The method names are those MainActivity calls.
 */
package a2;

import y1.d_2;

public class e_2 {
    public int color;
    public d_2 pointStyle;
    public boolean fillPoints;
    public float lineWidth = 1f;
    public float pointSize = 3f;
    public boolean displayValues;

    public void f(int c) { color = c; }
    public void x(d_2 s) { pointStyle = s; }
    public void v(boolean b) { fillPoints = b; }
    public void w(float w) { lineWidth = w; }
    public void u(float s) { pointSize = s; }
    public void g(boolean b) { displayValues = b; }
}
