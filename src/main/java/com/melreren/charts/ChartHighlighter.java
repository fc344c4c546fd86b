/*
 * Turns a touch position into a Highlight snapped to the nearest data x. The pixel is mapped to a
 * value through the view's transform, the closest x index is found in the view's StatsData, and
 * that x is mapped back to a pixel.
 */
package com.melreren.charts;

import android.graphics.PointF;

import com.melreren.charts.models.PointL;
import com.melreren.charts.pools.ObjectPools;
import com.melreren.charts.utils.ChartUtils;

public class ChartHighlighter {
  protected StatsView statsView;

  ChartHighlighter(StatsView statsView) {
    this.statsView = statsView;
  }

  /** Returns a highlight instance depending on the x and y-touch positions. */
  Highlight getHighlight(float x, float y) {
    Transform transform = statsView.getTransform(false);
    PointL point = transform.pxToValue(x, y);
    long xVal = point.x;
    // The pooled point goes back to the pool once its x is copied, so it must not be read after
    // this line.
    ObjectPools.pointLObjectPool.release(point);

    return getHighlightForX(xVal);
  }

  protected Highlight getHighlightForX(long xVal) {
    final StatsData chartData = statsView.getData();
    // nearest point, no rounding up or down
    int index = chartData.getIndex(xVal, ChartUtils.ROUNDING_CLOSEST);
    // With no x values there is no highlight.
    if (index < 0) return null;
    xVal = statsView.getData().x[index];

    Transform transform = statsView.getTransform(false);
    // Only the horizontal pixel is kept, so y is 0.
    PointF pxPoint = transform.getPxForValues(xVal, 0);
    Highlight highlight = new Highlight(xVal, pxPoint.x);
    ObjectPools.pointFObjectPool.release(pxPoint);

    return highlight;
  }

  protected StatsData getData() {
    return statsView.getData();
  }
}
