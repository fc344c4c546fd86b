/*
 * Turns touches on a StatsView into highlighting, horizontal pinch zoom and pie-slice selection.
 * onTouch feeds events to a GestureDetector only while no zoom is running, so taps reach
 * onSingleTapUp and then singleTapChart; for pie charts it stops there. For other charts, a
 * one-finger move beyond 5dp drags the highlight, and a two-finger gesture wider than 10px
 * switches to X_ZOOM, which scales the shared matrix. Each event ends by passing the matrix
 * through the viewport's refresh and keeping the result. lastHighlighted is shared between taps
 * and drags, so a repeated tap clears the highlight.
 */
package com.melreren.charts.listeners;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melreren.charts.Highlight;
import com.melreren.charts.StatsRenderer;
import com.melreren.charts.StatsView;
import com.melreren.charts.Viewport;
import com.melreren.charts.pools.ObjectPools;
import com.melreren.charts.runnables.AnimPieHighlightRunnable;
import com.melreren.charts.utils.ChartUtils;

public class OnStatsViewTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    /**
     * Highlight most recently applied by this listener; new ones are compared with it so a second
     * tap on the same point clears it and drags skip unchanged ones.
     */
    private Highlight lastHighlighted;

    private static final int NONE = 0;
    private static final int X_ZOOM = 1;

    /**
     * Either NONE or X_ZOOM; set to X_ZOOM only when a second finger goes down, and reset on up or
     * cancel.
     */
    private int touchMode;
    /**
     * Horizontal distance between the two fingers when the zoom began; the zoom factor is the
     * current distance divided by it.
     */
    private float savedDx;
    /**
     * Copy of matrix taken at each touch start; every zoom step rescales from this copy, so
     * factors are relative to the gesture start and do not compound per move event.
     */
    private Matrix originalMatrix;
    private PointF touchStartPoint;
    private PointF touchPointCenter;
    /**
     * Transform handed in by the owner; replaced after each event by whatever the viewport's
     * refresh returns.
     */
    private Matrix matrix;
    protected StatsView statsView;
    private GestureDetector gestureDetector;
    /**
     * One-finger movement up to this distance (5dp) is not treated as a drag.
     */
    private float dragDetectDistance;
    /**
     * Minimum finger separation (3.5dp) for performZoom to act.
     */
    private float zoomDetectDistance;


    public OnStatsViewTouchListener(StatsView statsView, Matrix matrix) {
        this.touchMode = NONE;
        this.originalMatrix = new Matrix();
        this.touchStartPoint = ObjectPools.pointFObjectPool.acquire(0f, 0f);
        this.touchPointCenter = ObjectPools.pointFObjectPool.acquire(0f, 0f);
        this.savedDx = 1f;

        this.statsView = statsView;
        // The listener itself receives the detector's callbacks, including onSingleTapUp.
        gestureDetector = new GestureDetector(statsView.getContext(), this);
        this.matrix = matrix;

        dragDetectDistance = ChartUtils.dpToPx(5f);
        zoomDetectDistance = ChartUtils.dpToPx(3.5f);
    }

    /**
     * Replaces the state that performHighlight and performHighlightDrag compare against; passing
     * null makes the next tap on any point highlight it.
     */
    public void setLastHighlighted(Highlight lastHighlighted) {
        this.lastHighlighted = lastHighlighted;
    }

    /**
     * Works as a toggle: a new non-null highlight is shown and remembered, while null or one
     * equalTo the last clears both the view's highlight and lastHighlighted. E.g. tapping point A
     * twice shows A, then clears it.
     */
    private void performHighlight(Highlight highlight) {
        if (highlight != null && !highlight.equalTo(lastHighlighted)) {
            statsView.highlightValue(highlight, true, true);
            lastHighlighted = highlight;
        } else {
            statsView.highlightValue(null, true, true);
            lastHighlighted = null;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Gestures are detected only outside a zoom, so a pinch does not also count as a tap.
        if (touchMode == NONE) {
            gestureDetector.onTouchEvent(event);
        }

        // Pie charts only react to taps; returning here skips drag, zoom and the viewport refresh.
        if (statsView.isPie) {
            return true;
        }

        int action = event.getAction();
        int maskedAction = action & MotionEvent.ACTION_MASK;
        switch (maskedAction) {

            case MotionEvent.ACTION_DOWN:
                saveTouchStart(event);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    statsView.disableScroll();
                    saveTouchStart(event);
                    savedDx = Math.abs(event.getX(0) - event.getX(1));
                    // Only a pinch at least 10px wide in x enters X_ZOOM; a narrower one stays in
                    // NONE and may then move the highlight like a one-finger drag.
                    if (savedDx > 10f)
                        touchMode = X_ZOOM;

                    // The midpoint of the two fingers is the fixed point of the zoom.
                    touchPointCenter.x = (event.getX(0) + event.getX(1)) / 2;
                    touchPointCenter.y = (event.getY(0) + event.getY(1)) / 2;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == X_ZOOM) {
                    statsView.disableScroll();
                    performZoom(event);
                } else if (touchMode == NONE) {
                    // A drag starts only once the first pointer is more than 5dp from where the
                    // touch began, and scroll is disabled from then on.
                    if (Math.abs(ChartUtils.getDistance(event.getX(), touchStartPoint.x, event.getY(), touchStartPoint.y)) > dragDetectDistance) {
                        statsView.disableScroll();
                        performHighlightDrag(event);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                statsView.enableScroll();
                break;

            case MotionEvent.ACTION_UP:
                touchMode = NONE;
                statsView.enableScroll();
        }

        // Runs on every handled event; the returned matrix becomes the one that later zoom steps
        // copy into originalMatrix.
        matrix = statsView.getViewport().refresh(matrix, statsView, true);
        return true;
    }

    private void saveTouchStart(MotionEvent event) {
        originalMatrix.set(matrix);
        touchStartPoint.x = event.getX();
        touchStartPoint.y = event.getY();
    }

    /**
     * Scales matrix horizontally by the ratio of the current finger spread to the starting one,
     * around the pinch center. E.g. fingers that start 200px apart and are now 300px apart give dx
     * = 1.5. The matrix is reset to originalMatrix first, so repeated move events do not compound.
     */
    private void performZoom(MotionEvent event) {
        if (event.getPointerCount() >= 2 &&
                ChartUtils.getDistance(event.getX(0), event.getX(1), event.getY(0), event.getY(1)) > zoomDetectDistance) {

            // Pinch center as an offset from the content origin; this pooled point is released at
            // the end.
            PointF t = getTranslation(touchPointCenter.x, touchPointCenter.y);
            Viewport v = statsView.getViewport();

            float dx = 1;

            if (touchMode == X_ZOOM) {
                dx = Math.abs(event.getX(0) - event.getX(1)) / savedDx;

                // only zoom while the viewport still allows it in that direction
                if ((dx < 1 && v.canZoomOutMoreX())
                        || (dx >= 1 && v.canZoomInMoreX())) {

                    matrix.set(originalMatrix);
                    matrix.postScale(dx, 1, t.x, t.y);

                    StatsView.OnChartActionListener listener = statsView.getOnChartActionListener();
                    if (listener != null) {
                        listener.onZoom(dx, touchPointCenter.x, touchPointCenter.y);
                    }
                }

            }

            ObjectPools.pointFObjectPool.release(t);
        }
    }


    /**
     * Converts a view point into pivot coordinates for the content area: x is measured from the
     * left offset, and y is the negated distance above the bottom offset. E.g. height 1000, viewY
     * 400 and offsetBottom 50 give y = -550. The caller must release the returned pooled point.
     */
    private PointF getTranslation(float viewX, float viewY) {
        Viewport v = statsView.getViewport();

        float xTranslation = viewX - v.offsetLeft();
        float yTranslation = -(statsView.getMeasuredHeight() - viewY - v.offsetBottom());

        return ObjectPools.pointFObjectPool.acquire(xTranslation, yTranslation);
    }


    /**
     * A tap clicks the popup only if a highlight exists, its x is found in the data, its popup
     * position lies within the viewport's x bounds and the tap falls inside the popup rectangle,
     * edges included; every other case goes to singleTapChart.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        // popup click event if we're touching inside it
        if (statsView.popupView != null && statsView.getHighlight() != null) {
            if (statsView.getData().getIndex(statsView.getHighlight().getX(), ChartUtils.ROUNDING_CLOSEST) != -1) {
                float position = statsView.getPopupPosition(statsView.getHighlight());
                if (statsView.getViewport().isInBoundsX(position)) {
                    float popupX = statsView.popupView.getDx();
                    float popupY = statsView.popupView.getDy();
                    float popupWidth = statsView.popupView.width();
                    float popupHeight = statsView.popupView.height();

                    if (e.getX() >= popupX && e.getX() <= popupX + popupWidth && e.getY() >= popupY && e.getY() <= popupY + popupHeight) {
                        statsView.popupView.click();
                    } else {
                        singleTapChart(e);
                    }
                } else {
                    singleTapChart(e);
                }
            } else {
                singleTapChart(e);
            }
        } else {
            singleTapChart(e);
        }

        return super.onSingleTapUp(e);
    }

    private void singleTapChart(MotionEvent e) {

        // Non-pie charts toggle the highlight under the tap.
        if (!statsView.isPie) {
            performHighlight(statsView.getHighlightByTouchPoint(e.getX(), e.getY()));
        } else {
            // animate the highlight from the current slice to the tapped one; tapping the current slice clears it

            float savedAngle = statsView.getAngleForPoint(e.getX(), e.getY());
            int rawIndex = statsView.getIndexForAngle(savedAngle);
            // Tapping the slice that is already selected gives -1, which deselects it.
            int indexNew = (rawIndex == statsView.angleIndex) ? -1 : rawIndex;

            PointF c = statsView.getCenterCircleBox();

            // With no new slice, the target stays at (0, 0).
            float toX = 0f, toY = 0f;
            if (indexNew >= 0) {
                float newAngle = 0f;
                for (int i1 = 0; i1 < indexNew; i1++) {
                    newAngle += statsView.angles[i1];
                }

                // Middle of the slice in degrees: the preceding slice angles plus rotation plus
                // half of this slice. shift is 0.42 of the radius, so the point sits at 0.58
                // radius from the center; a radius of 100 puts it 58 from c.
                float angleMid = newAngle + statsView.getRotationAngle() + statsView.angles[indexNew] / 2f;
                float shift = (statsView.getRadius() / 10f) * 4.2f;
                float x = (statsView.getRadius() - shift) * (float) Math.cos(angleMid * StatsRenderer.FDEG2RAD);
                float y = (statsView.getRadius() - shift) * (float) Math.sin(angleMid * StatsRenderer.FDEG2RAD);

                toX = c.x + x;
                toY = c.y + y;
            }


            float fromX = 0, fromY = 0;
            // The start point is the middle of the currently selected slice, found the same way;
            // with no selection it stays at (0, 0).
            if (statsView.angleIndex >= 0) {
                float lastAngle = 0f;
                for (int i = 0; i < statsView.angleIndex; i++) {
                    lastAngle += statsView.angles[i];
                }
                float angleMid = lastAngle + statsView.getRotationAngle() + statsView.angles[statsView.angleIndex] / 2f;
                float shift = (statsView.getRadius() / 10f) * 4.2f;
                float x = (statsView.getRadius() - shift) * (float) Math.cos(angleMid * StatsRenderer.FDEG2RAD);
                float y = (statsView.getRadius() - shift) * (float) Math.sin(angleMid * StatsRenderer.FDEG2RAD);

                fromX = c.x + x;
                fromY = c.y + y;
            }

            // c goes back to the PointF pool once both points are computed.
            ObjectPools.pointFObjectPool.release(c);

            // Animates from the old slice index and point to the new ones with a duration of 200;
            // the runnable comes from the shared pool.
            AnimPieHighlightRunnable animRun = ObjectPools.pieHighlightObjectPool.acquire(statsView, statsView.angleIndex, indexNew, fromX, fromY, toX, toY, 200L);
            statsView.executeRunnable(animRun);
        }
    }

    /**
     * Unlike performHighlight, this never clears: null or unchanged highlights are ignored, so
     * dragging over empty space keeps the last point.
     */
    private void performHighlightDrag(MotionEvent event) {
        Highlight h = statsView.getHighlightByTouchPoint(event.getX(), event.getY());

        if (h != null && !h.equalTo(lastHighlighted)) {
            lastHighlighted = h;
            statsView.highlightValue(h, false, true);
        }
    }
}
