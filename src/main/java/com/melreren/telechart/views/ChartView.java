/*
 * Builds one statistics card entirely in code and keeps its parts in step: a title row, a main
 * StatsView, a mini StatsView with a TimelineView drawn over it, and a row of CheckableView
 * toggles, one per data set. setup calls init to rebuild the child tree, configures both charts
 * from a StatsData, picks the first visible x window, wires the timeline and toggle listeners, and
 * ends with setThemeColors. The StatsData passed to setup is shared and changed here: its isPie
 * flag and its remembered window (xMemMin/xMemMax, yMemMin/yMemMax) are written, and the listeners
 * keep reading and updating it later. changeTheme and setThemeColors recolour whatever init
 * created, and they check each view for null.
 */
package com.melreren.telechart.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melreren.charts.StatsData;
import com.melreren.charts.StatsDataSet;
import com.melreren.charts.StatsView;
import com.melreren.charts.Transform;
import com.melreren.charts.Viewport;
import com.melreren.charts.axis.XAxis;
import com.melreren.charts.axis.YAxis;
import com.melreren.charts.listeners.LoadChartListener;
import com.melreren.charts.models.PointL;
import com.melreren.charts.pools.ObjectPools;
import com.melreren.charts.utils.ChartUtils;
import com.melreren.telechart.R;
import com.melreren.telechart.adapters.ChartAdapter;
import com.melreren.telechart.events.ThemeEvent;
import com.melreren.telechart.listeners.ZoomOutListener;
import com.melreren.telechart.managers.ThemeManager;
import com.melreren.telechart.utils.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Vertical LinearLayout with no children until init runs. init then adds, from top to bottom:
 * divider strip, title row, main chart, mini chart with timeline overlay, toggle list, shadow
 * strip. Every view field below stays null until init has run, which is why both theme methods
 * check each one before use.
 */
public class ChartView extends LinearLayout {

    /**
     * Decides which title-row variant init builds, whether zoom-out tinting applies, whether x
     * labels step by hours, and whether the timeline is discrete. Only the three-argument
     * constructor sets it, so views inflated from XML keep false.
     */
    public boolean isZoomIn = false;

    public FrameLayout preDividerView;
    public TextView titleDateView;
    public TextView titleView;
    public TextView titleZoomView;
    public ImageView zoomView;
    public LinearLayout zoomInView;
    public FrameLayout shadowView;
    public StatsView statsView;
    public StatsView miniStatsView;
    public FrameLayout miniLayoutView;
    public TimelineView timelineView;
    public ListLinearLayout listLinearLayout;

    /**
     * Toggles bound to data sets in the order of data.getDataSets(). The list is cleared and
     * refilled on every setup. The long-click handler indexes it in parallel with the data set
     * list, so the two must stay aligned position by position.
     */
    public ArrayList<CheckableView> checkItemViews = new ArrayList<>();
    /**
     * Called when the zoom-out row is tapped. When it is null the tap does nothing.
     */
    public ZoomOutListener zoomOutListener;

    /**
     * Inflation constructors leave isZoomIn false and zoomOutListener null. No children exist
     * until setup or init is called.
     */
    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Code-only constructor for the zoomed variant. It stores the mode flag and the listener but
     * builds nothing, so setup must follow before the card can show anything.
     */
    public ChartView(Context context, boolean isZoom, ZoomOutListener zoomOutListener) {
        super(context);
        this.isZoomIn = isZoom;
        this.zoomOutListener = zoomOutListener;
    }

    /**
     * Rebuilds every child from scratch. removeAllViews drops the views of any earlier call, so a
     * second setup leaves one set of children rather than two. All fields then point at the new
     * views. chartIdx is accepted but not read in this method.
     */
    public void init(Context context, final int chartIdx) {
        removeAllViews();
        setOrientation(VERTICAL);

        // Resource dimensions are read in pixels, so every padding and height below is already
        // scaled for the device density.
        int paddingNormal = getResources().getDimensionPixelSize(R.dimen.padding_normal);
        int paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);

        int miniLayoutHeight = getResources().getDimensionPixelSize(R.dimen.mini_layout_height);
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.divider_height);
        int shadowHeight = getResources().getDimensionPixelSize(R.dimen.shadow_height);

        // Thin strip above the title. The theme methods paint its background with the under-card
        // colour, which sets this card apart from the one above it.
        preDividerView = new FrameLayout(context);
        preDividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight));
        addView(preDividerView);

        FrameLayout titleLayout = new FrameLayout(context);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Zoomed cards get a tappable row with an icon and a zoom-out label in place of the title.
        // Normal cards get a plain title. Only one of the two is built, so either titleView or
        // titleZoomView/zoomView stays null, and every later use checks for that.
        if (isZoomIn) {
            zoomInView = new LinearLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            zoomInView.setOrientation(HORIZONTAL);
            zoomInView.setLayoutParams(params);

            zoomView = new ImageView(context);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.LEFT;
            zoomView.setLayoutParams(imageParams);
            // The icon has no right padding and the label has only a 4dp left padding, so the two
            // sit close together and read as one control.
            zoomView.setPadding(paddingNormal, paddingNormal, 0, paddingNormal);
            zoomView.setImageResource(R.drawable.outline_zoom_out_white_24);

            titleZoomView = new TextView(context);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.LEFT;
            titleZoomView.setLayoutParams(lParams);
            titleZoomView.setPadding(AndroidUtils.dp(4), paddingNormal, paddingNormal, paddingNormal);
            titleZoomView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_text_size));
            titleZoomView.setText(getContext().getString(R.string.zoom_out));

            zoomInView.addView(zoomView);
            zoomInView.addView(titleZoomView);
            titleLayout.addView(zoomInView);

            // The whole row is the click target, not only the icon, so a tap on the label also
            // zooms out.
            zoomInView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (zoomOutListener != null) zoomOutListener.out();
                }
            });
        }
        else {
            // On normal cards the title text is set by setup from chartIdx. init only creates the
            // view and sizes its text.
            titleView = new TextView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            titleView.setLayoutParams(params);
            titleView.setPadding(paddingNormal, paddingNormal, paddingNormal, paddingNormal);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_text_size));
            titleLayout.addView(titleView);
        }

        // The date range label is built for both variants. It is right-aligned inside the same
        // FrameLayout as the left-aligned title, so both share one line. setup, onZoom and the
        // timeline callbacks write its text.
        titleDateView = new TextView(context);
        FrameLayout.LayoutParams titleDateParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleDateParams.gravity = Gravity.RIGHT;
        titleDateView.setLayoutParams(titleDateParams);
        titleDateView.setPadding(paddingNormal, paddingNormal, paddingNormal, paddingNormal);
        titleDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_date_text_size));
        titleLayout.addView(titleDateView);

        addView(titleLayout);

        statsView = new StatsView(context);
        // Main chart height is 85% of the smaller screen dimension. For example, 1080 px gives
        // (int)(1080 * 8.5 / 10) = 918 px. This keeps the height the same in portrait and
        // landscape.
        statsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (AndroidUtils.getMinWidthHeight() * 8.5f / 10.0f)));
        addView(statsView);

        // The mini chart and the timeline are stacked in one FrameLayout of mini_layout_height.
        // The timeline's selection window is therefore drawn directly over the preview chart it
        // controls.
        miniLayoutView = new FrameLayout(context);
        LinearLayout.LayoutParams miniLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, miniLayoutHeight);
        miniLayoutParams.setMargins(0, paddingNormal, 0, paddingSmall);
        miniLayoutView.setLayoutParams(miniLayoutParams);

        miniStatsView = new StatsView(context);
        FrameLayout.LayoutParams miniStatsParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, miniLayoutHeight);
        // The mini chart is inset on both sides by padding_normal, while the timeline spans the
        // full width and is pushed down by 2dp.
        miniStatsParams.setMargins(paddingNormal, 0, paddingNormal, 0);
        miniStatsView.setLayoutParams(miniStatsParams);
        miniLayoutView.addView(miniStatsView);

        timelineView = new TimelineView(context);
        FrameLayout.LayoutParams timelineParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, miniLayoutHeight);
        timelineParams.setMargins(0, (int) ChartUtils.dpToPx(2), 0, 0);
        timelineView.setLayoutParams(timelineParams);
        miniLayoutView.addView(timelineView);

        addView(miniLayoutView);

        // Holds the data set toggles. setup adds, reuses or hides its CheckableView children, and
        // it expects no other kind of child.
        listLinearLayout = new ListLinearLayout(context);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listLinearLayout.setLayoutParams(listParams);
        listLinearLayout.setPadding(paddingSmall, 0, paddingSmall, paddingNormal);

        addView(listLinearLayout);

        // Bottom strip: a shadow drawable in the foreground, with the under-card colour as
        // background set by the theme methods.
        shadowView = new FrameLayout(context);
        shadowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, shadowHeight));
        shadowView.setForeground(getResources().getDrawable(R.drawable.header_shadow));
        addView(shadowView);
    }

    /**
     * Animates themed colours from the event's from-theme to its to-theme. Toggles and the
     * timeline animate themselves from the two theme ids. The divider, shadow and title row are
     * driven by a local AnimatorSet. The two charts receive from/to colour pairs and animate on
     * their own. Before init, the null checks mean only the toggles, if any, are touched.
     */
    public void changeTheme(final ThemeEvent themeEvent) {
        for (CheckableView checkableView : checkItemViews) {
            checkableView.changeColor(themeEvent.getFromThemeId(), themeEvent.getToThemeId());
        }

        final Context context = getContext();
        // Without a context no theme attribute can be resolved, so only the toggles are
        // recoloured.
        if (context != null) {
            // Each attribute is read through its own TypedArray, which is recycled right away. The
            // fallbacks are not symmetric: under-card defaults to white in the from-theme but to
            // black in the to-theme, and main text defaults to black in both.
            TypedArray a1 = context.obtainStyledAttributes(themeEvent.getFromThemeId(), ThemeManager.ATTR_UNDER_CARD_COLOR);
            final int fromUnderCardColor = a1.getColor(0, 0xFFFFFFFF);
            a1.recycle();
            TypedArray a2 = context.obtainStyledAttributes(themeEvent.getFromThemeId(), ThemeManager.ATTR_CARD_COLOR);
            final int fromCardColor = a2.getColor(0, 0xFFFFFFFF);
            a2.recycle();
            TypedArray a3 = context.obtainStyledAttributes(themeEvent.getFromThemeId(), ThemeManager.ATTR_MAIN_TEXT_COLOR);
            final int fromMainTextColor = a3.getColor(0, 0xFF000000);
            a3.recycle();
            TypedArray a4 = context.obtainStyledAttributes(themeEvent.getToThemeId(), ThemeManager.ATTR_UNDER_CARD_COLOR);
            final int toUnderCardColor = a4.getColor(0, 0xFF000000);
            a4.recycle();
            TypedArray a5 = context.obtainStyledAttributes(themeEvent.getToThemeId(), ThemeManager.ATTR_CARD_COLOR);
            final int toCardColor = a5.getColor(0, 0xFFFFFFFF);
            a5.recycle();
            TypedArray a6 = context.obtainStyledAttributes(themeEvent.getToThemeId(), ThemeManager.ATTR_MAIN_TEXT_COLOR);
            final int toMainTextColor = a6.getColor(0, 0xFF000000);
            a6.recycle();
            // The remaining colours are read through AndroidUtils.getColorByAttr, once for each
            // theme, so every value below has a from and a to version.
            final int fromTitleTextColor = AndroidUtils.getColorByAttr(context, themeEvent.getFromThemeId(), ThemeManager.ATTR_TITLE_TEXT_COLOR);
            final int toTitleTextColor = AndroidUtils.getColorByAttr(context, themeEvent.getToThemeId(), ThemeManager.ATTR_TITLE_TEXT_COLOR);
            final int fromGridColor = AndroidUtils.getColorByAttr(context, themeEvent.getFromThemeId(), ThemeManager.ATTR_GRID_COLOR);
            final int toGridColor = AndroidUtils.getColorByAttr(context, themeEvent.getToThemeId(), ThemeManager.ATTR_GRID_COLOR);
            final int fromLinesLabelColor = AndroidUtils.getColorByAttr(context, themeEvent.getFromThemeId(), ThemeManager.ATTR_LINES_LABEL_COLOR);
            final int toLinesLabelColor = AndroidUtils.getColorByAttr(context, themeEvent.getToThemeId(), ThemeManager.ATTR_LINES_LABEL_COLOR);
            final int fromXBarsLabelColor = AndroidUtils.getColorByAttr(context, themeEvent.getFromThemeId(), ThemeManager.ATTR_X_BARS_LABEL_COLOR);
            final int toXBarsLabelColor = AndroidUtils.getColorByAttr(context, themeEvent.getToThemeId(), ThemeManager.ATTR_X_BARS_LABEL_COLOR);
            final int fromYBarsLabelColor = AndroidUtils.getColorByAttr(context, themeEvent.getFromThemeId(), ThemeManager.ATTR_Y_BARS_LABEL_COLOR);
            final int toYBarsLabelColor = AndroidUtils.getColorByAttr(context, themeEvent.getToThemeId(), ThemeManager.ATTR_Y_BARS_LABEL_COLOR);
            final int fromTooltipArrowColor = AndroidUtils.getColorByAttr(context, themeEvent.getFromThemeId(), ThemeManager.ATTR_TOOLTIP_ARROW_COLOR);
            final int toTooltipArrowColor = AndroidUtils.getColorByAttr(context, themeEvent.getToThemeId(), ThemeManager.ATTR_TOOLTIP_ARROW_COLOR);
            final int fromZoomOutColor = AndroidUtils.getColorByAttr(context, themeEvent.getFromThemeId(), ThemeManager.ATTR_ZOOM_OUT_COLOR);
            final int toZoomOutColor = AndroidUtils.getColorByAttr(context, themeEvent.getToThemeId(), ThemeManager.ATTR_ZOOM_OUT_COLOR);

            // The divider and shadow share one animator because both use the under-card colour.
            // ArgbEvaluator blends each channel separately, so halfway from 0xFFFFFFFF to
            // 0xFF000000 is about 0xFF7F7F7F.
            ValueAnimator shadowUnderAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromUnderCardColor, toUnderCardColor);
            shadowUnderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (shadowView != null) {
                        shadowView.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                    if (preDividerView != null) {
                        preDividerView.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                }
            });

            // The title and the date label share the title text colour, so one animator drives
            // both. On zoomed cards titleView is null and only the date label changes.
            ValueAnimator titleTextAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromTitleTextColor, toTitleTextColor);
            titleTextAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (titleView != null) {
                        titleView.setTextColor((Integer) animator.getAnimatedValue());
                    }
                    if (titleDateView != null) {
                        titleDateView.setTextColor((Integer) animator.getAnimatedValue());
                    }
                }
            });

            // Tinting is applied only when isZoomIn, because only then do zoomView and
            // titleZoomView exist. The animator still runs on normal cards but changes nothing.
            ValueAnimator zoomOutToAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromZoomOutColor, toZoomOutColor);
            zoomOutToAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (isZoomIn) {
                        if (titleZoomView != null) {
                            titleZoomView.setTextColor((Integer) animator.getAnimatedValue());
                        }
                        if (zoomView != null) {
                            zoomView.setColorFilter((Integer) animator.getAnimatedValue());
                        }
                    }
                }
            });

            // The three animators run together under one duration, so all title-row and strip
            // colours move in step.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    shadowUnderAnimator,
                    titleTextAnimator,
                    zoomOutToAnimator
            );
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                // At the end, the exact to-theme colours are written, so the views settle on those
                // values whatever the last animated frame was. The cancel callback is empty, so a
                // cancelled set leaves colours partway through.
                @Override
                public void onAnimationEnd(Animator animator) {
                    if (shadowView != null) {
                        shadowView.setBackgroundColor(toUnderCardColor);
                    }
                    if (preDividerView != null) {
                        preDividerView.setBackgroundColor(toUnderCardColor);
                    }
                    if (titleView != null) {
                        titleView.setTextColor(toTitleTextColor);
                    }
                    if (titleDateView != null) {
                        titleDateView.setTextColor(toTitleTextColor);
                    }
                    if (isZoomIn) {
                        if (titleZoomView != null) {
                            titleZoomView.setTextColor(toZoomOutColor);
                        }
                        if (zoomView != null) {
                            zoomView.setColorFilter(toZoomOutColor);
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
            // One duration from AndroidUtils is shared with the toggles, timeline and charts, as
            // long as they use the same constant.
            animatorSet.setDuration(AndroidUtils.CHANGE_THEME_ANIM_DURATION);
            animatorSet.start();

            // The timeline gets both theme ids and works out its own colours.
            if (timelineView != null) {
                timelineView.changeTheme(themeEvent.getFromThemeId(), themeEvent.getToThemeId());
            }
            // The no-data text colour is set straight to its final value. The other colours go to
            // the chart as from/to pairs for it to animate. The mini chart below receives the same
            // arguments.
            if (statsView != null) {
                statsView.setNoDataTextColor(toMainTextColor);
                statsView.changeThemeColors(
                        fromCardColor, toCardColor, fromMainTextColor, toMainTextColor,
                        fromLinesLabelColor, toLinesLabelColor,
                        fromXBarsLabelColor, toXBarsLabelColor, fromYBarsLabelColor, toYBarsLabelColor,
                        fromGridColor, toGridColor,
                        fromTooltipArrowColor, toTooltipArrowColor
                );
            }
            if (miniStatsView != null) {
                miniStatsView.setNoDataTextColor(toMainTextColor);
                miniStatsView.changeThemeColors(
                        fromCardColor, toCardColor, fromMainTextColor, toMainTextColor,
                        fromLinesLabelColor, toLinesLabelColor,
                        fromXBarsLabelColor, toXBarsLabelColor, fromYBarsLabelColor, toYBarsLabelColor,
                        fromGridColor, toGridColor,
                        fromTooltipArrowColor, toTooltipArrowColor
                );
            }
        }
    }

    /**
     * Full rebuild entry point. It calls init, labels the title from chartIdx, configures the main
     * chart with its popup and axes, picks the first visible window, configures the mini chart,
     * wires the timeline and toggles, and finally applies the current theme. data must be non-null
     * for the chart section, and its isPie, xMemMin/xMemMax and yMemMin/yMemMax may be changed.
     * The StatsView listener and the toggle listeners created here keep a reference to data.
     */
    public void setup(final int chartIdx, final StatsData data,
                      final WeakReference<LoadChartListener> loadChartListenerWeakReference,
                      Typeface typeface, Typeface typefaceMedium) {
        init(getContext(), chartIdx);
        // titleView exists only on normal cards. Zoomed cards show the zoom-out row instead, so
        // the title text is skipped there. An index outside 0..5 gets the same text as index 0.
        if (titleView != null) {
            switch (chartIdx) {
                case 0:
                    titleView.setText(getContext().getString(R.string.followers));
                    break;
                case 1:
                    titleView.setText(getContext().getString(R.string.interactions));
                    break;
                case 2:
                    titleView.setText(getContext().getString(R.string.fruits));
                    break;
                case 3:
                    titleView.setText(getContext().getString(R.string.views));
                    break;
                case 4:
                    titleView.setText(getContext().getString(R.string.fruits));
                    break;
                case 5:
                    titleView.setText(getContext().getString(R.string.fruits));
                    break;
                default:
                    titleView.setText(getContext().getString(R.string.followers));
                    break;
            }
            // A null typeface keeps the TextView's default. The same rule applies to the other two
            // labels below.
            if (typefaceMedium != null) {
                titleView.setTypeface(typefaceMedium);
            }
        }
        if (titleZoomView != null) {
            if (typefaceMedium != null) {
                titleZoomView.setTypeface(typefaceMedium);
            }
        }
        if (titleDateView != null) {
            if (typefaceMedium != null) {
                titleDateView.setTypeface(typefaceMedium);
            }
        }
        if (statsView != null) {
            // chartIdx 5 forces pie mode, and the choice is written back into data. The mini chart
            // configured later, and anything else holding this StatsData, see it too.
            data.isPie = data.isPie || chartIdx == 5;
            statsView.clear();
            // Mode flags exclude pie: a pie chart is never percentage or bar. For example, type 4
            // on chart 2 gives percentage, type 4 on chart 5 gives pie only, and type 2 or 3 gives
            // bar unless data.isPie was already set.
            statsView.isPercentage = data.type == 4 && chartIdx != 5 && !data.isPie;
            statsView.isBar = (data.type == 2 || data.type == 3) && !data.isPie;
            statsView.isPie = chartIdx == 5 || data.isPie;
            // On a zoomed pie, both pie indices point at the first date whose day, month and year
            // equal initDay/initMonth/initYear. They stay 0 when no date matches or when dates is
            // null. For example, dates for the 1st to the 7th of the initial month and year, with
            // initDay 4, select index 3.
            if (data.isPie && isZoomIn) {
                statsView.pieIndexA = 0;
                if (data.dates != null) {
                    for (int k = 0; k < data.dates.length; k++) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(data.dates[k]);
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        int month = c.get(Calendar.MONTH);
                        int year = c.get(Calendar.YEAR);
                        if (day == data.initDay && month == data.initMonth && year == data.initYear) {
                            statsView.pieIndexA = k;
                            break;
                        }
                    }
                }
                statsView.pieIndexB = statsView.pieIndexA;
            }
            // The name is the prefix plus the index, for example "statsView3". The mini chart uses
            // its own prefix.
            statsView.name = "statsView" + chartIdx;
            // Keeps the timeline and the date label in step with zoom gestures on the main chart.
            // The visible window is found by turning the chart's pixel corners (0,0) and
            // (chartWidth, chartHeight) into values. The window is also stored in
            // data.xMemMin/xMemMax, so a later setup on the same data restores it. The whole block
            // is skipped when there is no timeline.
            statsView.setOnChartActionListener(new StatsView.OnChartActionListener() {
                @Override
                public void onZoom(float scaleX, float scaleY, float x) {
                    if (timelineView != null) {
                        Transform t = statsView.getTransform(false);
                        Viewport viewport = statsView.getViewport();
                        PointL lowestPoint = t.pxToValue(0, 0);
                        PointL highestPoint = t.pxToValue(viewport.getChartWidth(), viewport.getChartHeight());

                        // Holds the sum of both edges. It is halved below to give the window's
                        // centre.
                        double xCenterFrom = lowestPoint.x + highestPoint.x;
                        double xColorMin = statsView.getXMin();
                        double xColorRange = statsView.getXMax() - statsView.getXMin();

                        double xRange = highestPoint.x - lowestPoint.x;
                        double xRangeMax = statsView.getXMax() - statsView.getXMin();
                        data.xMemMin = lowestPoint.x;
                        data.xMemMax = highestPoint.x;

                        // Both points go back to the shared PointL pool once their x values are
                        // copied into locals and data. Nothing after this line reads them.
                        ObjectPools.pointLObjectPool.release(lowestPoint);
                        ObjectPools.pointLObjectPool.release(highestPoint);

                        // Timeline arguments are fractions of the full x range: width = xRange /
                        // xRangeMax, centre = (midpoint - xMin) / range. For example, with xMin 0,
                        // xMax 100 and a visible 10..30, the width is 0.2 and the centre is 20 /
                        // 100 = 0.2.
                        timelineView.setPreview(
                                (float) (xRange / xRangeMax),
                                (float) ((xCenterFrom / 2.0 - xColorMin) / xColorRange)
                        );
                        // The mini chart is invalidated so it redraws under the moved selection.
                        if (miniStatsView != null) {
                            miniStatsView.invalidate();
                        }

                        // x values are used directly as epoch milliseconds. Day, month and year
                        // are therefore read in the default Calendar's time zone and locale.
                        Date dateFrom = new Date(data.xMemMin);
                        Date dateTo = new Date(data.xMemMax);

                        /* Date from */
                        Calendar calendarFrom = Calendar.getInstance();
                        calendarFrom.setTime(dateFrom);
                        int monthFrom = calendarFrom.get(Calendar.MONTH);
                        int dayFrom = calendarFrom.get(Calendar.DAY_OF_MONTH);
                        int yearFrom = calendarFrom.get(Calendar.YEAR);

                        /* Date to */
                        Calendar calendarTo = Calendar.getInstance();
                        calendarTo.setTime(dateTo);
                        int monthTo = calendarTo.get(Calendar.MONTH);
                        int dayTo = calendarTo.get(Calendar.DAY_OF_MONTH);
                        int yearTo = calendarTo.get(Calendar.YEAR);

                        // A window that starts and ends on the same calendar day shows one date in
                        // the single-date format. Anything wider shows "from - to" in the range
                        // format.
                        if (dayFrom == dayTo && monthFrom == monthTo && yearFrom == yearTo) {
                            String fromDate = AndroidUtils.singleTitleDateFromToFormat.format(dateFrom);
                            titleDateView.setText(fromDate);
                        } else {
                            String fromDate = AndroidUtils.titleDateFromToFormat.format(dateFrom);
                            String toDate = AndroidUtils.titleDateFromToFormat.format(dateTo);
                            titleDateView.setText(String.format("%s - %s", fromDate, toDate));
                        }
                    }
                    // autoScale runs on every zoom callback, including when there is no timeline.
                    statsView.autoScale();
                }
            });
            // Touch must be enabled for the zoom listener above and the popups below to receive
            // input.
            statsView.setHighlightLineWidth(1f);
            statsView.setTouchEnabled(true);
            // The popup type follows the mode flags set above: percentage first, then pie, then
            // the default. Each popup gets the same WeakReference, so it holds the load listener
            // only weakly.
            if (statsView.isPercentage) {
                PopupPercentageView marker = new PopupPercentageView(getContext());
                marker.setChartView(statsView, isZoomIn);
                marker.setTypefaces(typeface, typefaceMedium);
                marker.setLoadChartListener(loadChartListenerWeakReference);
                statsView.setPopup(marker);
            }
            else if (statsView.isPie) {
                PopupPieView marker = new PopupPieView(getContext());
                marker.setChartView(statsView);
                marker.setTypefaces(typeface, typefaceMedium);
                marker.setLoadChartListener(loadChartListenerWeakReference);
                statsView.setPopup(marker);
            }
            else {
                PopupView marker = new PopupView(getContext());
                marker.setChartView(statsView, isZoomIn);
                marker.setTypefaces(typeface, typefaceMedium);
                marker.setLoadChartListener(loadChartListenerWeakReference);
                statsView.setPopup(marker);
            }

            // The x axis always gets text size 11 and line widths of 1. Only the step and the
            // label formatter depend on isZoomIn.
            XAxis xAxis = statsView.getXAxis();
            xAxis.setTextSize(11);
            if (typeface != null) {
                xAxis.setTypeface(typeface);
            }
            if (!isZoomIn) {
                // On normal charts the x labels step by whole days. Zoomed-in charts step by
                // hours.
                xAxis.setGranularity(AndroidUtils.DAY_UNIX);
                xAxis.setFormatter(ChartAdapter.X_AXIS_FORMATTER);
            }
            else {
                xAxis.setGranularity(AndroidUtils.ONE_HOUR_UNIX);
                xAxis.setFormatter(ChartAdapter.X_HOURS_AXIS_FORMATTER);
            }
            xAxis.setAxisLineWidth(1);
            xAxis.setGridLineWidth(1);

            // On the main chart the left axis is always enabled, with a y offset of -9 and the
            // shared Y_AXIS_FORMATTER, whatever the chart type.
            YAxis leftYAxis = statsView.getYAxis();
            if (leftYAxis != null) {
                leftYAxis.setTextSize(11);
                leftYAxis.setEnabled(true);
                if (typeface != null) {
                    leftYAxis.setTypeface(typeface);
                }
                leftYAxis.setYOffset(-9f);
                leftYAxis.setFormatter(ChartAdapter.Y_AXIS_FORMATTER);
                leftYAxis.setGridLineWidth(1);
            }

            // Only type 1 gets a right-hand axis. It turns on the dual-axis and both visibility
            // flags, and it uses the medium typeface. Every other type disables the right axis.
            YAxis rightYAxis = statsView.getAxisRight();
            if (rightYAxis != null) {
                if (data.type == 1) {
                    statsView.isDualAxis = true;
                    statsView.isVisibleLeftAxis = true;
                    statsView.isVisibleRightAxis = true;
                    if (typefaceMedium != null) {
                        rightYAxis.setTypeface(typefaceMedium);
                    }
                    rightYAxis.setEnabled(true);
                }
                else {
                    rightYAxis.setEnabled(false);
                }
            }

            if (typefaceMedium != null) {
                statsView.setNoDataTextTypeface(typefaceMedium);
                statsView.setTypefaceMedium(typefaceMedium);
            }
            // Pie geometry scales with the smaller screen dimension. On a 1080 px side, the radius
            // is 1080 * 3 / 8 = 405 and the spacing is 1080 / 26 ≈ 41.5.
            statsView.setRadius(AndroidUtils.getMinWidthHeight() * 3.0f / 8.0f);
            statsView.setPieSpace(AndroidUtils.getMinWidthHeight() / 26.0f);
            statsView.setNoDataText(getContext().getString(R.string.no_data_text));
            statsView.setCircleRadius(4.5f);
            statsView.setCircleHoleRadius(3f);
            statsView.setLineWidth(1.5f);
            // Extra offsets of 16 on the bottom, left and right keep the labels clear of the card
            // edges. The mini chart sets all of these to 0.
            statsView.setOffsetTop(0f);
            statsView.setExtraBottomOffset(16f);
            statsView.setExtraLeftOffset(16f);
            statsView.setExtraRightOffset(16f);
            // The data is attached and fitted before the first window is chosen, because the zoom
            // factors below are computed from getXMin/getXMax/getYMin/getYMax.
            statsView.setData(data);
            statsView.fitScreen(true);

            // For zoomed data with a valid initial date, the window runs from the first to the
            // last sample whose day of month equals initDay. Only the day of month is compared.
            // The window is taken only when at least two samples match. For example, 24 hourly
            // samples on day 4 give indexFrom 0 and indexTo 23.
            if (data.dates != null && data.dates.length > 0 && data.isZoomIn && data.initDay >= 0 && data.initMonth >= 0 && data.initYear >= 0) {
                int indexFrom = -1;
                int indexTo = -1;
                for (int k = 0; k < data.dates.length; k++) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(data.dates[k]);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    if (day == data.initDay) {
                        if (indexFrom == -1) {
                            indexFrom = k;
                        }
                        indexTo = k;
                    }
                }
                if (indexFrom >= 0 && indexTo > indexFrom) {
                    data.xMemMin = data.x[indexFrom];
                    data.xMemMax = data.x[indexTo];
                }
            }

            // Chart 3 opens on its full x range, overriding any remembered window and the
            // day-based window above, unless its data is stacked or of type 3.
            if (data.x != null && data.x.length > 0 &&
                    chartIdx == 3 && !data.isStacked &&
                    data.type != 3) {
                data.xMemMin = data.x[0];
                data.xMemMax = data.x[data.x.length - 1];
            }

            // A window is in use when neither bound still holds its sentinel: Long.MIN_VALUE for
            // the max, Long.MAX_VALUE for the min. Otherwise the else branch builds a default
            // window covering about the last month.
            if (data.xMemMax != Long.MIN_VALUE && data.xMemMin != Long.MAX_VALUE) {
                // The y range is computed for the chosen window before zooming, so the vertical
                // scale fits the window rather than the whole series.
                statsView.calcMinMaxY(data.xMemMin, data.xMemMax, false);

                // zoom is the full x range divided by the window width. A 30-day window over 365
                // days gives about 12.2 and is applied. A 10-day window gives 36.5 and fails the
                // zoom < 20 test, as does a window wider than the data (zoom < 1) or a window
                // whose centre lies outside the data.
                float zoom = (statsView.getXMax() - statsView.getXMin()) / (float) (data.xMemMax - data.xMemMin);
                long focusX = (data.xMemMax + data.xMemMin) / 2L;
                long focusY = statsView.getXMin() + (statsView.getYMax() + statsView.getYMin()) / 2L;
                if (zoom >= 1 && zoom < 20 && focusX >= statsView.getXMin() && focusX <= statsView.getXMax()) {
                    // The x factor is zoom and the y factor is 1, so only the horizontal scale
                    // changes.
                    statsView.zoomNotPixels(zoom, 1f, focusX, focusY, true);

                    // After zooming, the left and right y extents are rebuilt from the samples on
                    // screen. ROUNDING_DOWN at the left edge and ROUNDING_UP at the right include
                    // the points just past each edge, so lines running off either side still fit.
                    // Hidden data sets and sets with no y values are skipped. Both indices must
                    // fall inside each y array.
                    long lowestVisibleX = statsView.getLowestVisibleX();
                    long highestVisibleX = statsView.getHighestVisibleX();
                    int indexFrom = data.getIndex(lowestVisibleX, ChartUtils.ROUNDING_DOWN);
                    int indexTo = data.getIndex(highestVisibleX, ChartUtils.ROUNDING_UP);
                    long yMinLeft = Long.MAX_VALUE;
                    long yMaxLeft = Long.MIN_VALUE;
                    long yMinRight = Long.MAX_VALUE;
                    long yMaxRight = Long.MIN_VALUE;
                    for (StatsDataSet statsDataSet : data.getDataSets()) {
                        if (statsDataSet.isVisible() && statsDataSet.y != null && statsDataSet.y.length != 0) {
                            for (int k = indexFrom; k <= indexTo; k++) {
                                // Each set adds to the extents of its own axis, chosen by
                                // isRightAxis. A side with no contributing set keeps min
                                // Long.MAX_VALUE and max Long.MIN_VALUE.
                                if (!statsDataSet.isRightAxis) {
                                    if (statsDataSet.y[k] < yMinLeft) {
                                        yMinLeft = statsDataSet.y[k];
                                    }
                                    if (statsDataSet.y[k] > yMaxLeft) {
                                        yMaxLeft = statsDataSet.y[k];
                                    }
                                }
                                else {
                                    if (statsDataSet.y[k] < yMinRight) {
                                        yMinRight = statsDataSet.y[k];
                                    }
                                    if (statsDataSet.y[k] > yMaxRight) {
                                        yMaxRight = statsDataSet.y[k];
                                    }
                                }
                            }
                        }
                    }
                    // Seeds the chart's current animated y bounds on both axes with the extents
                    // measured on screen.
                    statsView.yAnimCurrMin = yMinLeft;
                    statsView.yAnimCurrMax = yMaxLeft;
                    statsView.yRightAnimCurrMin = yMinRight;
                    statsView.yRightAnimCurrMax = yMaxRight;

                    // Same fractions as in onZoom. For example, with xMin 0, xMax 1000 and a
                    // window of 200..400, the width is 0.2 and the centre is 300 / 1000 = 0.3.
                    if (timelineView != null) {
                        timelineView.setPreview(
                                (float) (data.xMemMax - data.xMemMin) / (float) (statsView.getXMax() - statsView.getXMin()),
                                ((data.xMemMin + data.xMemMax) / 2f - statsView.getXMin()) / (float) (statsView.getXMax() - statsView.getXMin())
                        );
                    }
                }

                // The date label is written from the window whether or not the zoom above was
                // applied.
                Date dateFrom = new Date(data.xMemMin);
                Date dateTo = new Date(data.xMemMax);

                /* Date from */
                Calendar calendarFrom = Calendar.getInstance();
                calendarFrom.setTime(dateFrom);
                int monthFrom = calendarFrom.get(Calendar.MONTH);
                int dayFrom = calendarFrom.get(Calendar.DAY_OF_MONTH);
                int yearFrom = calendarFrom.get(Calendar.YEAR);

                /* Date to */
                Calendar calendarTo = Calendar.getInstance();
                calendarTo.setTime(dateTo);
                int monthTo = calendarTo.get(Calendar.MONTH);
                int dayTo = calendarTo.get(Calendar.DAY_OF_MONTH);
                int yearTo = calendarTo.get(Calendar.YEAR);

                if (dayFrom == dayTo && monthFrom == monthTo && yearFrom == yearTo) {
                    String fromDate = AndroidUtils.singleTitleDateFromToFormat.format(dateFrom);
                    titleDateView.setText(fromDate);
                } else {
                    String fromDate = AndroidUtils.titleDateFromToFormat.format(dateFrom);
                    String toDate = AndroidUtils.titleDateFromToFormat.format(dateTo);
                    titleDateView.setText(String.format("%s - %s", fromDate, toDate));
                }
            }
            else {
                // With no window in use, the default is about the last month. With x ascending,
                // the loop walks back from the last sample until one lies at least 30 days
                // earlier. For example, daily samples ending on day 100 stop at day 70. In a
                // shorter series the loop reaches the first sample, and the whole series becomes
                // the window. A null or empty x leaves the date label unset.
                if (data.x != null) {
                    int len = data.x.length;
                    if (len > 0) {
                        // Thirty days in milliseconds, 2,592,000,000. The product is done in long
                        // because it would overflow an int.
                        long monthMilliseconds = 30L * 24L * 60L * 60L * 1000L;
                        long dateMin = data.x[len - 1];
                        long dateMax = dateMin;
                        for (int k = 0; k < len; k++) {
                            dateMax = data.x[data.x.length - k - 1];
                            if (dateMin - dateMax >= monthMilliseconds) {
                                break;
                            }
                        }
                        // In this branch dateMax holds the earlier timestamp and dateMin the later
                        // one, so xMemMin takes dateMax.
                        data.xMemMin = dateMax;
                        data.xMemMax = dateMin;

                        Date dateFrom = new Date(data.xMemMin);
                        Date dateTo = new Date(data.xMemMax);

                        /* Date from */
                        Calendar calendarFrom = Calendar.getInstance();
                        calendarFrom.setTime(dateFrom);
                        int monthFrom = calendarFrom.get(Calendar.MONTH);
                        int dayFrom = calendarFrom.get(Calendar.DAY_OF_MONTH);
                        int yearFrom = calendarFrom.get(Calendar.YEAR);

                        /* Date to */
                        Calendar calendarTo = Calendar.getInstance();
                        calendarTo.setTime(dateTo);
                        int monthTo = calendarTo.get(Calendar.MONTH);
                        int dayTo = calendarTo.get(Calendar.DAY_OF_MONTH);
                        int yearTo = calendarTo.get(Calendar.YEAR);

                        if (dayFrom == dayTo && monthFrom == monthTo && yearFrom == yearTo) {
                            String fromDate = AndroidUtils.singleTitleDateFromToFormat.format(dateFrom);
                            titleDateView.setText(fromDate);
                        } else {
                            String fromDate = AndroidUtils.titleDateFromToFormat.format(dateFrom);
                            String toDate = AndroidUtils.titleDateFromToFormat.format(dateTo);
                            titleDateView.setText(String.format("%s - %s", fromDate, toDate));
                        }

                        // The y range of the default window is also stored in data as
                        // yMemMin/yMemMax.
                        statsView.calcMinMaxY(dateMax, dateMin, false);
                        data.yMemMin = statsView.getYMin();
                        data.yMemMax = statsView.getYMax();

                        statsView.fitScreen(false);

                        // Same acceptance rule as above. A 30-day window over 365 days gives about
                        // 12.2 and is applied. When the window spans the whole x range, zoom is 1
                        // and passes the >= 1 test.
                        float zoom = (statsView.getXMax() - statsView.getXMin()) / (float) (dateMin - dateMax);
                        long focusX = (dateMin + dateMax) / 2L;
                        long focusY = statsView.getXMin() + (statsView.getYMax() + statsView.getYMin()) / 2L;
                        if (zoom >= 1 && zoom < 20 && focusX >= statsView.getXMin() && focusX <= statsView.getXMax()) {
                            statsView.zoomNotPixels(zoom, 1f, focusX, focusY, true);

                            // Rebuilds the on-screen y extents for both axes, exactly as in the
                            // remembered-window branch.
                            long lowestVisibleX = statsView.getLowestVisibleX();
                            long highestVisibleX = statsView.getHighestVisibleX();
                            int indexFrom = data.getIndex(lowestVisibleX, ChartUtils.ROUNDING_DOWN);
                            int indexTo = data.getIndex(highestVisibleX, ChartUtils.ROUNDING_UP);
                            long yMinLeft = Long.MAX_VALUE;
                            long yMaxLeft = Long.MIN_VALUE;
                            long yMinRight = Long.MAX_VALUE;
                            long yMaxRight = Long.MIN_VALUE;
                            for (StatsDataSet statsDataSet : data.getDataSets()) {
                                if (statsDataSet.isVisible() && statsDataSet.y != null && statsDataSet.y.length != 0) {
                                    for (int k = indexFrom; k <= indexTo; k++) {
                                        if (!statsDataSet.isRightAxis) {
                                            if (statsDataSet.y[k] < yMinLeft) {
                                                yMinLeft = statsDataSet.y[k];
                                            }
                                            if (statsDataSet.y[k] > yMaxLeft) {
                                                yMaxLeft = statsDataSet.y[k];
                                            }
                                        }
                                        else {
                                            if (statsDataSet.y[k] < yMinRight) {
                                                yMinRight = statsDataSet.y[k];
                                            }
                                            if (statsDataSet.y[k] > yMaxRight) {
                                                yMaxRight = statsDataSet.y[k];
                                            }
                                        }
                                    }
                                }
                            }
                            statsView.yAnimCurrMin = yMinLeft;
                            statsView.yAnimCurrMax = yMaxLeft;
                            statsView.yRightAnimCurrMin = yMinRight;
                            statsView.yRightAnimCurrMax = yMaxRight;

                            // For the last 30 of 365 days, with xMin at day 0, the width is 30 /
                            // 365 ≈ 0.082 and the centre is 350 / 365 ≈ 0.96.
                            if (timelineView != null) {
                                timelineView.setPreview(
                                        (float) (dateMin - dateMax) / (float) (statsView.getXMax() - statsView.getXMin()),
                                        ((dateMin + dateMax) / 2f - statsView.getXMin()) / (statsView.getXMax() - statsView.getXMin())
                                );
                            }
                        }
                    }
                }
            }
        }

        // The mini chart is a preview of the same StatsData that does not respond to touch. Its
        // axes are off and it has no extra offsets. Pie data is drawn in bar mode here, and type 1
        // turns on dual-axis scaling. calcMinMaxY(0, 0, true) runs right after setData, and
        // postInvalidate asks for a redraw from any thread.
        if (miniStatsView != null) {
            miniStatsView.clear();
            miniStatsView.isPreview = true;
            miniStatsView.isPercentage = data.type == 4 && !data.isPie;
            miniStatsView.isBar = data.type == 2 || data.type == 3 || data.isPie;
            miniStatsView.isDualAxis = data.type == 1;
            miniStatsView.name = "miniStatsView" + chartIdx;
            miniStatsView.setTouchEnabled(false);

            XAxis xAxis = miniStatsView.getXAxis();
            if (xAxis != null) {
                xAxis.setEnabled(false);
            }

            YAxis leftYAxis = miniStatsView.getYAxis();
            if (leftYAxis != null) {
                leftYAxis.setEnabled(false);
            }

            if (typefaceMedium != null) {
                miniStatsView.setNoDataTextTypeface(typefaceMedium);
            }
            miniStatsView.setNoDataText(getContext().getString(R.string.no_data_text));
            miniStatsView.setLineWidth(1f);
            miniStatsView.setOffsetTop(0f);
            miniStatsView.setExtraBottomOffset(0f);
            miniStatsView.setExtraLeftOffset(0f);
            miniStatsView.setExtraRightOffset(0f);
            miniStatsView.setData(data);
            miniStatsView.calcMinMaxY(0, 0, true);
            miniStatsView.postInvalidate();
        }

        // The timeline moves in discrete steps for chart 5 and on zoomed cards, except chart 3,
        // which always slides freely.
        if (timelineView != null) {
            timelineView.isDiscrete = (chartIdx == 5 || isZoomIn) && chartIdx != 3;
            if (statsView != null) {
                // The timeline copies the main chart's pie flag so both agree on pie mode.
                timelineView.isPie = statsView.isPie;
                // On a zoomed pie, the first selection covers the slices from pieIndexA to
                // pieIndexB, with fromToX as slice boundaries, so fromToX needs at least pieIndexB
                // + 2 entries. For example, fromToX = [0, 10, 20, 30, 40] with both indices at 2
                // gives width 10 and centre 25, which become ratios 10 / 40 = 0.25 and 25 / 40 =
                // 0.625.
                if (statsView.isPie && isZoomIn) {
                    float selectionWidth = statsView.getData().fromToX[statsView.pieIndexB + 1]
                            - statsView.getData().fromToX[statsView.pieIndexA];
                    float selectionCenterX = (statsView.getData().fromToX[statsView.pieIndexB + 1]
                            + statsView.getData().fromToX[statsView.pieIndexA]) / 2f
                            - statsView.getData().fromToX[0];

                    float ratioWidth = selectionWidth / (statsView.getData().fromToX[statsView.getData().fromToX.length - 1]
                            - statsView.getData().fromToX[0]);
                    float ratioCenterX = selectionCenterX / (statsView.getData().fromToX[statsView.getData().fromToX.length - 1]
                            - statsView.getData().fromToX[0]);

                    timelineView.setPreview(ratioWidth, ratioCenterX);
                }
            }
            // The timeline is the second way to move the main chart's window. Both continuous
            // callbacks move the chart and then rewrite the date label from the chart's visible
            // range.
            timelineView.setListener(new TimelineView.TimelineListener() {
                @Override
                public void onChanged(float zoomWidth, float centerX) {
                    // zoomWidth is passed straight through as the x factor. centerX, a 0..1
                    // fraction, becomes an x value: 0.5 with xMin 0 and xMax 1000 gives 500. The y
                    // focus is the middle of the current y range, and the y factor is 1.
                    statsView.zoomNotPixels(
                            zoomWidth, 1f,
                            statsView.getXMin() + (long) (centerX * (statsView.getXMax() - statsView.getXMin())),
                            (statsView.getYMax() + statsView.getYMin()) / 2,
                            false
                    );

                    long intervalX = statsView.getXAxis().axisRange;
                    float scaleX = statsView.getViewport().getScaleX();

                    // The label is read back from the chart after the zoom, so it shows the range
                    // the chart settled on.
                    Date dateFrom = new Date(statsView.getLowestVisibleX());
                    Date dateTo = new Date(statsView.getHighestVisibleX());

                    /* Date from */
                    Calendar calendarFrom = Calendar.getInstance();
                    calendarFrom.setTime(dateFrom);
                    int monthFrom = calendarFrom.get(Calendar.MONTH);
                    int dayFrom = calendarFrom.get(Calendar.DAY_OF_MONTH);
                    int yearFrom = calendarFrom.get(Calendar.YEAR);

                    /* Date to */
                    Calendar calendarTo = Calendar.getInstance();
                    calendarTo.setTime(dateTo);
                    int monthTo = calendarTo.get(Calendar.MONTH);
                    int dayTo = calendarTo.get(Calendar.DAY_OF_MONTH);
                    int yearTo = calendarTo.get(Calendar.YEAR);

                    if (dayFrom == dayTo && monthFrom == monthTo && yearFrom == yearTo) {
                        String fromDate = AndroidUtils.singleTitleDateFromToFormat.format(dateFrom);
                        titleDateView.setText(fromDate);
                    } else {
                        String fromDate = AndroidUtils.titleDateFromToFormat.format(dateFrom);
                        String toDate = AndroidUtils.titleDateFromToFormat.format(dateTo);
                        titleDateView.setText(String.format("%s - %s", fromDate, toDate));
                    }
                }

                @Override
                public void onMove(float centerX) {
                    // Moves the view without rescaling. centerX becomes an x value the same way as
                    // in onChanged, for example 0.25 over 0..1000 gives 250, and the view is
                    // centred there.
                    long moveCenterX = statsView.getXMin() + (long) (centerX * (statsView.getXMax() - statsView.getXMin()));
                    statsView.centerViewTo(
                            moveCenterX,
                            (statsView.getXMax() + statsView.getXMin()) / 2L
                    );

                    long intervalX = statsView.getXAxis().axisRange;
                    float scaleX = statsView.getViewport().getScaleX();

                    // Same label rule as elsewhere: one date when both ends share a calendar day,
                    // otherwise "from - to".
                    Date dateFrom = new Date(statsView.getLowestVisibleX());
                    Date dateTo = new Date(statsView.getHighestVisibleX());

                    /* Date from */
                    Calendar calendarFrom = Calendar.getInstance();
                    calendarFrom.setTime(dateFrom);
                    int monthFrom = calendarFrom.get(Calendar.MONTH);
                    int dayFrom = calendarFrom.get(Calendar.DAY_OF_MONTH);
                    int yearFrom = calendarFrom.get(Calendar.YEAR);

                    /* Date to */
                    Calendar calendarTo = Calendar.getInstance();
                    calendarTo.setTime(dateTo);
                    int monthTo = calendarTo.get(Calendar.MONTH);
                    int dayTo = calendarTo.get(Calendar.DAY_OF_MONTH);
                    int yearTo = calendarTo.get(Calendar.YEAR);

                    if (dayFrom == dayTo && monthFrom == monthTo && yearFrom == yearTo) {
                        String fromDate = AndroidUtils.singleTitleDateFromToFormat.format(dateFrom);
                        titleDateView.setText(fromDate);
                    } else {
                        String fromDate = AndroidUtils.titleDateFromToFormat.format(dateFrom);
                        String toDate = AndroidUtils.titleDateFromToFormat.format(dateTo);
                        titleDateView.setText(String.format("%s - %s", fromDate, toDate));
                    }
                }

                @Override
                public void onDiscreteMove(int moveX, int zoomX) {
                    statsView.movePie(moveX, zoomX - 1);
                }
            });
        }

        /* List */
        if (listLinearLayout != null && data != null) {
            // Toggles are rebuilt on each setup. Existing CheckableView children are reused: extra
            // ones are hidden with GONE, missing ones are created, and then each non-null data set
            // is bound to the child at its position. Listeners are replaced on every bind, so
            // reused toggles act on the new data.
            checkItemViews.clear();
            // The list is shown when x has data, except for chart 3 with non-stacked type-3 data.
            // That case goes to the else branch, which hides the list and every child.
            if (data.x != null && data.x.length > 0 &&
                    (chartIdx != 3 || data.isStacked ||
                            data.type != 3)) {
                listLinearLayout.setVisibility(VISIBLE);
                int padding = getContext().getResources().getDimensionPixelSize(R.dimen.padding_small);

                if (data.getDataSets() != null) {
                    boolean setNewItem = false;
                    int setCount = data.getDataSets().size();
                    int lastChildCount = listLinearLayout.getChildCount();
                    // For example, 5 children left from an earlier setup and 3 data sets hide the
                    // last 2, while 3 children and 5 sets add 2 new toggles with top and left
                    // margins of padding_small.
                    if (setCount < lastChildCount) {
                        int oldCount = lastChildCount - setCount;
                        for (int k = 0; k < oldCount; k++) {
                            listLinearLayout.getChildAt(lastChildCount - 1 - k).setVisibility(GONE);
                            if (!setNewItem) {
                                setNewItem = true;
                            }
                        }
                    }
                    else if (setCount > lastChildCount) {
                        int newCount = setCount - lastChildCount;
                        for (int k = 0; k < newCount; k++) {
                            CheckableView checkableView = new CheckableView(listLinearLayout.getContext());
                            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                                    ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                            params.setMargins(padding, padding, 0, 0);
                            checkableView.setLayoutParams(params);
                            listLinearLayout.addView(checkableView);
                            if (!setNewItem) {
                                setNewItem = true;
                            }
                        }
                    }

                    // setIndex advances once per data set, so data set k is bound to child k.
                    int setIndex = 0;
                    for (StatsDataSet statsDataSet : data.getDataSets()) {
                        if (statsDataSet != null) {
                            // The cast relies on every child of listLinearLayout being a
                            // CheckableView, which holds while only this method adds children.
                            final CheckableView checkableView = (CheckableView) listLinearLayout.getChildAt(setIndex);
                            checkableView.setVisibility(VISIBLE);
                            String title = statsDataSet.getName();
                            checkableView.setActiveColor(statsDataSet.getColor());
                            // The first check state mirrors the data set's visibility, without
                            // animation because the second argument is false.
                            checkableView.setCheckedAnimate(statsDataSet.isVisible(), false);
                            checkableView.setText(title);
                            checkableView.typeface = typefaceMedium;
                            final StatsDataSet dataSet = statsDataSet;
                            // A tap toggles one data set. The main chart gets y bounds only from
                            // samples inside its visible x window. The mini chart gets bounds over
                            // all samples. Percentage charts pass zeros for every bound. The
                            // bounds come from isVisible() at the moment of the tap, before
                            // setDataSetVisibilityAnim is called.
                            checkableView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The new state is the inverse of the toggle's own check
                                    // state, not of the data set's visibility flag.
                                    final boolean isChecked = !checkableView.isChecked();
                                    checkableView.setCheckedAnimate(isChecked, true);

                                    if (!statsView.isPercentage) {
                                        long yMinLeft;
                                        long yMaxLeft;
                                        long yMinRight;
                                        long yMaxRight;
                                        // The visible window is read once, before the loop.
                                        // indexFrom/indexTo are recomputed for each set but depend
                                        // only on this window.
                                        long lowestVisibleX = statsView.getLowestVisibleX();
                                        long highestVisibleX = statsView.getHighestVisibleX();
                                        if (data.getDataSets() != null) {
                                            yMinLeft = Long.MAX_VALUE;
                                            yMaxLeft = Long.MIN_VALUE;
                                            yMinRight = Long.MAX_VALUE;
                                            yMaxRight = Long.MIN_VALUE;
                                            for (StatsDataSet statsDataSet : data.getDataSets()) {
                                                if (statsDataSet.isVisible() && statsDataSet.y != null && statsDataSet.y.length != 0) {
                                                    int indexFrom = data.getIndex(lowestVisibleX, ChartUtils.ROUNDING_DOWN);
                                                    int indexTo = data.getIndex(highestVisibleX, ChartUtils.ROUNDING_UP);
                                                    if (!statsDataSet.isRightAxis) {
                                                        for (int k = indexFrom; k <= indexTo; k++) {
                                                            if (statsDataSet.y[k] < yMinLeft) {
                                                                yMinLeft = statsDataSet.y[k];
                                                            }
                                                            if (statsDataSet.y[k] > yMaxLeft) {
                                                                yMaxLeft = statsDataSet.y[k];
                                                            }
                                                        }
                                                    }
                                                    else {
                                                        for (int k = indexFrom; k <= indexTo; k++) {
                                                            if (statsDataSet.y[k] < yMinRight) {
                                                                yMinRight = statsDataSet.y[k];
                                                            }
                                                            if (statsDataSet.y[k] > yMaxRight) {
                                                                yMaxRight = statsDataSet.y[k];
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        else {
                                            yMinLeft = Long.MAX_VALUE;
                                            yMaxLeft = Long.MIN_VALUE;
                                            yMinRight = Long.MAX_VALUE;
                                            yMaxRight = Long.MIN_VALUE;
                                        }
                                        // A side with no contributing set passes its sentinels:
                                        // min Long.MAX_VALUE, max Long.MIN_VALUE. For example, a
                                        // chart with no right-axis sets always passes that pair
                                        // for the right side.
                                        statsView.setDataSetVisibilityAnim(dataSet.getName(), isChecked, yMinLeft, yMaxLeft, yMinRight, yMaxRight);
                                    }
                                    else {
                                        // In percentage mode no bounds are computed, and all four
                                        // values are 0.
                                        statsView.setDataSetVisibilityAnim(dataSet.getName(), isChecked, 0, 0, 0, 0);
                                    }
                                    // Mini chart bounds scan every index of y. For example, y =
                                    // [3, 9, 1] on the left axis gives min 1 and max 9, whatever
                                    // the main chart's zoom.
                                    if (!statsView.isPercentage) {
                                        long yMinLeft;
                                        long yMaxLeft;
                                        long yMinRight;
                                        long yMaxRight;
                                        if (data.getDataSets() != null) {
                                            yMinLeft = Long.MAX_VALUE;
                                            yMaxLeft = Long.MIN_VALUE;
                                            yMinRight = Long.MAX_VALUE;
                                            yMaxRight = Long.MIN_VALUE;
                                            for (StatsDataSet statsDataSet : data.getDataSets()) {
                                                if (statsDataSet.isVisible() && statsDataSet.y != null && statsDataSet.y.length != 0) {
                                                    if (!statsDataSet.isRightAxis) {
                                                        for (int k = 0; k < statsDataSet.y.length; k++) {
                                                            if (statsDataSet.y[k] < yMinLeft) {
                                                                yMinLeft = statsDataSet.y[k];
                                                            }
                                                            if (statsDataSet.y[k] > yMaxLeft) {
                                                                yMaxLeft = statsDataSet.y[k];
                                                            }
                                                        }
                                                    }
                                                    else {
                                                        for (int k = 0; k < statsDataSet.y.length; k++) {
                                                            if (statsDataSet.y[k] < yMinRight) {
                                                                yMinRight = statsDataSet.y[k];
                                                            }
                                                            if (statsDataSet.y[k] > yMaxRight) {
                                                                yMaxRight = statsDataSet.y[k];
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        else {
                                            yMinLeft = Long.MAX_VALUE;
                                            yMaxLeft = Long.MIN_VALUE;
                                            yMinRight = Long.MAX_VALUE;
                                            yMaxRight = Long.MIN_VALUE;
                                        }
                                        miniStatsView.setDataSetVisibilityAnim(dataSet.getName(), isChecked, yMinLeft, yMaxLeft, yMinRight, yMaxRight);
                                    }
                                    else {
                                        miniStatsView.setDataSetVisibilityAnim(dataSet.getName(), isChecked, 0, 0, 0, 0);
                                    }
                                }
                            });
                            // A long press isolates one data set. If its toggle is unchecked, it
                            // is checked and shown with the same bound rules as a tap. Then every
                            // other checked toggle is unchecked and its set hidden, each with
                            // freshly computed bounds. Returning true consumes the long press, so
                            // no click follows it.
                            checkableView.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    // An already checked toggle skips straight to hiding the
                                    // others.
                                    if (!checkableView.isChecked()) {
                                        final boolean isChecked = true;
                                        checkableView.setCheckedAnimate(true, true);
                                        if (!statsView.isPercentage) {
                                            long yMinLeft;
                                            long yMaxLeft;
                                            long yMinRight;
                                            long yMaxRight;
                                            long lowestVisibleX = statsView.getLowestVisibleX();
                                            long highestVisibleX = statsView.getHighestVisibleX();
                                            if (data.getDataSets() != null) {
                                                yMinLeft = Long.MAX_VALUE;
                                                yMaxLeft = Long.MIN_VALUE;
                                                yMinRight = Long.MAX_VALUE;
                                                yMaxRight = Long.MIN_VALUE;
                                                for (StatsDataSet statsDataSet : data.getDataSets()) {
                                                    if (statsDataSet.isVisible() && statsDataSet.y != null && statsDataSet.y.length != 0) {
                                                        int indexFrom = data.getIndex(lowestVisibleX, ChartUtils.ROUNDING_DOWN);
                                                        int indexTo = data.getIndex(highestVisibleX, ChartUtils.ROUNDING_UP);
                                                        if (!statsDataSet.isRightAxis) {
                                                            for (int k = indexFrom; k <= indexTo; k++) {
                                                                if (statsDataSet.y[k] < yMinLeft) {
                                                                    yMinLeft = statsDataSet.y[k];
                                                                }
                                                                if (statsDataSet.y[k] > yMaxLeft) {
                                                                    yMaxLeft = statsDataSet.y[k];
                                                                }
                                                            }
                                                        }
                                                        else {
                                                            for (int k = indexFrom; k <= indexTo; k++) {
                                                                if (statsDataSet.y[k] < yMinRight) {
                                                                    yMinRight = statsDataSet.y[k];
                                                                }
                                                                if (statsDataSet.y[k] > yMaxRight) {
                                                                    yMaxRight = statsDataSet.y[k];
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            else {
                                                yMinLeft = Long.MAX_VALUE;
                                                yMaxLeft = Long.MIN_VALUE;
                                                yMinRight = Long.MAX_VALUE;
                                                yMaxRight = Long.MIN_VALUE;
                                            }
                                            statsView.setDataSetVisibilityAnim(dataSet.getName(), isChecked, yMinLeft, yMaxLeft, yMinRight, yMaxRight);
                                        }
                                        else {
                                            statsView.setDataSetVisibilityAnim(dataSet.getName(), isChecked, 0, 0, 0, 0);
                                        }
                                        if (!statsView.isPercentage) {
                                            long yMinLeft;
                                            long yMaxLeft;
                                            long yMinRight;
                                            long yMaxRight;
                                            if (data.getDataSets() != null) {
                                                yMinLeft = Long.MAX_VALUE;
                                                yMaxLeft = Long.MIN_VALUE;
                                                yMinRight = Long.MAX_VALUE;
                                                yMaxRight = Long.MIN_VALUE;
                                                for (StatsDataSet statsDataSet : data.getDataSets()) {
                                                    if (statsDataSet.isVisible() && statsDataSet.y != null && statsDataSet.y.length != 0) {
                                                        if (!statsDataSet.isRightAxis) {
                                                            for (int k = 0; k < statsDataSet.y.length; k++) {
                                                                if (statsDataSet.y[k] < yMinLeft) {
                                                                    yMinLeft = statsDataSet.y[k];
                                                                }
                                                                if (statsDataSet.y[k] > yMaxLeft) {
                                                                    yMaxLeft = statsDataSet.y[k];
                                                                }
                                                            }
                                                        }
                                                        else {
                                                            for (int k = 0; k < statsDataSet.y.length; k++) {
                                                                if (statsDataSet.y[k] < yMinRight) {
                                                                    yMinRight = statsDataSet.y[k];
                                                                }
                                                                if (statsDataSet.y[k] > yMaxRight) {
                                                                    yMaxRight = statsDataSet.y[k];
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            else {
                                                yMinLeft = Long.MAX_VALUE;
                                                yMaxLeft = Long.MIN_VALUE;
                                                yMinRight = Long.MAX_VALUE;
                                                yMaxRight = Long.MIN_VALUE;
                                            }
                                            miniStatsView.setDataSetVisibilityAnim(dataSet.getName(), isChecked, yMinLeft, yMaxLeft, yMinRight, yMaxRight);
                                        }
                                        else {
                                            miniStatsView.setDataSetVisibilityAnim(dataSet.getName(), isChecked, 0, 0, 0, 0);
                                        }
                                    }
                                    // Data sets and checkItemViews are walked with the same index
                                    // k, and sets are compared by name. The two lists must
                                    // therefore be aligned, and another set with the same name as
                                    // the chosen one is left visible.
                                    for (int k = 0; k < data.getDataSets().size(); k++) {
                                        StatsDataSet iDataSet = data.getDataSets().get(k);
                                        if (!iDataSet.getName().equals(dataSet.getName()) && checkItemViews.get(k).isChecked()) {
                                            checkItemViews.get(k).setCheckedAnimate(false, true);
                                            // Bounds are recomputed for each set being hidden
                                            // rather than once for the whole loop.
                                            if (!statsView.isPercentage) {
                                                long yMinLeft;
                                                long yMaxLeft;
                                                long yMinRight;
                                                long yMaxRight;
                                                long lowestVisibleX = statsView.getLowestVisibleX();
                                                long highestVisibleX = statsView.getHighestVisibleX();
                                                if (data.getDataSets() != null) {
                                                    yMinLeft = Long.MAX_VALUE;
                                                    yMaxLeft = Long.MIN_VALUE;
                                                    yMinRight = Long.MAX_VALUE;
                                                    yMaxRight = Long.MIN_VALUE;
                                                    for (StatsDataSet statsDataSet : data.getDataSets()) {
                                                        if (statsDataSet.isVisible() && statsDataSet.y != null && statsDataSet.y.length != 0) {
                                                            int indexFrom = data.getIndex(lowestVisibleX, ChartUtils.ROUNDING_DOWN);
                                                            int indexTo = data.getIndex(highestVisibleX, ChartUtils.ROUNDING_UP);
                                                            if (!statsDataSet.isRightAxis) {
                                                                for (int k2 = indexFrom; k2 <= indexTo; k2++) {
                                                                    if (statsDataSet.y[k2] < yMinLeft) {
                                                                        yMinLeft = statsDataSet.y[k2];
                                                                    }
                                                                    if (statsDataSet.y[k2] > yMaxLeft) {
                                                                        yMaxLeft = statsDataSet.y[k2];
                                                                    }
                                                                }
                                                            }
                                                            else {
                                                                for (int k2 = indexFrom; k2 <= indexTo; k2++) {
                                                                    if (statsDataSet.y[k2] < yMinRight) {
                                                                        yMinRight = statsDataSet.y[k2];
                                                                    }
                                                                    if (statsDataSet.y[k2] > yMaxRight) {
                                                                        yMaxRight = statsDataSet.y[k2];
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                else {
                                                    yMinLeft = Long.MAX_VALUE;
                                                    yMaxLeft = Long.MIN_VALUE;
                                                    yMinRight = Long.MAX_VALUE;
                                                    yMaxRight = Long.MIN_VALUE;
                                                }
                                                // The main chart is told to hide this set explicitly
                                                // with false. The same call follows for the mini
                                                // chart, using whole-series bounds.
                                                statsView.setDataSetVisibilityAnim(iDataSet.getName(), false, yMinLeft, yMaxLeft, yMinRight, yMaxRight);
                                            }
                                            else {
                                                statsView.setDataSetVisibilityAnim(iDataSet.getName(), false, 0, 0, 0, 0);
                                            }
                                            if (!statsView.isPercentage) {
                                                long yMinLeft;
                                                long yMaxLeft;
                                                long yMinRight;
                                                long yMaxRight;
                                                if (data.getDataSets() != null) {
                                                    yMinLeft = Long.MAX_VALUE;
                                                    yMaxLeft = Long.MIN_VALUE;
                                                    yMinRight = Long.MAX_VALUE;
                                                    yMaxRight = Long.MIN_VALUE;
                                                    for (StatsDataSet statsDataSet : data.getDataSets()) {
                                                        if (statsDataSet.isVisible() && statsDataSet.y != null && statsDataSet.y.length != 0) {
                                                            if (!statsDataSet.isRightAxis) {
                                                                for (int k2 = 0; k2 < statsDataSet.y.length; k2++) {
                                                                    if (statsDataSet.y[k2] < yMinLeft) {
                                                                        yMinLeft = statsDataSet.y[k2];
                                                                    }
                                                                    if (statsDataSet.y[k2] > yMaxLeft) {
                                                                        yMaxLeft = statsDataSet.y[k2];
                                                                    }
                                                                }
                                                            }
                                                            else {
                                                                for (int k2 = 0; k2 < statsDataSet.y.length; k2++) {
                                                                    if (statsDataSet.y[k2] < yMinRight) {
                                                                        yMinRight = statsDataSet.y[k2];
                                                                    }
                                                                    if (statsDataSet.y[k2] > yMaxRight) {
                                                                        yMaxRight = statsDataSet.y[k2];
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                else {
                                                    yMinLeft = Long.MAX_VALUE;
                                                    yMaxLeft = Long.MIN_VALUE;
                                                    yMinRight = Long.MAX_VALUE;
                                                    yMaxRight = Long.MIN_VALUE;
                                                }
                                                miniStatsView.setDataSetVisibilityAnim(iDataSet.getName(), false, yMinLeft, yMaxLeft, yMinRight, yMaxRight);
                                            }
                                            else {
                                                miniStatsView.setDataSetVisibilityAnim(iDataSet.getName(), false, 0, 0, 0, 0);
                                            }
                                        }
                                    }
                                    return true;
                                }
                            });
                            // A toggle is added only after its listeners are set, so
                            // checkItemViews holds fully bound toggles in data set order.
                            checkItemViews.add(checkableView);
                        }
                        if (!setNewItem) {
                            setNewItem = true;
                        }
                        setIndex++;
                    }
                }
            }
            else {
                // The children are hidden as well, and checkItemViews stays empty after the clear
                // above.
                listLinearLayout.setVisibility(GONE);
                int lastChildCount = listLinearLayout.getChildCount();
                for (int j = 0; j < lastChildCount; j++) {
                    listLinearLayout.getChildAt(j).setVisibility(GONE);
                }
            }
        }

        // Applies the current theme without animation, so a rebuilt card matches the active theme.
        // This also colours the toggles just added to checkItemViews.
        setThemeColors(ThemeManager.getThemeResource(getContext()));
    }

    /**
     * Sets every themed colour at once from one theme resource, with no animation. Each view is
     * checked for null, so it can run before or after init. Only views that exist are coloured.
     */
    public void setThemeColors(int themeResId) {
        for (CheckableView checkableView : checkItemViews) {
            checkableView.setColor(themeResId);
        }

        Context context = getContext();
        if (context != null) {
            // Fallbacks when an attribute is missing: black for under-card, timeline and main
            // text, and white for the card.
            TypedArray a1 = context.obtainStyledAttributes(themeResId, ThemeManager.ATTR_UNDER_CARD_COLOR);
            final int underCardColor = a1.getColor(0, 0xFF000000);
            a1.recycle();
            TypedArray a2 = context.obtainStyledAttributes(themeResId, ThemeManager.ATTR_TIMELINE_COLOR);
            final int timelineColor = a2.getColor(0, 0xFF000000);
            a2.recycle();
            TypedArray a3 = context.obtainStyledAttributes(themeResId, ThemeManager.ATTR_CARD_COLOR);
            final int cardColor = a3.getColor(0, 0xFFFFFFFF);
            a3.recycle();
            TypedArray a4 = context.obtainStyledAttributes(themeResId, ThemeManager.ATTR_MAIN_TEXT_COLOR);
            final int mainTextColor = a4.getColor(0, 0xFF000000);
            a4.recycle();
            // The other colours come from AndroidUtils.getColorByAttr, whose fallback is decided
            // there.
            final int titleTextColor = AndroidUtils.getColorByAttr(context, themeResId, ThemeManager.ATTR_TITLE_TEXT_COLOR);
            final int gridColor = AndroidUtils.getColorByAttr(context, themeResId, ThemeManager.ATTR_GRID_COLOR);
            final int timelineBorderColor = AndroidUtils.getColorByAttr(context, themeResId, ThemeManager.ATTR_TIMELINE_BORDER_COLOR);
            final int linesLabelColor = AndroidUtils.getColorByAttr(context, themeResId, ThemeManager.ATTR_LINES_LABEL_COLOR);
            final int xBarsLabelColor = AndroidUtils.getColorByAttr(context, themeResId, ThemeManager.ATTR_X_BARS_LABEL_COLOR);
            final int yBarsLabelColor = AndroidUtils.getColorByAttr(context, themeResId, ThemeManager.ATTR_Y_BARS_LABEL_COLOR);
            final int zoomOutColor = AndroidUtils.getColorByAttr(context, themeResId, ThemeManager.ATTR_ZOOM_OUT_COLOR);
            final int tooltipArrowColor = AndroidUtils.getColorByAttr(context, themeResId, ThemeManager.ATTR_TOOLTIP_ARROW_COLOR);

            if (titleView != null) {
                titleView.setTextColor(titleTextColor);
            }
            // The zoom-out tint is applied only on zoomed cards, where the icon and label exist.
            if (isZoomIn) {
                if (zoomView != null) {
                    zoomView.setColorFilter(zoomOutColor);
                }
                if (titleZoomView != null) {
                    titleZoomView.setTextColor(zoomOutColor);
                }
            }
            if (titleDateView != null) {
                titleDateView.setTextColor(titleTextColor);
            }
            if (shadowView != null) {
                shadowView.setBackgroundColor(underCardColor);
            }
            if (preDividerView != null) {
                preDividerView.setBackgroundColor(underCardColor);
            }
            // The timeline receives only its fill and border colours.
            if (timelineView != null) {
                timelineView.setThemeColors(timelineColor, timelineBorderColor);
            }
            // invalidate only schedules a draw, so calling it before setThemeColors still draws
            // with the new colours. Both charts receive the same colour values.
            if (statsView != null) {
                statsView.invalidate();
                statsView.setThemeColors(
                        cardColor, mainTextColor,
                        linesLabelColor,
                        xBarsLabelColor, yBarsLabelColor,
                        gridColor,
                        tooltipArrowColor
                );
            }
            if (miniStatsView != null) {
                miniStatsView.invalidate();
                miniStatsView.setThemeColors(
                        cardColor, mainTextColor,
                        linesLabelColor,
                        xBarsLabelColor, yBarsLabelColor,
                        gridColor,
                        tooltipArrowColor
                );
            }
        }
    }

}
