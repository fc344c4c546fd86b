/*
 * Builds the data for a zoomed-in chart off the main thread and gives it to the owning
 * ChartFragment. doInBackground picks one of two paths by isPercentage: it either parses a per-day
 * JSON asset through readChartJson, readStatsData and readChart, or cuts a window of up to seven
 * points around index out of mainStatsData. Both paths stamp the requested year, month and day and
 * set isZoomIn, and onPostExecute passes a non-null result to setZoom. The fragment and its
 * context are held weakly, so if the fragment is gone the task yields null and delivers nothing.
 */
package com.melreren.telechart.tasks;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import com.melreren.charts.StatsData;
import com.melreren.charts.StatsDataSet;
import com.melreren.telechart.ChartFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoadChartAsyncTask extends AsyncTask<Void, Void, StatsData> {

    private static final String TAG = "LoadChartsAsyncTask";
    private static final String ASSET_PATH_CHART = "contest/";
    /**
     * Selects the doInBackground path: false loads the asset at path, true slices mainStatsData
     * around index.
     */
    private final boolean isPercentage;
    /**
     * Centre of the slice on the percentage path; it is also passed back unchanged to setZoom.
     */
    private final int index;
    private final int type;
    private final String yearMonthFolder;
    private final String day;
    private final StatsData mainStatsData;
    private final int year;
    private final int month;
    private final int dayOfMonth;
    /**
     * Weak, so a running task does not keep a destroyed fragment alive.
     */
    private final WeakReference<ChartFragment> fragment;
    /**
     * For example, type 3, yearMonthFolder "ym" and day "d" give contest/3/ym/d.json.
     */
    private final String path;

    public LoadChartAsyncTask(ChartFragment fragment, boolean isPercentage, StatsData mainStatsData, int type, int index, String yearMonthFolder, String day, int year, int month, int dayOfMonth) {
        this.isPercentage = isPercentage;
        this.index = index;
        this.type = type;
        this.yearMonthFolder = yearMonthFolder;
        this.day = day;
        this.mainStatsData = mainStatsData;
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.fragment = new WeakReference<>(fragment);
        this.path = ASSET_PATH_CHART + this.type + "/" + this.yearMonthFolder + "/" + this.day + ".json";
    }

    @Override
    protected StatsData doInBackground(Void... params) {
        // A failed read leaves statsData null, which is returned so that onPostExecute skips it.
        if (!isPercentage) {
            final ChartFragment chartFragment = fragment.get();
            if (!isCancelled() && chartFragment != null) {
                StatsData statsData = readChartJson(new WeakReference<>(chartFragment.getContext()));
                if (statsData != null) {
                    statsData.initYear = year;
                    statsData.initMonth = month;
                    statsData.initDay = dayOfMonth;
                    statsData.isZoomIn = true;
                }
                return statsData;
            }
        } else {
            if (!isCancelled() && fragment.get() != null) {

                // Up to 3 points on each side of index; the range is shifted when it hits an edge.
                int minX = Math.max(0, index - 3);
                int maxX = Math.min(mainStatsData.x.length - 1, index + 3);

                // A clamped edge moves its lost points to the other side. With 20 points and index
                // 1, minX is 0, two above index - 3, so maxX = min(19, 1 + 3 + 2) = 6 and the
                // window is 0..6. With index 18, maxX is 19, two short of 21, so minX = 18 - 3 - 2
                // = 13.
                if (minX > index - 3) {
                    maxX = Math.min(mainStatsData.x.length - 1, index + 3 + minX - (index - 3));
                } else if (maxX < index + 3) {
                    minX = Math.max(0, index - 3 - (index + 3 - maxX));
                }
                StatsData statsData = new StatsData();

                statsData.isStacked = mainStatsData.isStacked;
                statsData.isPercentage = mainStatsData.isPercentage;
                statsData.isYScaled = mainStatsData.isYScaled;
                statsData.type = mainStatsData.type;

                // Seven unless mainStatsData has fewer points: with 5 points and index 2, both
                // edges clamp and the window is 0..4. It is zero for an empty x, where maxX is -1,
                // and the result then has flags and type but no x or data sets.
                int lengthX = (maxX - minX) + 1;

                if (lengthX > 0) {
                    statsData.x = new long[lengthX];
                    System.arraycopy(mainStatsData.x, minX, statsData.x, 0, lengthX);
                    statsData.dataSets = new ArrayList<>();
                    // Each data set's y needs at least maxX + 1 values, or arraycopy throws
                    // IndexOutOfBoundsException; name, color and alpha are copied so the slice
                    // keeps its look.
                    for (int i = 0; i < mainStatsData.getDataSets().size(); i++) {
                        StatsDataSet srcDataSet = mainStatsData.getDataSets().get(i);
                        long[] y = new long[lengthX];
                        System.arraycopy(srcDataSet.y, minX, y, 0, lengthX);

                        StatsDataSet dataSet = new StatsDataSet(y);
                        dataSet.setName(srcDataSet.getName());
                        dataSet.setColor(srcDataSet.getColor());
                        dataSet.setAlpha(srcDataSet.getAlpha());
                        statsData.dataSets.add(dataSet);
                    }

                    if (statsData.x != null) {
                        statsData.dates = new Date[lengthX];
                        for (int i = 0; i < statsData.x.length; i++) {
                            statsData.dates[i] = new Date(statsData.x[i]);
                        }
                    }

                    // Type 4 is what readChart gives stacked percentage area charts;
                    // initPercentage is rerun here on the sliced values.
                    if (statsData.type == 4) {
                        statsData.initPercentage();
                    }

                    // Only this path sets isPie; initFromToX runs after x is filled.
                    statsData.isPie = true;
                    statsData.initFromToX();
                    statsData.initYear = year;
                    statsData.initMonth = month;
                    statsData.initDay = dayOfMonth;
                    statsData.isZoomIn = true;
                }

                return statsData;
            }
        }
        return null;
    }

    /**
     * Reads the asset at path through the application context. An IOException, a missing asset
     * included, is logged and gives null, and the reader is closed in finally either way. Other
     * exceptions, such as IllegalStateException from JsonReader on an unexpected token, are not
     * caught here.
     */
    private StatsData readChartJson(WeakReference<Context> weakContext) {
        JsonReader reader = null;
        StatsData result = null;
        try {
            final Context context = weakContext.get();
            if (!isCancelled() && context != null) {
                final InputStream is = context.getApplicationContext().getAssets().open(path);
                reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
                result = readStatsData(reader);
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to load.", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing reader.", e);
                }
            }
        }
        return result;
    }

    /**
     * Returns null only when the reader reports no value to read; readChart fills the maps.
     */
    private StatsData readStatsData(JsonReader reader) throws IOException {

        HashMap<String, ArrayList<Long>> columns = new HashMap<>();
        HashMap<String, String> types = new HashMap<>();
        HashMap<String, String> names = new HashMap<>();
        HashMap<String, String> colors = new HashMap<>();
        StatsData result = null;
        if (reader.hasNext()) {
            result = readChart(reader, columns, types, names, colors);
        }

        return result;
    }

    /**
     * Reads one chart object with these fields. columns holds arrays whose first item is the
     * column key and whose remaining items are long values. types, names and colors are objects
     * keyed by column key, and y_scaled, stacked and percentage are booleans; other fields are
     * skipped. Data sets are built only after the whole object is read, so field order does not
     * matter.
     */
    private StatsData readChart(JsonReader reader, HashMap<String, ArrayList<Long>> columns,
                                HashMap<String, String> types, HashMap<String, String> names, HashMap<String, String> colors) throws IOException {
        reader.beginObject();

        columns.clear();
        types.clear();
        names.clear();
        colors.clear();
        StatsData statsData = new StatsData();

        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
                case "columns": {
                    reader.beginArray();
                    String keyColumns = "";
                    while (reader.hasNext()) {
                        reader.beginArray();
                        // Without a leading key, keyColumns keeps the previous column's key, so an
                        // inner array with no items replaces that column with an empty list.
                        if (reader.hasNext()) {
                            keyColumns = reader.nextString();
                        }
                        ArrayList<Long> list = new ArrayList<>();
                        while (reader.hasNext()) {
                            list.add(reader.nextLong());
                        }
                        reader.endArray();
                        columns.put(keyColumns, list);
                    }
                    reader.endArray();
                    break;
                }
                case "types": {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        types.put(reader.nextName(), reader.nextString());
                    }
                    reader.endObject();
                    break;
                }
                case "names": {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        names.put(reader.nextName(), reader.nextString());
                    }
                    reader.endObject();
                    break;
                }
                case "colors": {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        colors.put(reader.nextName(), reader.nextString());
                    }
                    reader.endObject();
                    break;
                }

                case "y_scaled":
                    statsData.isYScaled = reader.nextBoolean();
                    break;

                case "stacked":
                    statsData.isStacked = reader.nextBoolean();
                    break;

                case "percentage":
                    statsData.isPercentage = reader.nextBoolean();
                    break;

                default:
                    reader.skipValue();
                    break;
            }
        }

        ArrayList<StatsDataSet> dataSets = new ArrayList<>();
        // The x column key is the value stored in types under "x", so "x": "x" selects the column
        // keyed "x". If that entry is absent or empty, no data sets are built and x stays unset.
        String keyX = types.get("x");
        if (!TextUtils.isEmpty(keyX)) {
            ArrayList<Long> listX = columns.get(keyX);
            if (listX != null) {
                final Iterator<Map.Entry<String, String>> iterator = types.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<String, String> temp = iterator.next();
                    final String key = temp.getKey();
                    final String value = temp.getValue();

                    // Keys typed line, bar or area that have a column become data sets, and each
                    // one overwrites statsData.type. The codes are 1 for y-scaled lines, 2 for
                    // stacked bars, 3 for other bars and 4 for stacked percentage areas; otherwise
                    // the type is left unchanged. With mixed types the last one visited wins, and
                    // HashMap iteration order is not defined.
                    if (value.equals("line") || value.equals("bar") || value.equals("area")) {
                        final ArrayList<Long> list = columns.get(key);
                        if (list != null) {
                            long[] y = new long[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                y[i] = list.get(i);
                            }

                            StatsDataSet dataSet = new StatsDataSet(y);
                            dataSet.setName(names.get(key));
                            // Color.parseColor throws IllegalArgumentException on a string it
                            // cannot parse.
                            dataSet.setColor(Color.parseColor(colors.get(key)));

                            switch (value) {
                                case "line":
                                    if (statsData.isYScaled) {
                                        statsData.type = 1;
                                    }
                                    break;
                                case "bar":
                                    if (statsData.isStacked) {
                                        statsData.type = 2;
                                    } else {
                                        statsData.type = 3;
                                    }
                                    break;
                                case "area":
                                    if (statsData.isPercentage && statsData.isStacked) {
                                        statsData.type = 4;
                                    }
                                    break;
                            }

                            dataSets.add(dataSet);
                        }
                    }
                }
            }

        }

        reader.endObject();

        statsData.dataSets = dataSets;
        // Each x value also becomes a Date, read as epoch milliseconds.
        final ArrayList<Long> list = columns.get(keyX);
        if (list != null) {
            statsData.x = new long[list.size()];
            statsData.dates = new Date[list.size()];
            for (int i = 0; i < list.size(); i++) {
                statsData.x[i] = list.get(i);
                statsData.dates[i] = new Date(list.get(i));
            }
        }

        statsData.initFromToX();

        if (statsData.type == 4) {
            statsData.initPercentage();
        }

        // With two or more y-scaled lines, the first data set takes the left axis and the second
        // the right; which columns those are follows HashMap order.
        if (statsData.type == 1 && statsData.dataSets.size() > 1) {
            statsData.dataSets.get(0).isRightAxis = false;
            statsData.dataSets.get(1).isRightAxis = true;
        }

        return statsData;
    }

    @Override
    protected void onPostExecute(StatsData statsData) {
        // Nothing is delivered if the fragment was collected or the result is null; after cancel,
        // AsyncTask calls onCancelled instead of this.
        final ChartFragment chartFragment = fragment.get();
        if (chartFragment != null && statsData != null) {
            chartFragment.setZoom(statsData, type, index, yearMonthFolder, day);
        }
    }

}
