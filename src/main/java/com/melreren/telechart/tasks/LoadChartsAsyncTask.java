/*
 * Loads five fixed overview charts from the app assets off the main thread and hands the list to
 * the owning ChartFragment. doInBackground resolves the fragment's context and calls
 * readChartsJson, which reads each asset in turn through readStatsData and readChart.
 * onPostExecute then passes the list to setItems on the main thread. The fragment and its context
 * are held weakly, so once either is gone loading stops and nothing is delivered.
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

public class LoadChartsAsyncTask extends AsyncTask<Void, Void, ArrayList<StatsData>> {

    private static final String TAG = "LoadChartsAsyncTask";
    /**
     * Read in array order, so the list given to setItems keeps this order, minus any file that
     * failed.
     */
    private static final String ASSET_PATH_CHART[] = {"contest/1/overview.json", "contest/2/overview.json", "contest/3/overview.json", "contest/4/overview.json", "contest/5/overview.json"};
    /**
     * Weak, so a pending load does not keep a destroyed fragment alive.
     */
    private final WeakReference<ChartFragment> fragment;

    public LoadChartsAsyncTask(ChartFragment fragment) {
        this.fragment = new WeakReference<>(fragment);
    }


    @Override
    protected ArrayList<StatsData> doInBackground(Void... params) {
        final ChartFragment chartFragment = fragment.get();
        // Returns null when the task was cancelled first or the fragment is gone; onPostExecute
        // then delivers nothing.
        if (!isCancelled() && chartFragment != null) {
            return readChartsJson(new WeakReference<>(chartFragment.getContext()));
        }
        return null;
    }


    /**
     * Each file is read on its own: an IOException from one is logged and that file is left out
     * while the rest still load, so the list may be shorter than five or empty. Cancellation and a
     * collected context are checked before every file, and either one ends the loop with what was
     * read so far. Any reader opened so far is closed in finally.
     */
    ArrayList<StatsData> readChartsJson(WeakReference<Context> weakContext) {
        ArrayList<StatsData> result = new ArrayList<>();
        JsonReader reader = null;

        for (int i = 0; i < ASSET_PATH_CHART.length; i++) {

            try {
                final Context context = weakContext.get();
                if (!isCancelled() && context != null) {
                    final InputStream is = context.getApplicationContext().getAssets().open(ASSET_PATH_CHART[i]);
                    reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
                    StatsData temp = readStatsData(reader);
                    if (temp != null) {
                        result.add(temp);
                    }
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
        }

        return result;
    }

    /**
     * New maps are made for each file, so one chart's columns or names never carry into the next;
     * returns null only when the reader has no value.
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
     * Parses one chart object. columns is an array of arrays, each headed by a column key and
     * followed by long values. types, names and colors are objects keyed by column key, and
     * y_scaled, stacked and percentage are booleans; any other field is skipped.
     */
    private StatsData readChart(JsonReader reader, HashMap<String, ArrayList<Long>> columns,
                                HashMap<String, String> types, HashMap<String, String> names, HashMap<String, String> colors) throws IOException {
        reader.beginObject();

        columns.clear();
        types.clear();
        names.clear();
        colors.clear();
        StatsData result = new StatsData();

        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
                case "columns": {
                    reader.beginArray();
                    String keyColumns = "";
                    while (reader.hasNext()) {
                        reader.beginArray();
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
                    result.isYScaled = reader.nextBoolean();
                    break;

                case "stacked":
                    result.isStacked = reader.nextBoolean();
                    break;

                case "percentage":
                    result.isPercentage = reader.nextBoolean();
                    break;

                default:
                    reader.skipValue();
                    break;
            }
        }

        ArrayList<StatsDataSet> dataSets = new ArrayList<>();
        // The x column is looked up through the value stored under "x" in types; an absent or
        // empty entry means no data sets and no x values.
        String keyX = types.get("x");
        if (!TextUtils.isEmpty(keyX)) {
            ArrayList<Long> listX = columns.get(keyX);
            if (listX != null) {
                final Iterator<Map.Entry<String, String>> iterator = types.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<String, String> temp = iterator.next();
                    final String key = temp.getKey();
                    final String value = temp.getValue();

                    // Each key typed line, bar or area must have a matching column and a color
                    // that Color.parseColor accepts. Otherwise this throws, and readChartsJson
                    // does not catch it, since it only handles IOException.
                    if (value.equals("line") || value.equals("bar") || value.equals("area")) {
                        final ArrayList<Long> list = columns.get(key);
                        long[] y = new long[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            y[i] = list.get(i);
                        }

                        StatsDataSet dataSet = new StatsDataSet(y);
                        dataSet.setName(names.get(key));
                        dataSet.setColor(Color.parseColor(colors.get(key)));

                        // The last data set visited sets the type: 1 for y-scaled lines, 2 or 3
                        // for stacked or unstacked bars, 4 for stacked percentage areas. HashMap
                        // order decides which data set is last.
                        switch (value) {
                            case "line":
                                if (result.isYScaled) {
                                    result.type = 1;
                                }
                                break;
                            case "bar":
                                if (result.isStacked) {
                                    result.type = 2;
                                } else {
                                    result.type = 3;
                                }
                                break;
                            case "area":
                                if (result.isPercentage && result.isStacked) {
                                    result.type = 4;
                                }
                                break;
                        }
                        dataSets.add(dataSet);
                    }
                }
            }

        }

        reader.endObject();

        result.dataSets = dataSets;
        // Each x value is also turned into a Date, read as epoch milliseconds.
        final ArrayList<Long> list = columns.get(keyX);
        if (list != null) {
            result.x = new long[list.size()];
            result.dates = new Date[list.size()];
            for (int i = 0; i < list.size(); i++) {
                result.x[i] = list.get(i);
                result.dates[i] = new Date(list.get(i));
            }
        }
        result.initFromToX();

        // Stacked percentage area charts (type 4) get initPercentage, run only after dataSets and
        // x are in place.
        if (result.type == 4) {
            result.initPercentage();
        }

        // With two y-scaled lines, the first data set in the list takes the left axis and the
        // second the right; any further ones are left as they are.
        if (result.type == 1 && result.dataSets.size() > 1) {
            result.dataSets.get(0).isRightAxis = false;
            result.dataSets.get(1).isRightAxis = true;
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<StatsData> items) {
        // AsyncTask skips this method after cancel; an empty list is still delivered, and only
        // null is not.
        final ChartFragment chartFragment = fragment.get();
        if (chartFragment != null && items != null) {
            chartFragment.setItems(items);
        }
    }


}
