/*
 * Holds shared x values with one y series per data set, plus public flags and min/max fields. It
 * derives boundaries around each x, per-x totals of the visible series (optionally scaling one
 * named series), and a merged preview point list. getIndex finds the closest x by binary search
 * and expects x in ascending order.
 */
package com.melreren.charts;

import android.util.Pair;

import com.melreren.charts.models.PointL;
import com.melreren.charts.utils.ChartUtils;
import com.melreren.charts.utils.Reducer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StatsData {
  public List<StatsDataSet> dataSets;
  public long[] x;
  public Date[] dates;
  public long[] fromToX;
  public List<Pair<PointL, Integer>> previewData;
  public long xMemMax = Long.MIN_VALUE;
  public long xMemMin = Long.MAX_VALUE;
  public long yMemMax = Long.MIN_VALUE;
  public long yMemMin = Long.MAX_VALUE;
  public long yRightMemMax = Long.MIN_VALUE;
  public long yRightMemMin = Long.MAX_VALUE;
  public int initYear = -1;
  public int initMonth = -1;
  public int initDay = -1;
  public boolean isZoomIn = false;
  public boolean isYScaled = false;
  public boolean isStacked = false;
  public boolean isPercentage = false;
  public boolean isPie = false;
  public int type = 0;

  public void initFromToX() {
    if (x == null || x.length <= 0) return;
    fromToX = new long[x.length + 1];
    long s = 0;
    // Each step writes boundaries around x[i] from half the gap to the next x, and the next step
    // overwrites the upper one; for x {0, 10, 30} the result is {-5, 0, 20, 40}.
    for (int i = 0; i < x.length - 1; i++) {
      s = (x[i + 1] - x[i]) / 2;
      fromToX[i] = (x[i] - s);
      fromToX[i + 1] = (x[i] + s);
    }
    fromToX[x.length] = (x[x.length - 1] + s);
  }

  public void initPercentage() {
    // The buffer is reused when large enough, and only its first x.length entries are zeroed, so x
    // must be set first.
    if (percentageBuffer == null || percentageBuffer.length < x.length) {
      percentageBuffer = new long[x.length];
    }
    for (int j = 0; j < x.length; j++) {
      percentageBuffer[j] = 0;
    }
    for (StatsDataSet s : getDataSets()) {
      if (s.isVisible()) {
        for (int j = 0; j < s.y.length; j++) {
          percentageBuffer[j] += s.y[j];
        }
      }
    }
  }

  public void setPercentage(String name, float val) {
    if (percentageBuffer == null || percentageBuffer.length < x.length) {
      percentageBuffer = new long[x.length];
    }
    for (int j = 0; j < x.length; j++) {
      percentageBuffer[j] = 0;
    }
    for (StatsDataSet s : getDataSets()) {
      // The named set is counted scaled by val even when hidden; the compound assignment truncates
      // the float sum to long, so a total of 7 plus 10 * 0.55 gives 12.
      if (s.getName().equals(name)) {
        for (int j = 0; j < s.y.length; j++) {
          percentageBuffer[j] += s.y[j] * val;
        }
      } else if (s.isVisible()) {
        for (int j = 0; j < s.y.length; j++) {
          percentageBuffer[j] += s.y[j];
        }
      }
    }
  }

  /**
   * Each set's y must have at least x.length values. previewData gets every set's reduced points,
   * once per x index, in ascending x order.
   */
  public void initPreviewData() {
    final List<Pair<PointL, Integer>> resultList = new ArrayList<>();
    final List<Pair<PointL, Integer>> pointsList = new ArrayList<>();
    long maxValue;
    long minValue;
    for (int i = 0; i < getDataSetCount(); i++) {
      StatsDataSet set = getDataSets().get(i);
      maxValue = set.y[0];
      minValue = set.y[0];
      pointsList.clear();
      for (int j = 0; j < x.length; j++) {
        pointsList.add(new Pair<PointL, Integer>(new PointL(x[j], set.y[j]), j));
        if (maxValue < set.y[j]) maxValue = set.y[j];
        if (minValue > set.y[j]) minValue = set.y[j];
      }
      final List<Pair<PointL, Integer>> reduce =
          Reducer.reduce(pointsList, (double) Math.abs(maxValue - minValue) / 20);
      for (int j = 0; j < reduce.size(); j++) {
        int index = reduce.get(j).second;
        boolean isNeed = true;
        int jj = 0;
        // resultList stays in descending index order: the scan stops at an equal index, which
        // drops the duplicate so the earlier set's pair stays, or at the first smaller index,
        // where the new pair goes in before it.
        for (jj = 0; jj < resultList.size(); jj++) {
          int ind = resultList.get(jj).second;
          if (ind == index) {
            isNeed = false;
            break;
          } else if (index > ind) {
            isNeed = true;
            break;
          }
        }
        // no smaller index found: jj is the list's size, so it goes at the end
        if (isNeed) {
          resultList.add(jj, reduce.get(j));
        }
      }
    }
    Collections.reverse(resultList);
    previewData = resultList;
  }

  public StatsData() {}

  int getDataSetCount() {
    if (dataSets == null) return 0;
    else return dataSets.size();
  }

  int getVisibleDataSetCount() {
    if (dataSets == null) return 0;
    int result = 0;
    for (int i = 0; i < dataSets.size(); i++) {
      if (dataSets.get(i).isVisible) result++;
    }
    return result;
  }

  public List<StatsDataSet> getDataSets() {
    return dataSets;
  }

  StatsDataSet getDataSetByIndex(int ind) {
    if (dataSets != null && ind >= 0 && ind < dataSets.size()) return dataSets.get(ind);
    return null;
  }

  public boolean isEmpty() {
    for (StatsDataSet s : dataSets) {
      if (s.y.length > 0) return false;
    }
    return true;
  }

  public int getIndex(long value, int nearly) {
    if (x == null || x.length == 0) return -1;
    int low = 0;
    int high = x.length - 1;
    // Each step keeps the half holding the closer of x[mid] and x[mid + 1]; on a tie x[mid] wins
    // only if it is not below value. For x {0, 10, 20} and value 14 this ends at index 1, and for
    // x {0, 10} and value 5 the tie gives index 1.
    while (low < high) {
      int mid = (low + high) / 2;
      long d1 = x[mid] - value;
      long d2 = x[mid + 1] - value;
      long ad1 = Math.abs(d1), ad2 = Math.abs(d2);
      if (ad2 < ad1) low = mid + 1;
      else if (ad1 < ad2) high = mid;
      else if (d1 >= 0.0) high = mid;
      else low = mid + 1;
    }
    // ROUNDING_UP moves up to the next x when the nearest one is below value, ROUNDING_DOWN moves
    // down when it is above; ROUNDING_CLOSEST keeps the nearest.
    if (high >= 0 && nearly != ChartUtils.ROUNDING_CLOSEST) {
      long d = x[high];
      if (nearly == ChartUtils.ROUNDING_UP) {
        // For the value 14 above, 10 is below it, so ROUNDING_UP returns index 2; the last index
        // is never passed.
        if (d < value && high < x.length - 1) ++high;
      } else if (nearly == ChartUtils.ROUNDING_DOWN) {
        if (d > value && high > 0) --high;
      }
    }
    return high;
  }

  /**
   * Per-x totals filled by initPercentage and setPercentage; after reuse it may be longer than x.
   */
  long[] percentageBuffer;
}
