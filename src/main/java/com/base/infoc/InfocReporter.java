package com.base.infoc;

import android.content.ContentValues;
import android.content.Context;

import com.bravonex.infoc.core.InfocConfig;
import com.bravonex.infoc.core.InfocServerController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The report queue. Each row is a table name and its values, merged with the public data (fields
 * sent with every row). Rows wait in a bounded queue and are posted to the server that
 * InfocServerController names: at once for immediate rows, in batches for delayed ones. Without a
 * server, or while InfocConfig disallows reports, rows stay queued (the oldest are dropped past
 * the limit).
 */
public final class InfocReporter {

    private static final int MAX_QUEUED = 500;
    private static final String PREFS = "infoc";
    private static final String KEY_REPORTED = "reported";

    private static final ArrayDeque<Row> queue = new ArrayDeque<>();
    private static final ContentValues publicData = new ContentValues();
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "infoc-sender");
        t.setDaemon(true);
        return t;
    });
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

        /** "table?k=v&k=v", the form the server takes. */
        public String encode() {
            StringBuilder sb = new StringBuilder(table).append('?');
            boolean first = true;
            for (Map.Entry<String, Object> e : values.valueSet()) {
                if (!first) sb.append('&');
                first = false;
                Object v = e.getValue();
                try {
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(v == null ? "" : v.toString(), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException ignored) {
                }
            }
            return sb.toString();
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

    /**
     * Queues a row. An immediate row (delayed false) triggers a send at once; delayed rows wait
     * until a batch is full.
     */
    public static void report(String table, ContentValues values, boolean delayed) {
        if (table == null || table.isEmpty()) {
            return;
        }
        ContentValues row = new ContentValues();
        synchronized (publicData) {
            row.putAll(publicData);
        }
        if (values != null) {
            row.putAll(values);
        }
        InfocConfig config = InfocConfig.getInstance();
        if (config != null) {
            row.put("product", config.getProductId());
        }
        int size;
        synchronized (queue) {
            queue.addLast(new Row(table, row));
            while (queue.size() > MAX_QUEUED) {
                queue.removeFirst();
            }
            size = queue.size();
        }
        int batch = config == null ? 20 : config.getBatchSize();
        if (!delayed || size >= batch) {
            flush();
        }
    }

    /** Sends the queued rows on the sender thread. */
    public static void flush() {
        sender.execute(InfocReporter::sendQueued);
    }

    public static int getPendingCount() {
        synchronized (queue) {
            return queue.size();
        }
    }

    public static List<Row> getPendingRows() {
        synchronized (queue) {
            return new ArrayList<>(queue);
        }
    }

    /** Whether any row has reached the server on this install. */
    public static boolean isReported(Context context) {
        Context c = context != null ? context : appContext;
        return c != null && c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_REPORTED, false);
    }

    private static void sendQueued() {
        InfocConfig config = InfocConfig.getInstance();
        InfocServerController controller = InfocServerController.getInstance();
        if (config == null || !config.isReportEnabled() || controller == null || !controller.isServerAvailable()) {
            return;
        }
        String url = controller.getServerUrl();
        List<Row> rows = getPendingRows();
        if (rows.isEmpty() || url == null || url.isEmpty()) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (Row r : rows) {
            body.append(r.encode()).append('\n');
        }
        boolean ok = post(url, body.toString());
        controller.onSendResult(ok);
        if (ok) {
            synchronized (queue) {
                for (Row r : rows) {
                    queue.remove(r);
                }
            }
            Context c = appContext;
            if (c != null) {
                c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_REPORTED, true).apply();
            }
        }
    }

    private static boolean post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
