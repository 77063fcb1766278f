/*
 * Stand-in for the chart library's chart renderer, which no registry serves: titles, text sizes,
 * margins, colours, label counts, axis ranges and the series renderers. The method names are
 * those MainActivity calls. The chart it describes is drawn still: the pan and zoom settings are
 * kept, not acted on.
 */
package a2;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    public float axisTitleTextSize, chartTitleTextSize, labelsTextSize, legendTextSize;
    public float labelPadding;
    public int[] margins = {0, 0, 0, 0};
    public int backgroundColor, axesColor, labelsColor, gridColor;
    public boolean applyBackgroundColor, showGrid, showLegend, showLabels, showAxes;
    public int xLabels, yLabels;
    public String chartTitle = "", xTitle = "", yTitle = "";
    public double xMin, xMax, yMin, yMax;
    public boolean panX, panY, zoomX, zoomY;
    public double[] panLimits;
    public final List<e_2> renderers = new ArrayList<>();

    public void a1(float s) { axisTitleTextSize = s; }
    public void P(float s) { chartTitleTextSize = s; }
    public void S(float s) { labelsTextSize = s; }
    public void T(float s) { legendTextSize = s; }
    public void g1(float p) { labelPadding = p; }
    public void U(int[] m) { margins = m; }          // top, left, bottom, right
    public void d1(int c) { backgroundColor = c; }
    public void M(boolean b) { applyBackgroundColor = b; }
    public void N(int c) { axesColor = c; }
    public void R(int c) { labelsColor = c; }
    public void b1(int c) { gridColor = c; }
    public void V(boolean b) { showGrid = b; }
    public void a0(boolean b) { showLegend = b; }
    public void Q(boolean b) { showLabels = b; }
    public void Y(boolean b) { showAxes = b; }
    public void m1(int n) { xLabels = n; }
    public void s1(int n) { yLabels = n; }
    public void O(String t) { chartTitle = t; }
    public void n1(String t) { xTitle = t; }
    public void t1(String t) { yTitle = t; }
    public void k1(double v) { xMin = v; }
    public void i1(double v) { xMax = v; }
    public void q1(double v) { yMin = v; }
    public void o1(double v) { yMax = v; }
    public void e1(boolean x, boolean y) { panX = x; panY = y; }
    public void v1(boolean x, boolean y) { zoomX = x; zoomY = y; }
    public void f1(double[] limits) { panLimits = limits; }
    public void a(e_2 r) { renderers.add(r); }
}
