/*
 * Static helpers for chart drawing: dp-to-pixel conversion once init has stored the display
 * metrics, rounding a value to one significant digit, text measurement, aligned label drawing and
 * point distance. The text helpers reuse static Rect and FontMetrics buffers instead of allocating
 * on each call, so every call overwrites the previous measurement and only the returned number
 * survives.
 */
package com.melreren.charts.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class ChartUtils {
    public static final long CHANGE_THEME_ANIM_DURATION = 100;

    public static final int ROUNDING_UP = 11;
    public static final int ROUNDING_DOWN = 12;
    public static final int ROUNDING_CLOSEST = 13;

    /**
     * Stays null until init gets a non-null context; until then dpToPx returns its input
     * unchanged.
     */
    private static DisplayMetrics metrics;

    private static Paint.FontMetrics fontMetricsBuffer = new Paint.FontMetrics();
    private static Rect drawTextRectBuffer = new Rect();
    private static Rect calcTextHeightRect = new Rect();
    private static Rect calcTextWidthRect = new Rect();

    /**
     * This method converts dp to pixel.
     */
    public static float dpToPx(float dp) {
        if (metrics == null) {
            return dp;
        } else {
            return dp * metrics.density;
        }
    }


    /**
     * Keeps one significant digit, e.g. 1234: ceil(log10)=4, factor=10^(1-4)=0.001,
     * round(1.234)=1, 1/0.001=1000; 0.0456: ceil(log10)=-1, factor=100, round(4.56)=5, giving
     * 0.05; 95 rounds up to 100.
     */
    public static float roundToNextSign(double value) {
        // log10 of zero is negative infinity and NaN or infinity would spread through the math, so
        // these all map to 0.
        if (Double.isInfinite(value) || Double.isNaN(value) || value == 0.0) {
            return 0;
        } else {
            double inputAbs = value < 0 ? -value : value;
            float decimalLog10 = (float) Math.ceil((float)Math.log10(inputAbs));
            float factor = (float) Math.pow(10.0, 1 - (int)decimalLog10);
            return Math.round(value * factor) / factor;
        }
    }


    /**
     * This method can be used to initialize metrics.
     */
    public static void init(Context context) {
        if (context != null) {
            metrics = context.getResources().getDisplayMetrics();
        }
    }

    /**
     * Uses the tight ink bounds of the glyphs, not font ascent and descent, so "a" measures
     * shorter than "A"; the shared rect is cleared first.
     */
    public static int getTextHeight(Paint paint, String text) {
        Rect bounds = calcTextHeightRect;
        bounds.set(0, 0, 0, 0);
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static int getTextWidth(Paint paint, String text) {
        Rect bounds = calcTextWidthRect;
        bounds.set(0, 0, 0, 0);
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * This method is used to draw text label for X axis at the given point with specific alignment.
     */
    public static void drawXAxisValue(Canvas c, String text, float pointX, float pointY, Paint p, float alignX, float alignY, int rounding) {
        // getFontMetrics returns the recommended line spacing, used as the height for vertical
        // alignment.
        float textHeight = p.getFontMetrics(fontMetricsBuffer);
        p.getTextBounds(text, 0, text.length(), drawTextRectBuffer);
        // Cancels the glyph's left bearing so the visible text starts exactly at pointX.
        float tx = -drawTextRectBuffer.left;
        float ty = -fontMetricsBuffer.ascent;
        Paint.Align align = p.getTextAlign();
        p.setTextAlign(Paint.Align.LEFT);

        if (Float.compare(alignX, 0) != 0 || Float.compare(alignY, 0) != 0) {
            tx -= drawTextRectBuffer.width() * alignX;
            ty -= textHeight * alignY;
        }

        c.drawText(text, tx + pointX, ty + pointY, p);
        p.setTextAlign(align);
    }

    /**
     * Get distance between two points.
     */
    public static float getDistance(float x1, float x2, float y1, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }
}
