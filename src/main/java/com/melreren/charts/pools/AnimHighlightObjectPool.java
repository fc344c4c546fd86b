/*
 * Pool of AnimHighlightRunnable objects. acquire sets the previous and current highlight and the
 * view on a recycled runnable, resets its animator and applies the duration; create returns a
 * runnable with null highlights and a null view, all three of which acquire replaces.
 */
package com.melreren.charts.pools;

import com.melreren.charts.Highlight;
import com.melreren.charts.StatsView;
import com.melreren.charts.runnables.AnimHighlightRunnable;

public class AnimHighlightObjectPool extends AbstractObjectPool<AnimHighlightRunnable> {

    AnimHighlightObjectPool(int initialFreeCapacity, int initialBusyCapacity) {
        super(initialFreeCapacity, initialBusyCapacity);
    }

    @Override
    protected AnimHighlightRunnable create() {
        return new AnimHighlightRunnable(null, null, null, 200L);
    }

    public AnimHighlightRunnable acquire(StatsView statsView, Highlight prevHighlighted, Highlight h, long duration) {
        final AnimHighlightRunnable animHighlightRunnable = super.acquire();
        animHighlightRunnable.prevHighlighted = prevHighlighted;
        animHighlightRunnable.currHighlighted = h;
        animHighlightRunnable.view = statsView;
        animHighlightRunnable.resetAnimator();
        animHighlightRunnable.animator.setDuration(duration);
        return animHighlightRunnable;
    }
}
