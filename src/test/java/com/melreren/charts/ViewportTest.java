/*
 * Robolectric tests of the frame, clamping and bounds in Viewport, on a 240 by 140 chart with
 * offsets 20, 10, 20, 30 that leave a 200 by 100 content rectangle from (20, 10) to (220, 110).
 * Matrices are compared through their nine values or against a fresh identity Matrix.
 */
package com.melreren.charts;

import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewportTest {

    private static Viewport viewport() {
        Viewport v = new Viewport();
        v.setChartDimens(240, 140);
        // Offsets are left, top, right, bottom: the right edge is 240 - 20 = 220 and the bottom
        // 140 - 30 = 110.
        v.restrainViewPort(20, 10, 20, 30);
        return v;
    }

    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    @Test
    public void refreshKeepsScaleAndTranslationWithinTheContent() {
        Viewport v = viewport();
        assertEquals(200, v.contentWidth(), 0);
        assertEquals(100, v.contentHeight(), 0);

        Matrix m = new Matrix();
        m.setScale(0.5f, 0.5f);
        m.postTranslate(50, -50);
        v.refresh(m, null, false);
        // Scale 0.5 is raised to 1; at scale 1 both translation limits are 0, so 50 and -50 clamp
        // away and m becomes the identity.
        assertEquals(new Matrix(), m);
        assertTrue(v.isFullyZoomedOutX() && v.isFullyZoomedOutY() && !v.canZoomOutMoreX());

        m.setScale(3, 2);
        m.postTranslate(-1000, 1000);
        v.refresh(m, null, false);
        float[] at = values(m);
        assertEquals(3, v.getScaleX(), 0);
        // X may pan left at most 200 * (3 - 1) = 400, and Y up to 100 * (2 - 1) = 100, positive
        // because content coordinates start at the bottom.
        assertEquals(-400, at[Matrix.MTRANS_X], 0.001);
        assertEquals(100, at[Matrix.MTRANS_Y], 0.001);
        assertTrue(v.canZoomInMoreX() && v.canZoomOutMoreX() && !v.isFullyZoomedOutX());

        m.setScale(3, 1);
        m.postTranslate(10, -10);
        v.refresh(m, null, false);
        // A positive X and a negative Y translation both clamp to 0, and the clamped result lands
        // in m and in the touch matrix alike.
        assertEquals(0, values(m)[Matrix.MTRANS_X], 0);
        assertEquals(0, values(m)[Matrix.MTRANS_Y], 0);
        assertEquals(values(m)[Matrix.MTRANS_X], values(v.getMatrixTouch())[Matrix.MTRANS_X], 0);
    }

    @Test
    public void zoomTranslateAndFitScreenStartFromTheTouchMatrix() {
        Viewport v = viewport();
        Matrix out = new Matrix();
        v.zoom(2, 1, out);
        // refresh stores the first zoom, so the second one multiplies it: 2 * 2 = 4.
        v.refresh(out, null, false);
        v.zoom(2, 1, out);
        assertEquals(4, values(out)[Matrix.MSCALE_X], 0);

        v.translate(new float[]{120, 50}, out);
        // (20 - 120, 10 - 50) added to the touch matrix's zero translation gives -100 and -40.
        assertEquals(-100, values(out)[Matrix.MTRANS_X], 0.001);
        assertEquals(-40, values(out)[Matrix.MTRANS_Y], 0.001);

        v.fitScreen(out);
        assertEquals(new Matrix(), out);
    }

    @Test
    public void aZeroSizedFrameStaysUsableAndKeepsItsOffsetsWhenSized() {
        Viewport v = new Viewport();
        assertFalse(v.hasChartDimens());
        // Without dimensions the content rectangle runs from 20 to -20 across and 10 to -30 down,
        // yet refresh still keeps the scale of 2.
        v.restrainViewPort(20, 10, 20, 30);
        Matrix m = new Matrix();
        m.setScale(2, 2);
        v.refresh(m, null, false);
        assertEquals(2, v.getScaleX(), 0);

        // setChartDimens reads the offsets back as 0 - (-20) = 20 and 0 - (-30) = 30, so sizing
        // rebuilds the same 20, 10, 20, 30 frame.
        v.setChartDimens(240, 140);
        assertTrue(v.hasChartDimens());
        assertEquals(20, v.contentLeft(), 0);
        assertEquals(10, v.contentTop(), 0);
        assertEquals(220, v.contentRight(), 0);
        assertEquals(110, v.contentBottom(), 0);
        assertEquals(30, v.offsetBottom(), 0);
    }

    @Test
    public void boundsCountPointsOnTheEdgesAsInside() {
        Viewport v = viewport();
        // An EPSILON of 0.5 lets 219.99 and 220.01 count as inside; 225 is 5 beyond the right
        // edge.
        assertTrue(v.isInBoundsX(20) && v.isInBoundsX(220) && v.isInBoundsX(219.99f) && v.isInBoundsX(220.01f));
        assertFalse(v.isInBoundsX(225) || v.isInBoundsX(10));
        assertTrue(v.isInBoundsLeft(19.99f) && !v.isInBoundsLeft(15));
        assertTrue(v.isInBoundsRight(220.01f) && !v.isInBoundsRight(230));
        // The top at 10 and a hair past the bottom at 110 count; 0 and 120 lie outside.
        assertTrue(v.isInBoundsY(10) && v.isInBoundsY(110.01f));
        assertFalse(v.isInBoundsY(0) || v.isInBoundsY(120));
    }
}
