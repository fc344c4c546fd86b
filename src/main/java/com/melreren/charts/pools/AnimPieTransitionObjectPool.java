package com.melreren.charts.pools;

import com.melreren.charts.StatsView;
import com.melreren.charts.runnables.AnimPieTransitionRunnable;

/**
 * Pool of runnables that animate pie values from the view's current yPie to yToPie.
 */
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
        // The start array is reused and only reallocated when shorter than yToPie. It can
        // therefore be longer, and its extra entries keep earlier values.
        if (animPieTransitionRunnable.yFromPie == null || animPieTransitionRunnable.yFromPie.length < yToPie.length) {
            animPieTransitionRunnable.yFromPie = new long[yToPie.length];
        }
        if (view.yPie != null) {
            System.arraycopy(view.yPie, 0, animPieTransitionRunnable.yFromPie, 0, view.yPie.length);
        }
        animPieTransitionRunnable.resetAnimator();
        animPieTransitionRunnable.animator.setDuration(duration);
        return animPieTransitionRunnable;
    }
}
