/*
 * Holds one CheckableView with the size, position and margins that a flow layout assigns to it.
 * The total size adds the margins on both sides.
 */
package com.melreren.telechart.views;

public class CheckableViewWrapper {

    public int x;
    public int y;

    public int leftMargin, topMargin, rightMargin, bottomMargin;
    public int width, height;

    public final CheckableView checkableView;

    public int getTotalWidth() {
        // Width 100 with left and right margins of 8 gives a total width of 116.
        return getHorizontalMargins() + width;
    }

    public int getTotalHeight() {
        return getVerticalMargins() + height;
    }

    public int getHorizontalMargins() {
        return leftMargin + rightMargin;
    }

    public int getVerticalMargins() {
        return topMargin + bottomMargin;
    }

    public CheckableViewWrapper(CheckableView checkableView) {
        this.checkableView = checkableView;
    }

    public void setMargins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
    }
}
