/*
 * Draws the chart for a StatsView: line series, stacked percentage areas, stacked bars, a pie, and
 * the highlight marker with its dots. Each method reads data, visibility, fade alphas and
 * transforms from the shared statsView and turns value coordinates into pixels through a Transform
 * before drawing. Stacked modes keep a running per-index baseline in barBuffer or barFloatBuffer.
 * That baseline must be zeroed by drawData or drawDataBar before the per-set fill methods add each
 * set on top of it, in data set order. Pie slices are painted onto a cached offscreen bitmap,
 * which is then copied to the target canvas.
 */
package com.melreren.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.SparseArray;

import com.melreren.charts.pools.ObjectPools;
import com.melreren.charts.utils.ChartUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings( {"SameParameterValue", "WeakerAccess", "unused", "UnusedReturnValue"})
public class StatsRenderer {
    // Degrees-to-radians factor, pi divided by 180.
    public static final float FDEG2RAD = 0.017453292F;
    // Smallest positive float (the bit pattern 1), used as the tolerance when testing whether a
    // pie sweep is a whole multiple of 360.
    public static final float FLOAT_EPSILON = Float.intBitsToFloat(1);
    // Running stacked bar tops per x index, in value units; each drawn bar set adds its scaled
    // heights so the next set starts on top.
    protected long[] barBuffer;
    // Running stacked percentage tops per x index, filled the same way as barBuffer but for
    // percentage areas.
    protected float[] barFloatBuffer;
    protected Canvas mBitmapCanvas;
    // Cached pie bitmap, held weakly so it can be collected; drawPieData recreates it when it is
    // gone or the chart size changed.
    protected WeakReference<Bitmap> mDrawBitmap;
    private XBounds xBounds = new XBounds();
    // One path reused for every filled area and bar chunk, so it is reset before each chunk is
    // built.
    protected Path mGenerateFilledPathBuffer = new Path();
    // Left, top, right, bottom of the highlighted bar, first in values and then in pixels.
    protected float[] barBufferSmall = new float[4];
    private Path mPathBuffer = new Path();
    final RectF circleBoxTemp = new RectF();
    // Sum of the sweeps of the pie slices already drawn this frame, so each slice starts where the
    // previous one ended.
    private float previewAngle = 0f;
    protected Paint mValuePaint;
    protected StatsView statsView;
    protected Viewport viewport;
    private Paint highlightPaint;
    private Paint renderPaint;
    private Paint holePaint;
    private float[] circlesBuffer = new float[2];
    private float[] lineBuffer = new float[4];

    // Sets up the paints once: a fill paint for series, a black 2 px stroke for the highlight
    // line, a white fill for dot holes, and a centred grey 9 dp text paint for labels.
    StatsRenderer(StatsView chart, Viewport viewport) {
        this.viewport = viewport;
        renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        renderPaint.setStyle(Paint.Style.FILL);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(2f);
        highlightPaint.setColor(Color.BLACK);
        statsView = chart;
        holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        holePaint.setStyle(Paint.Style.FILL);
        holePaint.setColor(Color.WHITE);
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setColor(Color.rgb(63, 63, 63));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setTextSize(ChartUtils.dpToPx(9f));
    }

    private boolean isInBoundsX(int index, StatsDataSet set) {
        return index <= set.y.length;
    }

    // Draws a vertical line at the highlighted pixel x from the top to the bottom of the content
    // area, with opacity and width both scaled by phaseX; phaseX 0.5 gives alpha 127 and half the
    // line width.
    private void drawHighlightLine(Canvas c, float highlightedXValue, StatsData data, float phaseX) {
        highlightPaint.setColor(statsView.getHighlightColor());
        highlightPaint.setAlpha((int) (255 * phaseX));
        highlightPaint.setStrokeWidth(statsView.getHighlightLineWidth() * phaseX);
        if (lineBuffer.length < 4)
            lineBuffer = new float[4];
        lineBuffer[0] = highlightedXValue;
        lineBuffer[1] = viewport.contentTop();
        lineBuffer[2] = highlightedXValue;
        lineBuffer[3] = viewport.contentBottom();
        c.drawLines(lineBuffer, 0, 4, highlightPaint);
        // Opacity is restored so later users of this paint are not left faded.
        highlightPaint.setAlpha(255);
    }

    // Draws every data set that is visible or still fading, through drawDataSet; in percentage
    // mode the stacked baseline is zeroed first so the sets pile up from 0.
    void drawData(Canvas c, HashMap<String, Float> graphDrawAlphas) {
        StatsData data = statsView.getData();
        if (data.isPercentage) {
            if (barFloatBuffer == null || barFloatBuffer.length < data.x.length)
                barFloatBuffer = new float[data.x.length];
            for (int i = 0; i < data.x.length; i++)
                barFloatBuffer[i] = 0f;
        }
        for (StatsDataSet set : data.getDataSets()) {
            // A hidden set is still drawn while graphDrawAlphas holds a fade value for its name.
            if ((!set.isVisible()) && (graphDrawAlphas.get(set.getName()) == null))
                continue;
            drawDataSet(c, set, graphDrawAlphas);
        }
    }

    private void drawDataSet(Canvas c, StatsDataSet set, HashMap<String, Float> graphDrawAlphas) {
        if (set.y.length < 1) return;
        drawLinear(c, set, graphDrawAlphas);
    }

    // Draws one set either as a stacked percentage area or as line segments, over the visible
    // index window computed into xBounds.
    private void drawLinear(Canvas c, StatsDataSet set, HashMap<String, Float> graphDrawAlphas) {
        final int size = set.y.length;
        final Transform transform = statsView.getTransform(set.isRightAxis);
        renderPaint.setColor(set.getColor());
        renderPaint.setStrokeWidth(statsView.getLineWidth());
        renderPaint.setAntiAlias(true);
        renderPaint.setStrokeCap(Paint.Cap.ROUND);
        renderPaint.setStyle(Paint.Style.STROKE);
        xBounds.set(statsView);
        if (statsView.isPercentage) {
            if (size > 0)
                drawLinearFill(c, set, transform, xBounds, graphDrawAlphas);
        } else {
            // A fade value from 0 to 1 for this set's name scales the line opacity; 0.5 gives
            // alpha 127.
            Float alpha = graphDrawAlphas.get(set.getName());
            if (alpha != null)
                renderPaint.setAlpha((int) (alpha * 255));
            else
                renderPaint.setAlpha(255);
            // The buffer gets eight floats per data point, at least as many as the four floats per
            // segment the loop writes for each visible index.
            int maxDataPointsCount = Math.max(size * 2, 2);
            int lBuffsize = maxDataPointsCount * 4;
            if (lineBuffer.length < lBuffsize)
                lineBuffer = new float[lBuffsize];
            // Both ends of the visible window must lie inside this set's y array, otherwise no
            // line is drawn.
            if ((xBounds.min >= 0) && (xBounds.min < set.y.length) && ((xBounds.range + xBounds.min) >= 0) && ((xBounds.range + xBounds.min) < set.y.length)) {
                int i = 0;
                int remainder = 0;
                // each segment joins the previous point with the current one
                for (int j = xBounds.min; j <= (xBounds.range + xBounds.min); j++) {
                    // At index 0 there is no previous point, so the segment joins point 0 to
                    // itself; for min 3 and range 2 the loop writes segments 2-3, 3-4 and 4-5,
                    // leaving remainder at 12.
                    if (j == 0) i = 0;
                    else
                        i = j - 1;
                    lineBuffer[remainder++] = statsView.data.x[i];
                    lineBuffer[remainder++] = set.y[i];
                    lineBuffer[remainder++] = statsView.data.x[j];
                    lineBuffer[remainder++] = set.y[j];
                }

                if (remainder > 0) {
                    // The value coordinates are converted to pixels in place before drawing.
                    transform.valueToPx(lineBuffer);
                    c.drawLines(lineBuffer, 0, remainder, renderPaint);
                }

            }
            renderPaint.setAlpha(255);
        }
    }

    // Fills this set's band of a stacked percentage chart between the running baseline in
    // barFloatBuffer and that baseline plus the set's share, then raises the baseline by that
    // share.
    protected void drawLinearFill(Canvas c, StatsDataSet dataSet, Transform trans, XBounds bounds, HashMap<String, Float> graphDrawAlphas) {

        final Path spline = mGenerateFilledPathBuffer;
        int max = bounds.min + bounds.range;
        int min = bounds.min;
        Float alpha = 1f;
        if ((dataSet.getName() != null) && (graphDrawAlphas != null) && graphDrawAlphas.get(dataSet.getName()) != null) {
            alpha = graphDrawAlphas.get(dataSet.getName());
        }
        if ((alpha == null) && (!dataSet.isVisible()))
            return;
        int dataSetIndex;
        // The band is drawn in chunks that share their end index; for min 0 and max 300 the chunks
        // are 0-128, 128-256 and 256-300, then start index 384 passes max and the loop stops.
        int step = 128;
        for (int loop = 0; ; loop++) {
            dataSetIndex = loop * step + min;
            int nextIndex = dataSetIndex + step;
            int endIndex = (nextIndex > max) ? max : nextIndex;
            if (dataSetIndex <= endIndex) {
                spline.reset();
                // Top edge height is baseline plus alpha times y times 100 over percentageBuffer;
                // baseline 30, y 20, percentageBuffer 80 and alpha 1 give 30 + 25 = 55.
                spline.moveTo(statsView.data.x[dataSetIndex], barFloatBuffer[dataSetIndex] + (alpha * (float) ((dataSet.y[dataSetIndex] * 100.0) / statsView.data.percentageBuffer[dataSetIndex])));
                for (int k = dataSetIndex + 1; k <= endIndex; k++) {
                    spline.lineTo(statsView.data.x[k], barFloatBuffer[k] + (alpha * (float) ((dataSet.y[k] * 100.0) / statsView.data.percentageBuffer[k])));
                }
                // The outline returns right to left along the baseline, closing the band.
                for (int k = endIndex; k >= dataSetIndex; k--)
                    spline.lineTo(statsView.data.x[k], barFloatBuffer[k]);
                spline.close();
                trans.pathValueToPixel(spline);
                drawFilledPath(c, spline, dataSet.getColor(), 255);
            }
            if (dataSetIndex > endIndex)
                break;
        }
        // The baseline is raised for the whole visible window so the next set stacks on top; in
        // the example above index k goes from 30 to 55.
        for (; min <= max; min++)
            barFloatBuffer[min] += (alpha.floatValue() * ((dataSet.y[min] * 100.0) / statsView.data.percentageBuffer[min]));
    }

    protected void drawFilledPath(Canvas c, Path filledPath, int fillColor, int alpha) {

        // The alpha replaces the top byte of the colour; alpha 150 with 0xFF336699 gives
        // 0x96336699.
        int color = (alpha << 24) | (fillColor & 0xffffff);
        // On API 18 and later the path is used as a clip and the colour flood-filled; otherwise
        // the path is filled with renderPaint, whose style and colour are restored afterwards.
        if (Build.VERSION.SDK_INT >= 18) {
            int previous = c.save();
            c.clipPath(filledPath);
            c.drawColor(color);
            c.restoreToCount(previous);
        } else {
            Paint.Style previous = renderPaint.getStyle();
            int previousColor = renderPaint.getColor();
            renderPaint.setStyle(Paint.Style.FILL);
            renderPaint.setColor(color);
            c.drawPath(filledPath, renderPaint);
            renderPaint.setColor(previousColor);
            renderPaint.setStyle(previous);
        }

    }

    // Draws the highlight line, then for line charts a dot on each visible set at the highlighted
    // x, with dot and hole size scaled by highlightAlpha.
    void drawHighlighted(Canvas c, Highlight highlight, float graphAlpha) {
        if (highlight == null)
            return;
        renderPaint.setStyle(Paint.Style.FILL);
        StatsData data = statsView.getData();
        // With highlightAlpha 0.5 and a circle radius of 8 the dot radius is 4.
        float radius = statsView.getCircleRadius() * statsView.highlightAlpha;
        float holeRadius = statsView.getCircleHoleRadius() * statsView.highlightAlpha;
        Transform trans = statsView.getTransform(false);
        PointF draw = trans.getPxForValues(highlight.getX(), 0L);
        highlight.setDraw(draw.x);
        drawHighlightLine(c, draw.x, data, graphAlpha);
        ObjectPools.pointFObjectPool.release(draw);
        // Bar, percentage and pie charts only get the vertical line.
        if (statsView.isBar || statsView.isPercentage || statsView.isPie) return;
        List<StatsDataSet> dataSets = statsView.getData().getDataSets();
        int index = data.getIndex(highlight.getX(), ChartUtils.ROUNDING_CLOSEST);
        int index1 = -1;
        // index becomes the left neighbour and index1 the right neighbour of the highlighted x
        if ((index >= 0) && statsView.data != null && statsView.data.x != null && (index < statsView.data.x.length)) {
            // When x lies left of the closest point, that point becomes the right neighbour and
            // the one before it the left; at index 0 both stay 0 and the exact-point branch is
            // used. Right of the last point, index1 is clamped back to index.
            if (highlight.getX() < statsView.data.x[index]) {
                int index0 = index - 1;
                index1 = index;
                if (index0 >= 0)
                    index = index0;
            } else if (highlight.getX() > statsView.data.x[index]) {
                index1 = index + 1;
                if (index1 >= statsView.data.x.length)
                    index1 = index;
            } else
                index1 = index;
        } else
            index = -1;
        for (StatsDataSet set : dataSets) {
            if (set.isVisible()) {
                trans = statsView.getTransform(set.isRightAxis);
                // The dot height is interpolated linearly in long arithmetic, so it truncates;
                // left (10,100), right (20,200) and x 15 give offset 5 * 100 / 10 = 50 and y 150.
                if ((index >= 0) && (index < index1)) {

                    long leftY = set.y[index];
                    long rightY = set.y[index1];
                    long leftX = data.x[index];
                    long rightX = data.x[index1];

                    long deltaY = (rightY - leftY);
                    long offsetY = (highlight.getX() - leftX) * deltaY / (rightX - leftX);
                    long actualY = leftY + offsetY;
                    circlesBuffer[0] = highlight.getX();
                    circlesBuffer[1] = actualY;
                    trans.valueToPx(circlesBuffer);
                    // Once a dot falls past the right edge the method returns, so no later set
                    // gets a dot.
                    if (!viewport.isInBoundsRight(circlesBuffer[0]))
                        return;
                    if (viewport.isInBoundsLeft(circlesBuffer[0]) && viewport.isInBoundsY(circlesBuffer[1])) {
                        holePaint.setColor(statsView.getCircleHoleColor());
                        renderPaint.setColor(set.getColor());
                        c.drawCircle(circlesBuffer[0], circlesBuffer[1], radius, renderPaint);
                        c.drawCircle(circlesBuffer[0], circlesBuffer[1], holeRadius, holePaint);
                    }
                } else if ((index >= 0) && (index1 == index) && (index1 < set.y.length)) {
                    // When x sits on a data point, or no neighbour exists, the dot is placed at
                    // that point's own y.
                    circlesBuffer[0] = highlight.getX();
                    circlesBuffer[1] = set.y[index];
                    trans.valueToPx(circlesBuffer);
                    if (!viewport.isInBoundsRight(circlesBuffer[0]))
                        return;
                    if (viewport.isInBoundsLeft(circlesBuffer[0]) && viewport.isInBoundsY(circlesBuffer[1])) {
                        holePaint.setColor(statsView.getCircleHoleColor());
                        renderPaint.setColor(set.getColor());
                        c.drawCircle(circlesBuffer[0], circlesBuffer[1], radius, renderPaint);
                        c.drawCircle(circlesBuffer[0], circlesBuffer[1], holeRadius, holePaint);
                    }
                }
            }
        }

    }

    // Zeroes the stacked bar baseline for all x indices, then draws each visible or fading set in
    // order so every set stacks on the ones before it.
    public void drawDataBar(Canvas c, HashMap<String, Float> graphDrawAlphas) {
        int len = statsView.data.x.length;
        if ((barBuffer == null) || (barBuffer.length < len)) {
            barBuffer = new long[len];
        }

        for (int i = 0; i < len; i++)
            barBuffer[i] = 0L;
        StatsData data = statsView.getData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            StatsDataSet set = data.getDataSetByIndex(i);
            if ((set.isVisible()) || (graphDrawAlphas.get(set.getName()) != null))
                drawDataSetBar(c, set, i, graphDrawAlphas);
        }
    }

    protected void drawDataSetBar(Canvas c, StatsDataSet dataSet, int index, HashMap<String, Float> graphDrawAlphas) {
        xBounds.set(statsView);
        Transform trans = statsView.getTransform(false);
        // The highlighted bar index is the data index closest to the highlight x, or -1 when
        // nothing is highlighted.
        drawBarFill(c, (statsView.highlight != null) ? statsView.data.getIndex(statsView.highlight.getX(), ChartUtils.ROUNDING_CLOSEST) : -1, dataSet, trans, xBounds, graphDrawAlphas);

    }

    // Fills this set's bars as stepped bands over the running baseline in barBuffer, dims them
    // while a bar is highlighted, redraws the highlighted bar opaque, then raises the baseline.
    protected void drawBarFill(Canvas c, int highLightX, StatsDataSet dataSet, Transform trans, XBounds bounds, HashMap<String, Float> graphDrawAlphas) {

        final Path spline = mGenerateFilledPathBuffer;
        int max = bounds.min + bounds.range;
        int min = bounds.min;
        Float alpha = 1f;
        if ((dataSet.getName() != null) && (graphDrawAlphas != null) && graphDrawAlphas.get(dataSet.getName()) != null) {
            alpha = graphDrawAlphas.get(dataSet.getName());
        }
        int dataSetIndex;
        // Chunks of 64 indices do not overlap; min 0 and max 130 give 0-63, 64-127 and 128-130,
        // then start 192 ends the loop.
        int step = 64;
        for (int loop = 0; ; loop++) {
            dataSetIndex = loop * step + min;
            int nextIndex = dataSetIndex + step;
            int endIndex = nextIndex - 1;
            endIndex = (endIndex > max) ? max : endIndex;
            if (dataSetIndex <= endIndex) {
                // Bar k spans fromToX[k] to fromToX[k+1], so fromToX needs at least endIndex + 2
                // entries.
                if ((statsView.data.fromToX != null) && (statsView.data.fromToX.length > (endIndex + 1))) {
                    if ((barBuffer != null) && (barBuffer.length > endIndex)) {
                        spline.reset();
                        // Each bar adds a flat top at baseline plus alpha times y, with heights
                        // cast to long before they join the path.
                        spline.moveTo(statsView.data.fromToX[dataSetIndex], barBuffer[dataSetIndex] + (long) (alpha * dataSet.y[dataSetIndex]));
                        spline.lineTo(statsView.data.fromToX[dataSetIndex + 1], barBuffer[dataSetIndex] + (long) (alpha * dataSet.y[dataSetIndex]));
                        for (int k = dataSetIndex + 1; k <= endIndex; k++) {
                            spline.lineTo(statsView.data.fromToX[k], barBuffer[k] + (long) (alpha * dataSet.y[k]));
                            spline.lineTo(statsView.data.fromToX[k + 1], barBuffer[k] + (long) (alpha * dataSet.y[k]));
                        }
                        // The bottom edge is walked back along the baseline, edge by edge, to
                        // close the stepped shape.
                        for (int k = endIndex; k >= dataSetIndex; k--) {
                            spline.lineTo(statsView.data.fromToX[k + 1], barBuffer[k]);
                            spline.lineTo(statsView.data.fromToX[k], barBuffer[k]);
                        }
                        spline.close();
                    }
                }
                trans.pathValueToPixel(spline);
                int fillAlpha = 255;
                if (highLightX >= 0) {
                    int maxFillAlpha = 255;
                    int minFillAlpha = 150;
                    // Fill alpha runs from 255 down to 150 as highlightAlpha goes from 0 to 1;
                    // highlightAlpha 0.5 gives 52 + 150 = 202.
                    fillAlpha = (int) ((1 - statsView.highlightAlpha) * (maxFillAlpha - minFillAlpha)) + minFillAlpha;
                }
                drawFilledPath(c, spline, dataSet.getColor(), fillAlpha);
            }
            if (dataSetIndex > endIndex) {
                break;
            }
        }
        // The highlighted bar is drawn again fully opaque over the dimmed fill, from its top edge
        // down to the baseline.
        if (highLightX >= 0) {
            barBufferSmall[0] = statsView.data.fromToX[highLightX];
            barBufferSmall[1] = barBuffer[highLightX] + (alpha * dataSet.y[highLightX]);
            barBufferSmall[2] = statsView.data.fromToX[highLightX + 1];
            barBufferSmall[3] = (float) barBuffer[highLightX];
            trans.valueToPx(barBufferSmall);
            renderPaint.setColor(dataSet.getColor());
            renderPaint.setAlpha(255);
            c.drawRect(barBufferSmall[0], barBufferSmall[1], barBufferSmall[2], barBufferSmall[3], renderPaint);
        }
        // Adding alpha times y to the long baseline truncates the fractional part.
        for (; min <= max; min++)
            barBuffer[min] += (alpha * dataSet.y[min]);
    }

    // Computes each slice's share of the visible total and its sweep, draws the slices and their
    // percent labels onto the offscreen bitmap, then copies that bitmap onto the canvas.
    public void drawPieData(Canvas c) {

        int width = (int) viewport.getChartWidth();
        int height = (int) viewport.getChartHeight();

        Bitmap drawBitmap = (mDrawBitmap == null) ? null : mDrawBitmap.get();

        // The bitmap is rebuilt only when it was collected or the chart size changed; a
        // non-positive size skips drawing.
        if ((drawBitmap == null)
                || (drawBitmap.getWidth() != width)
                || (drawBitmap.getHeight() != height)) {

            if (width <= 0 || height <= 0)
                return;

            drawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            mDrawBitmap = new WeakReference<>(drawBitmap);
            mBitmapCanvas = new Canvas(drawBitmap);
        }
        // The bitmap is cleared each frame because slices are drawn onto it afresh.
        drawBitmap.eraseColor(Color.TRANSPARENT);
        StatsData data = statsView.getData();
        int dataSetCount = data.getDataSetCount();
        if ((statsView.progresses == null) || (statsView.progresses.length < dataSetCount)) {
            statsView.progresses = new long[dataSetCount];
        }
        if ((statsView.angles == null) || (statsView.angles.length < dataSetCount)
                ) {
            statsView.angles = new float[dataSetCount];
        }
        statsView.sumProgress = 0;

        StatsDataSet set = null;
        // Each slice value is yPie scaled by the set's fade alpha, its full yPie when visible, or
        // 0 when hidden; the sum is the pie total.
        for (int i = 0; i < data.getDataSetCount(); i++) {
            set = data.getDataSets().get(i);
            if ((statsView.yPie != null) && (statsView.yPie.length > 0)) {
                long yValue = statsView.yPie[i];
                Float graphDrawAlpha = statsView.graphAlphas.get(set.getName());
                if (graphDrawAlpha != null) {
                    statsView.progresses[i] = (long) (graphDrawAlpha * yValue);
                    statsView.sumProgress += statsView.progresses[i];
                } else if (set.isVisible()) {
                    statsView.progresses[i] = yValue;
                    statsView.sumProgress += statsView.progresses[i];
                } else
                    statsView.progresses[i] = 0L;
            }
        }
        if ((dataSetCount > 0) && (statsView.sumProgress > 0)) {
            for (int i = 0; i < dataSetCount; i++) {
                // Sweep is the slice's share of 360 degrees; values 30 and 10 give 270 and 90.
                statsView.angles[i] = ((float) statsView.progresses[i] / statsView.sumProgress * 360);
            }
        } else {
            for (int i = 0; i < dataSetCount; i++)
                statsView.angles[i] = 0f;
        }
        // Slices start again from the rotation angle on every call.
        previewAngle = 0f;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            set = data.getDataSets().get(i);
            if ((set.isVisible()) || (statsView.graphAlphas.get(set.getName()) != null))
                drawPieDataSet(c, data, set, i, statsView.pieProgress, statsView.graphAlphas);
        }
        // The finished pie bitmap is drawn at the top-left corner of the target canvas.
        if (mDrawBitmap.get() != null)
            c.drawBitmap(mDrawBitmap.get(), 0, 0, null);

    }

    // Detaches the offscreen canvas and recycles the pie bitmap; the next drawPieData creates both
    // again because mDrawBitmap is then null.
    public void releaseBitmap() {
        if (mBitmapCanvas != null) {
            mBitmapCanvas.setBitmap(null);
            mBitmapCanvas = null;
        }
        if (mDrawBitmap != null) {
            Bitmap drawBitmap = mDrawBitmap.get();
            if (drawBitmap != null)
                drawBitmap.recycle();
            mDrawBitmap.clear();
            mDrawBitmap = null;
        }
    }

    // Draws one slice from the start angle plus the sweeps of earlier slices, optionally pushed
    // outward along its middle direction, and writes its percent label inside it.
    protected void drawPieDataSet(Canvas c, StatsData data, StatsDataSet dataSet, int index, SparseArray<Float> pieProgress, HashMap<String, Float> graphAlphas) {

        float angle = statsView.getRotationAngle();
        RectF circleBox = statsView.pieBox;
        PointF center = statsView.getCenterCircleBox();
        angle += previewAngle;
        float angleBuffer = statsView.angles[index];
        float offsetX = 0f, offsetY = 0f;
        float sin, cos;
        // direction of the middle of the slice
        double transformedAngle = (angleBuffer / 2f + angle) * FDEG2RAD;
        // The sine and cosine of the middle direction drive both the outward push and the label
        // position.
        sin = (float) Math.sin(transformedAngle);
        cos = (float) Math.cos(transformedAngle);
        renderPaint.setColor(dataSet.getColor());
        mPathBuffer.reset();
        Float offset = pieProgress.get(index);
        // A pieProgress value for this index moves the slice box outward by that value times the
        // pie spacing along the slice's middle direction.
        if (offset != null) {
            float sliceSpace = statsView.getPieSpace();
            offsetX = offset * sliceSpace * cos;
            offsetY = offset * sliceSpace * sin;
            circleBoxTemp.left = circleBox.left + offsetX;
            circleBoxTemp.top = circleBox.top + offsetY;
            circleBoxTemp.right = circleBox.right + offsetX;
            circleBoxTemp.bottom = circleBox.bottom + offsetY;
            // A sweep of a whole 360 degrees is drawn as a full circle instead of an arc.
            if (angleBuffer >= 360.f && angleBuffer % 360f <= FLOAT_EPSILON)
                mPathBuffer.addCircle(center.x, center.y, statsView.getRadius(), Path.Direction.CW);
            else {
                mPathBuffer.arcTo(circleBoxTemp, angle, angleBuffer);
                mPathBuffer.lineTo(center.x + offsetX,
                        center.y + offsetY);
            }
        } else if (angleBuffer >= 360.f && angleBuffer % 360f <= FLOAT_EPSILON)
            mPathBuffer.addCircle(center.x, center.y, statsView.getRadius(), Path.Direction.CW);
        else {
            mPathBuffer.arcTo(circleBox, angle, angleBuffer);
            mPathBuffer.lineTo(center.x, center.y);
        }
        mPathBuffer.close();
        mBitmapCanvas.drawPath(mPathBuffer, renderPaint);
        if (statsView.typefaceMedium != null)
            mValuePaint.setTypeface(statsView.typefaceMedium);
        // The label sits at 58 percent of the radius from the centre; radius 100 places it 58 px
        // out.
        float shift = (statsView.getRadius() / 10f) * 4.2f;
        float labelRadius = statsView.getRadius() - shift;
        float xOffset = cos * labelRadius;
        float yOffset = sin * labelRadius;
        float x = center.x + xOffset;
        float y = center.y + yOffset;
        // The centre point goes back to the shared PointF pool after its last use.
        ObjectPools.pointFObjectPool.release(center);

        // The slice's share in percent, or 0 when the total is 0 so no division by zero happens.
        float oneTick = statsView.sumProgress > 0 ? statsView.progresses[index] * 100f / statsView.sumProgress : 0f;
        // Text size in dp equals the percentage, capped at 30 dp; a 12.5 percent slice gets 12.5
        // dp text.
        mValuePaint.setTextSize(Math.min(ChartUtils.dpToPx(30f), ChartUtils.dpToPx(oneTick)));
        float textHeight = ChartUtils.getTextHeight(mValuePaint, "Q");
        mValuePaint.setColor(Color.WHITE);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        String text = String.format("%.1f", oneTick) + "%";
        // The baseline is shifted down by half the text height so the label is vertically centred
        // on its point, and moved with the slice.
        mBitmapCanvas.drawText(text, x + offsetX, y + textHeight / 2 + offsetY, mValuePaint);
        // The next slice starts where this one ends.
        previewAngle += statsView.angles[index];
    }

    // Holds the window of data indices that covers the visible x range: min and max indices and
    // their difference.
    protected class XBounds {
        int range;
        int max;
        int min;

        public void set(StatsView chart) {
            long lowestVisibleX = chart.getLowestVisibleX();
            long highestVisibleX = chart.getHighestVisibleX();
            int minIndex = statsView.data.getIndex(lowestVisibleX, ChartUtils.ROUNDING_DOWN);
            int maxIndex = statsView.data.getIndex(highestVisibleX, ChartUtils.ROUNDING_UP);
            // A negative index from the lookup is clamped to 0, so the window never starts below
            // the first point.
            min = (minIndex < 0) ? 0 : minIndex;
            max = (maxIndex < 0) ? 0 : maxIndex;
            range = max - min;
        }
    }
}
