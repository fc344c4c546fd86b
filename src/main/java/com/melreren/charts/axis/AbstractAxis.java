/*
 * Holds the shared state of one chart axis: styling for the grid, axis line and label text, the
 * label positions in value units, and the axis bounds. Setters for offsets, text size and line
 * widths convert their dp input with ChartUtils.dpToPx, so the matching getters return pixels.
 * calculate turns a data min and max into axisMin, axisMax and axisRange, keeping a custom minimum
 * and adding fixed padding. A renderer in this package fills entries and entryCount, and
 * getFormattedLabel reads an entry back as text through the formatter.
 */
package com.melreren.charts.axis;

import android.graphics.Color;
import android.graphics.Typeface;

import com.melreren.charts.utils.ChartUtils;
import com.melreren.charts.utils.Formatter;

public abstract class AbstractAxis {

    private int gridColor = Color.GRAY;
    private float gridLineWidth = 1f;

    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;

    // entries array contains positions of axis labels in value units
    long[] entries = new long[0];
    // entryCount is the number of labels to be drawn
    int entryCount;

    private int labelCount = 7;
    private long granularity = 1;

    boolean customAxisMin = false;
    boolean customAxisMax = false;

    private long spaceMin = 0;
    private long spaceMax = 0;

    public long axisMax, axisMin, axisRange;

    private boolean isVisible = true;

    float yOffset = 5f; // label offset from axis

    private float textSize = 10f;
    private Typeface typeface = null;
    private int textColor = Color.BLACK;

    private Formatter formatter;

    /**
     * Package-private, so only classes in this package can extend the axis.
     */
    AbstractAxis() {
    }

    public float getYOffset() {
        return yOffset;
    }
    public void setYOffset(float offset) {
        yOffset = ChartUtils.dpToPx(offset);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextSize(float size) {
        textSize = ChartUtils.dpToPx(size);
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setEnabled(boolean enabled) {
        isVisible = enabled;
    }

    public boolean isEnabled() {
        return isVisible;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = ChartUtils.dpToPx(width);
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = ChartUtils.dpToPx(width);
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    int getLabelCount() {
        return labelCount;
    }

    long getGranularity() {
        return granularity;
    }

    public void setGranularity(long value) {
        granularity = value;
    }

    /**
     * Returns an empty string for an index outside entries or when no formatter is set. The bound
     * is entries.length, which can be larger than entryCount because the array is reused.
     */
    String getFormattedLabel(int index) {
        if (index < 0 || index >= entries.length)
            return "";
        else
            return getFormatter() != null ? getFormatter().getAxisLabel(entries[index]) : "";
    }

    public void setFormatter(Formatter f) {
        this.formatter = f;
    }

    Formatter getFormatter() {
        return formatter;
    }

    /**
     * Marks the minimum as custom so calculate keeps it. axisRange is measured against whatever
     * axisMax holds now, which is 0 until calculate has run.
     */
    void setAxisMinimum(long min) {
        customAxisMin = true;
        this.axisMin = min;
        axisRange = Math.abs(axisMax - axisMin);
    }


    public void calculate(long dataMin, long dataMax) {
        // Leaves the existing bounds unchanged for these two extreme inputs.
        if (dataMax == Long.MIN_VALUE || dataMin == Long.MAX_VALUE)
            return;

        // if custom, use value as is, else use data value
        long min = customAxisMin ? axisMin : (dataMin - spaceMin);
        long max = customAxisMax ? axisMax : (dataMax + spaceMax);

        // temporary range (before calculations)
        final long range = Math.abs(max - min);

        // in case all values are equal
        if (range == 0) {
            max = max + 1;
            min = min - 1;
        }

        axisMin = min;
        axisMax = max;

        axisRange = Math.abs(min - max);
    }

    /**
     * The stored long is widened to float on return.
     */
    public float getSpaceMin() {
        return spaceMin;
    }

    public void setSpaceMin(long space) {
        spaceMin = space;
    }

    public float getSpaceMax() {
        return spaceMax;
    }

    public void setSpaceMax(long space) {
        spaceMax = space;
    }
}
