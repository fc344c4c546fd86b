/*
 * One chart series: y values with cached min and max, plus color, name, alpha, visibility and a
 * right-axis flag. Null y becomes an empty array, and the bounds are computed over all values at
 * construction.
 */
package com.melreren.charts;

public class StatsDataSet {

  public long[] y;
  /**
   * With empty y the bounds stay at these opposite extremes, since both min/max methods return
   * early.
   */
  private long yMax = Long.MIN_VALUE;
  private long yMin = Long.MAX_VALUE;
  private Integer color = 0xFF00FF00;
  private String name = "";
  protected int alpha = 255;
  boolean isVisible = true;
  public boolean isRightAxis = false;

  public StatsDataSet(long[] y) {
    this.y = y;
    if (this.y == null) this.y = new long[0];
    calcMinMax();
  }

  public long getYMin() {
    return yMin;
  }

  public long getYMax() {
    return yMax;
  }

  public Integer getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setAlpha(int alpha) {
    this.alpha = alpha;
  }

  public int getAlpha() {
    return alpha;
  }

  void setVisible(boolean value) {
    isVisible = value;
  }

  public boolean isVisible() {
    return isVisible;
  }

  private void calcMinMax() {
    if (y == null || y.length == 0) return;
    yMax = Long.MIN_VALUE;
    yMin = Long.MAX_VALUE;
    for (long l : y) {
      if (l < yMin) yMin = l;
      if (l > yMax) yMax = l;
    }
  }

  /**
   * The range is inclusive, so 2 to 4 covers three values; a start past the end leaves the
   * extremes in place.
   */
  public void calcMinMaxY(int startPosition, int endPosition) {
    if (y == null || y.length == 0) return;
    yMax = Long.MIN_VALUE;
    yMin = Long.MAX_VALUE;
    for (int i = startPosition; i <= endPosition; i++) {
      if (y[i] < yMin) yMin = y[i];
      if (y[i] > yMax) yMax = y[i];
    }
  }
}
