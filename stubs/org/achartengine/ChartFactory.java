/*
 * Stand-in for the chart library's factory, which no registry serves. b() returns a View that
 * draws a line chart from the renderer's values: background, titles, grid and axes with ticks
 * from chart.TickGenerator, each series as a line with diamond points in its colour, and a legend.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.List;

import a2.d_2;
import a2.e_2;
import chart.TickGenerator;
import z1.c_2;

/**
 * Builds a view that draws the whole line chart itself in onDraw: titles, grid and tick labels,
 * axes, then each series as a path with optional diamond points and values, and a legend row along
 * the bottom margin.
 */
public class ChartFactory {

    public static View b(Context context, c_2 dataset, d_2 renderer) {
        return new LineChartView(context, dataset, renderer);
    }

    static class LineChartView extends View {
        private final c_2 dataset;
        private final d_2 r;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LineChartView(Context context, c_2 dataset, d_2 renderer) {
            super(context);
            this.dataset = dataset;
            this.r = renderer;
        }

        private float toX(double x, float left, float right) {
            return (float) (left + (x - r.xMin) / (r.xMax - r.xMin) * (right - left));
        }

        private float toY(double y, float top, float bottom) {
            return (float) (bottom - (y - r.yMin) / (r.yMax - r.yMin) * (bottom - top));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth(), h = getHeight();
            if (r.applyBackgroundColor) canvas.drawColor(r.backgroundColor);

            float left = r.margins[1] + r.axisTitleTextSize + r.labelsTextSize * 2 + r.labelPadding;
            float top = r.margins[0] + r.chartTitleTextSize * 1.5f;
            float right = w - r.margins[3];
            float bottom = h - r.margins[2] - r.axisTitleTextSize - r.labelsTextSize - r.labelPadding
                    - (r.showLegend ? r.legendTextSize * 1.5f : 0);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(r.labelsColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(r.chartTitleTextSize);
            canvas.drawText(r.chartTitle, w / 2f, r.margins[0] + r.chartTitleTextSize, paint);
            paint.setTextSize(r.axisTitleTextSize);
            canvas.drawText(r.xTitle, (left + right) / 2, bottom + r.labelsTextSize + r.labelPadding + r.axisTitleTextSize, paint);
            canvas.save();
            canvas.rotate(-90, r.margins[1] + r.axisTitleTextSize, (top + bottom) / 2);
            canvas.drawText(r.yTitle, r.margins[1] + r.axisTitleTextSize, (top + bottom) / 2, paint);
            canvas.restore();

            paint.setTextSize(r.labelsTextSize);
            paint.setStrokeWidth(1f);
            List xTicks = TickGenerator.ticks(r.xMin, r.xMax, r.xLabels);
            for (Object t : xTicks) {
                float x = toX((Double) t, left, right);
                paint.setColor(r.gridColor);
                if (r.showGrid) canvas.drawLine(x, top, x, bottom, paint);
                paint.setColor(r.labelsColor);
                if (r.showLabels) canvas.drawText(format((Double) t), x, bottom + r.labelsTextSize + r.labelPadding, paint);
            }
            paint.setTextAlign(Paint.Align.RIGHT);
            List yTicks = TickGenerator.ticks(r.yMin, r.yMax, r.yLabels);
            for (Object t : yTicks) {
                float y = toY((Double) t, top, bottom);
                paint.setColor(r.gridColor);
                if (r.showGrid) canvas.drawLine(left, y, right, y, paint);
                paint.setColor(r.labelsColor);
                if (r.showLabels) canvas.drawText(format((Double) t), left - r.labelPadding, y + r.labelsTextSize / 3, paint);
            }
            if (r.showAxes) {
                paint.setColor(r.axesColor);
                canvas.drawLine(left, bottom, right, bottom, paint);
                canvas.drawLine(left, top, left, bottom, paint);
            }

            float legendX = left;
            // This stub pairs series and renderers by index and silently skips any extra on either
            // side. The library's factory instead throws IllegalArgumentException when the data
            // set or renderer is null, or when they hold different numbers of series.
            for (int s = 0; s < dataset.series.size() && s < r.renderers.size(); s++) {
                z1.d_2 series = dataset.series.get(s);
                e_2 sr = r.renderers.get(s);
                paint.setColor(sr.color);
                paint.setStrokeWidth(sr.lineWidth);
                paint.setStyle(Paint.Style.STROKE);
                Path line = new Path();
                for (int i = 0; i < series.points.size(); i++) {
                    float x = toX((Double) series.points.keyAt(i), left, right);
                    float y = toY((Double) series.points.valueAt(i), top, bottom);
                    if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
                }
                canvas.drawPath(line, paint);

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(r.labelsTextSize);
                for (int i = 0; i < series.points.size(); i++) {
                    double value = (Double) series.points.valueAt(i);
                    float x = toX((Double) series.points.keyAt(i), left, right);
                    float y = toY(value, top, bottom);
                    if (sr.pointStyle == y1.d_2.DIAMOND) {
                        float d = sr.pointSize / 2;
                        Path diamond = new Path();
                        diamond.moveTo(x, y - d);
                        diamond.lineTo(x + d, y);
                        diamond.lineTo(x, y + d);
                        diamond.lineTo(x - d, y);
                        diamond.close();
                        paint.setStyle(sr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                        canvas.drawPath(diamond, paint);
                    }
                    if (sr.displayValues) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawText(format(value), x, y - sr.pointSize, paint);
                    }
                }

                if (r.showLegend) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(r.legendTextSize);
                    paint.setTextAlign(Paint.Align.LEFT);
                    float y = h - r.margins[2];
                    canvas.drawRect(legendX, y - r.legendTextSize / 2, legendX + r.legendTextSize, y, paint);
                    legendX += r.legendTextSize * 1.5f;
                    canvas.drawText(series.title, legendX, y, paint);
                    legendX += paint.measureText(series.title) + r.legendTextSize;
                }
            }
        }

        private static String format(double v) {
            return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
        }
    }
}
