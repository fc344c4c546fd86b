/*
 * Base for axis renderers, holding the viewport, the value-to-pixel transform, and one paint each
 * for labels, grid and axis line. A subclass first computes label values from a range, then draws
 * them with these paints.
 */
package com.melreren.charts.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.melreren.charts.Transform;
import com.melreren.charts.Viewport;

public abstract class AxisRenderer {

    protected Viewport viewport;
    protected Transform transform;

    protected Paint labelPaint;
    protected Paint gridPaint;
    protected Paint axisLinePaint;

    public AxisRenderer(Viewport viewport, Transform transform) {
        this.viewport = viewport;
        this.transform = transform;

        // The paints are created only when a viewport is given, so a subclass that sets up
        // labelPaint in its constructor needs a non-null viewport.
        if (viewport != null) {
            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            gridPaint = new Paint();
            gridPaint.setColor(Color.GRAY);
            gridPaint.setStyle(Paint.Style.STROKE);

            axisLinePaint = new Paint();
            axisLinePaint.setColor(Color.BLACK);
            axisLinePaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * calcAxis receives the data range and may replace it; calcAxisValues fills the axis entries
     * for a final range.
     */
    public abstract void calcAxis(long min, long max);
    public abstract void calcAxisValues(long min, long max);
    public abstract void drawAxisLabels(Canvas canvas);
}
