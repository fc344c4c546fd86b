/*
 * Y axis that pads its computed bounds by percentages of the data range instead of by fixed
 * spaceMin and spaceMax, leaving any custom bound untouched.
 */
package com.melreren.charts.axis;

public class YAxis extends AbstractAxis {

    protected float spaceTop = 10f;
    protected float spaceBottom = 10f;
    public boolean isRight = false;

    public YAxis(boolean right) {
        super();
        yOffset = 0;
        isRight = right;
    }

    /**
     * Fixes the minimum at 0 by making it a custom bound.
     */
    public void setStartAtZero() {
        setAxisMinimum(0);
    }

    public void setSpaceTop(float spacePercent) {
        this.spaceTop = spacePercent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceBottom(float spacePercent) {
        this.spaceBottom = spacePercent;
    }

    public float getSpaceBottom() {
        return spaceBottom;
    }

    @Override
    public void calculate(long dataMin, long dataMax) {

        // if custom, use value as is, else use data value
        long min = customAxisMin ? axisMin : dataMin;
        long max = customAxisMax ? axisMax : dataMax;

        // in case all values are equal
        if (Math.abs(max - min) == 0) {
            max += 1;
            min -= 1;
        }

        long range = Math.abs(max - min);

        // bottom-space only affects non-custom min
        if (!customAxisMin) {
            // The padding is computed in float and truncated toward zero when cast to long.
            final long bottomSpace = (long) (range / 100f * getSpaceBottom());
            axisMin = min - bottomSpace;
        }

        if (!customAxisMax) {
            final long topSpace = (long) (range / 100f * getSpaceTop());
            axisMax = max + topSpace;
        }

        axisRange =  Math.abs(axisMin - axisMax);
    }
}
