/*
 * Fades the percentage graph named chartName in or out over a 0-to-1 ValueAnimator that reports to
 * this object. Updates write the graph alpha as the value when appearing, or one minus it when
 * disappearing, and request a redraw. End removes the alpha override, redraws and returns the
 * object to the percentage pool, without rescaling the view. Cancel only recycles it.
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
 * Percentage fade animation
 */
public class AnimPercentageRunnable implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, Runnable {
    public StatsView view;
    public String chartName;
    public boolean toVisible;
    public ValueAnimator animator;

    public void run() {
        // Running the object starts its animator; timing and easing were set when it was built.
        animator.start();
    }

    public void resetAnimator() {
        // Listeners are cleared before being re-added so a recycled object is notified once per
        // frame.
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    public AnimPercentageRunnable(StatsView cv, String chartName, boolean toVisible, long duration) {
        this.view = cv;
        this.chartName = chartName;
        this.toVisible = toVisible;

        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);
        // Appearing uses an accelerating curve and disappearing a decelerating one.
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
        // At value 0.6, a graph being shown gets alpha 0.6 and one being hidden gets 0.4.
        float value = (Float) valueAnimator.getAnimatedValue();
        // With a null or empty name no alpha is written, but the view is still redrawn.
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
            // Drops the alpha value set during the updates once the fade has run its course.
            this.view.removeGraphAlpha(chartName);
        }
        view.postInvalidate();
        // Any IllegalArgumentException from the pool is ignored so it does not reach the animator.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel leaves the last written alpha in place and only recycles this object.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    private void recycleSelf() {
        ObjectPools.percentageObjectPool.release(this);
    }
}
