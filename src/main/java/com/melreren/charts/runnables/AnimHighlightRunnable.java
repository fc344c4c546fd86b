/*
 * Animates the chart highlight of a StatsView over a 0-to-1 ValueAnimator, choosing the effect by
 * which Highlight values are non-null. With both, the highlight's x value, pixel x and draw x
 * slide linearly from the previous to the current one; with only the previous, the highlight fades
 * out; otherwise it fades in. On end the final position or alpha is applied, the view receives
 * currHighlighted, redraws, and the object returns itself to the highlight pool. A cancel only
 * recycles it.
 */
package com.melreren.charts.runnables;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.melreren.charts.Highlight;
import com.melreren.charts.StatsView;
import com.melreren.charts.pools.ObjectPools;

/**
 * Highlight change animation
 */
public class AnimHighlightRunnable implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, Runnable {
    public StatsView view;
    public Highlight prevHighlighted;
    public Highlight currHighlighted;
    public ValueAnimator animator;

    public void run() {
        animator.start();
    }

    /**
     * Re-registers this object as the animator's only listeners, for reuse of a pooled instance.
     */
    public void resetAnimator() {
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    public AnimHighlightRunnable(StatsView cv, Highlight prevHighlighted, Highlight currHighlighted, long duration) {
        this.view = cv;
        this.prevHighlighted = prevHighlighted;
        this.currHighlighted = currHighlighted;

        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);
        if ((prevHighlighted != null) && (currHighlighted != null)) {
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        } else if (prevHighlighted != null) {
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (Float) valueAnimator.getAnimatedValue();

        // Linear interpolation per coordinate: an x moving from 100 to 200 at value 0.3 gives 100
        // + (long)(100 * 0.3) = 130.
        if ((prevHighlighted != null) && (currHighlighted != null)) {
            // The x difference is truncated to long before it is added, while the pixel and draw
            // coordinates stay float.
            view.setHighlight(prevHighlighted.getX() + (long) ((currHighlighted.getX() - prevHighlighted.getX()) * value),
                    prevHighlighted.getXPx() + (currHighlighted.getXPx() - prevHighlighted.getXPx()) * value,
                    prevHighlighted.getDrawX() + (currHighlighted.getDrawX() - prevHighlighted.getDrawX()) * value);
        } else if (prevHighlighted != null) {
            // Only a previous highlight means it is going away, so alpha falls from 1 to 0.
            view.setHighlightAlpha(1.0f - value);
        } else {
            // Fade in from 0 to 1; this branch is also taken when both highlights are null.
            view.setHighlightAlpha(value);
        }
        view.postInvalidate();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if ((prevHighlighted != null) && (currHighlighted != null)) {
            // Applies the current highlight's exact coordinates, free of the truncation in the
            // interpolated x value.
            view.setHighlight(currHighlighted.getX(), currHighlighted.getXPx(), currHighlighted.getDrawX());
        } else if (prevHighlighted != null) {
            view.setHighlightAlpha(0);
        } else {
            view.setHighlightAlpha(1.0f);
        }
        // After the per-case step the view's highlight is set to currHighlighted, which is null in
        // the fade-out case.
        view.setHighlight(currHighlighted);
        view.postInvalidate();
        try {
            // A pool release failure is swallowed so it cannot escape the animator callback.
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel leaves position or alpha wherever the last update put them and only recycles this
        // object.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    private void recycleSelf() {
        ObjectPools.highlightObjectPool.release(this);
    }
}
