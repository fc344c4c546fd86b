/*
 * Asks `ChartAdapter` to zoom row `index - 1`, showing `statsData`.
 */
package com.melreren.telechart.events;

import com.melreren.charts.StatsData;

public class ZoomEvent {

    public int index;
    public StatsData statsData;

    public ZoomEvent(int index, StatsData statsData) {
        this.index = index;
        this.statsData = statsData;
    }
}
