/*
 * Holds a highlighted data x with its pixel x and a separate drawing x; the constructor leaves the
 * drawing x at 0 until setX or setDraw sets it.
 */
package com.melreren.charts;

public class Highlight {
  private long x;
  private float xPx;
  private float drawX;

  public Highlight(long x, float xPx) {
    this.x = x;
    this.xPx = xPx;
  }

  public void setX(long x, float xPx, float drawX) {
    this.x = x;
    this.xPx = xPx;
    this.drawX = drawX;
  }

  public long getX() {
    return x;
  }

  public float getXPx() {
    return xPx;
  }

  public void setDraw(float x) {
    this.drawX = x;
  }

  public float getDrawX() {
    return drawX;
  }

  /**
   * Only the data x is compared.
   */
  public boolean equalTo(Highlight h) {
    if (h == null) return false;
    else if (this.x == h.x) return true;
    else return false;
  }
}
