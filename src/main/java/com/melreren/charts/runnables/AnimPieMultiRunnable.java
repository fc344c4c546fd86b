/*
 * Fades one named graph of a multi-pie StatsView in or out using a 0-to-1 ValueAnimator with this
 * object as its listener. Each frame writes the graph alpha, rising for a graph being shown and
 * falling for one being hidden, and requests a redraw. When the animation ends the alpha override
 * is removed, the view redraws and the object goes back to the multi-pie pool; a cancel only
 * returns it to the pool.
 */
package com.melreren.charts.runnables;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.melreren.charts.StatsView;
import com.melreren.charts.pools.ObjectPools;

/**
 * Multi pies change animation
 */
public class AnimPieMultiRunnable implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, Runnable {
    public StatsView view;
    public String chartName;
    public boolean toVisible;
    public ValueAnimator animator;

    @Override
    public void run() {
        // Starts the animator that was configured in the constructor.
        animator.start();
    }

    public void resetAnimator() {
        // Removing all listeners before adding this object again prevents duplicate callbacks on a
        // reused animator.
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    public AnimPieMultiRunnable(StatsView cv, String chartName, boolean toVisible, long duration) {
        this.view = cv;
        this.chartName = chartName;
        this.toVisible = toVisible;

        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);
        // Shown graphs ease in with acceleration; hidden ones ease out with deceleration.
        if (toVisible) {
            animator.setInterpolator(new AccelerateInterpolator());
        } else {
            animator.setInterpolator(new DecelerateInterpolator());
        }
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // A value of 0.8 yields alpha 0.8 for a graph being shown and 0.2 for one being hidden.
        float value = (Float) valueAnimator.getAnimatedValue();
        // A null or empty name leaves the alpha unchanged, though a redraw is still requested.
        if (!TextUtils.isEmpty(chartName)) {
            if (toVisible) {
                this.view.setGraphAlpha(chartName, value);
            } else {
                this.view.setGraphAlpha(chartName, 1.0f - value);
            }
        }
        view.postInvalidate();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!TextUtils.isEmpty(chartName)) {
            // Clears this graph's alpha override now that the fade is complete.
            this.view.removeGraphAlpha(chartName);
        }
        view.postInvalidate();
        // An IllegalArgumentException raised while releasing to the pool is ignored.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancel keeps whatever alpha the last frame wrote and only recycles this object.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    private void recycleSelf() {
        ObjectPools.pieMultiObjectPool.release(this);
    }
}
