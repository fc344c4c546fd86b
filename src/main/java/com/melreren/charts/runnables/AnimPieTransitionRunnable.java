/*
 * Moves the pie values in the view's yPie array from yFromPie to yToPie over a 0-to-1
 * ValueAnimator, writing each interpolated value into that array in place and redrawing. The
 * constructor sets only yToPie, so frames are skipped unless yFromPie is assigned through its
 * public field before the animation runs. On end yPie receives the exact targets and the object
 * returns itself to its pool; a cancel only recycles it.
 */
package com.melreren.charts.runnables;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;

import com.melreren.charts.StatsView;
import com.melreren.charts.pools.ObjectPools;

/**
 * Animates pie values of the view from yFromPie to yToPie.
 */
public class AnimPieTransitionRunnable implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, Runnable {
    public StatsView view;
    public ValueAnimator animator;

    public long[] yFromPie;
    public long[] yToPie;

    @Override
    public void run() {
        animator.start();
    }

    /**
     * Clears and re-adds this object as listener so a reused animator does not call it twice.
     */
    public void resetAnimator() {
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    public AnimPieTransitionRunnable(StatsView cv, long[] yToPie, long duration) {
        this.view = cv;
        this.yToPie = yToPie;

        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (Float) valueAnimator.getAnimatedValue();
        // The loop runs over yToPie's length, so yPie and yFromPie need at least that many
        // entries.
        if ((view.yPie != null) && (yFromPie != null) && (yToPie != null)) {
            for (int i = 0; i < yToPie.length; i++) {
                // The difference is scaled in double and truncated to long: from 100 to 300 at
                // value 0.5 gives 100 + (long)(200 * 0.5) = 200.
                view.yPie[i] = yFromPie[i] + ((long) ((double) (yToPie[i] - yFromPie[i]) * value));
            }
        }
        view.postInvalidate();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // End writes the targets directly, removing any truncation from the last frame, and does
        // not need yFromPie.
        if ((view.yPie != null) && (yToPie != null)) {
            for (int i = 0; i < yToPie.length; i++) {
                view.yPie[i] = yToPie[i];
            }
        }
        view.postInvalidate();
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel leaves yPie holding the last interpolated values.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    private void recycleSelf() {
        ObjectPools.pieTransitionObjectPool.release(this);
    }
}
