/*
 * Draws a chart from StatsData in one of several modes chosen by public flags: lines on one or two
 * y axes, stacked bars, percentage areas or a pie. setData and notifyDataSetChanged recalculate
 * axis ranges, axis labels and content offsets. onDraw then draws data, grid, labels, highlight
 * and popup in a fixed order through StatsRenderer and the axis renderers. autoScale fits the y
 * axes to the visible x window, and animations are runnables from ObjectPools started by
 * executeRunnable, held until onSizeChanged gives the viewport its size; they act on public fields
 * such as graphAlphas and the pie state.
 */
package com.melreren.charts;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.melreren.charts.axis.XAxis;
import com.melreren.charts.axis.XAxisRenderer;
import com.melreren.charts.axis.YAxis;
import com.melreren.charts.axis.YAxisRenderer;
import com.melreren.charts.listeners.OnStatsViewTouchListener;
import com.melreren.charts.models.PointL;
import com.melreren.charts.pools.ObjectPools;
import com.melreren.charts.runnables.AnimScaleRunnable;
import com.melreren.charts.utils.ChartUtils;
import com.melreren.charts.utils.Debouncer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Draws every mode itself in onDraw, while any child views are laid out over the full bounds this
 * view receives.
 */
public class StatsView extends ViewGroup {

    /**
     * Duration in milliseconds given to the visibility runnables for percentage, bar and pie
     * charts and to the highlight runnable.
     */
    public static final int ANIM_HIGHLIGHT_DURATION = 200;
    /**
     * Duration in milliseconds given to each AnimScaleRunnable that autoScale creates.
     */
    public static final int ANIM_AUTOSCALE_DURATION = 200;

    /**
     * Key handed to Debouncer.debounce by the executeRunnable overload that takes a duration.
     */
    public String name = "statsView";

    Typeface typefaceMedium;
    public IPopup popupView;
    /**
     * Last y bounds targeted by autoScale for each axis. The MIN/MAX sentinel pair means no scale
     * has been applied yet, and in that state the next non-forced autoScale applies its bounds
     * directly.
     */
    public long yAnimCurrMax = Long.MIN_VALUE;
    public long yAnimCurrMin = Long.MAX_VALUE;
    public long yRightAnimCurrMax = Long.MIN_VALUE;
    public long yRightAnimCurrMin = Long.MAX_VALUE;

    public boolean isPreview = false;
    public boolean isPercentage = false;
    public boolean isBar = false;
    public boolean isPie = false;
    public boolean isDualAxis = false;
    public boolean isVisibleLeftAxis = false;
    public boolean isVisibleRightAxis = false;
    /**
     * Anchor and opacity of the pie popup, read by drawPiePopupView in place of the highlight and
     * highlightAlpha used by the other modes.
     */
    public float piePopupX = 0;
    public float piePopupY = 0;
    public boolean isPopup = false;
    public float pieAlpha = 0;
    /**
     * Inclusive range of x indices whose y values setData and movePie sum into yPie; with 0 and 0
     * only the first point counts.
     */
    public int pieIndexA = 0;
    public int pieIndexB = 0;
    /**
     * Opacity of each data set, keyed by set name. An entry also keeps a hidden set counted in
     * dataSetAtLeastOneIsVisible, so a set that is fading out is still drawn until its key is
     * removed.
     */
    public final HashMap<String, Float> graphAlphas = new HashMap<>();
    StatsData data = null;


    /**
     * Reused output points for pxToValue, so getLowestVisibleX and getHighestVisibleX allocate
     * nothing per call.
     */
    protected PointL posForGetLowestVisibleX = ObjectPools.pointLObjectPool.acquire(0L, 0L);
    protected PointL posForGetHighestVisibleX = ObjectPools.pointLObjectPool.acquire(0L, 0L);

    protected XAxis xAxis;
    protected YAxis yAxis;
    protected YAxis yRightAxis;
    protected XAxisRenderer xAxisRenderer;
    protected YAxisRenderer yAxisRenderer;

    /**
     * Both transforms map values to pixels over the same viewport; rightTransform is prepared only
     * in dual-axis mode, from the right axis y range.
     */
    Transform transform;
    Transform rightTransform;
    protected Paint informationPaint;
    private float highlightLineWidth = 1f;
    private int highLightColor = Color.BLUE;
    private String noDataText = "";
    protected Highlight highlight;
    private OnChartActionListener actionListener;

    private float lineWidth = 1f;
    protected Viewport viewport = new Viewport();
    protected StatsRenderer renderer;
    /**
     * Jobs submitted before the viewport knows its size; onSizeChanged posts them and empties the
     * list.
     */
    protected ArrayList<Runnable> runnables = new ArrayList<>();
    protected Matrix fitScreenMatrixBuffer = new Matrix();
    protected ChartHighlighter highlighter;
    protected OnStatsViewTouchListener touchListener;
    private float offsetLeft = 0;
    private float offsetTop = 0;
    private float offsetRight = 0.0f;
    private float offsetBottom = 0.0f;
    private float circleRadius = 8f;
    private float circleHoleRadius = 4f;
    private int circleHoleColor = Color.WHITE;
    protected boolean isTouchEnabled = true;
    /**
     * Reset by setData and clear, so onDraw computes the offsets once before the first frame of
     * new data.
     */
    private boolean isOffsetsCalculated = false;
    /**
     * Opacity for the highlight marker and popup. It is 0 when a new highlight starts fading in
     * and 1 otherwise.
     */
    float highlightAlpha = 1f;
    /**
     * Target of the latest highlightValue call, while highlight keeps the value that is currently
     * drawn.
     */
    Highlight currentHighlight;

    /**
     * Sweep of each pie slice in degrees, in data order; getIndexForAngle sums them to find a
     * slice.
     */
    public float[] angles;
    public SparseArray<Float> pieProgress = new SparseArray<>();
    public RectF pieBox = new RectF();
    public float scaleX = 1;
    public float pieSpace = 2f;
    private float radius = 50f;

    public long[] progresses;

    //region axis bounds
    private long yMax = Long.MIN_VALUE;
    /**
     * Together with yMax above, these bounds start inverted (MAX_VALUE as minimum, MIN_VALUE as
     * maximum), so the first real value replaces them. calcMinMaxY leaves them like that for an
     * axis with no visible set.
     */
    private long yMin = Long.MAX_VALUE;
    public long yRightMax = Long.MIN_VALUE;
    public long yRightMin = Long.MAX_VALUE;
    /**
     * Filled by setData from the first and last x values.
     */
    private long xMax = Long.MIN_VALUE;
    private long xMin = Long.MAX_VALUE;
    //endregion

    //region pie data
    public long[] yPie;
    /**
     * getIndexForAngle subtracts this from a touch angle before it looks up a slice.
     */
    public float rotationAngle = 0f;
    public long sumProgress = 0;
    /**
     * Slice index that drawPiePopupView hands to the popup; starts at -1.
     */
    public int angleIndex = -1;
    //endregion

    public StatsView(Context context) {
        super(context);
        init();
    }

    public StatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public YAxis getAxisRight() {
        return yRightAxis;
    }

    public void setTypefaceMedium(Typeface typefaceMedium) {
        this.typefaceMedium = typefaceMedium;
    }

    /**
     * false selects the left-axis transform, which the class also uses for every x conversion.
     */
    public Transform getTransform(boolean isRight) {
        if (isRight) {
            return rightTransform;
        }
        return transform;
    }

    /**
     * In percentage mode the same key and alpha also go to data.setPercentage, so the percentage
     * data follows the fade.
     */
    public void setGraphAlpha(String s, float alpha) {
        graphAlphas.put(s, alpha);
        if (isPercentage && data != null) {
            data.setPercentage(s, alpha);
        }
    }

    public void removeGraphAlpha(String s) {
        graphAlphas.remove(s);
    }

    public StatsData getData() {
        return data;
    }

    public void setHighlightLineWidth(float width) {
        // The setter takes dp and stores pixels, as setLineWidth, the circle setters and the
        // offset setters below do too.
        highlightLineWidth = ChartUtils.dpToPx(width);
    }

    public float getHighlightLineWidth() {
        return highlightLineWidth;
    }

    public void setHighlightColor(int color) {
        this.highLightColor = color;
    }

    public int getHighlightColor() {
        return highLightColor;
    }

    public void setLineWidth(float width) {
        lineWidth = ChartUtils.dpToPx(width);
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setOnChartActionListener(OnChartActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public OnChartActionListener getOnChartActionListener() {
        return actionListener;
    }

    public void setCircleRadius(float radius) {
        circleRadius = ChartUtils.dpToPx(radius);
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleHoleRadius(float holeRadius) {
        circleHoleRadius = ChartUtils.dpToPx(holeRadius);
    }

    public float getCircleHoleRadius() {
        return circleHoleRadius;
    }

    public void setCircleHoleColor(int holeColor) {
        circleHoleColor = holeColor;
    }

    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    protected void init() {
        // ViewGroup skips onDraw by default; this flag makes the chart's own drawing run.
        setWillNotDraw(false);

        setLayerType(LAYER_TYPE_HARDWARE, null);

        ChartUtils.init(getContext());

        xAxis = new XAxis();
        yAxis = new YAxis(false);
        yRightAxis = new YAxis(true);
        // Only the left y axis starts enabled.
        yRightAxis.setEnabled(false);

        // Both transforms share the viewport, so pan and zoom move both axes alike.
        transform = new Transform(viewport);
        rightTransform = new Transform(viewport);
        xAxisRenderer = new XAxisRenderer(this, viewport, xAxis, transform);
        yAxisRenderer = new YAxisRenderer(this, viewport, yAxis, transform, yRightAxis, rightTransform);

        informationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        informationPaint.setColor(Color.BLACK);
        informationPaint.setTextAlign(Paint.Align.CENTER);
        informationPaint.setTextSize(ChartUtils.dpToPx(14));

        setHighlighter(new ChartHighlighter(this));

        // The touch listener gets the viewport's touch matrix, which gestures change.
        touchListener = new OnStatsViewTouchListener(this, viewport.getMatrixTouch());
        renderer = new StatsRenderer(this, viewport);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reads the public scaleX field, not getScaleX, which reads the viewport. Values up to 1
        // leave the canvas as it is, and the stretch is horizontal only.
        if(Float.compare(scaleX, 1.0f) > 0) {
            canvas.scale(scaleX, 1.0f);
        }

        // With no data, no sets, or every set hidden and without a pending alpha, only noDataText
        // is drawn at the view center. An empty text draws nothing, and the point taken from
        // ObjectPools is released.
        if (data == null || data.getDataSets().isEmpty() || !dataSetAtLeastOneIsVisible(data.getDataSets())) {
            if (!TextUtils.isEmpty(noDataText)) {
                PointF c = getCenter();
                canvas.drawText(noDataText, c.x, c.y, informationPaint);
                ObjectPools.pointFObjectPool.release(c);
            }
            return;
        }

        if (!isPie) {
            // Offsets are computed lazily once after setData or clear; notifyDataSetChanged and
            // autoScale call calculateOffsets themselves.
            if (!isOffsetsCalculated) {
                calculateOffsets();
                isOffsetsCalculated = true;
            }

            if (yAxis.isEnabled()) {
                // In dual-axis mode labels are calculated for one axis only: the right axis when
                // only right sets are visible, otherwise the left axis when its range is not
                // inverted. When both sides are hidden nothing is recalculated.
                if (isDualAxis) {
                    if (!isVisibleLeftAxis && isVisibleRightAxis) {
                        yAxisRenderer.calcAxisRight(yRightAxis.axisMin, yRightAxis.axisMax);
                    } else if (isVisibleLeftAxis && yAxis.axisMin <= yAxis.axisMax) {
                        yAxisRenderer.calcAxis(yAxis.axisMin, yAxis.axisMax);
                    }
                } else {
                    // An inverted range (min above max) is the sentinel state left when no set is
                    // visible, and it is skipped.
                    if (yAxis.axisMin <= yAxis.axisMax) {
                        yAxisRenderer.calcAxis(yAxis.axisMin, yAxis.axisMax);
                    }
                }
            }
            if (xAxis.isEnabled() && xAxis.axisMin <= xAxis.axisMax) {
                xAxisRenderer.calcAxis(xAxis.axisMin, xAxis.axisMax);
            }

            // Bars and percentage areas are drawn before the grid so the grid lines lie on top of
            // them; line and pie data are drawn after the grid, over it.
            if (isBar || isPercentage) {
                if (isBar) {
                    renderer.drawDataBar(canvas, graphAlphas);
                } else {
                    renderer.drawData(canvas, graphAlphas);
                }
            }

            if (yAxis.isEnabled()) {
                yAxisRenderer.drawGridLines(canvas);
            }

            if (xAxis.isEnabled()) {
                xAxisRenderer.drawAxisLine(canvas);
            }
        }

        if (!isBar && !isPercentage) {
            if (isPie) {
                renderer.drawPieData(canvas);
            } else {
                renderer.drawData(canvas, graphAlphas);
            }
        }

        if (!isPie) {
            if (xAxis.isEnabled()) {
                xAxisRenderer.drawAxisLabels(canvas);
            }

            if (yAxis.isEnabled()) {
                yAxisRenderer.drawAxisLabels(canvas);
            }

            // For bars only the highlight's draw x is refreshed from its value, so the popup
            // follows pan and zoom; the other modes draw a marker through the renderer.
            if (highlight != null) {
                if (isBar) {
                    PointF p = getTransform(false).getPxForValues(highlight.getX(), 0);
                    highlight.setDraw(p.x);
                    ObjectPools.pointFObjectPool.release(p);
                } else {
                    renderer.drawHighlighted(canvas, highlight, highlightAlpha);
                }
                drawPopupView(canvas, highlight, highlightAlpha);
            }
        } else {
            // Pie mode draws its popup whenever popupView is set, even when there is no highlight.
            drawPiePopupView(canvas, highlight, highlightAlpha);
        }
    }

    protected void prepareValuePxMatrix() {
        // The right transform uses the shared x range with the right axis y range; in single-axis
        // mode it stays as it was.
        if (isDualAxis) {
            rightTransform.prepareMatrixValueToPx(xAxis.axisMin, yRightAxis.axisMin, xAxis.axisRange, yRightAxis.axisRange);
        }
        transform.prepareMatrixValueToPx(xAxis.axisMin, yAxis.axisMin, xAxis.axisRange, yAxis.axisRange);
    }

    protected void prepareOffsetMatrix() {
        if (isDualAxis) {
            rightTransform.prepareMatrixOffset();
        }
        transform.prepareMatrixOffset();
    }

    public void notifyDataSetChanged() {
        // Without data nothing is recalculated, and the offsets are left as they were.
        if (data == null) {
            return;
        }
        // The order matters: axis ranges first, then the labels from those ranges, then the
        // offsets, which also rebuild the value-to-pixel matrices from the new ranges.
        calcMinMaxAxis();
        xAxisRenderer.calcAxis(xAxis.axisMin, xAxis.axisMax);

        if (isDualAxis) {
            if (!isVisibleLeftAxis && isVisibleRightAxis) {
                yAxisRenderer.calcAxisRight(yRightAxis.axisMin, yRightAxis.axisMax);
            } else if (isVisibleLeftAxis && yAxis.axisMin <= yAxis.axisMax) {
                yAxisRenderer.calcAxis(yAxis.axisMin, yAxis.axisMax);
            }
        } else {
            if (yAxis.axisMin <= yAxis.axisMax) {
                yAxisRenderer.calcAxis(yAxis.axisMin, yAxis.axisMax);
            }
        }

        calculateOffsets();
    }

    public void setDataSetVisibilityAnim(String key, boolean isVisible, long yMinCurr, long yMaxCurr, long yMinRightCurr, long yMaxRightCurr) {
        // A set being shown starts at alpha 0 and a set being hidden starts at alpha 1. The
        // visibility flag flips at once in setDataSetVisibility, and the graphAlphas entry keeps a
        // hidden set drawn while it fades.
        if (isVisible) {
            setGraphAlpha(key, 0);
        } else {
            setGraphAlpha(key, 1);
        }
        setDataSetVisibility(key, isVisible);
        // Percentage, bar and pie charts each animate through their own runnable from ObjectPools;
        // line charts instead rescale the y axis with force and pass the key on to autoScale.
        if (isPercentage) {
            executeRunnable(ObjectPools.percentageObjectPool.acquire(this, key, isVisible, ANIM_HIGHLIGHT_DURATION));
        } else if (isBar) {
            executeRunnable(ObjectPools.barObjectPool.acquire(this, key, isVisible, ANIM_HIGHLIGHT_DURATION));
        } else if (isPie) {
            executeRunnable(ObjectPools.pieObjectPool.acquire(this, key, isVisible, ANIM_HIGHLIGHT_DURATION));
        } else {
            autoScale(true, key, isVisible, yMinCurr, yMaxCurr, yMinRightCurr, yMaxRightCurr);
        }
    }

    public void autoScaleForce() {
        // Uses the stored bounds as the start of the animation; force makes it run even when the
        // bounds have not changed.
        autoScale(true, null, true, yMin, yMax, yRightMin, yRightMax);
    }

    public void autoScale() {
        // Not forced, so it returns without work when the visible bounds match the last target or
        // the stored bounds.
        autoScale(false, null, true, yMin, yMax, yRightMin, yRightMax);
    }

    /**
     * Computes the y bounds of the visible x window, then applies them at once or animates toward
     * them. The four current values are the start of any animation.
     */
    public void autoScale(boolean force, String key, boolean isVisible, long yMinCurr, long yMaxCurr, long yMinRightCurr, long yMaxRightCurr) {
        if (data == null) {
            return;
        }
        // Visible window in x values, clamped to the axis range.
        long low = getLowestVisibleX();
        long high = getHighestVisibleX();

        long max = Long.MIN_VALUE;
        long min = Long.MAX_VALUE;
        long maxRight = Long.MIN_VALUE;
        long minRight = Long.MAX_VALUE;

        if (data.getDataSets() == null) {
            return;
        }

        // Percentage charts always span 0 to 100; the right bounds are set to the widest long
        // range.
        if (isPercentage) {
            max = 100;
            maxRight = Long.MAX_VALUE;
            minRight = Long.MIN_VALUE;
            min = 0;
        } else if (isBar) {
            StatsData data = getData();
            if (data != null && data.getDataSets().size() > 0) {
                StatsDataSet set = data.getDataSets().get(0);

                // Preview charts scan the whole series. Otherwise the indices come from the
                // visible window, rounded down at the left and up at the right, so a partly
                // visible point still counts.
                int indexStart = !isPreview ? data.getIndex(low, ChartUtils.ROUNDING_DOWN) : 0;
                int indexEnd = set.y.length - 1;
                if (!isPreview) {
                    indexEnd = data.getIndex(high, ChartUtils.ROUNDING_UP);
                }
                for (int i = indexStart; i <= indexEnd; i++) {
                    long sum = 0;
                    for (StatsDataSet dataSet : data.getDataSets()) {
                        if (dataSet.isVisible) {
                            sum += dataSet.y[i];
                        }
                    }
                    if (sum > max) {
                        max = sum;
                    }
                }
            }
            maxRight = Long.MAX_VALUE;
            minRight = Long.MIN_VALUE;
            min = 0;
        } else {
            int indexStart = !isPreview ? data.getIndex(low, ChartUtils.ROUNDING_DOWN) : 0;
            int indexEnd = data.x.length - 1;
            if (!isPreview) {
                indexEnd = data.getIndex(high, ChartUtils.ROUNDING_UP);
            }
            // Line charts track the left and right extremes separately and skip hidden or empty
            // sets. For example, a visible left set with {2,9,4} gives min 2 and max 9.
            for (StatsDataSet set : data.getDataSets()) {
                if (!set.isVisible() || set.y == null || set.y.length == 0) {
                    continue;
                }

                for (int i = indexStart; i <= indexEnd; i++) {
                    if (!set.isRightAxis) {
                        if (set.y[i] < min) {
                            min = set.y[i];
                        }
                        if (set.y[i] > max) {
                            max = set.y[i];
                        }
                    } else {
                        if (set.y[i] < minRight) {
                            minRight = set.y[i];
                        }
                        if (set.y[i] > maxRight) {
                            maxRight = set.y[i];
                        }
                    }
                }
            }
        }

        // Rescaling happens when forced, or when the axis in play (right if the right axis is
        // visible, else left) has a new extreme that differs both from the last target and from
        // the caller's current bound. Repeated calls with unchanged bounds therefore do nothing.
        if (force || (!isVisibleRightAxis && max != yAnimCurrMax && yMaxCurr != max) || (!isVisibleRightAxis && min != yAnimCurrMin && yMinCurr != min) ||
                (isVisibleRightAxis && maxRight != yRightAnimCurrMax && yMaxRightCurr != maxRight)
                || (isVisibleRightAxis && minRight != yRightAnimCurrMin && yMinRightCurr != minRight)
                ) {

            // first non-forced scale applies bounds at once, otherwise animate
            if ((!isVisibleRightAxis && !force && yAnimCurrMin == Long.MAX_VALUE && yAnimCurrMax == Long.MIN_VALUE) ||
                    (isVisibleRightAxis && !force && ((yAnimCurrMin == Long.MAX_VALUE && yAnimCurrMax == Long.MIN_VALUE)
                    || (yRightAnimCurrMin == Long.MAX_VALUE && yRightAnimCurrMax == Long.MIN_VALUE)))
                    ) {
                // Targets are stored before the bounds are applied, so the next call compares
                // against them.
                yAnimCurrMin = min;
                yAnimCurrMax = max;
                yRightAnimCurrMin = minRight;
                yRightAnimCurrMax = maxRight;

                // With no animation the set's pending alpha is dropped at once, so a hidden set
                // stops being drawn.
                if (!TextUtils.isEmpty(key)) {
                    removeGraphAlpha(key);
                }
                // Per-set extremes are refreshed over the visible indices for line charts.
                if (!isBar && !isPercentage) {
                    int indexStart = !isPreview ? data.getIndex(low, ChartUtils.ROUNDING_DOWN) : 0;
                    int indexEnd = data.x.length - 1;
                    if (!isPreview) {
                        indexEnd = data.getIndex(high, ChartUtils.ROUNDING_UP);
                    }
                    for (StatsDataSet set : getData().getDataSets()) {
                        if (!set.isVisible()) {
                            continue;
                        }
                        set.calcMinMaxY(indexStart, indexEnd);
                    }
                }

                yMin = yAnimCurrMin;
                yMax = yAnimCurrMax;
                yRightMin = yRightAnimCurrMin;
                yRightMax = yRightAnimCurrMax;

                // Recomputes yMin and yMax (and the right pair for line charts) from the data,
                // replacing the values just copied from the targets.
                calcMinMaxY(low, high, isPreview);

                // Axes are recalculated from the new bounds, then the offsets, which also rebuild
                // the value-to-pixel matrices.
                yAxis.calculate(yMin, yMax);
                if (isDualAxis) {
                    yRightAxis.calculate(yRightMin, yRightMax);
                }
                calculateOffsets();
            } else {

                yAnimCurrMin = min;
                yAnimCurrMax = max;
                yRightAnimCurrMin = minRight;
                yRightAnimCurrMax = maxRight;

                // The runnable gets the caller's current bounds as start and the computed bounds
                // as end for both axes, together with the set key and its visibility.
                AnimScaleRunnable animScale = ObjectPools.animScaleObjectPool.acquire(
                        viewport, this, getTransform(false), getXAxis(), getYAxis(), getYRightAxis(),
                        key, isVisible, yMinCurr, yMaxCurr, min, max, yMinRightCurr, yMaxRightCurr, minRight, maxRight,
                        ANIM_AUTOSCALE_DURATION);

                // A forced scale is posted at once. Otherwise it goes through the overload that
                // passes 216 ms to the debouncer under this view's name.
                if (force) {
                    executeRunnable(animScale);
                } else {
                    executeRunnable(animScale, 216);
                }
            }
        }
    }

    /**
     * Only the first set with a matching name changes. In dual-axis mode the flag for that set's
     * side follows its visibility, so each side's flag reflects the set toggled last. Without data
     * nothing happens, not even a recalculation.
     */
    public void setDataSetVisibility(String key, boolean isVisible) {
        if (data != null) {
            for (StatsDataSet set : data.getDataSets()) {
                if (set.getName().equals(key)) {
                    set.setVisible(isVisible);
                    if (isDualAxis) {
                        if (set.isRightAxis) {
                            isVisibleRightAxis = isVisible;
                        } else {
                            isVisibleLeftAxis = isVisible;
                        }
                    }
                    break;
                }
            }
            // Percentage shares are rebuilt before the recalculation, because the set of visible
            // sets has changed.
            if (isPercentage) {
                data.initPercentage();
            }
            notifyDataSetChanged();
        }
    }

    public void setData(StatsData data) {
        this.data = data;
        // Passing null only clears the reference and the offsets flag; the highlight and the
        // bounds keep their values.
        isOffsetsCalculated = false;
        if (data == null) {
            return;
        }
        // The first and last x become the x bounds, so x must be in ascending order.
        if (data.x != null && data.x.length > 0) {
            xMin = data.x[0];
            xMax = data.x[data.x.length - 1];
        }

        if (data.getDataSets() != null) {
            // The array is reused when it is long enough, so entries past the current set count
            // can keep values from earlier data.
            if (yPie == null || yPie.length < data.getDataSets().size()) {
                yPie = new long[data.getDataSets().size()];
            }
            for (int i = 0; i < data.getDataSets().size(); i++) {
                yPie[i] = 0;
                if (data.getDataSets().get(i).y == null) {
                    continue;
                }
                // Sums y over the inclusive index range and skips indices beyond the set's length;
                // for example y {5,7,9} with range 1 to 3 gives 7+9=16.
                for (int j = pieIndexA; j <= pieIndexB; j++) {
                    if (data.getDataSets().get(i).y.length > j) {
                        yPie[i] += data.getDataSets().get(i).y[j];
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        if (data == null) {
            return true;
        }
        return data.isEmpty();
    }

    public void setLastHighlighted(Highlight lastHighlighted) {
        if (lastHighlighted == null) {
            touchListener.setLastHighlighted(null);
        } else {
            touchListener.setLastHighlighted(lastHighlighted);
        }
    }

    public void setHighlight(Highlight highlight) {
        this.highlight = highlight;
    }

    /**
     * Moves an existing highlight; without one the call does nothing.
     */
    public void setHighlight(long x, float drawLeft, float drawRight) {
        if (highlight != null) {
            highlight.setX(x, drawLeft, drawRight);
        }
    }

    public void setHighlightAlpha(float alpha) {
        this.highlightAlpha = alpha;
    }

    public void highlightValue(Highlight highlight, boolean isAnim, boolean isHoldPoint) {
        if (isAnim) {
            Highlight oldValue = this.highlight;
            Highlight newValue = highlight;
            // A highlight whose x maps to no data index (getIndex returns -1), or one that arrives
            // with no data, is treated as null.
            if (newValue != null && data != null) {
                int index = data.getIndex(highlight.getX(), ChartUtils.ROUNDING_CLOSEST);
                if (index == -1) {
                    newValue = null;
                }
            } else {
                newValue = null;
            }
            // Clearing when nothing is shown returns early; clearing a shown highlight fades it
            // out from alpha 1.
            if (newValue == null) {
                if (oldValue == null) {
                    return;
                }
                highlightAlpha = 1;
            } else {
                // A new highlight with none shown is copied and starts at alpha 0 to fade in;
                // moving a shown highlight keeps alpha 1.
                if (oldValue == null) {
                    this.highlight = new Highlight(newValue.getX(), newValue.getXPx());
                    this.highlight.setDraw(newValue.getDrawX());
                    highlightAlpha = 0;
                } else {
                    highlightAlpha = 1;
                }
            }
            // The touch listener gets the highlight that is drawn now, while currentHighlight gets
            // the target.
            setLastHighlighted(this.highlight);
            currentHighlight = newValue;
            // The runnable animates from the old value to the new one over 200 ms; the new value
            // is null for a fade-out.
            executeRunnable(ObjectPools.highlightObjectPool.acquire(this, oldValue, newValue, ANIM_HIGHLIGHT_DURATION));
        } else {
            // Without animation the highlight is replaced at once at full opacity, or cleared when
            // its x maps to no index.
            if (highlight != null && data != null) {
                int index = data.getIndex(highlight.getX(), ChartUtils.ROUNDING_CLOSEST);
                if (index == -1) {
                    this.highlight = null;
                } else {
                    this.highlight = highlight;
                }
            } else {
                this.highlight = null;
            }
            highlightAlpha = 1;
            currentHighlight = this.highlight;
            setLastHighlighted(currentHighlight);
        }
    }

    /**
     * Returns null without data; otherwise the highlighter maps the touch point to a highlight.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (data == null) {
            return null;
        }
        return getHighlighter().getHighlight(x, y);
    }

    protected void drawPopupView(Canvas c, Highlight highlight, float alpha) {
        if (popupView == null || highlight == null) {
            return;
        }

        // -1 means the highlight is near no point, so no popup is drawn.
        int i = data.getIndex(highlight.getX(), ChartUtils.ROUNDING_CLOSEST);
        if(i == -1) {
            return;
        }

        float x = getPopupPosition(highlight);

        // Skips the popup when its x lies outside the content area, for example after the
        // highlight is scrolled away.
        if (!viewport.isInBoundsX(x)) {
            return;
        }

        popupView.setup(data, i, highlight);
        // Anchored at the top of the content rect. The last argument depends on data.type and on
        // pie mode.
        popupView.draw(c, x, viewport.getContentRect().top, alpha, data.type == 3 || data.type == 0 || data.type == 1 || isPie);
    }

    protected void drawPiePopupView(Canvas c, Highlight highlight, float alpha) {
        if (popupView == null) {
            return;
        }
        // Index, position and opacity come from angleIndex, piePopupX, piePopupY and pieAlpha
        // rather than from the alpha argument.
        popupView.setup(data, angleIndex, highlight);
        popupView.draw(c, piePopupX, piePopupY, pieAlpha, data.type == 3 || data.type == 0 || data.type == 1 || isPie);
    }

    public float getPopupPosition(Highlight h) {
        return h.getDrawX();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * Returns a point from ObjectPools; callers release it, as onDraw does.
     */
    public PointF getCenter() {
        return ObjectPools.pointFObjectPool.acquire(getWidth() / 2f, getHeight() / 2f);
    }

    public void setOffsetTop(float offset) {
        offsetTop = ChartUtils.dpToPx(offset);
    }

    public float getOffsetTop() {
        return offsetTop;
    }

    public void setExtraRightOffset(float offset) {
        offsetRight = ChartUtils.dpToPx(offset);
    }

    public float getExtraRightOffset() {
        return offsetRight;
    }

    public void setExtraBottomOffset(float offset) {
        offsetBottom = ChartUtils.dpToPx(offset);
    }

    public float getExtraBottomOffset() {
        return offsetBottom;
    }

    public void setExtraLeftOffset(float offset) {
        offsetLeft = ChartUtils.dpToPx(offset);
    }

    public float getExtraLeftOffset() {
        return offsetLeft;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        if (informationPaint != null) {
            informationPaint.setColor(color);
        }
    }

    public void setNoDataTextTypeface(Typeface tf) {
        if (informationPaint != null) {
            informationPaint.setTypeface(tf);
        }
    }

    public float getPieSpace() {
        return pieSpace;
    }

    public void setPieSpace(float space) {
        this.pieSpace = space;
    }

    public void setTouchEnabled(boolean enabled) {
        this.isTouchEnabled = enabled;
    }

    public void setPopup(IPopup popupView) {
        this.popupView = popupView;
    }

    public void disableScroll() {
        // Asks the grandparent to stop intercepting touch events, so it does not take over
        // gestures on the chart.
        final ViewParent parent = getParent();
        if (parent != null) {
            final ViewParent parentParent = parent.getParent();
            if (parentParent != null) {
                parentParent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    public void enableScroll() {
        // Lets the direct parent intercept touch events again.
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    public Viewport getViewport() {
        return viewport;
    }

    public ChartHighlighter getHighlighter() {
        return highlighter;
    }

    public void setHighlighter(ChartHighlighter highlighter) {
        this.highlighter = highlighter;
    }

    public void executeRunnable(Runnable job) {
        // Posts to the view's message queue once the viewport has dimensions; before that the job
        // waits in runnables until onSizeChanged.
        if (viewport.hasChartDimens()) {
            post(job);
        } else {
            runnables.add(job);
        }
    }

    public void executeRunnable(final Runnable job, int duration) {
        // A positive duration sends a wrapper through Debouncer.debounce under name. The wrapper
        // posts or queues the job depending on whether dimensions were known when this method ran.
        // Zero or a negative duration uses the plain overload.
        if (duration > 0) {
            if (viewport.hasChartDimens()) {
                Debouncer.debounce(name, new Runnable() {
                    @Override
                    public void run() {
                        post(job);
                    }
                }, duration);
            } else {
                Debouncer.debounce(name, new Runnable() {
                    @Override
                    public void run() {
                        runnables.add(job);
                    }
                }, duration);
            }
        } else {
            executeRunnable(job);
        }
    }

    public ArrayList<Runnable> getJobs() {
        // Returns the live queue, not a copy.
        return runnables;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child is laid out over the same bounds this view received.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize uses the spec size for EXACTLY, the smaller of the spec size and 50dp for
        // AT_MOST, and 50dp for UNSPECIFIED; for example AT_MOST 30dp gives 30dp.
        int width = resolveSize((int) ChartUtils.dpToPx(50), widthMeasureSpec);
        int height = resolveSize((int) ChartUtils.dpToPx(50), heightMeasureSpec);
        // The result is never smaller than the suggested minimum from background or
        // minWidth/minHeight.
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), width), Math.max(getSuggestedMinimumHeight(), height));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Dimensions are set first so the recalculation uses the new size. Queued jobs are posted
        // afterwards and the list is cleared, so no job runs twice.
        viewport.setChartDimens(w, h);
        notifyDataSetChanged();
        for (Runnable r : runnables) {
            post(r);
        }
        runnables.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        // Applies the touch matrix again for the new size.
        viewport.refresh(viewport.getMatrixTouch(), this, true);
    }

    private boolean dataSetAtLeastOneIsVisible(List<StatsDataSet> dataSets) {
        for (StatsDataSet dataSet : dataSets) {
            // A hidden set still counts while it has an alpha entry, so a fade-out stays drawn; an
            // empty list gives false.
            if (!dataSet.isVisible() && graphAlphas.get(dataSet.getName()) == null) {
                continue;
            }
            return true;
        }
        return false;
    }

    protected void calcMinMaxAxis() {
        // Bars take the x bounds from the first and last fromToX entries and leave them unchanged
        // when fromToX is missing or empty; the other modes use xMin and xMax from setData.
        if (isBar) {
            if (data != null) {
                if (data.fromToX != null && data.fromToX.length > 0) {
                    xAxis.calculate(data.fromToX[0], data.fromToX[data.fromToX.length - 1]);
                }
            }
        } else {
            xAxis.calculate(xMin, xMax);
        }
        yAxis.calculate(yMin, yMax);
        if (isDualAxis) {
            yRightAxis.calculate(yRightMin, yRightMax);
        }
    }

    public void calculateOffsets() {
        float headerH = 0.0f;
        float offLft = 0.0f, offTop = 0.0f, offRt = 0.0f, offBot = 0.0f;

        // Only x-axis labels reserve space, and only when the x axis is enabled: label height plus
        // the axis y offset.
        if (this.xAxis.isEnabled()) {
            headerH += this.xAxis.labelHeight + this.xAxis.getYOffset();
        }

        offTop += getOffsetTop();
        offRt += getExtraRightOffset();
        offBot += getExtraBottomOffset();
        offLft += getExtraLeftOffset();

        // x-axis labels take space at the bottom only
        offBot += headerH;

        // The content rect shrinks first; then the offset matrix is rebuilt before the
        // value-to-pixel matrix, in the order the code keeps.
        viewport.restrainViewPort(offLft, offTop, offRt, offBot);

        prepareOffsetMatrix();
        prepareValuePxMatrix();

        // The pie box is the content center plus or minus the radius, inset by pieSpace; for
        // example center (200,150), radius 50 and space 2 give (152,102,248,198).
        if (isPie) {
            float pieRadius = getRadius();
            PointF c = viewport.getContentCenter();
            pieBox.set(c.x - pieRadius + pieSpace,
                    c.y - pieRadius + pieSpace,
                    c.x + pieRadius - pieSpace,
                    c.y + pieRadius - pieSpace);
            ObjectPools.pointFObjectPool.release(c);
        }
    }

    public PointF getCenterCircleBox() {
        // Returns a point from ObjectPools for the caller to release.
        return ObjectPools.pointFObjectPool.acquire(pieBox.centerX(), pieBox.centerY());
    }


    public float getRadius() {
        // calculateOffsets uses this value directly as pixels; unlike the other setters, setRadius
        // does no dp conversion.
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first for the standard view handling. Returning false without data or with
        // touch disabled leaves the event unconsumed.
        super.onTouchEvent(event);
        if (touchListener == null || data == null) {
            return false;
        }
        if (!isTouchEnabled) {
            return false;
        }
        return touchListener.onTouch(this, event);
    }

    public void zoomNotPixels(float scaleX, float scaleY, long x, long y, boolean isAnim) {
        // Runs now or waits for dimensions, like the other jobs.
        executeRunnable(ObjectPools.simpleZoomObjectPool.acquire(
                viewport, scaleX, scaleY, x, y, isAnim, getTransform(false), this));
    }

    public void fitScreen(boolean isAnim) {
        // Reuses one buffer matrix, so repeated calls allocate nothing; the refresh passes false,
        // and a redraw is requested only when isAnim is true.
        Matrix old = this.fitScreenMatrixBuffer;
        viewport.fitScreen(old);
        viewport.refresh(old, this, false);
        calculateOffsets();
        if (isAnim) {
            postInvalidate();
        }
    }

    public void centerViewTo(long horizontalRange, long verticalRange) {
        // The visible span in value units is the axis range divided by the zoom. For example, an x
        // range of 1000 at scale 4 shows 250, so centering on 5000 passes 4875. The y target moves
        // up by half its visible span.
        long yInMatrix = (long) (getAxisRange() / viewport.getScaleY());
        long xInMatrix = (long) (getXAxis().axisRange / viewport.getScaleX());
        executeRunnable(ObjectPools.simpleMoveObjectPool.acquire(viewport, horizontalRange - xInMatrix / 2, verticalRange + yInMatrix / 2, getTransform(false), this));
    }

    public float getAxisRange() {
        return yAxis.axisRange;
    }

    public long getLowestVisibleX() {
        // Converts the bottom-left content corner to values and clamps it, so the result is never
        // below the axis minimum.
        transform.pxToValue(viewport.contentLeft(), viewport.contentBottom(), posForGetLowestVisibleX);
        return Math.max(xAxis.axisMin, posForGetLowestVisibleX.x);
    }

    public long getHighestVisibleX() {
        // Converts the bottom-right content corner to values and clamps it, so the result is never
        // above the axis maximum.
        transform.pxToValue(viewport.contentRight(), viewport.contentBottom(), posForGetHighestVisibleX);
        return Math.min(xAxis.axisMax, posForGetHighestVisibleX.x);
    }

    @Override
    public float getScaleX() {
        // Field initializers run after the superclass constructor, so viewport is still null until
        // then; 1 is returned in that case.
        if (viewport == null) {
            return 1f;
        }
        return viewport.getScaleX();
    }

    @Override
    public float getScaleY() {
        if (viewport == null) {
            return 1f;
        }
        return viewport.getScaleY();
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public YAxis getYRightAxis() {
        return yRightAxis;
    }

    //region theme colors
    public void changeThemeColors(int cardColorFrom, int cardColorTo, int cardTextColorFrom, int cardTextColorTo,
                                  int linesLabelColorFrom, int linesLabelColorTo, int xBarsLabelColorFrom, int xBarsLabelColorTo, 
                                  int yBarsLabelColorFrom, int yBarsLabelColorTo, int gridColorFrom, int gridColorTo, 
                                  int tooltipArrowColorFrom, int tooltipArrowColorTo) {

        // Seven animators share one AnimatorSet and duration. Each frame applies its interpolated
        // color and invalidates the view.
        final ValueAnimator cardValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), cardColorFrom, cardColorTo);
        cardValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                int cardColor = (Integer) animator.getAnimatedValue();
                if (popupView != null) {
                    popupView.setColor(cardColor);
                }
                // The hole color of highlight circles follows the card color.
                setCircleHoleColor(cardColor);
                invalidate();
            }
        });

        final ValueAnimator tooltipArrowValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), tooltipArrowColorFrom, tooltipArrowColorTo);
        tooltipArrowValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                int tooltipArrowColor = (Integer) animator.getAnimatedValue();
                if (popupView != null) {
                    popupView.setNextColor(tooltipArrowColor);
                }
                invalidate();
            }
        });
        
        final ValueAnimator cardTextValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), cardTextColorFrom, cardTextColorTo);
        cardTextValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                if (popupView != null) {
                    popupView.setTextColor((Integer) animator.getAnimatedValue());
                }
                invalidate();
            }
        });

        final ValueAnimator linesLabelValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), linesLabelColorFrom, linesLabelColorTo);
        linesLabelValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                // The line label color goes to the x labels outside bar mode, and to the y labels
                // only for single-axis line charts.
                if (getXAxis() != null && !isBar) {
                    getXAxis().setTextColor((Integer) animator.getAnimatedValue());
                }
                if (getYAxis() != null && !isDualAxis && !isBar && !isPercentage) {
                    getYAxis().setTextColor((Integer) animator.getAnimatedValue());
                }
                invalidate();
            }
        });

        final ValueAnimator xBarsLabelValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), xBarsLabelColorFrom, xBarsLabelColorTo);
        xBarsLabelValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                // The bar label animator only touches the x axis in bar mode.
                if (getXAxis() != null && isBar) {
                    getXAxis().setTextColor((Integer) animator.getAnimatedValue());
                }
                invalidate();
            }
        });

        final ValueAnimator yBarsLabelValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), yBarsLabelColorFrom, yBarsLabelColorTo);
        yBarsLabelValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                // Bar and percentage charts on a single axis take their y label color from this
                // animator.
                if (getYAxis() != null && !isDualAxis && (isBar || isPercentage)) {
                    getYAxis().setTextColor((Integer) animator.getAnimatedValue());
                }
                invalidate();
            }
        });

        final ValueAnimator gridValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), gridColorFrom, gridColorTo);
        gridValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                // The grid color also drives the x axis line and the highlight color.
                if(getYAxis() != null) {
                    getYAxis().setGridColor((Integer) animator.getAnimatedValue());
                }
                if(getXAxis() != null) {
                    getXAxis().setAxisLineColor((Integer) animator.getAnimatedValue());
                }
                setHighlightColor((Integer) animator.getAnimatedValue());
                invalidate();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(cardValueAnimator, cardTextValueAnimator, linesLabelValueAnimator, gridValueAnimator, tooltipArrowValueAnimator, xBarsLabelValueAnimator, yBarsLabelValueAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // The end handler sets every target color directly, so the final state does not
                // depend on the last frame; y label colors in dual-axis mode are left untouched
                // here.
                if (data != null) {
                    setCircleHoleColor(cardColorTo);
                }
                setHighlightColor(gridColorTo);
                if (popupView != null) {
                    popupView.setColor(cardColorTo);
                    popupView.setTextColor(cardTextColorTo);
                    popupView.setNextColor(tooltipArrowColorTo);
                }
                if (getXAxis() != null) {
                    if (isBar) {
                        getXAxis().setTextColor(xBarsLabelColorTo);
                    } else {
                        getXAxis().setTextColor(linesLabelColorTo);
                    }
                    getXAxis().setAxisLineColor(gridColorTo);
                }
                if (getYAxis() != null) {
                    if (!isDualAxis) {
                        if (isBar || isPercentage) {
                            getYAxis().setTextColor(yBarsLabelColorTo);
                        } else {
                            getYAxis().setTextColor(linesLabelColorTo);
                        }
                    }
                    getYAxis().setGridColor(gridColorTo);
                }
                invalidate();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        // Duration and start apply to all seven animators together.
        animatorSet.setDuration(ChartUtils.CHANGE_THEME_ANIM_DURATION);
        animatorSet.start();
    }

    public void setThemeColors(int cardColor, int cardTextColor, int linesLabelColor, int xBarsLabelColor, int yBarsLabelColor, int gridColor, int tooltipArrowColor) {
        // Same color rules as changeThemeColors, applied at once without animation.
        if(getXAxis() != null) {
            if (isBar) {
                getXAxis().setTextColor(xBarsLabelColor);
            } else {
                getXAxis().setTextColor(linesLabelColor);
            }
            getXAxis().setAxisLineColor(gridColor);
        }
        if(getYAxis() != null) {
            if (!isDualAxis) {
                if (isBar || isPercentage) {
                    getYAxis().setTextColor(yBarsLabelColor);
                } else {
                    getYAxis().setTextColor(linesLabelColor);
                }
            }
            getYAxis().setGridColor(gridColor);
        }
        if(isDualAxis) {
            StatsData data = getData();
            if (data != null) {
                List<StatsDataSet> datasets = data.getDataSets();
                if (datasets != null) {
                    // In dual-axis mode each y axis takes the color of the last data set on its
                    // side, or black when that side has none.
                    int leftColor = Color.BLACK;
                    int rightColor = Color.BLACK;
                    for (int i = 0; i < datasets.size(); i++) {
                        if (datasets.get(i).isRightAxis) {
                            rightColor = datasets.get(i).getColor();
                        } else {
                            leftColor = datasets.get(i).getColor();
                        }
                    }
                    if (yAxis != null) {
                        yAxis.setTextColor(leftColor);
                    }
                    if (yRightAxis != null) {
                        yRightAxis.setTextColor(rightColor);
                    }
                }
            }
        }
        setNoDataTextColor(cardTextColor);
        if (data != null) {
            // The circle hole color is only set while data is present.
            setCircleHoleColor(cardColor);
        }
        setHighlightColor(gridColor);
        if (popupView != null) {
            popupView.setColor(cardColor);
            popupView.setTextColor(cardTextColor);
            popupView.setNextColor(tooltipArrowColor);
        }
        invalidate();
    }
    //endregion

    public void clear() {
        // Resetting the left targets to their sentinels makes the next non-forced autoScale apply
        // its bounds directly.
        yAnimCurrMax = Long.MIN_VALUE;
        yAnimCurrMin = Long.MAX_VALUE;
        data = null;
        isOffsetsCalculated = false;
        highlight = null;
        touchListener.setLastHighlighted(null);
    }

    public long getYMin() {
        return yMin;
    }

    public long getYMax() {
        return yMax;
    }

    public long getXMin() {
        return xMin;
    }

    public long getXMax() {
        return xMax;
    }

    /**
     * Расчитывает минимум/масимум для Y
     */
    public void calcMinMaxY(long lowest, long highest, boolean isPreview) {
        // Percentage charts are fixed at 0 to 100.
        if (isPercentage) {
            yMin = 0;
            yMax = 100;
            return;
        }
        if (isBar) {
            // The bar minimum is fixed at 0 and the maximum is the largest stacked sum of visible
            // sets; with no sets it stays at MIN_VALUE.
            yMax = Long.MIN_VALUE;
            yMin = 0;
            StatsData data = getData();
            if (data == null) {
                return;
            }

            if (data.getDataSets().size() <= 0) {
                return;
            }

            StatsDataSet set = data.getDataSets().get(0);

            int indexStart = !isPreview ? data.getIndex(lowest, ChartUtils.ROUNDING_DOWN) : 0;
            // In preview the end index comes from the first set's length, so every set must be at
            // least that long.
            int indexEnd = set.y.length - 1;
            if (!isPreview) {
                indexEnd = data.getIndex(highest, ChartUtils.ROUNDING_UP);
            }
            for (int i = indexStart; i <= indexEnd; i++) {
                long sum = 0;
                for (StatsDataSet dataSet : data.getDataSets()) {
                    if (dataSet.isVisible) {
                        sum += dataSet.y[i];
                    }
                }
                if (sum > yMax) {
                    yMax = sum;
                }
            }
        } else {
            StatsData data = getData();
            if (data == null) {
                return;
            }

            if (data.getDataSets() == null) {
                return;
            }

            int indexStart = !isPreview ? data.getIndex(lowest, ChartUtils.ROUNDING_DOWN) : 0;
            int indexEnd = data.x.length - 1;
            if (!isPreview) {
                indexEnd = data.getIndex(highest, ChartUtils.ROUNDING_UP);
            }
            for (StatsDataSet set : data.getDataSets()) {
                if (!set.isVisible) {
                    continue;
                }
                // Per-set extremes are computed first, then combined for each side.
                set.calcMinMaxY(indexStart, indexEnd);
            }
            // Reset to the inverted sentinels, so a side with no visible set keeps them and onDraw
            // sees min above max.
            yMax = Long.MIN_VALUE;
            yMin = Long.MAX_VALUE;
            yRightMax = Long.MIN_VALUE;
            yRightMin = Long.MAX_VALUE;
            for (StatsDataSet set : data.getDataSets()) {
                if (!set.isVisible) {
                    continue;
                }

                if ((!set.isRightAxis)) {
                    if (yMax < set.getYMax()) {
                        yMax = set.getYMax();
                    }

                    if (yMin > set.getYMin()) {
                        yMin = set.getYMin();
                    }
                } else {
                    if (yRightMax < set.getYMax()) {
                        yRightMax = set.getYMax();
                    }

                    if (yRightMin > set.getYMin()) {
                        yRightMin = set.getYMin();
                    }
                }
            }
        }
    }

    //region pie
    public void movePie(int indexA, int indexB) {
        // Does nothing when the range is unchanged.
        if (indexA != pieIndexA || indexB != pieIndexB) {
            pieIndexA = indexA;
            pieIndexB = indexB;

            if (data != null && data.getDataSets() != null) {
                // A fresh array of sums goes to the pie transition runnable over 150 ms; without
                // data the view is only redrawn.
                long[] yPie = new long[data.getDataSets().size()];
                for (int i = 0; i < data.getDataSets().size(); i++) {
                    yPie[i] = 0;
                    if (data.getDataSets().get(i).y == null) {
                        continue;
                    }
                    for (int j = pieIndexA; j <= pieIndexB; j++) {
                        if (data.getDataSets().get(i).y.length > j) {
                            yPie[i] += data.getDataSets().get(i).y[j];
                        }
                    }
                }

                executeRunnable(ObjectPools.pieTransitionObjectPool.acquire(this, yPie, 150L));
            } else {
                invalidate();
            }
        }
    }

    public float getAngleForPoint(float x, float y) {
        // Angle is clockwise from three o'clock in screen coordinates: a point to the right gives
        // 0, below 90, left 180, above 270. A point exactly at the center has distance 0 and gives
        // NaN.
        PointF c = viewport.getContentCenter();
        double a = Math.sqrt(Math.pow(x - c.x, 2) + Math.pow(y - c.y, 2));
        float angle = (float) Math.toDegrees(Math.acos((y - c.y) / a));
        angle = x > c.x ? 360f - angle : angle;
        angle = (angle + 90) % 360f;
        ObjectPools.pointFObjectPool.release(c);
        return angle;
    }

    public static float getNormalizedAngle(float angle) {
        // Wraps into the range 0 up to 360; for example -30 gives 330 and 450 gives 90.
        while (angle < 0f) {
            angle += 360f;
        }
        return angle % 360f;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public int getIndexForAngle(float angle) {
        // Walks the cumulative slice sweeps. For example angles {90,180,90}, rotation 0 and angle
        // 200 reach 270 at index 1. The result is -1 when the angle is past the total sweep.
        float a = getNormalizedAngle(angle - getRotationAngle());
        float sum = 0;
        for (int i = 0; i < angles.length; i++) {
            sum += angles[i];

            if (sum > a) {
                return i;
            }
        }
        return -1;
    }
    //endregion

    @Override
    protected void onDetachedFromWindow() {
        // The renderer's bitmap is released before the view leaves the window.
        if (renderer != null) {
            renderer.releaseBitmap();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Receiver for zoom events, set through setOnChartActionListener.
     */
    public interface OnChartActionListener {
        void onZoom(float dx, float dy, float pivotX);
    }
}
