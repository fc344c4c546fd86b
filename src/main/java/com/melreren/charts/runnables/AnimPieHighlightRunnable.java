/*
 * Animates a change of highlighted pie sector and its popup by writing directly into the
 * StatsView's pieProgress map, pieAlpha, piePopupX, piePopupY and angleIndex. indexLast is the
 * sector losing the highlight and indexNew the sector gaining it; a negative index means no sector
 * on that side. The old sector's progress falls from 1 to 0 while the new one's rises, and the
 * popup either slides, fades in or fades out. On end the final state is fixed, the view redraws,
 * and the object returns itself to its pool.
 */
package com.melreren.charts.runnables;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;

import com.melreren.charts.StatsView;
import com.melreren.charts.pools.ObjectPools;

/**
 * Animations for pie popup window and circle sectors highlight
 */
public class AnimPieHighlightRunnable implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, Runnable {
    public StatsView view;
    public ValueAnimator animator;

    public int indexLast, indexNew;
    public float toX, toY;
    public float fromX, fromY;

    @Override
    public void run() {
        animator.start();
    }

    public void resetAnimator() {
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    public AnimPieHighlightRunnable(StatsView cv, int indexLast, int indexNew, float fromX, float fromY, float toX, float toY, long duration) {
        this.view = cv;
        this.indexLast = indexLast;
        this.indexNew = indexNew;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;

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

        // With no previous sector the popup fades in, so pieAlpha follows value.
        if (indexLast >= 0) {
            view.pieProgress.put(indexLast, 1.0f - value);
        } else {
            view.pieAlpha = value;
        }
        // With no new sector the popup fades out; when both indexes are negative this later write
        // wins, giving 1 - value.
        if (indexNew >= 0) {
            view.pieProgress.put(indexNew, value);
        } else {
            view.pieAlpha = 1.0f - value;
        }

        // Switching between two sectors keeps the popup opaque and slides it: x from 10 to 50 at
        // value 0.25 gives 10 + 40 * 0.25 = 20.
        if ((indexLast >= 0) && (indexNew >= 0)) {
            view.piePopupX = fromX + (toX - fromX) * value;
            view.piePopupY = fromY + (toY - fromY) * value;
            view.pieAlpha = 1.0f;
        } else if (indexNew >= 0) {
            view.piePopupX = toX;
            view.piePopupY = toY;
        }

        view.postInvalidate();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (indexLast >= 0) {
            // The old sector's entry is removed from the map instead of being left at 0.
            view.pieProgress.remove(indexLast);
        }
        if (indexNew >= 0) {
            view.pieProgress.put(indexNew, 1.0f);
        }

        if ((indexLast >= 0) && (indexNew >= 0)) {
            view.piePopupX = toX;
            view.piePopupY = toY;
        } else if (indexNew >= 0) {
            view.piePopupX = toX;
            view.piePopupY = toY;
        }
        // angleIndex takes indexNew even when it is negative.
        view.angleIndex = indexNew;

        view.postInvalidate();
        // A pool release failure is swallowed so it does not escape the animator callback.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel leaves pieProgress, pieAlpha and the popup where the last update put them and
        // does not touch angleIndex.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    private void recycleSelf() {
        ObjectPools.pieHighlightObjectPool.release(this);
    }
}
