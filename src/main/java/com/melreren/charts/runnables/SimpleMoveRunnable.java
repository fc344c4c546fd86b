/*
 * Moves the chart viewport to a given data point, then updates the view's remembered visible x
 * range and autoscales. The point is passed through the Transform's valueToPx into a reused float
 * buffer, which the Viewport turns into a translation matrix and applies to the view. The visible
 * corners are then read back as data values, stored in the data's xMemMin and xMemMax, and the
 * instance returns itself to ObjectPools.simpleMoveObjectPool.
 */
package com.melreren.charts.runnables;

import android.graphics.Matrix;

import com.melreren.charts.StatsView;
import com.melreren.charts.Transform;
import com.melreren.charts.Viewport;
import com.melreren.charts.models.PointL;
import com.melreren.charts.pools.ObjectPools;

public class SimpleMoveRunnable implements Runnable {

    public long xValue;
    public long yValue;
    public Transform transform;
    public StatsView statsView;

    /**
     * Scratch array and matrix reused on every run so that no objects are allocated per move.
     */
    private float[] arrayBuffer = new float[2];
    private Matrix buffer = new Matrix();
    public Viewport viewport;

    public SimpleMoveRunnable(Viewport viewport, long xValue, long yValue,
                              Transform transform, StatsView statsView)
    {
        this.viewport = viewport;
        this.xValue = xValue;
        this.yValue = yValue;
        this.transform = transform;
        this.statsView = statsView;
    }

    @Override
    public void run()
    {
        arrayBuffer[0] = xValue;
        arrayBuffer[1] = yValue;

        Matrix touchMatrix = buffer;
        // valueToPx works on the array in place, so translate receives the point in pixel form.
        transform.valueToPx( arrayBuffer );
        viewport.translate( arrayBuffer, touchMatrix );
        viewport.refresh( touchMatrix, statsView, false );

        statsView.calculateOffsets();
        statsView.postInvalidate();

        // Both corner points come from the pointL pool and are released once their x values are
        // copied.
        PointL leftTop = transform.pxToValue( viewport.contentLeft(), viewport.contentTop() );
        PointL rightBottom = transform.pxToValue( viewport.contentRight(), viewport.contentBottom() );

        statsView.getData().xMemMin = leftTop.x;
        statsView.getData().xMemMax = rightBottom.x;

        ObjectPools.pointLObjectPool.release(leftTop);
        ObjectPools.pointLObjectPool.release(rightBottom);

        // Autoscaling runs after xMemMin and xMemMax are set, so it sees the new visible x range.
        statsView.autoScale();
        try {
            recycleInstance();
        } catch (IllegalArgumentException ignored) {
        }
    }

    private void recycleInstance(){
        ObjectPools.simpleMoveObjectPool.release(this);
    }
}
