/*
 * Zooms the chart viewport by given factors and then moves it relative to a data point, refreshing
 * the view after each of the two steps. The translation target is offset from the point by half of
 * each axis range divided by the viewport's new scale. The visible corners are then read back as
 * data values into the data's xMemMin and xMemMax before autoscaling. Finally the instance returns
 * itself to ObjectPools.simpleZoomObjectPool.
 */
package com.melreren.charts.runnables;

import android.graphics.Matrix;

import com.melreren.charts.StatsView;
import com.melreren.charts.Transform;
import com.melreren.charts.Viewport;
import com.melreren.charts.models.PointL;
import com.melreren.charts.pools.ObjectPools;

public class SimpleZoomRunnable implements Runnable {

    public float scaleX;
    public float scaleY;

    public long xValue;
    public long yValue;
    public Transform transform;
    public StatsView statsView;

    /**
     * Scratch array and matrix shared by the zoom and translate steps of every run.
     */
    private float[] arrayBuffer = new float[2];
    private Matrix buffer = new Matrix();
    public Viewport viewport;
    public boolean isFix = false;

    public SimpleZoomRunnable(Viewport viewport, float scaleX, float scaleY, long xValue, long yValue,
                              boolean isFix, Transform transform, StatsView statsView)
    {
        this.viewport = viewport;
        this.xValue = xValue;
        this.yValue = yValue;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.transform = transform;
        this.statsView = statsView;
        this.isFix = isFix;
    }

    @Override
    public void run()
    {
        Matrix touchMatrix = buffer;
        viewport.zoom( scaleX, scaleY, touchMatrix );
        // The zoom is applied before the offset is computed, so getScaleX and getScaleY below
        // return the new scale.
        viewport.refresh( touchMatrix, statsView, false );

        // Offsets use half of each axis range at the new scale: with an axisRange of 1000 and
        // scaleX 2, x becomes xValue - 250. Y is raised by the same kind of half-range rather than
        // lowered.
        arrayBuffer[0] = (float) xValue - (float)(statsView.getXAxis().axisRange / (viewport.getScaleX() * 2.0));
        arrayBuffer[1] = (float) yValue + (float)(statsView.getYAxis().axisRange / (viewport.getScaleY() * 2.0));
        transform.valueToPx( arrayBuffer );
        viewport.translate( arrayBuffer, touchMatrix );
        // A second refresh applies the translation built from the offset point.
        viewport.refresh( touchMatrix, statsView, false );

        statsView.calculateOffsets();
        statsView.postInvalidate();

        // The visible corners are read through the view's own transform and viewport, and the
        // pooled points are released once their x values are copied.
        PointL leftTop = statsView.getTransform(false)
                .pxToValue(statsView.getViewport().contentLeft(), statsView.getViewport().contentTop());
        PointL rightBottom = statsView.getTransform(false)
                .pxToValue(statsView.getViewport().contentRight(), statsView.getViewport().contentBottom());

        statsView.getData().xMemMin = leftTop.x;
        statsView.getData().xMemMax = rightBottom.x;

        ObjectPools.pointLObjectPool.release(leftTop);
        ObjectPools.pointLObjectPool.release(rightBottom);

        // Autoscaling runs after the new visible x range has been stored.
        statsView.autoScale();

        // An IllegalArgumentException from the pool release is ignored, so run still returns
        // normally.
        try {
            recycleInstance();
        } catch (IllegalArgumentException ignored) {
        }
    }

    private void recycleInstance(){
        ObjectPools.simpleZoomObjectPool.release(this);
    }
}
