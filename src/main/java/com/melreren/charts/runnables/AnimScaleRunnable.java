/*
 * Animates a chart's vertical scale change together with a fade of one named graph, driven by a
 * ValueAnimator running from 0 to 1. Calling run starts the animator. Each update sets the graph
 * alpha and, while the view's current animation targets still equal this instance's targets, moves
 * the left and, on dual-axis views, right axis ranges from their previous to their current bounds.
 * On end or cancel the instance returns itself to ObjectPools.animScaleObjectPool, and
 * resetAnimator re-registers it as the animator's listener when it is reused.
 */
package com.melreren.charts.runnables;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.melreren.charts.StatsDataSet;
import com.melreren.charts.StatsView;
import com.melreren.charts.Transform;
import com.melreren.charts.Viewport;
import com.melreren.charts.axis.XAxis;
import com.melreren.charts.axis.YAxis;
import com.melreren.charts.pools.ObjectPools;
import com.melreren.charts.utils.ChartUtils;

public class AnimScaleRunnable implements ValueAnimator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, Runnable
{
    /**
     * Not read by any code here.
     */
    public Transform transform;
    public Viewport viewport;
    public StatsView view;

    public ValueAnimator animator;
    public String chartName;
    public boolean toVisible;
    public XAxis xAxis;
    public YAxis yAxis;
    public YAxis yRightAxis;

    /**
     * Range bounds equal to Long.MAX_VALUE for a min or Long.MIN_VALUE for a max mean no range,
     * and the axis is then left alone.
     */
    public long prevYMin;
    public long prevYMax;
    public long currYMin;
    public long currYMax;

    public long prevYRightMin;
    public long prevYRightMax;
    public long currYRightMin;
    public long currYRightMax;

    @Override
    public void run() {
        // Posting this runnable starts the animation on the posting thread; the update and end
        // callbacks then do the work.
        animator.start();
    }

    public void resetAnimator()
    {
        // Clearing both kinds of listener before adding this instance leaves it as the only one,
        // so a reused animator does not call back an earlier owner.
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    public AnimScaleRunnable(Viewport viewport, StatsView view, Transform transform, XAxis xAxis,
                             YAxis yAxis, YAxis yRightAxis, String chartName, boolean toVisible,
                             long prevYMin, long prevYMax, long currYMin, long currYMax, long prevYRightMin, long prevYRightMax,
                             long currYRightMin, long currYRightMax, long duration )
    {
        this.viewport = viewport;
        this.transform = transform;
        this.view = view;
        this.chartName = chartName;
        this.toVisible = toVisible;
        this.prevYMin = prevYMin;
        this.prevYMax = prevYMax;
        this.currYMin = currYMin;
        this.currYMax = currYMax;
        this.prevYRightMin = prevYRightMin;
        this.prevYRightMax = prevYRightMax;
        this.currYRightMin = currYRightMin;
        this.currYRightMax = currYRightMax;

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);

        // The interpolator is chosen from the left maximum only: a growing maximum accelerates,
        // while an equal or shrinking one decelerates.
        if( prevYMax < currYMax )
        {
            animator.setInterpolator(new AccelerateInterpolator());
        }
        else
        {
            animator.setInterpolator(new DecelerateInterpolator());
        }

        animator.addUpdateListener(this);
        animator.addListener(this);

        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.yRightAxis = yRightAxis;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd( Animator animation )
    {
        // Drops the per-graph alpha at the end, whether the graph faded in or out.
        if( !TextUtils.isEmpty(chartName) )
        {
            view.removeGraphAlpha(chartName);
        }

        // Only proceeds if the view's latest targets still equal this instance's, so an animation
        // superseded by a newer one does not overwrite its axes.
        if( (!view.isDualAxis && view.yAnimCurrMax == currYMax && view.yAnimCurrMin == currYMin)
            || (view.isDualAxis && view.yAnimCurrMax == currYMax && view.yAnimCurrMin == currYMin
                    && view.yRightAnimCurrMax == currYRightMax && view.yRightAnimCurrMin == currYRightMin))
        {
            long xMin = view.getLowestVisibleX();
            long xMax = view.getHighestVisibleX();

            // For line charts each visible data set recomputes its own y extent over the visible
            // indices; a preview uses the whole array, from index 0 to x.length - 1.
            if( !view.isBar )
            {
                int lowIndex = 0;
                if (!view.isPreview)
                {
                    // Rounding the low end down and the high end up keeps partially visible points
                    // inside the index range.
                    lowIndex = view.getData().getIndex( xMin, ChartUtils.ROUNDING_DOWN);
                }
                int highIndex = view.getData().x.length -1;
                if (!view.isPreview)
                {
                    highIndex = view.getData().getIndex( xMax, ChartUtils.ROUNDING_UP);
                }

                for (StatsDataSet set : view.getData().getDataSets())
                {
                    if (set.isVisible())
                    {
                        set.calcMinMaxY(lowIndex, highIndex);
                    }
                }
            }

            view.calcMinMaxY(xMin, xMax, view.isPreview);

            if(currYMax != Long.MIN_VALUE && currYMin != Long.MAX_VALUE)
            {
                // Sets the final left range exactly, with no interpolation.
                yAxis.calculate(currYMin, currYMax);
            }

            if( currYRightMax != Long.MIN_VALUE && currYRightMin != Long.MAX_VALUE && view.isDualAxis )
            {
                yRightAxis.calculate(currYRightMin, currYRightMax);
            }

            view.calculateOffsets();
        }

        view.postInvalidate();
        // An IllegalArgumentException from the pool release is ignored, so the callback still
        // returns normally.
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onAnimationCancel( Animator animation )
    {
        try {
            recycleSelf();
        } catch (IllegalArgumentException ignored) {

        }
    }

    @Override
    public void onAnimationRepeat( Animator animation )
    {

    }

    private void recycleSelf(){
        ObjectPools.animScaleObjectPool.release(this);
    }


    @Override
    public void onAnimationUpdate( ValueAnimator animation )
    {
        // The animator was built with ofFloat, so the value is a Float from 0 to 1 shaped by the
        // interpolator.
        float animatedValue = (float) animation.getAnimatedValue();

        if( !TextUtils.isEmpty(chartName) )
        {
            if( toVisible )
            {
                view.setGraphAlpha( chartName, animatedValue);
            }
            else
            {
                // When fading out, alpha runs from 1 down to 0.
                view.setGraphAlpha(chartName, 1.0f - animatedValue);
            }
        }

        if( (!view.isDualAxis && view.yAnimCurrMax == currYMax && view.yAnimCurrMin == currYMin)
                || (view.isDualAxis && view.yAnimCurrMax == currYMax && view.yAnimCurrMin == currYMin
                && view.yRightAnimCurrMax == currYRightMax && view.yRightAnimCurrMin == currYRightMin) )
        {
            // Interpolation needs both the previous and the current range; if either is the empty
            // sentinel, the left axis is not touched.
            if( currYMax != Long.MIN_VALUE && currYMin != Long.MAX_VALUE
                    && prevYMin != Long.MAX_VALUE && prevYMax != Long.MIN_VALUE)
            {
                // At exactly 1.0 the target bounds are used as given, so truncation cannot leave
                // the axis short of them.
                if( Float.compare(animatedValue, 1.0f) != 0 )
                {
                    // Each bound moves by its difference times the fraction, and the long cast
                    // truncates toward zero: prev 0..100 to curr 0..200 at 0.5 gives 0..150, and
                    // at 0.333 it gives 0..133.
                    yAxis.calculate( prevYMin + (long)((double)(currYMin - prevYMin) * animatedValue),
                            prevYMax + (long)((double)(currYMax - prevYMax) *  animatedValue));
                }
                else
                {
                    yAxis.calculate( currYMin, currYMax );
                }
            }

            // The right axis is interpolated the same way, but only on dual-axis views.
            if( currYRightMax != Long.MIN_VALUE && currYRightMin != Long.MAX_VALUE
                    && prevYRightMin != Long.MAX_VALUE && prevYRightMax != Long.MIN_VALUE
                    && view.isDualAxis)
            {
                if( Float.compare(animatedValue, 1.0f) != 0 )
                {
                    yRightAxis.calculate( prevYRightMin + (long)((double)(currYRightMin - prevYRightMin) * animatedValue),
                            prevYRightMax + (long)((double)(currYRightMax - prevYRightMax) *  animatedValue));
                }
                else
                {
                    yRightAxis.calculate( currYRightMin, currYRightMax );
                }
            }
            view.calculateOffsets();
        }

        // The view is redrawn on every frame, even when the axes were skipped, so the alpha fade
        // stays visible.
        view.postInvalidate();
    }
}
