/*
 * Carries a theme change as two ids, the theme left and the theme applied. As a bind payload,
 * `ChartAdapter` forwards it to a row's main and zoom charts.
 */
package com.melreren.telechart.events;

public class ThemeEvent {

    private int fromThemeId;
    public int getFromThemeId() {
        return fromThemeId;
    }
    public void setFromThemeId(int fromThemeId) {
        this.fromThemeId = fromThemeId;
    }

    private int toThemeId;
    public int getToThemeId() {
        return toThemeId;
    }
    public void setToThemeId(int toThemeId) {
        this.toThemeId = toThemeId;
    }

    public ThemeEvent(int fromThemeId, int toThemeId) {
        this.fromThemeId = fromThemeId;
        this.toThemeId = toThemeId;
    }
}
