/*
 * End-to-end Robolectric tests of the chart app, each driving ChartActivity through touches,
 * clicks and draws and then checking views and data. start launches the activity and waits for the
 * five cards, and helpers resolve each list row to its card and, when open, its zoomed card. Touch
 * helpers build raw MotionEvents and idle the main looper between steps, since animations and
 * posted work only advance when the paused looper runs. draw records every string a view paints,
 * so labels can be checked without reading pixels. The tall screen qualifier keeps all five rows
 * laid out at once.
 */
package com.melreren.telechart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melreren.charts.StatsData;
import com.melreren.charts.StatsDataSet;
import com.melreren.charts.StatsView;
import com.melreren.charts.utils.ChartUtils;
import com.melreren.telechart.managers.ThemeManager;
import com.melreren.telechart.utils.AndroidUtils;
import com.melreren.telechart.utils.PreferencesHelper;
import com.melreren.telechart.views.ChartView;
import com.melreren.telechart.views.CheckableView;
import com.melreren.telechart.views.TimelineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job, each through ChartActivity as the app joins it, acting as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h3200dp-xhdpi")
public class ChartJobsTest {

    /**
     * Set by start and used by the row helpers and by tests that recreate or destroy the activity.
     */
    private ActivityController<ChartActivity> controller;

    @Before
    public void freshStart() {
        // ThemeManager is reached through static calls, so its state would carry from one test
        // into the next without this reset.
        ThemeManager.clearAll();
    }

    // region helpers

    private ChartActivity start() throws InterruptedException {
        // setup takes the activity through create, start and resume, so its views exist once it
        // returns.
        controller = Robolectric.buildActivity(ChartActivity.class).setup();
        // Loading finishes off the main thread, so the test waits for all five items and for the
        // last row to be bound.
        waitFor(() -> recycler().getAdapter().getItemCount() == 5 && card(4) != null);
        // Further idling lets the cards settle before any test measures or touches them.
        idle(500);
        return controller.get();
    }

    /** Lets the main looper run while the app's AsyncTasks work on their own threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms looper time plus a 20 ms sleep, about ten seconds of real
        // waiting, before the assertion reports a time-out.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private RecyclerView recycler() {
        return controller.get().findViewById(R.id.recyclerView);
    }

    private FrameLayout row(int position) {
        // Null while the row is not bound, which the waitFor conditions rely on when polling.
        RecyclerView.ViewHolder holder = recycler().findViewHolderForAdapterPosition(position);
        return holder == null ? null : (FrameLayout) holder.itemView;
    }

    private ChartView card(int position) {
        FrameLayout row = row(position);
        // The card sits at child 0 of its row.
        return row == null ? null : (ChartView) row.getChildAt(0);
    }

    private ChartView zoomCard(int position) {
        FrameLayout row = row(position);
        // A second child is present only while that row's zoomed card is open.
        return row.getChildCount() > 1 ? (ChartView) row.getChildAt(1) : null;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Events are recycled once dispatched, as MotionEvent.obtain expects.
        e.recycle();
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // 400 ms lets a tap's posted work and any tooltip or zoom animation run before the next
        // step.
        idle(400);
    }

    /** A drag in steps, each step left to the main looper. */
    private static void drag(View v, float fromX, float toX, float y) {
        touch(v, MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 1; i <= 10; i++) {
            // Each step moves a tenth of the way, so the tenth ends exactly on toX before the up
            // event.
            touch(v, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y);
            idle(20);
        }
        touch(v, MotionEvent.ACTION_UP, toX, y);
        idle(500);
    }

    /** Draws the view and returns every text it drew. */
    private static List<String> draw(View v) {
        final List<String> texts = new ArrayList<>();
        // The bitmap matches the view's size, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // Overriding drawText on the canvas records each string while still drawing it.
        v.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }

    private static String text(View popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    private static float visibleRange(StatsView v) {
        return v.getHighestVisibleX() - v.getLowestVisibleX();
    }

    /** A timeline window edge as a fraction of the track. */
    private static float offset(TimelineView timeline, String edge) throws ReflectiveOperationException {
        // The window edges are private fields, read by name through reflection.
        java.lang.reflect.Field field = TimelineView.class.getDeclaredField(edge);
        field.setAccessible(true);
        return field.getFloat(timeline);
    }

    /** The timeline window's width as a fraction of the track. */
    private static float windowWidth(TimelineView timeline) throws ReflectiveOperationException {
        return offset(timeline, "offsetRight") - offset(timeline, "offsetLeft");
    }

    /** Taps the middle of the chart, then the tooltip it shows. */
    private static void tapChartThenTooltip(StatsView chart) {
        // The first tap highlights the middle of the chart.
        tap(chart, chart.getWidth() / 2f, chart.getHeight() / 2f);
        // Drawing places the popup, so its position and size are read only afterwards.
        draw(chart);
        View popup = (View) chart.popupView;
        // The popup's offset plus half its size gives its centre in chart coordinates.
        tap(chart, chart.popupView.getDx() + popup.getWidth() / 2f, chart.popupView.getDy() + popup.getHeight() / 2f);
    }

    /** Starts the app and opens the percentage card's pie through its tooltip. */
    private ChartView openPie() throws InterruptedException {
        start();
        tapChartThenTooltip(card(4).statsView);
        // The zoomed card fades in; alpha 1 marks the end of its animation.
        waitFor(() -> zoomCard(4) != null && zoomCard(4).getAlpha() == 1);
        return zoomCard(4);
    }

    // endregion

    @Test
    public void startShowsToolbarAndFiveCards() throws Exception {
        ChartActivity activity = start();
        assertEquals("Statistics", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        assertTrue(activity.findViewById(R.id.themeButton).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        String[] titles = {"Followers", "Interactions", "Fruits", "Views", "Fruits"};
        int[] chips = {2, 2, 3, 0, 4};
        for (int i = 0; i < 5; i++) {
            ChartView card = card(i);
            assertEquals(titles[i], card.titleView.getText().toString());
            // Each card's date range reads as day, month name and year on both sides of a dash.
            assertTrue(card.titleDateView.getText().toString().matches("\\d+ \\w+ \\d{4} - \\d+ \\w+ \\d{4}"));
            // Chip counts per card; the fourth card shows none.
            assertEquals(chips[i], card.listLinearLayout.getChildCount());
            assertTrue(card.timelineView.isShown() && card.miniStatsView.isShown());
        }
        // The first card opens already zoomed in, not showing all of its data.
        assertTrue(card(0).statsView.getViewport().getScaleX() > 1);
        assertTrue(card(1).statsView.isDualAxis);
        assertTrue(card(2).statsView.isBar && card(3).statsView.isBar);
        assertTrue(card(4).statsView.isPercentage);
    }

    @Test
    public void timelineEdgeDragZoomsAndWindowDragMovesTheChart() throws Exception {
        start();
        ChartView card = card(0);
        StatsView chart = card.statsView;
        TimelineView timeline = card.timelineView;
        float y = timeline.getHeight() / 2f;
        String title = card.titleDateView.getText().toString();
        float scale = chart.getViewport().getScaleX();
        float range = visibleRange(chart);

        // 16 dp is the track's inset on each side; the drag starts one pixel inside it, on the
        // window's right edge.
        float rightEdge = timeline.getWidth() - AndroidUtils.dp(16) - 1;
        // Moving that edge left by a fifth of the timeline narrows the window, which must raise
        // the zoom by more than 1.2 and cut the visible range below 0.8 of before.
        drag(timeline, rightEdge, rightEdge - timeline.getWidth() * 0.2f, y);
        assertTrue(chart.getViewport().getScaleX() > scale * 1.2f);
        assertTrue(visibleRange(chart) < range * 0.8f);
        assertNotEquals(title, card.titleDateView.getText().toString());

        String zoomed = card.titleDateView.getText().toString();
        long low = chart.getLowestVisibleX();
        range = visibleRange(chart);
        // Starting in the middle grabs the window itself; moving it left by a fifth pans to
        // earlier data.
        drag(timeline, timeline.getWidth() * 0.5f, timeline.getWidth() * 0.3f, y);
        assertTrue(chart.getLowestVisibleX() < low);
        // A pan keeps the visible range within 1 percent.
        assertEquals(range, visibleRange(chart), range * 0.01f);
        assertNotEquals(zoomed, card.titleDateView.getText().toString());
    }

    @Test
    public void pinchZoomsTheChartAndTheTimelineFollows() throws Exception {
        start();
        ChartView card = card(0);
        StatsView chart = card.statsView;
        String title = card.titleDateView.getText().toString();
        float scale = chart.getViewport().getScaleX();
        float y = chart.getHeight() / 2f;
        float c = chart.getWidth() / 2f;

        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        // The first finger goes down alone, 50 px left of centre.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c - 50, y, 0));
        // The two fingers spread from 100 px to 300 px apart in steps of 20 px, a threefold
        // widening.
        for (int spread = 50; spread <= 150; spread += 10) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = c - spread;
            coords[0].y = y;
            coords[1].x = c + spread;
            coords[1].y = y;
            // The first step adds finger 1, with its index encoded in the action; later steps only
            // move both fingers.
            int action = spread == 50 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, c, y, 0));
        idle(500);

        // The threefold spread must more than double the scale.
        assertTrue(chart.getViewport().getScaleX() > scale * 2);
        assertNotEquals(title, card.titleDateView.getText().toString());
        // The share of the x range the chart shows should match the timeline window's width within
        // 20 percent, which shows the timeline followed the pinch.
        float shown = visibleRange(chart) / (chart.getXMax() - chart.getXMin());
        assertEquals(shown, windowWidth(card.timelineView), shown * 0.2f);
    }

    @Test
    public void legendChipsHideShowAndKeepOneSeries() throws Exception {
        start();
        ChartView card = card(0);
        StatsData data = card.statsView.getData();
        // The chart and its preview share one StatsData, so a chip change reaches both.
        assertSame(data, card.miniStatsView.getData());
        CheckableView joined = (CheckableView) card.listLinearLayout.getChildAt(0);
        CheckableView left = (CheckableView) card.listLinearLayout.getChildAt(1);
        long yMin = card.statsView.getYAxis().axisMin;
        Paint medium = new Paint();
        medium.setTypeface(Typeface.createFromAsset(card.getContext().getAssets(), "fonts/rmedium.ttf"));
        medium.setTextSize(card.getResources().getDimensionPixelSize(R.dimen.button_text_size));
        // A chip's width is its label measured in the medium font plus 56 dp.
        assertEquals(ChartUtils.getTextWidth(medium, "Joined") + AndroidUtils.dp(56), joined.getMeasuredWidth());

        joined.performClick();
        idle(600);
        assertFalse(joined.isChecked());
        assertFalse(data.getDataSets().get(0).isVisible());
        // Hiding Joined leaves only Left, and the y axis rescales below 100.
        assertTrue(card.statsView.getYAxis().axisMax < 100);

        joined.performClick();
        idle(600);
        assertTrue(data.getDataSets().get(0).isVisible());
        // Showing it again restores the earlier axis minimum.
        assertEquals(yMin, card.statsView.getYAxis().axisMin);

        // A long click keeps only the pressed series visible.
        left.performLongClick();
        idle(600);
        assertTrue(left.isChecked() && !joined.isChecked());
        assertTrue(data.getDataSets().get(1).isVisible() && !data.getDataSets().get(0).isVisible());
        assertFalse(draw(card.statsView).contains("No data"));

        left.performClick();
        idle(600);
        // Unchecking the last visible series leaves both charts drawing No data.
        assertTrue(draw(card.statsView).contains("No data"));
        assertTrue(draw(card.miniStatsView).contains("No data"));
    }

    @Test
    public void tooltipShowsTheNearestDayAndHidesOnSecondTap() throws Exception {
        start();
        StatsView lines = card(0).statsView;
        tap(lines, lines.getWidth() / 2f, lines.getHeight() / 2f);
        // A tap in the middle highlights the x nearest to it.
        assertNotNull(lines.getHighlight());
        draw(lines);
        View popup = (View) lines.popupView;
        StatsData data = lines.getData();
        // The popup title shows the date at the index closest to the highlighted x.
        int i = data.getIndex(lines.getHighlight().getX(), ChartUtils.ROUNDING_CLOSEST);
        assertEquals(AndroidUtils.popupDateFormat.format(data.dates[i]), text(popup, R.id.titleView));
        // Keys and values list the visible series one per line, values formatted with digit
        // delimiters.
        assertEquals("Joined\nLeft", text(popup, R.id.key));
        assertEquals(AndroidUtils.delimiters(data.getDataSets().get(0).y[i]) + "\n"
                + AndroidUtils.delimiters(data.getDataSets().get(1).y[i]), text(popup, R.id.value));

        // A second tap at the same spot clears the highlight.
        tap(lines, lines.getWidth() / 2f, lines.getHeight() / 2f);
        assertNull(lines.getHighlight());

        StatsView bars = card(2).statsView;
        tap(bars, bars.getWidth() / 2f, bars.getHeight() / 2f);
        draw(bars);
        // Bar tooltips add an All row after the three series.
        assertEquals("Apples\nOranges\nLemons\nAll", text((View) bars.popupView, R.id.key));

        StatsView areas = card(4).statsView;
        tap(areas, areas.getWidth() / 2f, areas.getHeight() / 2f);
        draw(areas);
        // The percentage card's tooltip lists four percents.
        String[] percents = text((View) areas.popupView, R.id.percent).split("\n");
        assertEquals(4, percents.length);
        double total = 0;
        for (String p : percents) {
            // Commas become points so a locale with a decimal comma still parses.
            total += Double.parseDouble(p.replace("%", "").replace(',', '.'));
        }
        // Rounded percents sum to 100 within 0.3.
        assertEquals(100, total, 0.3);
    }

    @Test
    public void tooltipTapZoomsIntoTheDayAndZoomOutReturns() throws Exception {
        start();
        StatsView chart = card(0).statsView;
        tapChartThenTooltip(chart);
        // The highlighted day is read before the zoomed card replaces the normal one.
        java.util.Date day = chart.getData().dates[chart.getData().getIndex(chart.getHighlight().getX(), ChartUtils.ROUNDING_CLOSEST)];
        waitFor(() -> zoomCard(0) != null && zoomCard(0).getAlpha() == 1);

        ChartView zoom = zoomCard(0);
        assertEquals(View.GONE, card(0).getVisibility());
        assertEquals("Zoom Out", zoom.titleZoomView.getText().toString());
        // The zoomed card shows 24 points for that day, with axis labels in whole hours such as
        // 09:00.
        assertEquals(24, zoom.statsView.getData().x.length);
        assertEquals(AndroidUtils.singleTitleDateFromToFormat.format(day), zoom.titleDateView.getText().toString());
        List<String> labels = draw(zoom.statsView);
        assertTrue(labels.toString(), labels.stream().anyMatch(s -> s.matches("\\d\\d:00")));

        // Clicking zoomInView removes the zoomed card and shows the normal one again at full
        // alpha.
        zoom.zoomInView.performClick();
        idle(600);
        assertNull(zoomCard(0));
        assertEquals(View.VISIBLE, card(0).getVisibility());
        assertEquals(1f, card(0).getAlpha(), 0);
    }

    @Test
    public void percentageTooltipOpensAPieWhoseSlicesAndTimelineWork() throws Exception {
        StatsView pie = openPie().statsView;
        assertTrue(pie.isPie);
        // The pie's data holds 7 x values, one slot each on its timeline.
        assertEquals(7, pie.getData().x.length);

        draw(pie);
        // Half the first slice's sweep plus the rotation gives the angle through that slice's
        // middle.
        float a = pie.angles[0] / 2 + pie.getRotationAngle();
        float r = pie.getRadius() / 2;
        float cx = pie.pieBox.centerX(), cy = pie.pieBox.centerY();
        // Tapping at half the radius along that angle lands inside slice 0.
        tap(pie, cx + r * (float) Math.cos(Math.toRadians(a)), cy + r * (float) Math.sin(Math.toRadians(a)));
        draw(pie);
        assertEquals(0, pie.angleIndex);
        View popup = (View) pie.popupView;
        StatsDataSet apples = pie.getData().getDataSets().get(0);
        long sum = 0;
        // The popup value is Apples summed over the selected range from pieIndexA to pieIndexB.
        for (int j = pie.pieIndexA; j <= pie.pieIndexB; j++) {
            sum += apples.y[j];
        }
        assertEquals("Apples", text(popup, R.id.key));
        assertEquals(AndroidUtils.delimiters(sum), text(popup, R.id.value));

        int from = pie.pieIndexA;
        TimelineView timeline = zoomCard(4).timelineView;
        // The track leaves 16 dp on each side, and the rest splits into 7 equal slots.
        float slot = (timeline.getWidth() - AndroidUtils.dp(32)) / 7f;
        float middle = AndroidUtils.dp(16) + slot * (from + 0.5f);
        // The window moves two slots, right when it starts in the first three and left otherwise,
        // so it stays on the track.
        drag(timeline, middle, middle + (from < 3 ? 2 : -2) * slot, timeline.getHeight() / 2f);
        assertNotEquals(from, pie.pieIndexA);
    }

    @Test
    public void pieTimelineEdgesKeepADayBetweenThemAndSnapToANewWidth() throws Exception {
        StatsView pie = openPie().statsView;
        TimelineView timeline = zoomCard(4).timelineView;
        float y = timeline.getHeight() / 2f;
        float slot = (timeline.getWidth() - AndroidUtils.dp(32)) / 7f;
        int day = pie.pieIndexA;

        float left = AndroidUtils.dp(16) + slot * day;
        // Dragging the left edge a full slot right would close the window; it stops one day wide
        // and the range stays on that day.
        drag(timeline, left, left + slot, y);
        assertEquals(day, pie.pieIndexA);
        assertEquals(day, pie.pieIndexB);
        // One day of seven is 1/7 of the track.
        assertEquals(1 / 7f, windowWidth(timeline), 0.01f);

        float right = AndroidUtils.dp(16) + slot * (day + 1);
        // The right edge dragged onto the left one is held off the same way.
        drag(timeline, right, right - slot, y);
        assertEquals(day, pie.pieIndexA);
        assertEquals(day, pie.pieIndexB);
        assertEquals(1 / 7f, windowWidth(timeline), 0.01f);

        // The timeline is re-measured and laid out one slot narrower, so slot positions no longer
        // match the old ones.
        int width = timeline.getWidth() - (int) slot;
        timeline.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(timeline.getHeight(), View.MeasureSpec.EXACTLY));
        timeline.layout(timeline.getLeft(), timeline.getTop(), timeline.getLeft() + width, timeline.getBottom());
        slot = (width - AndroidUtils.dp(32)) / 7f;
        right = AndroidUtils.dp(16) + slot * (day + 1);
        drag(timeline, right, right + slot, y);
        // After the drag the right edge snaps so that offsetRight times 7 is a whole number of
        // slots.
        float edge = offset(timeline, "offsetRight") * 7;
        assertEquals(Math.round(edge), edge, 0.05f);
        // pieIndexB is the day just before that right boundary.
        assertEquals(Math.round(edge) - 1, pie.pieIndexB);
    }

    @Test
    public void themeButtonSwitchesToNightAndTheNextStartKeepsIt() throws Exception {
        ChartActivity activity = start();
        // The night colours are resolved from the attributes of NightTheme to compare against.
        int nightToolbar = AndroidUtils.getColorByAttr(activity, R.style.NightTheme, ThemeManager.ATTR_TOOLBAR_COLOR);
        int nightTitle = AndroidUtils.getColorByAttr(activity, R.style.NightTheme, ThemeManager.ATTR_TITLE_TEXT_COLOR);
        int nightText = AndroidUtils.getColorByAttr(activity, R.style.NightTheme, ThemeManager.ATTR_TOOLBAR_TEXT_COLOR);
        assertNotEquals(nightTitle, card(0).titleView.getCurrentTextColor());

        View toolbar = activity.findViewById(R.id.toolbarContainer);
        activity.findViewById(R.id.themeButton).performClick();
        // Straight after the click the toolbar is not yet night-coloured; the colour arrives after
        // 500 ms of looper time.
        assertNotEquals(nightToolbar, ((ColorDrawable) toolbar.getBackground()).getColor());
        idle(500);
        assertEquals(nightToolbar, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(nightTitle, card(0).titleView.getCurrentTextColor());
        // The choice is stored as 2 under the theme key.
        assertEquals(2, PreferencesHelper.getInt(activity, "theme", 1));

        // The activity is torn down and ThemeManager reset, so the next start can only learn the
        // theme from preferences.
        controller.pause().stop().destroy();
        ThemeManager.clearAll();
        ChartActivity next = start();
        assertEquals(R.style.NightTheme, ThemeManager.getThemeResource(next));
        assertEquals(nightText, ((TextView) next.findViewById(R.id.toolbarTitle)).getCurrentTextColor());
        assertEquals(nightTitle, card(0).titleView.getCurrentTextColor());
    }

    @Test
    public void rotationKeepsTheListAndItsStateWithoutReloading() throws Exception {
        ChartActivity activity = start();
        StatsData first = card(0).statsView.getData();
        // Clicking the second chip hides that series, state that must survive recreation.
        card(0).listLinearLayout.getChildAt(1).performClick();
        idle(600);
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);

        // recreate destroys and rebuilds the activity as a configuration change does.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        ChartActivity rotated = controller.get();
        assertNotSame(activity, rotated);
        // The same fragment instance comes back, so the list it holds is not rebuilt.
        assertSame(fragment, rotated.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(View.GONE, rotated.findViewById(R.id.progressBar).getVisibility());
        assertEquals(5, recycler().getAdapter().getItemCount());
        idle(100);
        // The first card holds the very same StatsData object, so nothing was reloaded.
        assertSame(first, card(0).statsView.getData());
        // The hidden series' chip is still unchecked.
        assertFalse(((CheckableView) card(0).listLinearLayout.getChildAt(1)).isChecked());
    }
}
