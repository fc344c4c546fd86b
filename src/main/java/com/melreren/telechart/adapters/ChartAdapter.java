/*
 * Shows one chart per `StatsData` in `items` as `RecyclerView` rows, each a `ChartView` inside its
 * own `FrameLayout`. A full bind calls `PlotViewHolder.setup`, which clears any zoom left on a
 * recycled row. A bind with a payload looks only at the first payload: a `ThemeEvent` restyles the
 * row's charts, and a `ZoomEvent` stacks a second, zoomed chart over the main one with a
 * cross-fade. That zoom chart's zoom-out listener fades back and removes it. The `zoomChartView`
 * field is shared between these animator callbacks and `setup`, so each callback checks it for
 * null. Typefaces and the load listener are read at bind time, so they should be set before rows
 * bind.
 */
package com.melreren.telechart.adapters;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melreren.charts.StatsData;
import com.melreren.charts.listeners.LoadChartListener;
import com.melreren.charts.utils.Formatter;
import com.melreren.telechart.events.ThemeEvent;
import com.melreren.telechart.events.ZoomEvent;
import com.melreren.telechart.listeners.ZoomOutListener;
import com.melreren.telechart.utils.AndroidUtils;
import com.melreren.telechart.views.ChartView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type, returned for every position by `getItemViewType`.
     */
    public final static int VIEW_HOLDER_PLOT = 101;


    // vars

    public final ArrayList<StatsData> items = new ArrayList<>();
    /**
     * Handed to each `ChartView.setup`; they stay null until `setTypefaces` runs, and rows bound
     * before that receive null.
     */
    private Typeface typefaceRegular;
    private Typeface typefaceMedium;
    /**
     * Held weakly so the adapter does not keep the listener reachable; the field is null until
     * `setLoadChartListener` runs, and `setup` passes it along as it is, null included.
     */
    private WeakReference<LoadChartListener> loadChartListener = null;


    /**
     * Y-axis labels are the raw `long` value shortened by `AndroidUtils.shortNumber`.
     */
    public static final Formatter Y_AXIS_FORMATTER = new Formatter() {
        @Override
        public String getFormattedValue(long value) {
            return AndroidUtils.shortNumber(value);
        }
    };

    /**
     * Reads the value as epoch milliseconds through `Date` and prints an English month
     * abbreviation with the day of month; the instance is static and shared by every use of
     * `X_AXIS_FORMATTER`.
     */
    private static final SimpleDateFormat xAxisValueFormat = new SimpleDateFormat("MMM d", Locale.ENGLISH);
    public static final Formatter X_AXIS_FORMATTER = new Formatter() {
        @Override
        public String getFormattedValue(long value) {
            return xAxisValueFormat.format(new Date(value));
        }
    };

    /**
     * Same epoch-millisecond input as the date formatter, printed as 24-hour hours and minutes.
     */
    private static final SimpleDateFormat xHoursAxisValueFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final Formatter X_HOURS_AXIS_FORMATTER = new Formatter() {
        @Override
        public String getFormattedValue(long value) {
            return xHoursAxisValueFormat.format(new Date(value));
        }
    };


    //methods

    public void setLoadChartListener(LoadChartListener l) {
        // Each call wraps a new `WeakReference`; rows already bound keep the reference they were
        // given, while `zoomIn` reads this field when it runs.
        loadChartListener = new WeakReference<>(l);
    }

    public void setTypefaces(Typeface typefaceRegular, Typeface typefaceMedium) {
        this.typefaceRegular = typefaceRegular;
        this.typefaceMedium = typefaceMedium;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The wrapper exists so that `zoomIn` can later add a zoom chart on top of the main chart
        // in the same container.
        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The main chart is built with `false` and no zoom-out listener, while zoom charts get
        // `true` and a listener that calls `zoomOut`.
        ChartView chartView = new ChartView(parent.getContext(), false, null);
        chartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frameLayout.addView(chartView);
        return new PlotViewHolder(frameLayout, chartView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions outside `items` are ignored, so a stale bind leaves the holder untouched.
        if (holder instanceof PlotViewHolder) if (position < items.size() && position >= 0) {
            final StatsData model = items.get(position);
            ((PlotViewHolder) holder).setup(model, loadChartListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only `payloads.get(0)` is examined, and the payload branches bind nothing themselves; an
        // empty payload list or an unknown payload type goes to `super`, whose default performs a
        // full bind.
        if (holder instanceof PlotViewHolder) {
            if (payloads.size() > 0) {
                if (payloads.get(0) instanceof ThemeEvent) {
                    if (position < items.size() && position >= 0) {
                        ((PlotViewHolder) holder).changeTheme((ThemeEvent) payloads.get(0));
                    }
                } else if (payloads.get(0) instanceof ZoomEvent) {
                    if (position < items.size() && position >= 0) {
                        // `ZoomEvent.index` is one higher than the row position: an index of 3
                        // zooms the row at position 2. Every other row ignores the event without
                        // rebinding.
                        if (((ZoomEvent) payloads.get(0)).index - 1 == position) {
                            ((PlotViewHolder) holder).zoomIn((ZoomEvent) payloads.get(0));
                        }
                    }
                } else {
                    super.onBindViewHolder(holder, position, payloads);
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_HOLDER_PLOT;
    }


    // view holder

    class PlotViewHolder extends RecyclerView.ViewHolder {

        /**
         * `chartView` is set once by the constructor; `zoomChartView` is non-null only while a
         * zoom chart is attached to `frameLayout`.
         */
        private ChartView chartView;
        private ChartView zoomChartView = null;
        private FrameLayout frameLayout;

        PlotViewHolder(FrameLayout v, ChartView cv) {
            super(v);
            frameLayout = v;
            chartView = cv;
        }

        /**
         * Stacks a new zoom chart over the main one in the same FrameLayout, in place of an earlier
         * zoom chart; its zoom-out listener reverses this through zoomOut.
         */
        public void zoomIn(ZoomEvent event) {
            // Drops a previous zoom chart so that a row never holds more than one.
            if (zoomChartView != null) {
                frameLayout.removeView(zoomChartView);
            }
            zoomChartView = new ChartView(itemView.getContext(), true, new ZoomOutListener() {
                @Override
                public void out() {
                    zoomOut();
                }
            });
            frameLayout.addView(zoomChartView);
            // Starts fully transparent; the animator below raises its alpha to 1.
            zoomChartView.setAlpha(0);
            // With no data the zoom chart is still added and animated, but never set up.
            if (event.statsData != null) {
                zoomChartView.setup(getAdapterPosition(), event.statsData, loadChartListener, typefaceRegular, typefaceMedium);
            }
            // The animated value falls from 1 to 0 over 200 ms, accelerating. At 0.5 the main
            // chart has alpha 0.5 and scaleX 1 + 0.5 × 10 = 6, and the zoom chart has alpha 0.5
            // and a rotationAngle of −45.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
            valueAnimator.setDuration(200);
            valueAnimator.setInterpolator(new AccelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // setup dropped the zoom chart, so the row's new chart is left as it is.
                    if (zoomChartView == null) return;
                    // scaleX grows from 1 at the start to 11 at the end, as the main chart fades
                    // out.
                    if (chartView.statsView != null) {
                        chartView.statsView.scaleX = 1 + (1 - (float) valueAnimator.getAnimatedValue()) * 10;
                    }
                    chartView.setAlpha((float) valueAnimator.getAnimatedValue());
                    if (zoomChartView != null) {
                        zoomChartView.setAlpha(1 - (float) valueAnimator.getAnimatedValue());
                        if (zoomChartView.statsView != null) {
                            // Turns the zoom chart from −90 to 0 while it fades in.
                            zoomChartView.statsView.rotationAngle = (float) valueAnimator.getAnimatedValue() * -90;
                            zoomChartView.statsView.invalidate();
                        }
                    }
                    chartView.invalidate();
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Puts both charts in the animation's starting pose before the first update:
                    // main chart unscaled and visible, zoom chart visible and rotated −90.
                    if (chartView != null) {
                        if (chartView.statsView != null) {
                            chartView.statsView.scaleX = 1;
                            chartView.statsView.invalidate();
                        }
                        chartView.setVisibility(View.VISIBLE);
                    }
                    if (zoomChartView != null) {
                        zoomChartView.setVisibility(View.VISIBLE);
                        if (zoomChartView.statsView != null) {
                            zoomChartView.statsView.rotationAngle = -90;
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // If `setup` removed the zoom chart while this animation ran, the rebound main
                    // chart is left as it is.
                    if (zoomChartView == null) return;
                    if (chartView != null) {
                        if (chartView.statsView != null) {
                            chartView.statsView.scaleX = 1;
                            chartView.statsView.invalidate();
                        }
                        // The main chart is then hidden and taken out of layout, leaving only the
                        // zoom chart on screen until `zoomOut`.
                        chartView.setAlpha(0);
                        chartView.setVisibility(View.GONE);
                    }
                    if (zoomChartView != null) {
                        zoomChartView.setAlpha(1);
                        zoomChartView.setVisibility(View.VISIBLE);
                        if (zoomChartView.statsView != null) {
                            zoomChartView.statsView.rotationAngle = 0;
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            valueAnimator.start();
        }

        public void zoomOut() {
            // Mirrors `zoomIn` over the same 200 ms: the main chart's alpha rises from 0 to 1 and
            // the zoom chart's alpha falls from 1 to 0. The scale and rotation were already reset
            // at the end of `zoomIn`.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
            valueAnimator.setDuration(200);
            valueAnimator.setInterpolator(new AccelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (chartView != null) {
                        chartView.setAlpha(1 - (float) valueAnimator.getAnimatedValue());
                    }
                    if (zoomChartView != null) {
                        zoomChartView.setAlpha((float) valueAnimator.getAnimatedValue());
                    }
                }
            });

            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The main chart was left `GONE` by `zoomIn`, so it must be made visible again
                    // for its fade-in to show.
                    if (chartView != null) {
                        chartView.setVisibility(View.VISIBLE);
                    }
                    if (zoomChartView != null) {
                        zoomChartView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (chartView != null) {
                        chartView.setAlpha(1);
                        chartView.setVisibility(View.VISIBLE);
                    }
                    if (zoomChartView != null) {
                        zoomChartView.setAlpha(0);
                        zoomChartView.setVisibility(View.GONE);
                        ((FrameLayout) zoomChartView.getParent()).removeView(zoomChartView);
                        zoomChartView = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            valueAnimator.start();
        }


        /**
         * Both charts are restyled, including a zoom chart that is still fading.
         */
        public void changeTheme(ThemeEvent event) {
            if (chartView != null) chartView.changeTheme(event);
            if (zoomChartView != null) zoomChartView.changeTheme(event);
        }

        public void setup(StatsData statsData, WeakReference<LoadChartListener> loadChartListener) {
            // Holders are recycled, so a row left zoomed (main chart transparent and `GONE`) is
            // reset here. Nulling `zoomChartView` also makes a still-running `zoomIn` animation
            // stop touching the row.
            chartView.setAlpha(1);
            chartView.setVisibility(View.VISIBLE);
            if (zoomChartView != null) {
                ((FrameLayout) zoomChartView.getParent()).removeView(zoomChartView);
                zoomChartView = null;
            }
            // The position is read from `getAdapterPosition` at bind time and passed to the chart
            // with the item's data.
            chartView.setup(getAdapterPosition(), statsData, loadChartListener, typefaceRegular, typefaceMedium);
        }
    }
}
