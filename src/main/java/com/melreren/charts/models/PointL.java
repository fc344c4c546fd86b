package com.melreren.charts.models;

/**
 * A point with long coordinates. Pools keep these in hash sets and change them there, so identity
 * is the only equality.
 */
public class PointL {
    public long x;
    public long y;

    public PointL() {
    }

    public PointL(long x, long y) {
        this.x = x;
        this.y = y;
    }
}
