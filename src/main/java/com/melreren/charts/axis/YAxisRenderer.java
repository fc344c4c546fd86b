/*
 * Turns a visible y-value range into evenly spaced label values and draws the horizontal grid
 * lines and labels for a left axis, a right axis, or both. calcAxis and calcAxisRight take the
 * range from the content area's top and bottom when zoomed in, then calcAxisValues or
 * calcAxisValuesRight fill the axis's entries and entryCount. The draw methods turn those entries
 * into pixel y positions through getTransformedPositions or getRightTransformedPositions, which
 * share valuesToPxBuffer, so the calc methods must run before drawing. The flags isDualAxis,
 * isVisibleLeftAxis and isVisibleRightAxis on statsView pick which axis drives the grid and
 * labels.
 */
package com.melreren.charts.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.melreren.charts.StatsView;
import com.melreren.charts.Transform;
import com.melreren.charts.Viewport;
import com.melreren.charts.models.PointL;
import com.melreren.charts.pools.ObjectPools;
import com.melreren.charts.utils.ChartUtils;

public class YAxisRenderer extends AxisRenderer {

    protected YAxis axis;
    protected YAxis rightAxis;

    protected Transform rightTransform;

    //协助计算
    protected RectF gridClippingRect = new RectF();
    /**
     * Scratch array of interleaved x,y pairs, one pair per entry, reused by both position methods;
     * a later call overwrites what an earlier call returned.
     */
    protected float[] valuesToPxBuffer = new float[2];

    /**
     * Four floats per grid line (start x, y, end x, y), grown only when too small and reused
     * across frames.
     */
    private float[] lineBuffer;

    protected Paint rightLabelPaint;
    protected StatsView statsView;

    /**
     * The paints are set up only when a viewport is given, so with a null viewport rightLabelPaint
     * stays null.
     */
    public YAxisRenderer(StatsView statsView, Viewport viewport, YAxis axis, Transform transform, YAxis rightAxis, Transform rightTransform) {
        super(viewport, transform);
        this.statsView = statsView;
        this.axis = axis;
        this.rightTransform = rightTransform;
        this.rightAxis = rightAxis;
        if (viewport != null) {
            labelPaint.setColor(Color.BLACK);
            labelPaint.setTextSize(ChartUtils.dpToPx(10));
            rightLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rightLabelPaint.setColor(Color.BLACK);
            rightLabelPaint.setTextSize(ChartUtils.dpToPx(10));
        }
    }

    @Override
    public void calcAxis(long min, long max) {
        // When zoomed in on y, the passed min and max are replaced by the values under the content
        // area's top and bottom, so labels follow the visible range; a content width of 10 px or
        // less keeps the passed range.
        if (viewport != null && viewport.contentWidth() > 10 && !viewport.isFullyZoomedOutY()) {
            PointL p1 = transform.pxToValue(viewport.contentLeft(), viewport.contentTop());
            PointL p2 = transform.pxToValue(viewport.contentLeft(), viewport.contentBottom());
            min = p2.y;
            max = p1.y;
            //回收对象
            ObjectPools.pointLObjectPool.release(p1);
            ObjectPools.pointLObjectPool.release(p2);
        }
        calcAxisValues(min, max);
    }

    /**
     * Same as calcAxis but maps pixels through rightTransform and fills rightAxis.
     */
    public void calcAxisRight(long min, long max) {
        if (viewport != null && viewport.contentWidth() > 10 && !viewport.isFullyZoomedOutY()) {
            PointL p1RightSide = rightTransform.pxToValue(viewport.contentLeft(), viewport.contentTop());
            PointL pBottomRightSide = rightTransform.pxToValue(viewport.contentLeft(), viewport.contentBottom());
            min = pBottomRightSide.y;
            max = p1RightSide.y;
            //回收对象
            ObjectPools.pointLObjectPool.release(p1RightSide);
            ObjectPools.pointLObjectPool.release(pBottomRightSide);
        }
        calcAxisValuesRight(min, max);
    }

    @Override
    public void calcAxisValues(long min, long max) {
        // An inverted range returns at once and leaves the previous entries in place, while a zero
        // range or zero label count clears them.
        if (max < min) {
            return;
        }
        int labelCount = axis.getLabelCount();
        long range = Math.abs(max - min);
        if(labelCount == 0 || range <= 0){
            axis.entries = new long[]{};
            axis.entryCount = 0;
            return ;
        }

        // Find out how much spacing (in y value space) between axis values
        double rawInterval = range / labelCount;
        double interval = ChartUtils.roundToNextSign(rawInterval);

        // Do not allow the interval to go below the axis granularity.
        if (interval < axis.getGranularity()) {
            interval = axis.getGranularity();
        }

        // Normalize interval
        double intervalMagnitude = ChartUtils.roundToNextSign(Math.pow(10, (int) Math.log10(interval)));
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or
            // 90
            interval = Math.floor(10 * intervalMagnitude);
        }

        // The first label is the smallest multiple of the interval at or above min; min 130 with
        // interval 200 gives 200.
        long first = interval == 0.0 ? 0L : (long) (Math.ceil(min / interval) * interval);

        // The last label is the largest multiple at or below max; max 980 with interval 200 gives
        // 800, so the entries are 200, 400, 600, 800 and n is 4.
        long last = interval == 0.0 ? 0L : (long) Math.nextUp(Math.floor(max / interval) * interval);

        long f;
        int n = 0;
        // A zero interval skips counting and yields no entries, since adding zero would never pass
        // last.
        if (interval != 0.0) {
            // f is a long, so each += interval stores the sum truncated to a whole number.
            for (f = first; f <= last; f += interval) {
                ++n;
            }
        }

        axis.entryCount = n;
        // The array is reused when large enough, so only the first entryCount slots hold current
        // values.
        if (axis.entries.length < n) {
            // Ensure entries holds at least n elements.
            axis.entries = new long[n];
        }

        for (f = first, n = 0; n < axis.entryCount; f += interval, ++n) {
            axis.entries[n] = f;
        }
    }

    /**
     * Same steps as calcAxisValues, applied to rightAxis and its label count and granularity.
     */
    public void calcAxisValuesRight(long min, long max) {

        if (max < min) {
            return;
        }

        int labelCount = rightAxis.getLabelCount();
        long range = Math.abs(max - min);

        if (labelCount == 0 || range <= 0) {
            rightAxis.entries = new long[]{};
            rightAxis.entryCount = 0;
            return;
        }

        // Find out how much spacing (in y value space) between axis values.
        double rawInterval = range / labelCount;
        double interval = ChartUtils.roundToNextSign(rawInterval);

        // Do not allow the interval to go below the axis granularity.
        if (interval < rightAxis.getGranularity()) {
            interval = rightAxis.getGranularity();
        }

        // Normalize interval
        double intervalMagnitude = ChartUtils.roundToNextSign(Math.pow(10, (int) Math.log10(interval)));
        int intervalSigDigit = (int) (interval / intervalMagnitude);

        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or
            // 90
            interval = Math.floor(10 * intervalMagnitude);
        }

        long first = interval == 0.0 ? 0L : (long) (Math.ceil(min / interval) * interval);

        long last = interval == 0.0 ? 0L : (long) Math.nextUp(Math.floor(max / interval) * interval);

        long f;
        int n = 0;
        if (interval != 0.0) {
            for (f = first; f <= last; f += interval) {
                ++n;
            }
        }

        rightAxis.entryCount = n;
        if (rightAxis.entries.length < n) {
            // Ensure entries holds at least n elements.
            rightAxis.entries = new long[n];
        }

        for (f = first, n = 0; n < rightAxis.entryCount; f += interval, ++n) {
            rightAxis.entries[n] = f;
        }
    }

    @Override
    public void drawAxisLabels(Canvas canvas) {

        if (!axis.isEnabled()){
            return;
        }

        // Single-axis mode draws left-aligned labels from the left axis at the viewport's left
        // offset.
        if (!statsView.isDualAxis) {

            float[] positions = getTransformedPositions();

            labelPaint.setTypeface(axis.getTypeface());
            labelPaint.setTextSize(axis.getTextSize());
            labelPaint.setColor(axis.getTextColor());
            labelPaint.setTextAlign(Paint.Align.LEFT);

            float xOffset = viewport.offsetLeft();
            // A fifth of the height of "A" is added, about centring each label on its grid line; a
            // text height of 25 px gives 10 px plus the axis's y offset.
            float yOffset = ChartUtils.getTextHeight(labelPaint, "A") / 2.5f + axis.getYOffset();

            for (int i = 0; i < axis.entryCount; i++) {
                String label = axis.getFormattedLabel(i);
                canvas.drawText(label, xOffset, positions[i * 2 + 1] + yOffset, labelPaint);
            }
        } else {

            if (statsView.isVisibleLeftAxis) {
                float[] positions = getTransformedPositions();

                labelPaint.setTypeface(axis.getTypeface());
                labelPaint.setTextSize(axis.getTextSize());
                labelPaint.setColor(axis.getTextColor());
                labelPaint.setTextAlign(Paint.Align.LEFT);

                float xOffset = viewport.offsetLeft();
                float yOffset = ChartUtils.getTextHeight(labelPaint, "A") / 2.5f + axis.getYOffset();

                for (int i = 0; i < axis.entryCount; i++) {
                    String label = axis.getFormattedLabel(i);
                    canvas.drawText(label, xOffset, positions[i * 2 + 1] + yOffset, labelPaint);
                }

                // Inside the else branch isDualAxis is already true, so only the right-visibility
                // flag decides here.
                if (statsView.isDualAxis && statsView.isVisibleRightAxis) {

                    rightLabelPaint.setTypeface(axis.getTypeface());
                    rightLabelPaint.setTextSize(axis.getTextSize());
                    rightLabelPaint.setColor(rightAxis.getTextColor());
                    rightLabelPaint.setTextAlign(Paint.Align.RIGHT);
                    //因为下面的偏移量yOffset没改变，所以这里positions直接用，就不需要计算了。
                    if (values == null || values.length < positions.length) {
                        values = new float[positions.length];
                    }
                    System.arraycopy(positions, 0, values, 0, positions.length);
                    rightTransform.pxToValue(values);

                    float rightOffsetX = viewport.contentRight();
                    float rightOffsetY = ChartUtils.getTextHeight(rightLabelPaint, "A") / 2.5f + this.axis.getYOffset();

                    // The loop runs over the left axis's entry count, because the positions come
                    // from the left axis.
                    for (int i = 0; i < axis.entryCount; i++) {

                        String label = "";
                        int position = i * 2 + 1;
                        if (position < values.length) {
                            if (axis != null && axis.getFormatter() != null) {
                                // The right-side value is cast to long and formatted with the left
                                // axis's formatter; an empty label is drawn when there is no
                                // formatter.
                                label = axis.getFormatter().getAxisLabel((long) values[position]);
                            }
                        }
                        // Right alignment at contentRight makes each label end at the content's
                        // right edge.
                        canvas.drawText(label, rightOffsetX, positions[position] + rightOffsetY, rightLabelPaint);
                    }
                }

            } else if (statsView.isVisibleRightAxis) {

                // With only the right axis visible, label positions come from the right axis's own
                // entries and transform.
                float[] rightPositions = getRightTransformedPositions();

                rightLabelPaint.setTypeface(axis.getTypeface());
                rightLabelPaint.setTextSize(axis.getTextSize());
                rightLabelPaint.setColor(rightAxis.getTextColor());
                rightLabelPaint.setTextAlign(Paint.Align.RIGHT);

                float rightOffsetX = viewport.contentRight();
                float rightOffsetY = ChartUtils.getTextHeight(rightLabelPaint, "A") / 2.5f + axis.getYOffset();

                for (int i = 0; i < rightAxis.entryCount; i++) {
                    String label = "";
                    if (i < rightAxis.entries.length) {
                        if (rightAxis != null && axis.getFormatter() != null) {
                            // The text comes from rightAxis.entries but is formatted with the left
                            // axis's formatter.
                            label = axis.getFormatter().getAxisLabel(rightAxis.entries[i]);
                        }
                    }
                    canvas.drawText(label, rightOffsetX, rightPositions[i * 2 + 1] + rightOffsetY, rightLabelPaint);
                }
            }
        }
    }

    /**
     * Scratch buffer for mapping left pixel positions back to right-axis values in drawAxisLabels,
     * grown only when too small.
     */
    float values[];
    public void drawGridLines(Canvas canvas) {

        if(!axis.isEnabled()){
            return ;
        }

        if (!statsView.isDualAxis) {

            // The save count lets restoreToCount remove the clip set below, so later drawing is
            // not clipped.
            int restoreCount = canvas.save();

            //这里设置高度的原因为了裁剪区域，主要是大小问题
            // make a copy of the content rect and inset it to prevent drawing the
            // lines outside the content rect this happens due to the zoom tool
            gridClippingRect.set(viewport.getContentRect());
            // A negative dy makes the rect taller by the line width above and below, so lines
            // lying on the top or bottom edge are not cut in half.
            gridClippingRect.inset(0f, -axis.getGridLineWidth());
            canvas.clipRect(gridClippingRect);

            float[] positions = getTransformedPositions();

            gridPaint.setColor(axis.getGridColor());
            gridPaint.setStrokeWidth(axis.getGridLineWidth());
            //画表格线条，这里还没有到文字
            if (lineBuffer == null || lineBuffer.length < positions.length * 2) {
                lineBuffer = new float[positions.length * 2];
            }
            int idx = 0;
            // Each x,y pair becomes one horizontal line from the left offset to the content's
            // right edge at that y, four floats per line, so n entries need 4n floats, which is
            // positions.length * 2.
            for (int i = 0; i < positions.length; i += 2) {
                lineBuffer[idx++] = viewport.offsetLeft();
                lineBuffer[idx++] = positions[i + 1];
                lineBuffer[idx++] = viewport.contentRight();
                lineBuffer[idx++] = positions[i + 1];
            }
            canvas.drawLines(lineBuffer, 0, positions.length * 2, gridPaint);

            canvas.restoreToCount(restoreCount);
        } else {

            // Dual-axis mode draws the grid from the left axis when it is visible, and from the
            // right axis otherwise.
            if (statsView.isVisibleLeftAxis) {
                int restoreCount = canvas.save();

                //这里设置高度的原因为了裁剪区域，主要是大小问题
                // make a copy of the content rect and inset it to prevent drawing the
                // lines outside the content rect this happens due to the zoom tool
                gridClippingRect.set(viewport.getContentRect());
                gridClippingRect.inset(0f, -axis.getGridLineWidth());
                canvas.clipRect(gridClippingRect);

                float[] positions = getTransformedPositions();

                gridPaint.setColor(axis.getGridColor());
                gridPaint.setStrokeWidth(axis.getGridLineWidth());
                //画表格线条，这里还没有到文字
                if (lineBuffer == null || lineBuffer.length < positions.length * 2) {
                    lineBuffer = new float[positions.length * 2];
                }
                int idx = 0;
                for (int i = 0; i < positions.length; i += 2) {
                    lineBuffer[idx++] = viewport.offsetLeft();
                    lineBuffer[idx++] = positions[i + 1];
                    lineBuffer[idx++] = viewport.contentRight();
                    lineBuffer[idx++] = positions[i + 1];
                }
                canvas.drawLines(lineBuffer, 0, positions.length * 2, gridPaint);

                canvas.restoreToCount(restoreCount);

            } else if (statsView.isVisibleRightAxis) {//只显示右侧的坐标系

                int restoreCount = canvas.save();

                //这里设置高度的原因为了裁剪区域，主要是大小问题
                // make a copy of the content rect and inset it to prevent drawing the
                // lines outside the content rect this happens due to the zoom tool
                gridClippingRect.set(viewport.getContentRect());
                gridClippingRect.inset(0f, -axis.getGridLineWidth());
                canvas.clipRect(gridClippingRect);

                // Positions come from the right axis, but the colour and stroke width still come
                // from the left axis.
                float[] positions = getRightTransformedPositions();

                gridPaint.setColor(axis.getGridColor());
                gridPaint.setStrokeWidth(axis.getGridLineWidth());
                //画表格线条，这里还没有到文字
                if (lineBuffer == null || lineBuffer.length < positions.length * 2) {
                    lineBuffer = new float[positions.length * 2];
                }
                int idx = 0;
                for (int i = 0; i < positions.length; i += 2) {
                    lineBuffer[idx++] = viewport.offsetLeft();
                    lineBuffer[idx++] = positions[i + 1];
                    lineBuffer[idx++] = viewport.contentRight();
                    lineBuffer[idx++] = positions[i + 1];
                }
                canvas.drawLines(lineBuffer, 0, positions.length * 2, gridPaint);

                canvas.restoreToCount(restoreCount);

            }
        }
    }

    protected float[] getTransformedPositions() {
        // The buffer is reallocated whenever its size differs from twice the entry count; only the
        // odd (y) slots are filled, and the x slots keep whatever they held.
        if (valuesToPxBuffer.length != axis.entryCount * 2) {
            valuesToPxBuffer = new float[axis.entryCount * 2];
        }
        float[] positions = valuesToPxBuffer;
        for (int i = 0; i < positions.length; i += 2) {
            positions[i + 1] = axis.entries[i / 2]; // y
        }
        // The conversion is done in place, so the returned array is the shared buffer and holds
        // pixel coordinates.
        transform.valueToPx(positions);
        return positions;
    }

    /**
     * Same as getTransformedPositions but reads rightAxis entries and maps them through
     * rightTransform into the same shared buffer.
     */
    protected float[] getRightTransformedPositions() {
        if (valuesToPxBuffer.length != rightAxis.entryCount * 2) {
            valuesToPxBuffer = new float[rightAxis.entryCount * 2];
        }
        float[] positions = valuesToPxBuffer;
        for (int i = 0; i < positions.length; i += 2) {
            positions[i + 1] = rightAxis.entries[i / 2]; // y
        }
        rightTransform.valueToPx(positions);
        return positions;
    }
}
