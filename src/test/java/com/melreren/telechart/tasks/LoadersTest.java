/*
 * Calls the loader tasks' doInBackground synchronously on the test thread. LoadChartsAsyncTask
 * reads the bundled chart overviews, and LoadChartAsyncTask builds a single chart, including the
 * seven-day pie window. The helpers supply that overview data and a real ChartFragment taken from
 * a fully set-up ChartActivity.
 */
package com.melreren.telechart.tasks;

import android.content.Context;

import com.melreren.charts.StatsData;
import com.melreren.telechart.ChartActivity;
import com.melreren.telechart.ChartFragment;
import com.melreren.telechart.R;
import com.melreren.telechart.managers.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    private static ArrayList<StatsData> overviews() {
        Context context = RuntimeEnvironment.getApplication();
        // Only readChartsJson is used here, so the constructor gets null and the application
        // context is passed in a weak reference.
        return new LoadChartsAsyncTask(null).readChartsJson(new WeakReference<>(context));
    }

    private static ChartFragment fragment() {
        // Clears the theme cache so that each new activity does a fresh theme lookup.
        ThemeManager.clearAll();
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class).setup().get();
        return (ChartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void typesFollowTheJsonFlags() {
        ArrayList<StatsData> charts = overviews();
        assertEquals(5, charts.size());
        int[] types = {0, 1, 2, 3, 4};
        for (int i = 0; i < 5; i++) {
            assertEquals("chart " + (i + 1), types[i], charts.get(i).type);
            // For every chart, fromToX holds exactly one more entry than x.
            assertEquals(charts.get(i).x.length + 1, charts.get(i).fromToX.length);
        }
        StatsData scaled = charts.get(1);
        assertTrue(scaled.isYScaled);
        // The scaled chart puts its first two data sets on opposite axes, while chart 1 keeps its
        // second set off the right axis.
        assertNotEquals(scaled.getDataSets().get(0).isRightAxis, scaled.getDataSets().get(1).isRightAxis);
        assertFalse(charts.get(0).getDataSets().get(1).isRightAxis);
        assertTrue(charts.get(2).isStacked && !charts.get(3).isStacked);
        assertTrue(charts.get(4).isPercentage && charts.get(4).isStacked);
    }

    @Test
    public void aMissingDayLoadsNothing() {
        // The date arguments name a 1999 day that the loader has no data for, so the task returns
        // null instead of a chart.
        LoadChartAsyncTask task = new LoadChartAsyncTask(fragment(), false, null, 1, 0, "1999-01", "01", 1999, 0, 1);
        assertNull(task.doInBackground());
    }

    @Test
    public void thePieWindowHoldsSevenDaysAndShiftsAtBothEdges() {
        ChartFragment fragment = fragment();
        StatsData area = overviews().get(4);
        int last = area.x.length - 1;
        // Each pair is a chosen index and the expected first day of the window. Near the start the
        // window begins at 0, and in the middle it begins three days earlier (20 gives 17). At the
        // end it is pinned so that its seventh day is the last one.
        int[][] cases = {{0, 0}, {1, 0}, {20, 17}, {last - 1, last - 6}, {last, last - 6}};
        for (int[] c : cases) {
            StatsData pie = new LoadChartAsyncTask(fragment, true, area, 5, c[0], "", "", 2026, 9, 1).doInBackground();
            assertEquals(7, pie.x.length);
            assertEquals("index " + c[0], area.x[c[1]], pie.x[0]);
            // Comparing the seventh value of the third data set shows that the y values shift by
            // the same offset as x.
            assertEquals(area.getDataSets().get(2).y[c[1] + 6], pie.getDataSets().get(2).y[6]);
            assertTrue(pie.isPie && pie.isZoomIn && pie.type == 4);
        }
    }
}
