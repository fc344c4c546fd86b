/*
 * Renders a chart popup for one highlighted point, listing each visible series' name, coloured
 * value and share of the total under a date title. The view inflates its content into itself and
 * sizes itself without a parent. setup fills the texts for a data index and re-measures. draw
 * places and scales the popup on a chart canvas, clamped to the chart view's bounds, and click
 * asks the load listener to open the highlighted date. setChartView supplies both those bounds and
 * the zoom mode that disables click and hides the next arrow.
 */
package com.melreren.telechart.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class PopupPercentageView extends ConstraintLayout implements IPopup {

  /**
   * The listener is held weakly; click checks that its referent is still present.
   */
  public WeakReference<LoadChartListener> loadChartListener;
  private boolean isZoomIn = false;

  private TextView titleView;
  private TextView percentView;
  private TextView keyView;
  private TextView valueView;
  private ImageView nextImage;
  private Typeface typefaceMedium;
  private Typeface typefaceRegular;

  /**
   * This view's width and height bound the popup in draw. If it is unset or collected, only the
   * left and top edges are clamped.
   */
  private WeakReference<StatsView> weakStatsView;
  int nextColor = Color.WHITE;

  /**
   * These hold the canvas offset from the last draw call, returned by getDx and getDy.
   */
  public float dx = 0;
  public float dy = 0;
  /**
   * Data and index come from the last setup; a negative index is stored too and keeps click from
   * loading.
   */
  int indexHigh;
  StatsData data;

  public PopupPercentageView(@NonNull Context context) {
    super(context);
    init();
  }

  public PopupPercentageView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PopupPercentageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    // Inflation must come first, because the findViewById calls and the colour setters below read
    // the views it adds.
    setupLayoutResource(R.layout.popup_percentage_view);
    titleView = findViewById(R.id.titleView);
    percentView = findViewById(R.id.percent);
    keyView = findViewById(R.id.key);
    valueView = findViewById(R.id.value);
    nextImage = findViewById(R.id.next);

    setTextColor(AndroidUtils.getColorByAttr(getContext(), ThemeManager.getThemeResource(getContext()), ThemeManager.ATTR_MAIN_TEXT_COLOR));
    setColor(AndroidUtils.getColorByAttr(getContext(), ThemeManager.getThemeResource(getContext()), ThemeManager.ATTR_POPUP_COLOR));
  }

  @Override
  public void click() {
    // Loading needs zoom mode off, a live listener, data and a non-negative index. The date is
    // split with the default Calendar, whose month is zero-based, and is also formatted into the
    // two folder strings.
    if (!isZoomIn && loadChartListener.get() != null && data != null && indexHigh >= 0) {
      Calendar cl = Calendar.getInstance();
      cl.setTime(data.dates[indexHigh]);
      int day = cl.get(Calendar.DAY_OF_MONTH);
      int month = cl.get(Calendar.MONTH);
      int year = cl.get(Calendar.YEAR);
      loadChartListener.get().load(data, true, data.type, indexHigh, AndroidUtils.folderYearMonthDateFormat.format(data.dates[indexHigh]), AndroidUtils.folderDayDateFormat.format(data.dates[indexHigh]), year, month, day);
    }
  }

  public void setTypefaces(Typeface regular, Typeface medium) {
    this.typefaceMedium = medium;
    this.typefaceRegular = regular;

    if (titleView != null) {
      titleView.setTypeface(typefaceMedium);
      keyView.setTypeface(typefaceRegular);
      valueView.setTypeface(typefaceMedium);
      percentView.setTypeface(typefaceMedium);
    }
  }

  @Override
  public void setNextColor(int color) {
    nextColor = color;
    if (nextImage != null) {
      nextImage.setColorFilter(nextColor);
    }
  }

  @Override
  public void setColor(int color) {
    // The background drawable is reloaded on each call and tinted by multiplying with the colour.
    // From Lollipop the theme-aware overload is used.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Drawable background = getResources().getDrawable(R.drawable.popup_fixed_alert, getContext().getTheme());
      background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
      setBackground(background);
    } else {
      Drawable background = getResources().getDrawable(R.drawable.popup_fixed_alert);
      background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
      setBackground(background);
    }
  }

  @Override
  public void setTextColor(int color) {
    titleView.setTextColor(color);
  }

  @Override
  public void setLoadChartListener(WeakReference<LoadChartListener> loadChartListener) {
    this.loadChartListener = loadChartListener;
  }

  private void setupLayoutResource(int id) {
    // Inflating with this view as root attaches the content and returns this view itself. The
    // measure and layout below therefore size the popup from its content with unspecified specs,
    // without a parent measuring it.
    View inflatedView = LayoutInflater.from(getContext()).inflate(id, this);
    inflatedView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    inflatedView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    inflatedView.layout(0, 0, inflatedView.getMeasuredWidth(), inflatedView.getMeasuredHeight());
  }


  public void setChartView(StatsView statsView, boolean isZoomIn) {
    this.weakStatsView = new WeakReference<>(statsView);
    this.isZoomIn = isZoomIn;

    if (nextImage != null) {
      // Zoom mode hides the next arrow, matching click, which does nothing while zoomed in.
      if (isZoomIn) {
        nextImage.setVisibility(GONE);
      } else {
        nextImage.setVisibility(VISIBLE);
      }
    }
  }

  @Override
  public void draw(Canvas canvas, float x, float y, float zoom, boolean ignoreShift) {
    // By default the popup's bottom-right corner sits at (x, y), left of and above the point;
    // ignoreShift centres it horizontally instead.
    float shiftLeft = -getWidth();
    float shiftTop = -getHeight();
    if (ignoreShift) {
      shiftLeft = -getWidth() / 2f;
    }
    StatsView statsView = weakStatsView == null ? null : weakStatsView.get();

    float width = getWidth();
    float height = getHeight();
    // A left overflow moves the popup to start at 0; otherwise a right overflow aligns its right
    // edge with the chart, and vertical works the same way. For example, x = 50 with width 120
    // gives a shift of -120, so x - 120 < 0 and the shift becomes -50.
    if (x + shiftLeft < 0) {
      shiftLeft = -x;
    } else {
      if (statsView != null && x + width + shiftLeft > statsView.getWidth()) {
        shiftLeft = statsView.getWidth() - x - width;
      }
    }
    if (y + shiftTop < 0) {
      shiftTop = -y;
    } else {
      if (statsView != null && y + height + shiftTop > statsView.getHeight()) {
        shiftTop = statsView.getHeight() - y - height;
      }
    }

    int save = canvas.save();

    // Only the shift is scaled by zoom, not the point itself.
    dx = x + shiftLeft * zoom;
    dy = y + shiftTop * zoom;

    // Translating and then scaling draws the hierarchy at (dx, dy) at zoom size; restoreToCount
    // undoes both for later chart drawing.
    canvas.translate(dx, dy);
    canvas.scale(zoom, zoom);
    draw(canvas);
    canvas.restoreToCount(save);
  }

  @Override
  public float getDx() {
    return dx;
  }

  @Override
  public float getDy() {
    return dy;
  }

  @Override
  public int width() {
    return getWidth();
  }

  @Override
  public int height() {
    return getHeight();
  }

  @Override
  public void setup(StatsData val, int indexHigh, Highlight highlight) {
    data = val;
    this.indexHigh = indexHigh;
    // The early return keeps the previous texts and skips the re-measure.
    if (indexHigh < 0) {
      return;
    }

    if (val.x != null && val.x.length > 0) {
      String date;
      // The title changes only when the data has x values, using the hours format in zoom mode and
      // the popup format otherwise.
      if (!isZoomIn) {
        date = AndroidUtils.popupDateFormat.format(val.dates[indexHigh]);
      } else {
        date = AndroidUtils.popupHoursDateFormat.format(val.dates[indexHigh]);
      }
      if (typefaceMedium != null) {
        titleView.setTypeface(typefaceMedium);
      }
      titleView.setText(date);
    }

    if (typefaceRegular != null) {
      keyView.setTypeface(typefaceRegular);
    }
    if (typefaceMedium != null) {
      valueView.setTypeface(typefaceMedium);
    }
    if (typefaceMedium != null) {
      percentView.setTypeface(typefaceMedium);
    }

    if (val.dataSets != null) {
      ArrayList<Pair<Pair<Integer, Integer>, Integer>> colorsAndPos = new ArrayList<>();
      StringBuilder sbPercent = new StringBuilder();
      StringBuilder sb = new StringBuilder();
      StringBuilder sbKey = new StringBuilder();
      long sum = 0l;

      boolean isFirst = true;
      // Values and names are joined with newlines, so line n of the key, value and percent views
      // belongs to the same visible series. Each value's character range is recorded with its
      // series colour, and the long sum totals the values at this index.
      for (int i = 0; i < val.dataSets.size(); ++i) {
        StatsDataSet dataSet = val.dataSets.get(i);
        if (dataSet == null || !dataSet.isVisible()) {
          continue;
        }
        if (!isFirst) {
          sb.append("\n");
          sbKey.append("\n");
        }
        String key = dataSet.getName();
        Integer color = dataSet.getColor();

        // The start is taken after the newline, so the span colours only the number.
        int startPos = sb.length();
        sb.append(AndroidUtils.delimiters(dataSet.y[indexHigh]));
        sum += dataSet.y[indexHigh];
        int endPos = sb.length();

        sbKey.append(key);

        Pair<Integer, Integer> pos = new Pair<>(startPos, endPos);

        colorsAndPos.add(new Pair<>(pos, color));

        isFirst = false;
      }

      boolean isFirstPercent = true;
      // Percentages need the complete sum, hence a second pass. Each one is value * 100 / sum with
      // one decimal in the default locale, so values 30 and 70 give 30.0% and 70.0%. The division
      // is floating-point, so a zero sum yields non-numeric text instead of throwing.
      for (int i = 0; i < val.dataSets.size(); ++i) {
        StatsDataSet dataSet = val.dataSets.get(i);
        if (dataSet == null || !dataSet.isVisible()) {
          continue;
        }
        if (!isFirstPercent) {
          sbPercent.append("\n");
        }
        sbPercent.append(String.format("%.1f", dataSet.y[indexHigh] * 100f / sum));
        sbPercent.append("%");
        isFirstPercent = false;
      }

      int textMainColor = AndroidUtils.getColorByAttr(getContext(), ThemeManager.getThemeResource(getContext()), ThemeManager.ATTR_MAIN_TEXT_COLOR);

      Spannable spannable = new SpannableString(sb.toString());
      for (int i = 0; i < colorsAndPos.size(); ++i) {
        spannable.setSpan(new ForegroundColorSpan(colorsAndPos.get(i).second), colorsAndPos.get(i).first.first, colorsAndPos.get(i).first.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      percentView.setTextColor(textMainColor);
      keyView.setTextColor(textMainColor);
      percentView.setText(sbPercent.toString());
      keyView.setText(sbKey.toString());
      valueView.setText(spannable);
    }

    // Re-measuring and laying out at the measured size makes width(), height() and the clamping in
    // draw use the new text's size.
    measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
  }
}
