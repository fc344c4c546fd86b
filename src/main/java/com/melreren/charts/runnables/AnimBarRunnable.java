/*
 * Fades one named graph of a StatsView in or out, driven by a 0-to-1 ValueAnimator whose update
 * and lifecycle listener is this object. Each update sets the graph's alpha to the animated value
 * when showing, or to one minus it when hiding, then asks the view to redraw. On end the per-graph
 * alpha is removed, the view redraws and force-rescales, and the object returns itself to the bar
 * pool. A cancel only returns it to the pool.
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
 * Bar chart fade animation
 */
public class AnimBarRunnable implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, Runnable {
    public StatsView view;
    public String chartName;
    public boolean toVisible;
    public ValueAnimator animator;

    public void run() {
        // Posting this object as a Runnable simply starts the prepared animator.
        animator.start();
    }

    public void resetAnimator() {
        // Clearing before re-adding keeps a reused animator from calling this object twice per
        // frame.
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    public AnimBarRunnable(StatsView cv, String chartName, boolean toVisible, long duration) {
        this.view = cv;
        this.chartName = chartName;
        this.toVisible = toVisible;

        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);
        // Showing accelerates into full opacity; hiding decelerates towards transparency.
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
        // With the 0-to-1 range, a value of 0.25 gives alpha 0.25 when showing and 0.75 when
        // hiding.
        float value = (Float) valueAnimator.getAnimatedValue();
        // A null or empty chart name skips the alpha change but still triggers a redraw.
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
            // Clears the alpha override that the updates kept setting for this graph.
            this.view.removeGraphAlpha(chartName);
        }
        view.postInvalidate();
        // Unlike the pie and percentage fades, the bar fade also forces the view to rescale once
        // the graph has finished fading.
        view.autoScaleForce();
        // An IllegalArgumentException from the pool's release is swallowed so it cannot escape the
        // animator callback.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancel leaves the graph at its last updated alpha and only recycles this object.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    private void recycleSelf() {
        ObjectPools.barObjectPool.release(this);
    }
}
