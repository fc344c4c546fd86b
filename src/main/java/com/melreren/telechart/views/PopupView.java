/*
 * Shows the tooltip for a highlighted chart point: a date title, one row per visible data set, an
 * optional stacked total and an arrow to drill into a day. The views are inflated into this layout
 * and drawn by the chart onto its own canvas rather than laid out by a parent. setChartView sets
 * the zoom mode that chooses the date format and arrow visibility. setup records the data and
 * index, fills the rows and re-measures. draw places the bubble within the chart's bounds using
 * that size, and click uses the recorded data and index to ask the listener to load that day.
 */
package com.melreren.telechart.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melreren.charts.Highlight;
import com.melreren.charts.IPopup;
import com.melreren.charts.StatsData;
import com.melreren.charts.StatsDataSet;
import com.melreren.charts.StatsView;
import com.melreren.charts.listeners.LoadChartListener;
import com.melreren.telechart.R;
import com.melreren.telechart.managers.ThemeManager;
import com.melreren.telechart.utils.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PopupView extends ConstraintLayout implements IPopup {

    private TextView titleView;
    private TextView keyView;
    private TextView valueView;
    private ImageView nextImage;

    private WeakReference<StatsView> weakStatsView;
    private Typeface typefaceRegular;
    private Typeface typefaceMedium;
    /**
     * Held weakly and set through setLoadChartListener. click reads it and returns when the
     * referenced listener is gone.
     */
    private WeakReference<LoadChartListener> loadChartListener = null;
    /**
     * True for a zoomed-in chart. It switches the title to the hour format, hides the arrow and
     * turns click into a no-op.
     */
    private boolean isZoomIn = false;
    /**
     * Last data and index passed to setup, kept so click can find the matching date. They are
     * stored even for a negative index, which click then rejects.
     */
    StatsData data;
    int indexHigh;
    /**
     * Field initialisers run after the super constructor, so getContext is already usable here.
     * setTextColor later overwrites this value, and it colours the stacked total row.
     */
    int mainTextColor = AndroidUtils.getColorByAttr(getContext(), ThemeManager.getThemeResource(getContext()), ThemeManager.ATTR_MAIN_TEXT_COLOR);

    @Override
    public void setLoadChartListener(WeakReference<LoadChartListener> loadChartListener) {
        this.loadChartListener = loadChartListener;
    }

    /**
     * Kept alongside the tint applied to the arrow image.
     */
    int nextColor = Color.WHITE;

    public float dx = 0;
    public float dy = 0;


    public PopupView(Context context) {
        super(context);
        init();
    }

    public PopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupView(Context context, AttributeSet attrs, int layoutResource) {
        super(context, attrs, layoutResource);
        init();
    }

    /**
     * Inflates first so findViewById can find the children, then applies the theme's main text and
     * popup colours.
     */
    private void init() {
        setupLayoutResource(R.layout.popup_view);
        titleView = findViewById(R.id.titleView);
        keyView = findViewById(R.id.key);
        valueView = findViewById(R.id.value);
        nextImage = findViewById(R.id.next);
        setTextColor(AndroidUtils.getColorByAttr(getContext(), ThemeManager.getThemeResource(getContext()), ThemeManager.ATTR_MAIN_TEXT_COLOR));
        setColor(AndroidUtils.getColorByAttr(getContext(), ThemeManager.getThemeResource(getContext()), ThemeManager.ATTR_POPUP_COLOR));
    }

    /**
     * Stores both faces for setup to apply again. The three views come from the same inflation, so
     * checking titleView alone stands in for all three.
     */
    public void setTypefaces(Typeface typefaceRegular, Typeface typefaceMedium) {
        this.typefaceMedium = typefaceMedium;
        this.typefaceRegular = typefaceRegular;
        if (titleView != null) {
            titleView.setTypeface(this.typefaceMedium);
            keyView.setTypeface(this.typefaceRegular);
            valueView.setTypeface(this.typefaceMedium);
        }
    }

    /**
     * Multiplies a fixed popup drawable by the colour. From API 21 the drawable is also resolved
     * against the current theme.
     */
    public void setColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Drawable d = getResources().getDrawable(R.drawable.popup_fixed_alert, getContext().getTheme());
            d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            setBackground(d);
        } else {
            Drawable d = getResources().getDrawable(R.drawable.popup_fixed_alert);
            d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            setBackground(d);
        }
    }

    /**
     * Title and key use this colour directly. Values are coloured per row by spans in setup,
     * except the total row, which uses mainTextColor.
     */
    public void setTextColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
        if (keyView != null) {
            keyView.setTextColor(color);
        }
        mainTextColor = color;
    }

    public void setNextColor(int color) {
        nextColor = color;
        if (nextImage != null) {
            nextImage.setColorFilter(color);
        }
    }

    /**
     * inflate with this as parent attaches the layout and returns this view. The UNSPECIFIED
     * measure and the layout at 0,0 give it a wrap-content size before any parent pass.
     */
    private void setupLayoutResource(int layoutResId) {
        View root = LayoutInflater.from(getContext()).inflate(layoutResId, this);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /**
     * GONE rather than INVISIBLE, so the hidden arrow takes no space in the measured popup.
     */
    public void setChartView(StatsView chartView, boolean isZoomIn) {

        weakStatsView = new WeakReference<>(chartView);
        this.isZoomIn = isZoomIn;
        if (nextImage != null) {
            if (isZoomIn) {
                nextImage.setVisibility(GONE);
            } else {
                nextImage.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Default offset puts the bubble's bottom-right corner at the point. isLeft centres it
     * horizontally instead.
     */
    public void draw(Canvas c, float x, float y, float scale, boolean isLeft) {
        float dx = -getWidth();
        float dy = -getHeight();

        if (isLeft) {
            dx = (float) -getWidth() / 2;
        }

        StatsView chartView = weakStatsView == null ? null : weakStatsView.get();
        float maxPopupW = getWidth();
        float maxPopupH = getHeight();
        // Clamps using the unscaled size. For example, with x = 30 and width 120, dx = -120 gives
        // x + dx < 0, so dx = -30 and the left edge sits at 0. The right and bottom edges are only
        // checked against the chart when the left or top edge fits and the chart view is still
        // reachable.
        if (x + dx < 0) {
            dx = -x;
        } else if (chartView != null && x + maxPopupW + dx > chartView.getWidth()) {
            dx = chartView.getWidth() - x - maxPopupW;
        }

        if (y + dy < 0) {
            dy = -y;
        } else if (chartView != null && y + maxPopupH + dy > chartView.getHeight()) {
            dy = chartView.getHeight() - y - maxPopupH;
        }

        // The stored offset is x + dx * scale. Save and restore keep the translate and scale local
        // to this popup.
        int saveCount = c.save();
        this.dx = x + dx * scale;
        this.dy = y + dy * scale;
        c.translate(this.dx, this.dy);
        c.scale(scale, scale);
        draw(c);
        c.restoreToCount(saveCount);
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }

    public int width() {
        return getWidth();
    }

    public int height() {
        return getHeight();
    }

    /**
     * Stores the data and index before the negative-index return, so click sees the current
     * highlight even when nothing is shown.
     */
    public void setup(StatsData lineChartData, int i, Highlight highlight) {

        this.data = lineChartData;
        this.indexHigh = i;

        if (i < 0) return;

        // The title is only set when x has entries. It is read from dates[i] with an hour-level
        // format when zoomed in and a day-level format otherwise.
        if (lineChartData.x != null) {
            if (lineChartData.x.length > 0) {
                String date = isZoomIn ? AndroidUtils.popupHoursDateFormat.format(lineChartData.dates[i]) : AndroidUtils.popupDateFormat.format(lineChartData.dates[i]);
                if (typefaceMedium != null) {
                    titleView.setTypeface(typefaceMedium);
                }
                titleView.setText(date);
            }
        }

        if (typefaceRegular != null) {
            keyView.setTypeface(typefaceRegular);
        }
        if (typefaceMedium != null) {
            valueView.setTypeface(typefaceMedium);
        }

        if (lineChartData.dataSets != null) {
            List<Pair<Pair<Integer, Integer>, Integer>> spanList = new ArrayList<>();
            StringBuilder value = new StringBuilder();
            StringBuilder key = new StringBuilder();
            boolean isFirst = true;
            long sum = 0;
            // Keys and values are built in two parallel strings with matching newlines, so each
            // name sits on the same line as its number. Null and hidden data sets add no line.
            for (int j = 0; j < lineChartData.dataSets.size(); j++) {

                StatsDataSet setChart = lineChartData.dataSets.get(j);
                if (setChart == null) continue;
                if (!setChart.isVisible()) continue;

                if (!isFirst) {
                    value.append("\n");
                    key.append("\n");
                }
                isFirst = false;

                String name = setChart.getName();
                Integer textColor = setChart.getColor();
                // The span covers only this row's number, from start to end, so each value is
                // drawn in its data set's colour.
                int start = value.length();
                value.append(AndroidUtils.delimiters(setChart.y[i]));
                // Only visible sets add to the total. If delimiters prints 3 and 5 as "3" and "5",
                // the value text becomes "3\n5\n8" with spans [0,1), [2,3) and [4,5).
                if (lineChartData.isStacked) {
                    sum += setChart.y[i];
                }
                int end = value.length();
                key.append(name);
                Pair<Integer, Integer> span = new Pair<>(start, end);
                spanList.add(new Pair<>(span, textColor));

            }

            // The total row always starts with a newline. When every set is hidden, the value text
            // therefore begins with an empty line.
            if (lineChartData.dataSets.size() > 0) {
                if (lineChartData.isStacked) {
                    value.append("\n");
                    key.append("\n");
                    String name = getContext().getString(R.string.all);
                    Integer textColor = mainTextColor;
                    int start = value.length();
                    value.append(AndroidUtils.delimiters(sum));
                    int end = value.length();
                    key.append(name);
                    Pair<Integer, Integer> span = new Pair<>(start, end);
                    spanList.add(new Pair<>(span, textColor));
                }
            }

            SpannableString spannableString = new SpannableString(value.toString());
            for (int j = 0; j < spanList.size(); j++) {
                spannableString.setSpan(new ForegroundColorSpan(spanList.get(j).second), spanList.get(j).first.first, spanList.get(j).first.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            valueView.setText(spannableString);
            keyView.setText(key.toString());

        }

        // Re-measures so width and height match the new rows before draw positions the bubble.
        // This also runs when dataSets is null.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Returns early when zoomed in, when the listener has been collected, when there is no data or
     * when no point is highlighted. Otherwise it passes the highlighted date as two formatted
     * strings plus its year, month and day.
     */
    public void click() {
        if (isZoomIn) return;
        if (loadChartListener.get() == null) return;
        if (data == null) return;
        if (indexHigh < 0) return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data.dates[indexHigh]);
        // These values come from the default-time-zone Calendar. MONTH is zero-based, so January
        // is passed as 0.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        loadChartListener.get().load(data, false, data.type, indexHigh, AndroidUtils.folderYearMonthDateFormat.format(data.dates[indexHigh]), AndroidUtils.folderDayDateFormat.format(data.dates[indexHigh]), year, month, day);
    }
}
