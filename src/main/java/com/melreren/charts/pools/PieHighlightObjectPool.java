/*
 * Pool of AnimPieHighlightRunnable objects used when a pie slice is tapped. acquire records the
 * previous and new slice indexes, the view and the start and end points, resets the animator and
 * sets the duration.
 */
package com.melreren.charts.pools;

import com.melreren.charts.StatsView;
import com.melreren.charts.runnables.AnimPieHighlightRunnable;

public class PieHighlightObjectPool extends AbstractObjectPool<AnimPieHighlightRunnable> {

    PieHighlightObjectPool(int initialFreeCapacity, int initialBusyCapacity) {
        super(initialFreeCapacity, initialBusyCapacity);
    }

    @Override
    protected AnimPieHighlightRunnable create() {
        // The -1 indexes and coordinates are placeholders that acquire replaces; the touch
        // listener itself passes -1 as the new index to deselect a slice.
        return new AnimPieHighlightRunnable(null, -1, -1, -1f, -1f, -1f, -1f, 200L);
    }

    public AnimPieHighlightRunnable acquire(StatsView statsView, int indexLast, int indexNew, float fromX, float fromY, float toX, float toY, long duration) {
        final AnimPieHighlightRunnable animPieHighlightRunnable = super.acquire();

        animPieHighlightRunnable.indexLast = indexLast;
        animPieHighlightRunnable.indexNew = indexNew;
        animPieHighlightRunnable.view = statsView;
        animPieHighlightRunnable.fromX = fromX;
        animPieHighlightRunnable.fromY = fromY;
        animPieHighlightRunnable.toX = toX;
        animPieHighlightRunnable.toY = toY;
        animPieHighlightRunnable.resetAnimator();
        animPieHighlightRunnable.animator.setDuration(duration);

        return animPieHighlightRunnable;
    }
}
