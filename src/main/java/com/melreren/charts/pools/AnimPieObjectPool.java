/*
 * Pool of AnimPieRunnable objects; acquire recycles a runnable by assigning view, chartName and
 * toVisible, resetting its animator and then setting the duration requested by the caller.
 */
package com.melreren.charts.pools;

import com.melreren.charts.StatsView;
import com.melreren.charts.runnables.AnimPieRunnable;

public class AnimPieObjectPool extends AbstractObjectPool<AnimPieRunnable> {

    AnimPieObjectPool(int initialFreeCapacity, int initialBusyCapacity) {
        super(initialFreeCapacity, initialBusyCapacity);
    }

    @Override
    protected AnimPieRunnable create() {
        return new AnimPieRunnable(null, "", true, 200L);
    }

    public AnimPieRunnable acquire(StatsView view, String chartName, boolean visible, long duration) {
        final AnimPieRunnable animPieRunnable = super.acquire();
        animPieRunnable.view = view;
        animPieRunnable.chartName = chartName;
        animPieRunnable.toVisible = visible;
        animPieRunnable.resetAnimator();
        animPieRunnable.animator.setDuration(duration);
        return animPieRunnable;
    }
}
