/*
 * Default formatting: values and axis labels are the plain decimal long.
 */
package com.melreren.charts.utils;

public class Formatter {
    public String getFormattedValue(long value) {
        return String.valueOf(value);
    }

    public String getAxisLabel(long value) {
        return getFormattedValue(value);
    }
}
