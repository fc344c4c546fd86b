/*
 * Pool of AnimPieMultiRunnable objects. create makes a blank runnable with a null view and empty
 * chart name; acquire replaces view, chartName and toVisible on a recycled one, resets its
 * animator, then applies the given duration.
 */
package com.melreren.charts.pools;

import com.melreren.charts.StatsView;
import com.melreren.charts.runnables.AnimPieMultiRunnable;

public class AnimPieMultiObjectPool extends AbstractObjectPool<AnimPieMultiRunnable> {

    AnimPieMultiObjectPool(int initialFreeCapacity, int initialBusyCapacity) {
        super(initialFreeCapacity, initialBusyCapacity);
    }

    @Override
    protected AnimPieMultiRunnable create() {
        return new AnimPieMultiRunnable(null, "", true, 200L);
    }

    public AnimPieMultiRunnable acquire(StatsView view, String chartName, boolean visible, long duration) {
        final AnimPieMultiRunnable animPieMultiRunnable = super.acquire();
        animPieMultiRunnable.view = view;
        animPieMultiRunnable.chartName = chartName;
        animPieMultiRunnable.toVisible = visible;
        animPieMultiRunnable.resetAnimator();
        animPieMultiRunnable.animator.setDuration(duration);
        return animPieMultiRunnable;
    }

}
