/*
 * Pool of SimpleMoveRunnable objects. acquire sets the viewport, the x and y values as longs, the
 * transform and the view on a recycled runnable; unlike the animation pools, it does no animator
 * reset and sets no duration, and the shared instance starts with capacity for one free and one
 * busy entry.
 */
package com.melreren.charts.pools;

import com.melreren.charts.StatsView;
import com.melreren.charts.Transform;
import com.melreren.charts.Viewport;
import com.melreren.charts.runnables.SimpleMoveRunnable;

public class SimpleMoveObjectPool extends AbstractObjectPool<SimpleMoveRunnable> {

    SimpleMoveObjectPool(int initialFreeCapacity, int initialBusyCapacity) {
        super(initialFreeCapacity, initialBusyCapacity);
    }

    @Override
    protected SimpleMoveRunnable create() {
        return new SimpleMoveRunnable(null, 0L, 0L, null, null);
    }

    public SimpleMoveRunnable acquire(Viewport viewport, long xValue, long yValue, Transform transform, StatsView statsView) {
        final SimpleMoveRunnable simpleMoveRunnable = super.acquire();
        simpleMoveRunnable.viewport =  viewport;
        simpleMoveRunnable.xValue = xValue;
        simpleMoveRunnable.yValue = yValue;
        simpleMoveRunnable.transform =  transform;
        simpleMoveRunnable.statsView = statsView;
        return simpleMoveRunnable;
    }
}
