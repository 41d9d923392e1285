// Stand-in for the in-house reporter com.base.infoc.InfocReporter, which is not in the tree and no registry serves:
// only the members this app calls. It logs each event it is given, with its fields, and keeps the last rows for reading;
// while the app's InfocConfig says reporting is off (no consent), it drops the events.
package com.base.infoc;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.bravonex.infoc.core.InfocConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each event is a table name and its values, merged with the public data (fields given with every
 * event) and the product id of InfocConfig; an event given while InfocConfig.isReportEnabled() is
 * false is dropped. The event is written to the log ("infoc" tag) with all
 * its fields and kept in a bounded list of the latest rows (the oldest are dropped past the limit).
 */
public final class InfocReporter {

    private static final String TAG = "infoc";
    private static final int MAX_KEPT = 500;
    private static final String PREFS = "infoc";
    private static final String KEY_REPORTED = "reported";

    private static final ArrayDeque<Row> rows = new ArrayDeque<>();
    private static final ContentValues publicData = new ContentValues();
    private static volatile Context appContext;

    private InfocReporter() {
    }

    public static final class Row {
        public final String table;
        public final ContentValues values;
        public final long time;

        Row(String table, ContentValues values) {
            this.table = table;
            this.values = values;
            this.time = System.currentTimeMillis();
        }

        /** "table: k=v k=v", keys in order. */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(table).append(':');
            for (Map.Entry<String, Object> e : new TreeMap<>(asMap(values)).entrySet()) {
                sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
            return sb.toString();
        }

        private static Map<String, Object> asMap(ContentValues values) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, Object> e : values.valueSet()) {
                map.put(e.getKey(), e.getValue());
            }
            return map;
        }
    }

    /**
     * Merges the given fields into the public data; with replaceAll the old public data is
     * dropped first.
     */
    public static void setPublicData(Context context, ContentValues values, boolean replaceAll) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        synchronized (publicData) {
            if (replaceAll) {
                publicData.clear();
            }
            if (values != null) {
                publicData.putAll(values);
            }
        }
    }

    /** Logs one event with its fields; delayed only tells whether the caller allows it to wait. */
    public static void report(String table, ContentValues values, boolean delayed) {
        if (table == null || table.isEmpty()) {
            return;
        }
        InfocConfig config = InfocConfig.getInstance();
        if (config != null && !config.isReportEnabled()) {
            return;
        }
        ContentValues row = new ContentValues();
        synchronized (publicData) {
            row.putAll(publicData);
        }
        if (values != null) {
            row.putAll(values);
        }
        if (config != null) {
            row.put("product", config.getProductId());
        }
        Row r = new Row(table, row);
        synchronized (rows) {
            rows.addLast(r);
            while (rows.size() > MAX_KEPT) {
                rows.removeFirst();
            }
        }
        Log.i(TAG, (delayed ? "" : "[now] ") + r);
        Context c = appContext;
        if (c != null) {
            c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_REPORTED, true).apply();
        }
    }

    public static int getPendingCount() {
        synchronized (rows) {
            return rows.size();
        }
    }

    /** The latest rows given, oldest first. */
    public static List<Row> getPendingRows() {
        synchronized (rows) {
            return new ArrayList<>(rows);
        }
    }

    /** Whether any event has been reported on this install. */
    public static boolean isReported(Context context) {
        Context c = context != null ? context : appContext;
        return c != null && c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_REPORTED, false);
    }
}
