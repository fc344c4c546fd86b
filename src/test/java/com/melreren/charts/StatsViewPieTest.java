/*
 * Robolectric tests of StatsView in pie mode, on a real 400 by 400 layout with native graphics so
 * text can be drawn and captured. One checks the slice sums after the data shrinks to fewer sets,
 * the other that all-zero data still gives readable labels.
 */
package com.melreren.charts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsViewPieTest {

    private static StatsData sets(int count, long value) {
        StatsData data = new StatsData();
        data.x = new long[]{0, 1, 2};
        data.dataSets = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            data.dataSets.add(new StatsDataSet(new long[]{value, value, value}));
        }
        return data;
    }

    private static StatsView pie() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatsView view = new StatsView(activity);
        view.isPie = true;
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 400));
        // Idling the main looper lets the activity lay out the view before any data arrives.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void aPieWithFewerSlicesMovesToItsNewSums() {
        StatsView view = pie();
        view.setData(sets(6, 1));
        // Replacing six sets with two must shrink the slices, not leave stale ones behind.
        view.setData(sets(2, 5));
        view.movePie(0, 2);
        // movePie(0, 2) sums x indices 0 to 2, so each slice becomes 5 + 5 + 5 = 15 once 500 ms of
        // animation have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(15, view.yPie[0]);
        assertEquals(15, view.yPie[1]);
    }

    @Test
    public void aPieOfZerosLabelsNoNaN() {
        StatsView view = pie();
        view.setData(sets(2, 0));
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // The first draw comes before the swap, so mDrawBitmap holds a bitmap for the recording
        // canvas to wrap.
        view.draw(new Canvas(bitmap));
        final List<String> labels = new ArrayList<>();
        view.renderer.mBitmapCanvas = new Canvas(view.renderer.mDrawBitmap.get()) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        view.draw(new Canvas(bitmap));
        // Two sets give one label each; zero over a zero total is where a NaN could appear.
        assertEquals(2, labels.size());
        for (String label : labels) {
            assertFalse(label, label.contains("NaN"));
        }
    }
}
