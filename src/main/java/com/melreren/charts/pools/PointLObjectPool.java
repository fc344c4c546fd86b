/*
 * Pool of PointL objects; acquire(x, y) writes both long coordinates, because a reused point
 * otherwise keeps its previous values.
 */
package com.melreren.charts.pools;

import com.melreren.charts.models.PointL;

public class PointLObjectPool extends AbstractObjectPool<PointL> {

    PointLObjectPool(int initialFreeCapacity, int initialBusyCapacity) {
        super(initialFreeCapacity, initialBusyCapacity);
    }

    @Override
    protected PointL create() {
        return new PointL();
    }

    public PointL acquire(long x, long y) {
        PointL pL = super.acquire();
        pL.x = x;
        pL.y = y;
        return pL;
    }

}
