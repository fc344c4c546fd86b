/*
 * Contract for a chart popup: set up from a data index and highlight, it reports size and offsets,
 * draws on a canvas, and takes clicks and colors.
 */
package com.melreren.charts;

import android.graphics.Canvas;

import com.melreren.charts.listeners.LoadChartListener;

import java.lang.ref.WeakReference;

public interface IPopup {
  void draw(Canvas c, float x, float y, float r, boolean side);

  void setLoadChartListener(WeakReference<LoadChartListener> loadChartListener);

  void setup(StatsData data, int index, Highlight lastHighlight);

  int width();

  int height();

  float getDx();

  float getDy();

  void click();

  void setColor(int color);

  void setTextColor(int textColor);

  void setNextColor(int textColor);
}
