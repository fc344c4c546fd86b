/*
 * Shows one pie slice's name and value in a themed bubble that the chart draws straight onto its
 * own canvas instead of through a normal layout pass. The views are inflated into this layout and
 * tinted once at construction. setup fills the texts for a slice index and re-measures, and draw
 * then uses that measured size to place the bubble above the touch point, inside the chart's
 * bounds. setChartView must be called before setup, because the slice value is read from the chart
 * view's yPie array.
 */
package com.melreren.telechart.views;

import android.content.Context;
import android.graphics.Canvas;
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
import java.util.List;

public class PopupPieView extends ConstraintLayout implements IPopup {

    private TextView keyView;
    private TextView valueView;

    /**
     * Weak so the popup does not keep the chart view alive. draw treats a missing or cleared
     * reference as "no bounds to clamp against".
     */
    private WeakReference<StatsView> weakStatsView;
    private Typeface typefaceRegular;
    private Typeface typefaceMedium;

    /**
     * Canvas offset from the last draw call, read back through getDx and getDy. Locals in draw
     * shadow these names until the final assignment.
     */
    public float dx = 0;
    public float dy = 0;


    public PopupPieView(Context context) {
        super(context);
        init();
    }

    public PopupPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupPieView(Context context, AttributeSet attrs, int layoutResource) {
        super(context, attrs, layoutResource);
        init();
    }

    /**
     * Inflates first so findViewById can find the children, then applies the theme's main text and
     * popup colours.
     */
    private void init() {
        setupLayoutResource(R.layout.popup_pie_view);
        keyView = findViewById(R.id.key);
        valueView = findViewById(R.id.value);
        setTextColor(AndroidUtils.getColorByAttr(getContext(), ThemeManager.getThemeResource(getContext()), ThemeManager.ATTR_MAIN_TEXT_COLOR));
        setColor(AndroidUtils.getColorByAttr(getContext(), ThemeManager.getThemeResource(getContext()), ThemeManager.ATTR_POPUP_COLOR));
    }

    /**
     * Stores both faces so setup can apply them again, and applies them now when the views already
     * exist.
     */
    public void setTypefaces(Typeface typefaceRegular, Typeface typefaceMedium) {
        this.typefaceMedium = typefaceMedium;
        this.typefaceRegular = typefaceRegular;
        if (keyView != null) {

            keyView.setTypeface(this.typefaceRegular);
        }
        if (valueView != null) {
            valueView.setTypeface(this.typefaceMedium);
        }
    }

    /**
     * Multiplies a fixed popup drawable by the colour, so lighter parts of the drawable take the
     * tint and darker parts stay dark. From API 21 the drawable is also resolved against the
     * current theme.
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
     * Only the key text is coloured here. The value text gets the slice colour from a span in
     * setup.
     */
    public void setTextColor(int color) {
        if (keyView != null) {
            keyView.setTextColor(color);
        }
    }

    public void setNextColor(int color) {

    }

    /**
     * inflate with this as parent attaches the layout and returns this view itself. The measure
     * with UNSPECIFIED specs and the layout at 0,0 give the popup a wrap-content size before any
     * parent lays it out.
     */
    private void setupLayoutResource(int layoutResId) {
        View root = LayoutInflater.from(getContext()).inflate(layoutResId, this);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    public void setChartView(StatsView chartView) {
        weakStatsView = new WeakReference<>(chartView);
    }

    /**
     * Default offset puts the bubble's bottom-right corner at the point, lifted 16dp higher.
     * isLeft instead centres it horizontally on the point.
     */
    public void draw(Canvas c, float x, float y, float scale, boolean isLeft) {
        float dx = -getWidth();
        float dy = -getHeight() - AndroidUtils.dp(16);

        if (isLeft) {
            dx = (float) -getWidth() / 2;
        }

        StatsView chartView = weakStatsView == null ? null : weakStatsView.get();
        float maxPopupW = getWidth();
        float maxPopupH = getHeight();
        // Clamps against the chart using the unscaled popup size. For example, with width 200 and
        // x = 50, dx = -200 gives 50 - 200 < 0, so dx becomes -50 and the left edge lands at 0.
        // The right edge is only checked when the left edge fits.
        if (x + dx < 0) {
            dx = -x;
        } else if (chartView != null && x + maxPopupW + dx > chartView.getWidth()) {
            dx = chartView.getWidth() - x - maxPopupW;
        }

        // Same clamp vertically. A popup above the top is moved down to y + dy = 0 before the
        // bottom edge is considered.
        if (y + dy < 0) {
            dy = -y;
        } else if (chartView != null && y + maxPopupH + dy > chartView.getHeight()) {
            dy = chartView.getHeight() - y - maxPopupH;
        }

        // Save and restore keep the translate and scale from leaking into the chart's later
        // drawing.
        int saveCount = c.save();
        // The clamped offset is multiplied by scale and the point is added, which gives the
        // absolute canvas position that is stored for getDx and getDy.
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
     * A negative index leaves the texts and size unchanged. Otherwise i selects both the data set
     * and its entry in the chart's yPie array.
     */
    public void setup(StatsData lineChartData, int i, Highlight highlight) {
        if (i < 0) return;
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

            StatsDataSet setChart = lineChartData.dataSets.get(i);
            String name = setChart.getName();
            Integer textColor = setChart.getColor();
            int start = value.length();
            // Needs a live chart view from setChartView. The whole value string becomes a single
            // span coloured with the data set's colour.
            value.append(AndroidUtils.delimiters(weakStatsView.get().yPie[i]));
            int end = value.length();
            key.append(name);
            Pair<Integer, Integer> span = new Pair<>(start, end);
            spanList.add(new Pair<>(span, textColor));

            SpannableString spannableString = new SpannableString(value.toString());
            for (int j = 0; j < spanList.size(); j++) {
                spannableString.setSpan(new ForegroundColorSpan(spanList.get(j).second), spanList.get(j).first.first, spanList.get(j).first.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            valueView.setText(spannableString);
            keyView.setText(key.toString());

        }

        // Re-measures after the texts change so width and height, which draw depends on, fit the
        // new content. This runs even when dataSets is null.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void click() {

    }

    @Override
    public void setLoadChartListener(WeakReference<LoadChartListener> loadChartListener) {

    }
}
