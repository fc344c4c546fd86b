/*
 * Pool of AnimPercentageRunnable objects. acquire takes a runnable from the base pool, writes the
 * view, chart name and target visibility, then resets the animator before setting the duration, so
 * nothing but these values carries over from a previous use.
 */
package com.melreren.charts.pools;

import com.melreren.charts.StatsView;
import com.melreren.charts.runnables.AnimPercentageRunnable;

public class AnimPercentageObjectPool extends AbstractObjectPool<AnimPercentageRunnable> {

    AnimPercentageObjectPool(int initialFreeCapacity, int initialBusyCapacity) {
        super(initialFreeCapacity, initialBusyCapacity);
    }

    @Override
    protected AnimPercentageRunnable create() {
        return new AnimPercentageRunnable(null, "", true, 200L);
    }

    public AnimPercentageRunnable acquire(StatsView view, String chartName, boolean visible, long duration) {
        final AnimPercentageRunnable animPercentageRunnable = super.acquire();
        animPercentageRunnable.view = view;
        animPercentageRunnable.chartName = chartName;
        animPercentageRunnable.toVisible = visible;
        animPercentageRunnable.resetAnimator();
        animPercentageRunnable.animator.setDuration(duration);
        return animPercentageRunnable;
    }
}
