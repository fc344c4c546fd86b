/*
 * Hands out reusable SimpleZoomRunnable instances from a pool sized by initialSize and maxSize, so
 * each zoom step need not allocate a new object. create builds an empty instance with null
 * references and zero values. acquire takes one from the base pool and overwrites its fields with
 * the caller's zoom request before returning it.
 */
package com.melreren.charts.pools;

import com.melreren.charts.StatsView;
import com.melreren.charts.Transform;
import com.melreren.charts.Viewport;
import com.melreren.charts.runnables.SimpleZoomRunnable;

/**
 * Pool for zoom runnables.
 */
public class SimpleZoomObjectPool extends AbstractObjectPool<SimpleZoomRunnable> {
    /**
     * Package-private, so pools are built only from within this package; both sizes go straight to
     * the base pool.
     */
    SimpleZoomObjectPool(int initialSize, int maxSize) {
        super(initialSize, maxSize);
    }

    @Override
    protected SimpleZoomRunnable create() {
        // Placeholder instance whose fields are all replaced by acquire before it is handed out.
        return new SimpleZoomRunnable(null, 0, 0, 0, 0, false, null, null);
    }

    /**
     * Every field is rewritten, so no value from an earlier use of a recycled instance carries
     * into this request.
     */
    public SimpleZoomRunnable acquire(Viewport viewport, float scaleX, float scaleY, long xValue, long yValue, boolean isFix, Transform transform, StatsView statsView) {
        SimpleZoomRunnable simpleZoomRunnable = super.acquire();
        simpleZoomRunnable.xValue = xValue;
        simpleZoomRunnable.yValue = yValue;
        simpleZoomRunnable.scaleX = scaleX;
        simpleZoomRunnable.scaleY = scaleY;
        simpleZoomRunnable.viewport = viewport;
        simpleZoomRunnable.transform = transform;
        simpleZoomRunnable.statsView = statsView;
        simpleZoomRunnable.isFix = isFix;
        return simpleZoomRunnable;
    }
}
