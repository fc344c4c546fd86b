/*
 * Fades a single named pie graph of a StatsView in or out using a 0-to-1 ValueAnimator that calls
 * back into this object. Each frame sets the graph's alpha from the animated value, directly when
 * appearing and inverted when disappearing, and redraws. End clears the alpha override, redraws
 * and releases the object to the pie pool. Cancel skips the cleanup and only releases it.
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
 * Pie fade animation
 */
public class AnimPieRunnable implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, Runnable {
    public StatsView view;
    public String chartName;
    public boolean toVisible;
    public ValueAnimator animator;

    @Override
    public void run() {
        // Running the object simply starts the animator.
        animator.start();
    }

    public void resetAnimator() {
        // Re-registering after a full clear means a pooled instance receives each callback only
        // once.
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    public AnimPieRunnable(StatsView cv, String chartName, boolean toVisible, long duration) {
        this.view = cv;
        this.chartName = chartName;
        this.toVisible = toVisible;

        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);
        // A graph fading in uses an accelerating curve; one fading out uses a decelerating curve.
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
        // For example, at value 0.1 the alpha is 0.1 when appearing and 0.9 when disappearing.
        float value = (Float) valueAnimator.getAnimatedValue();
        // A missing or empty chart name means no alpha is set, but the view is still invalidated.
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
            // The per-graph alpha written during the fade is removed at the end.
            this.view.removeGraphAlpha(chartName);
        }
        view.postInvalidate();
        // Any IllegalArgumentException from releasing to the pool is swallowed here.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // The alpha from the last frame stays in place; only recycling happens on cancel.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    private void recycleSelf() {
        ObjectPools.pieObjectPool.release(this);
    }
}
