package com.melreren.charts;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import com.melreren.charts.models.PointL;
import com.melreren.charts.pools.ObjectPools;

/**
 * Converts between data values and screen pixels through three matrices. Calls share buffers, so
 * conversions must not run concurrently.
 */
public class Transform {
  // value matrix to pixels matrix
  private Matrix valueToPxMatrix = new Matrix();

  // offset matrix to pixels matrix
  private Matrix offsetMatrix = new Matrix();
  protected Viewport viewport;

  public Transform(Viewport viewport) {
    this.viewport = viewport;
  }

  /** Prepares the matrix that maps values to pixels. */
  void prepareMatrixValueToPx(
      float originX,
      float originY,
      float rangeX,
      float rangeY
  ) {
    // For example, 600 px of content over a range of 300 gives a scale of 2.
    float scaleX = viewport.contentWidth() / rangeX;
    float scaleY = viewport.contentHeight() / rangeY;

    // A zero range makes the scale infinite; 0 collapses the axis instead.
    if (Float.isInfinite(scaleX)) {
      scaleX = 0;
    }

    if (Float.isInfinite(scaleY)) {
      scaleY = 0;
    }

    valueToPxMatrix.reset();
    valueToPxMatrix.postTranslate(-originX, -originY);
    // The y scale is negated because screen y grows downward.
    valueToPxMatrix.postScale(scaleX, -scaleY);
  }

  void prepareMatrixOffset() {
    offsetMatrix.reset();

    // Moves the value origin to the left offset and the bottom of the content, e.g. y 460 for a
    // height of 500 and a bottom offset of 40.
    offsetMatrix.postTranslate(
        viewport.offsetLeft(),
        viewport.getChartHeight() - viewport.offsetBottom()
    );
  }

  /**
   * Transforms an array of points with all matrices.
   */
  public void valueToPx(float[] pts) {
    // The order is value, then touch, then offset; pxToValue undoes them in reverse.
    valueToPxMatrix.mapPoints(pts);
    viewport.getMatrixTouch().mapPoints(pts);
    offsetMatrix.mapPoints(pts);
  }

  // just a buffer matrix
  private Matrix pxToValueBuffer = new Matrix();

  /**
   * Transforms an array of pixel points back to values with all inverted matrices, in the order offset-touch-value.
   */
  public void pxToValue(float[] pts) {
    Matrix tmp = pxToValueBuffer;
    tmp.reset();

    // invert all matrixes to convert back to the original value
    offsetMatrix.invert(tmp);
    tmp.mapPoints(pts);

    viewport.getMatrixTouch().invert(tmp);
    tmp.mapPoints(pts);

    valueToPxMatrix.invert(tmp);
    tmp.mapPoints(pts);
  }

  /**
   * The PointL comes from the pool; the caller releases it.
   */
  public PointL pxToValue(float x, float y) {
    PointL result = ObjectPools.pointLObjectPool.acquire(0, 0);
    pxToValue(x, y, result);
    return result;
  }

  public void pxToValue(float x, float y, PointL point) {
    arrayBuffer[0] = x;
    arrayBuffer[1] = y;
    pxToValue(arrayBuffer);
    // The casts truncate toward zero, so 12.9 becomes 12.
    point.x = (long) arrayBuffer[0];
    point.y = (long) arrayBuffer[1];
  }

  /**
   * buffer for point conversions
   */
  private float[] arrayBuffer = new float[2];

  public PointF getPxForValues(long x, long y) {
    // A long becomes a float, which keeps 24 bits of precision, so large values round. The
    // returned PointF is pooled.
    arrayBuffer[0] = x;
    arrayBuffer[1] = y;
    valueToPx(arrayBuffer);
    float xPx = arrayBuffer[0];
    float yPx = arrayBuffer[1];
    return ObjectPools.pointFObjectPool.acquire(xPx, yPx);
  }

  public void pathValueToPixel(Path path) {
    path.transform(valueToPxMatrix);
    path.transform(viewport.getMatrixTouch());
    path.transform(offsetMatrix);
  }

  /**
   * Gets the matrix that can be used to prepare the canvas for drawing.
   */
  public Matrix getValueMatrix() {
    // Returns the live matrix, so changes made to it alter all later conversions.
    return valueToPxMatrix;
  }

  /**
   * Gets the matrix that contains all offsets and is used to fill the content view.
   */
  public Matrix getOffsetMatrix() {
    return offsetMatrix;
  }
}
