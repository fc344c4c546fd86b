/*
 * One row of wrapped chips. addView grows the row's width by each chip's total width and keeps the
 * tallest total height.
 */
package com.melreren.telechart.views;

import java.util.ArrayList;

public class LineWrapper {
    public final ArrayList<CheckableViewWrapper> views = new ArrayList<>();
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public void addView(CheckableViewWrapper checkableViewWrapper) {
        views.add(checkableViewWrapper);
        width += checkableViewWrapper.getTotalWidth();
        height = Math.max(height, checkableViewWrapper.getTotalHeight());
    }

    public boolean isCanAdd(CheckableViewWrapper wrapper, int parentWidth) {
        // A chip fits when the new sum, margins included, is at most parentWidth. An exact fit
        // counts as fitting.
        return width + wrapper.getTotalWidth() <= parentWidth;
    }

}
