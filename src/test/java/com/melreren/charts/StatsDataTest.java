/*
 * Unit tests for the arithmetic in StatsData: finding the index of an x value under three rounding
 * modes, building the bounds around each x, summing visible sets for percentages, and thinning
 * series for the preview. Each test fills the public fields directly through the data helper, so
 * no view or looper is involved.
 */
package com.melreren.charts;

import android.util.Pair;

import com.melreren.charts.models.PointL;
import com.melreren.charts.utils.ChartUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatsDataTest {

    /**
     * Only x is set here; tests that need series assign dataSets themselves afterwards.
     */
    private static StatsData data(long... x) {
        StatsData data = new StatsData();
        data.x = x;
        return data;
    }

    @Test
    public void getIndexFindsNearestAndRoundsUpOrDownOnRequest() {
        StatsData data = data(0, 10, 20, 30);
        assertEquals(1, data.getIndex(12, ChartUtils.ROUNDING_CLOSEST));
        assertEquals(2, data.getIndex(18, ChartUtils.ROUNDING_CLOSEST));
        // 5 lies exactly halfway between 0 and 10 and resolves to index 1, the later point.
        assertEquals(1, data.getIndex(5, ChartUtils.ROUNDING_CLOSEST));
        // Values past either end clamp to the first or last index rather than failing.
        assertEquals(0, data.getIndex(-100, ChartUtils.ROUNDING_CLOSEST));
        assertEquals(3, data.getIndex(1000, ChartUtils.ROUNDING_CLOSEST));

        // ROUNDING_UP takes the first point at or above the value: 12 gives 20, index 2, while an
        // exact 10 stays at index 1.
        assertEquals(2, data.getIndex(12, ChartUtils.ROUNDING_UP));
        assertEquals(1, data.getIndex(10, ChartUtils.ROUNDING_UP));
        assertEquals(3, data.getIndex(1000, ChartUtils.ROUNDING_UP));

        // ROUNDING_DOWN takes the last point at or below the value: 18 gives 10, index 1, and an
        // exact 20 stays at index 2.
        assertEquals(1, data.getIndex(18, ChartUtils.ROUNDING_DOWN));
        assertEquals(2, data.getIndex(20, ChartUtils.ROUNDING_DOWN));
        assertEquals(0, data.getIndex(-100, ChartUtils.ROUNDING_DOWN));

        // Both an empty x and one never set give -1, so callers must check before indexing.
        assertEquals(-1, data(new long[0]).getIndex(5, ChartUtils.ROUNDING_CLOSEST));
        assertEquals(-1, new StatsData().getIndex(5, ChartUtils.ROUNDING_CLOSEST));
    }

    @Test
    public void initFromToXSplitsHalfwayBetweenPoints() {
        StatsData data = data(0, 10, 30);
        data.initFromToX();
        // Three points give four bounds, one more than x has.
        assertArrayEquals(new long[]{-5, 0, 20, 40}, data.fromToX);

        StatsData none = new StatsData();
        // Without x no bounds are built and fromToX stays null.
        none.initFromToX();
        assertEquals(null, none.fromToX);
    }

    @Test
    public void initPercentageSumsOnlyVisibleSets() {
        StatsData data = data(0, 1, 2);
        StatsDataSet a = new StatsDataSet(new long[]{1, 2, 3});
        StatsDataSet b = new StatsDataSet(new long[]{10, 20, 30});
        StatsDataSet hidden = new StatsDataSet(new long[]{100, 100, 100});
        hidden.setVisible(false);
        data.dataSets = Arrays.asList(a, b, hidden);
        data.initPercentage();
        // Per x the visible sets are summed: 1 + 10 = 11, 2 + 20 = 22, 3 + 30 = 33; the hidden
        // 100s are left out.
        assertArrayEquals(new long[]{11, 22, 33}, data.percentageBuffer);

        b.setVisible(false);
        // Recomputing after b is hidden rebuilds the buffer from scratch instead of adding to the
        // old sums.
        data.initPercentage();
        assertArrayEquals(new long[]{1, 2, 3}, data.percentageBuffer);
    }

    @Test
    public void initPreviewDataKeepsEverySetsPointsInAscendingOrder() {
        StatsData data = data(0, 1, 2, 3, 4, 5, 6);
        // Each set is flat zero apart from one peak, at index 3 and at index 5, so thinning that
        // dropped either set's peak would show.
        data.dataSets = Arrays.asList(new StatsDataSet(new long[]{0, 0, 0, 100, 0, 0, 0}),
                new StatsDataSet(new long[]{0, 0, 0, 0, 0, 50, 0}));
        data.initPreviewData();
        List<Integer> indices = new ArrayList<>();
        // Each preview entry pairs a point with the index of the x it came from.
        for (Pair<PointL, Integer> point : data.previewData) {
            indices.add(point.second);
        }
        assertTrue(indices.toString(), indices.contains(3) && indices.contains(5));
        // Indices must rise strictly, so the merged points hold no duplicates and stay in x order.
        for (int i = 1; i < indices.size(); i++) {
            assertTrue(indices.toString(), indices.get(i - 1) < indices.get(i));
        }
    }
}
