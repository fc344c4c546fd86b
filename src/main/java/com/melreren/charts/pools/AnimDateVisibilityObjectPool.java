/*
 * Pool of AnimDateVisibilityRunnable objects; acquire fills a recycled runnable with the view and
 * the added and removed position lists, resets its animator and sets the duration, which is an int
 * here.
 */
package com.melreren.charts.pools;

import com.melreren.charts.StatsView;
import com.melreren.charts.runnables.AnimDateVisibilityRunnable;

import java.util.ArrayList;

public class AnimDateVisibilityObjectPool extends AbstractObjectPool<AnimDateVisibilityRunnable> {

    AnimDateVisibilityObjectPool(int initialFreeCapacity, int initialBusyCapacity) {
        super(initialFreeCapacity, initialBusyCapacity);
    }

    @Override
    protected AnimDateVisibilityRunnable create() {
        return new AnimDateVisibilityRunnable(null, null, null, 100);
    }

    /**
     * The lists are stored, not copied, so later changes the caller makes to them are visible to
     * the runnable.
     */
    public AnimDateVisibilityRunnable acquire(StatsView view, ArrayList<Integer> addedPositions, ArrayList<Integer> removedPositions, int duration) {
        final AnimDateVisibilityRunnable animDateVisibilityRunnable = super.acquire();
        animDateVisibilityRunnable.addedPositions = addedPositions;
        animDateVisibilityRunnable.removedPositions = removedPositions;
        animDateVisibilityRunnable.view = view;
        animDateVisibilityRunnable.resetAnimator();
        animDateVisibilityRunnable.animator.setDuration(duration);
        return animDateVisibilityRunnable;
    }
}
