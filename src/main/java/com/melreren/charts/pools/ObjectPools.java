/*
 * Process-wide static pools shared by every chart view, each created once when the class is first
 * used. The two numbers are only the initial capacities of the free and busy sets, not limits;
 * e.g. pointFObjectPool starts with room for 64 free and 64 busy points and still creates more
 * when all are taken. Objects go back through release on the same pool.
 */
package com.melreren.charts.pools;

public class ObjectPools {

    public static final PointFObjectPool pointFObjectPool = new PointFObjectPool(64, 64);
    public static final PointLObjectPool pointLObjectPool = new PointLObjectPool(64, 64);
    public static final AnimScaleObjectPool animScaleObjectPool = new AnimScaleObjectPool(8, 4);
    public static final AnimHighlightObjectPool highlightObjectPool = new AnimHighlightObjectPool(8, 4);
    public static final PieHighlightObjectPool pieHighlightObjectPool = new PieHighlightObjectPool(8, 4);
    public static final SimpleMoveObjectPool simpleMoveObjectPool = new SimpleMoveObjectPool(1, 1);
    public static final SimpleZoomObjectPool simpleZoomObjectPool = new SimpleZoomObjectPool(1, 1);
    public static final AnimDateVisibilityObjectPool animDateVisibilityObjectPool = new AnimDateVisibilityObjectPool(2, 2);
    public static final AnimPercentageObjectPool percentageObjectPool = new AnimPercentageObjectPool(3, 3);
    public static final AnimPieObjectPool pieObjectPool = new AnimPieObjectPool(3,3);
    public static final AnimPieMultiObjectPool pieMultiObjectPool = new AnimPieMultiObjectPool(3,3);
    public static final AnimPieTransitionObjectPool pieTransitionObjectPool = new AnimPieTransitionObjectPool(3,3);
    public static final AnimBarObjectPool barObjectPool = new AnimBarObjectPool(3,3);
}
