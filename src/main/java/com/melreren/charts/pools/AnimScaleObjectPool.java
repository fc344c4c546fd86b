/*
 * Pool of AnimScaleRunnable objects, which carry everything a y-axis rescale needs: viewport,
 * view, transform, the x axis, left and right y axes, the chart name with its target visibility,
 * and previous and current min and max for both y axes. create fills every slot with null, empty
 * or zero; acquire overwrites each of them, then resets the animator and sets the duration.
 */
package com.melreren.charts.pools;

import com.melreren.charts.StatsView;
import com.melreren.charts.Transform;
import com.melreren.charts.Viewport;
import com.melreren.charts.axis.XAxis;
import com.melreren.charts.axis.YAxis;
import com.melreren.charts.runnables.AnimScaleRunnable;

public class AnimScaleObjectPool extends AbstractObjectPool<AnimScaleRunnable>{

    AnimScaleObjectPool(int initialFreeCapacity, int initialBusyCapacity) {
        super(initialFreeCapacity, initialBusyCapacity);
    }

    @Override
    protected AnimScaleRunnable create() {
        return new AnimScaleRunnable(null, null, null, null, null, null, "", true, 0, 0, 0, 0, 0, 0, 0, 0, 200L);
    }

    /**
     * The yAxisRight parameter is stored in the field yRightAxis. prev and curr bounds for both
     * axes are stored exactly as given; no ordering between min and max is checked.
     */
    public AnimScaleRunnable acquire(Viewport viewport, StatsView view, Transform transform, XAxis xAxis, YAxis yAxis, YAxis yAxisRight, String chartName, boolean toVisible, long prevYMin, long prevYMax, long currYMin, long currYMax, long prevYRightMin, long prevYRightMax, long currYRightMin, long currYRightMax, long duration) {

        final AnimScaleRunnable animScaleRunnable = super.acquire();

        animScaleRunnable.viewport = viewport;
        animScaleRunnable.chartName = chartName;
        animScaleRunnable.toVisible = toVisible;
        animScaleRunnable.prevYMin = prevYMin;
        animScaleRunnable.prevYMax = prevYMax;
        animScaleRunnable.currYMin = currYMin;
        animScaleRunnable.currYMax = currYMax;
        animScaleRunnable.prevYRightMin = prevYRightMin;
        animScaleRunnable.prevYRightMax = prevYRightMax;
        animScaleRunnable.currYRightMin = currYRightMin;
        animScaleRunnable.currYRightMax = currYRightMax;
        animScaleRunnable.transform = transform;
        animScaleRunnable.view = view;
        animScaleRunnable.xAxis = xAxis;
        animScaleRunnable.yAxis = yAxis;
        animScaleRunnable.yRightAxis = yAxisRight;
        animScaleRunnable.resetAnimator();
        animScaleRunnable.animator.setDuration(duration);

        return animScaleRunnable;
    }
}
