/*
 * Single callback that hands a listener StatsData together with animation, scroll, color and size
 * settings.
 */
package com.melreren.charts.listeners;

import com.melreren.charts.StatsData;

public interface LoadChartListener {

    void load(StatsData statsData, boolean animation, int indexToScrollTo, int startingVisibleItem, String yColor1, String yColor2, int scrollWidth, int drawWidth, int parent_height);
}
