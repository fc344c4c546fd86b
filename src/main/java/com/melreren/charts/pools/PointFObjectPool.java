/*
 * Pool of PointF objects; acquire(x, y) sets both coordinates, because a recycled point keeps the
 * values from its last use.
 */
package com.melreren.charts.pools;

import android.graphics.PointF;

public class PointFObjectPool extends AbstractObjectPool<PointF> {

    PointFObjectPool(int initialFreeCapacity, int initialBusyCapacity) {
        super(initialFreeCapacity, initialBusyCapacity);
    }

    @Override
    protected PointF create() {
        return new PointF();
    }

    public PointF acquire(float x, float y) {
        PointF pF = super.acquire();
        pF.x = x;
        pF.y = y;
        return pF;
    }

}
