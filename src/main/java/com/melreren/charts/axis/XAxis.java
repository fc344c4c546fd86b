/*
 * X axis state that adds label size, last visible range and per-label arrays, with a 4 dp label
 * offset.
 */
package com.melreren.charts.axis;

import com.melreren.charts.utils.ChartUtils;

public class XAxis extends AbstractAxis{

    public int labelWidth = 1;
    public int labelHeight = 1;
    public long lastVisibleXRange = 0;
    public int[] xValuesAlpha;
    public int[] xValuesVisible;

    public XAxis() {
        yOffset = ChartUtils.dpToPx(4f);
    }
}
