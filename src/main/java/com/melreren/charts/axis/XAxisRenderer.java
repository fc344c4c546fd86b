/*
 * Computes and draws the X-axis labels and axis line. calcAxis narrows the range to the visible
 * window when zoomed in, then calcAxisValues picks a rounded interval and writes label positions
 * into the axis entries. drawAxisLabels applies the axis text style, and drawLabels maps the
 * entries to pixels and draws those near the visible area.
 */
package com.melreren.charts.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.melreren.charts.StatsView;
import com.melreren.charts.Transform;
import com.melreren.charts.Viewport;
import com.melreren.charts.models.PointL;
import com.melreren.charts.pools.ObjectPools;
import com.melreren.charts.utils.ChartUtils;
import com.melreren.charts.utils.Formatter;

public class XAxisRenderer extends AxisRenderer {

    protected XAxis axis;
    protected StatsView statsView;

    public XAxisRenderer(StatsView root, Viewport viewport, XAxis xAxis, Transform transform) {
        super(viewport, transform);
        statsView = root;
        this.axis = xAxis;

        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(ChartUtils.dpToPx(10f));
    }

    @Override
    public void calcAxis(long minX, long maxX) {
        // When the content is wider than 10 px and zoomed in, the left and right content edges are
        // mapped back to values, so labels cover only what is on screen. The pooled points are
        // released once read.
        if (viewport.contentWidth() > 10 && !viewport.isFullyZoomedOutX()) {
            PointL p1 = transform.pxToValue(viewport.contentLeft(), viewport.contentTop());
            PointL p2 = transform.pxToValue(viewport.contentRight(), viewport.contentTop());

            minX = p1.x;
            maxX = p2.x;

            ObjectPools.pointLObjectPool.release(p1);
            ObjectPools.pointLObjectPool.release(p2);
        }

        calcAxisValues(minX, maxX);
    }

    @Override
    public void calcAxisValues(long min, long max) {

        final int labelCount = axis.getLabelCount();
        final long range = Math.abs(max - min);

        // With no labels requested or an empty range, the entries are cleared.
        if (labelCount == 0 || range <= 0) {
            axis.entries = new long[] {};
            axis.entryCount = 0;
            return;
        }

        // round to nice values and ceil
        long last;
        double interval;
        long first;
        long f;
        int n;

        // MARK: - Compute first and last

        interval = ChartUtils.roundToNextSign((float) range / labelCount);

        // Granularity sets a lower bound on the step between labels.
        if (interval < axis.getGranularity())
            interval = axis.getGranularity();

        double intervalMagnitude = ChartUtils.roundToNextSign(Math.pow(10d, (int) Math.log10(interval)));

        int intervalSigDigit = (int) (interval / intervalMagnitude);
        // A leading digit above 5 moves the interval up to the next power of ten.
        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or 90
            interval = Math.floor(10 * intervalMagnitude);
        }

        // Worked example with interval 200, min 130 and max 990: first is ceil(0.65)*200 = 200 and
        // last is floor(4.95)*200 = 800, so the loop below counts 200, 400, 600 and 800, giving n
        // = 4.
        first = interval == 0 ? 0 : (long) (Math.ceil(min / interval) * interval);
        // The floored product is raised by one ulp before it is truncated to long.
        last = interval == 0 ? 0 : (long) Math.nextUp(Math.floor(max / interval) * interval);

        n = 0;
        if (interval != 0) {
            for (f = first; f <= last; f += interval) {
                ++n;
            }
        }

        axis.entryCount = n;

        // The array only grows, so its length can exceed entryCount, and readers must stop at
        // entryCount.
        if (axis.entries.length < n) {
            axis.entries = new long[n];
        }

        for (f = first, n = 0; n < axis.entryCount; ++n, f += interval) {
            axis.entries[n] = f;
        }
    }

    protected void drawLabels(Canvas c, float pos, float xOffset, float yOffset) {

        // Holds x,y pairs with only the x slots filled; after valueToPx, the x slots are read as
        // pixel positions.
        final float[] positions = new float[axis.entryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i] = axis.entries[i/2];
        }
        transform.valueToPx(positions);

        final Formatter formatter = axis.getFormatter();

        if(formatter != null) {
            for (int i = 0; i < positions.length; i += 2) {

                float x = positions[i];

                // A label is drawn if its center, or a point one labelWidth to either side, is in
                // bounds, so labels cut off at an edge still appear.
                if (viewport.isInBoundsX(x) || viewport.isInBoundsX(x - axis.labelWidth) || viewport.isInBoundsX(x + axis.labelWidth)) {
                    ChartUtils.drawXAxisValue(c, formatter.getAxisLabel(axis.entries[i/2]), x, pos, labelPaint,
                            xOffset, yOffset, 255);
                }
            }
        }
    }

    @Override
    public void drawAxisLabels(Canvas c) {
        if (!axis.isEnabled()) return;

        final float yoffset = axis.getYOffset();

        labelPaint.setTypeface(axis.getTypeface());
        labelPaint.setTextSize(axis.getTextSize());
        labelPaint.setColor(axis.getTextColor());

        // Labels sit yOffset pixels below the content bottom.
        drawLabels(c, viewport.contentBottom() + yoffset, 0.5f, 0.f);
    }

    public void drawAxisLine(Canvas c) {
        if (!axis.isEnabled()) return;

        // The paint is restyled from the axis on every draw, so axis setters take effect on the
        // next frame.
        axisLinePaint.setColor(axis.getAxisLineColor());
        axisLinePaint.setStrokeWidth(axis.getAxisLineWidth());

        c.drawLine(viewport.contentLeft(), viewport.contentBottom(),
                viewport.contentRight(), viewport.contentBottom(), axisLinePaint);
    }
}
