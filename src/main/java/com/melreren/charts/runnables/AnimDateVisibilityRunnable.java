/*
 * Fades x-axis date labels of a StatsView in and out together over one 0-to-1 ValueAnimator.
 * Labels at addedPositions rise from alpha 0 to 255 while those at removedPositions fall from 255
 * to 0. Both lists index the x axis's xValuesAlpha and xValuesVisible arrays, so each position
 * must lie within their length. End and cancel both snap the labels to their final alpha and
 * visibility flag, redraw, and return this object to its pool. resetAnimator re-registers this
 * object as the animator's listeners when it is reused.
 */
package com.melreren.charts.runnables;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;

import com.melreren.charts.StatsView;
import com.melreren.charts.pools.ObjectPools;

import java.util.ArrayList;

/**
 * Date visibility animation
 */
public class AnimDateVisibilityRunnable implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, Runnable {
    public StatsView view;
    public ArrayList<Integer> addedPositions;
    public ArrayList<Integer> removedPositions;
    public ValueAnimator animator;

    public void run() {
        animator.start();
    }

    public void resetAnimator() {
        // Removing every listener first keeps a pooled instance from being notified twice.
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    /**
     * The position lists are stored by reference, so changes the caller makes to them later affect
     * this animation.
     */
    public AnimDateVisibilityRunnable(StatsView cv, ArrayList<Integer> addedPositions, ArrayList<Integer> removedPositions, int duration) {
        this.view = cv;
        this.addedPositions = addedPositions;
        this.removedPositions = removedPositions;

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
        // Alpha is scaled to 0-255 and truncated: at value 0.5, removed labels get (int)(0.5 *
        // 255) = 127 and added labels also get 127.
        float value = (Float) valueAnimator.getAnimatedValue();
        // Removed positions are written first, so a position present in both lists ends each frame
        // with the added list's alpha.
        for (int i = 0; i < removedPositions.size(); i++) {
            view.getXAxis().xValuesAlpha[removedPositions.get(i)] = (int) ((1.0f - value) * 255);
        }
        for (int i = 0; i < addedPositions.size(); i++) {
            view.getXAxis().xValuesAlpha[addedPositions.get(i)] = (int) (value * 255);
        }
        view.postInvalidate();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for (int i = 0; i < removedPositions.size(); i++) {
            // Final state for removed labels: alpha 0 and visibility flag -1, while added labels
            // end at alpha 255 and flag 1.
            view.getXAxis().xValuesAlpha[removedPositions.get(i)] = 0;
            view.getXAxis().xValuesVisible[removedPositions.get(i)] = -1;
        }
        for (int i = 0; i < addedPositions.size(); i++) {
            view.getXAxis().xValuesAlpha[addedPositions.get(i)] = 255;
            view.getXAxis().xValuesVisible[addedPositions.get(i)] = 1;
        }
        view.postInvalidate();
        // A failure to return this object to the pool is swallowed inside the animator callback.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel applies the same final state as end, so an interrupted fade never leaves labels
        // partly transparent.
        for (int i = 0; i < removedPositions.size(); i++) {
            view.getXAxis().xValuesAlpha[removedPositions.get(i)] = 0;
            view.getXAxis().xValuesVisible[removedPositions.get(i)] = -1;
        }
        for (int i = 0; i < addedPositions.size(); i++) {
            view.getXAxis().xValuesAlpha[addedPositions.get(i)] = 255;
            view.getXAxis().xValuesVisible[addedPositions.get(i)] = 1;
        }
        view.postInvalidate();
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    private void recycleSelf() {
        ObjectPools.animDateVisibilityObjectPool.release(this);
    }
}
