package com.melreren.charts;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.melreren.charts.pools.ObjectPools;

/**
 * The chart's pixel frame, its content rectangle inside the offsets, and the touch matrix that
 * holds the current zoom and pan. The touch matrix only scales and translates, in content
 * coordinates whose origin is the content's bottom-left corner.
 */
public class Viewport {

    /**
     * Points exactly on an edge may land a rounding hair outside it.
     */
    private static final float EPSILON = 0.5f;
    /**
     * Nothing sets a zoom limit: the timeline may narrow the window to 1/100 of the data.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = Float.MAX_VALUE;

    private final Matrix matrixTouch = new Matrix();
    private final RectF contentRect = new RectF();
    private final float[] values = new float[9];

    private float chartWidth = 0f;
    private float chartHeight = 0f;
    private float scaleX = 1f;
    private float scaleY = 1f;

    /**
     * The offsets set before are kept, so the content rectangle follows the new size.
     */
    public void setChartDimens(float width, float height) {
        float left = offsetLeft();
        float top = contentRect.top;
        float right = offsetRight();
        float bottom = offsetBottom();
        chartWidth = width;
        chartHeight = height;
        restrainViewPort(left, top, right, bottom);
    }

    public boolean hasChartDimens() {
        return chartWidth > 0 && chartHeight > 0;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        contentRect.set(offsetLeft, offsetTop, chartWidth - offsetRight, chartHeight - offsetBottom);
    }

    public float offsetLeft() {
        return contentRect.left;
    }

    private float offsetRight() {
        return chartWidth - contentRect.right;
    }

    public float offsetBottom() {
        return chartHeight - contentRect.bottom;
    }

    public float contentLeft() {
        return contentRect.left;
    }

    public float contentTop() {
        return contentRect.top;
    }

    public float contentRight() {
        return contentRect.right;
    }

    public float contentBottom() {
        return contentRect.bottom;
    }

    public float contentWidth() {
        return contentRect.width();
    }

    public float contentHeight() {
        return contentRect.height();
    }

    public RectF getContentRect() {
        return contentRect;
    }

    /**
     * The point comes from the pool; the caller releases it.
     */
    public PointF getContentCenter() {
        return ObjectPools.pointFObjectPool.acquire(contentRect.centerX(), contentRect.centerY());
    }

    public float getChartWidth() {
        return chartWidth;
    }

    public float getChartHeight() {
        return chartHeight;
    }

    /**
     * The live matrix: changes made to it move the chart.
     */
    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    /**
     * out = the touch matrix scaled further by the given factors.
     */
    public void zoom(float scaleX, float scaleY, Matrix out) {
        out.set(matrixTouch);
        out.postScale(scaleX, scaleY);
    }

    /**
     * out = the touch matrix moved so that the pixel pts lands on the content's top-left corner.
     */
    public void translate(float[] pts, Matrix out) {
        out.set(matrixTouch);
        out.postTranslate(contentRect.left - pts[0], contentRect.top - pts[1]);
    }

    /**
     * out = no zoom and no translation.
     */
    public void fitScreen(Matrix out) {
        out.reset();
    }

    /**
     * Takes m as the touch matrix, keeps it within the zoom and pan limits, and writes the result
     * back into m.
     */
    public Matrix refresh(Matrix m, View chart, boolean invalidate) {
        matrixTouch.set(m);
        limitTransAndScale();
        if (invalidate && chart != null) {
            chart.invalidate();
        }
        m.set(matrixTouch);
        return m;
    }

    private void limitTransAndScale() {
        matrixTouch.getValues(values);
        scaleX = Math.min(Math.max(MIN_SCALE, values[Matrix.MSCALE_X]), MAX_SCALE);
        scaleY = Math.min(Math.max(MIN_SCALE, values[Matrix.MSCALE_Y]), MAX_SCALE);

        float minTransX = -contentRect.width() * (scaleX - 1f);
        float maxTransY = contentRect.height() * (scaleY - 1f);
        values[Matrix.MTRANS_X] = Math.min(Math.max(values[Matrix.MTRANS_X], minTransX), 0f);
        values[Matrix.MTRANS_Y] = Math.max(Math.min(values[Matrix.MTRANS_Y], maxTransY), 0f);
        values[Matrix.MSCALE_X] = scaleX;
        values[Matrix.MSCALE_Y] = scaleY;
        matrixTouch.setValues(values);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public boolean canZoomInMoreX() {
        return scaleX < MAX_SCALE;
    }

    public boolean canZoomOutMoreX() {
        return scaleX > MIN_SCALE;
    }

    public boolean isFullyZoomedOutX() {
        return scaleX <= MIN_SCALE;
    }

    public boolean isFullyZoomedOutY() {
        return scaleY <= MIN_SCALE;
    }

    public boolean isInBoundsX(float x) {
        return isInBoundsLeft(x) && isInBoundsRight(x);
    }

    public boolean isInBoundsLeft(float x) {
        return x >= contentRect.left - EPSILON;
    }

    public boolean isInBoundsRight(float x) {
        return x <= contentRect.right + EPSILON;
    }

    public boolean isInBoundsY(float y) {
        return y >= contentRect.top - EPSILON && y <= contentRect.bottom + EPSILON;
    }
}
