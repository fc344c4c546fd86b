/*
 * Pool of AnimPieTransitionRunnable objects that animate pie values from the view's current yPie
 * toward a target array. acquire stores the target, prepares the start array from view.yPie,
 * resets the animator and sets the duration.
 */
package com.melreren.charts.pools;

import com.melreren.charts.StatsView;
import com.melreren.charts.runnables.AnimPieTransitionRunnable;

import java.util.Arrays;

public class AnimPieTransitionObjectPool extends AbstractObjectPool<AnimPieTransitionRunnable> {

    AnimPieTransitionObjectPool(int initialFreeCapacity, int initialBusyCapacity) {
        super(initialFreeCapacity, initialBusyCapacity);
    }

    @Override
    protected AnimPieTransitionRunnable create() {
        return new AnimPieTransitionRunnable(null, null, 200L);
    }

    public AnimPieTransitionRunnable acquire(StatsView view, long[] yToPie, long duration) {
        AnimPieTransitionRunnable animPieTransitionRunnable = super.acquire();
        animPieTransitionRunnable.view = view;
        animPieTransitionRunnable.yToPie = yToPie;
        // The start array is reused and only reallocated when shorter than yToPie. It is cleared
        // first, so entries that the view's yPie does not cover start from 0.
        if (animPieTransitionRunnable.yFromPie == null || animPieTransitionRunnable.yFromPie.length < yToPie.length) {
            animPieTransitionRunnable.yFromPie = new long[yToPie.length];
        }
        Arrays.fill(animPieTransitionRunnable.yFromPie, 0);
        if (view.yPie != null) {
            System.arraycopy(view.yPie, 0, animPieTransitionRunnable.yFromPie, 0, Math.min(view.yPie.length, animPieTransitionRunnable.yFromPie.length));
        }
        animPieTransitionRunnable.resetAnimator();
        animPieTransitionRunnable.animator.setDuration(duration);
        return animPieTransitionRunnable;
    }
}
