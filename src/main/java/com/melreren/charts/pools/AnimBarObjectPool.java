/*
 * Pool of AnimBarRunnable objects. create builds a blank runnable; acquire takes one from the base
 * pool, overwrites its view, chartName and toVisible, resets its animator and then sets the
 * requested duration, so a recycled runnable starts from fresh settings.
 */
package com.melreren.charts.pools;

import com.melreren.charts.StatsView;
import com.melreren.charts.runnables.AnimBarRunnable;

public class AnimBarObjectPool extends AbstractObjectPool<AnimBarRunnable>{

    AnimBarObjectPool(int initialFreeCapacity, int initialBusyCapacity) {
        super(initialFreeCapacity, initialBusyCapacity);
    }

    @Override
    protected AnimBarRunnable create() {
        return new AnimBarRunnable(null, "", true, 200L);
    }

    public AnimBarRunnable acquire(StatsView view, String chartName, boolean visible, long duration) {
        final AnimBarRunnable animBarRunnable = super.acquire();
        animBarRunnable.view = view;
        animBarRunnable.chartName = chartName;
        animBarRunnable.toVisible = visible;
        animBarRunnable.resetAnimator();
        animBarRunnable.animator.setDuration(duration);
        return animBarRunnable;
    }
}
