/*
 * Build a store-list request with the fluent setters, then call request(). It either replays the
 * info file or fetches the url with a shared OkHttp client. It parses the JSON through parse(),
 * keeps the raw text, and stamps the time and version in a private preferences file. The result
 * reaches the callback through the main-thread post(). requestNow is the blocking variant: it
 * neither reads nor writes the cache and returns null on any failure. Call the setters before
 * request(), because the key and file are read again when the response arrives.
 */
package com.bravonex.baselib.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.io.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request for a store list. The answer (the body, or its "data" member) is parsed into the
 * given class and kept in the info file; within the check cycle (one day, keyed by the check-cycle
 * key and the list version) the kept copy answers instead of the server. The callback runs on the
 * main thread.
 */
public class ResourceRequest<T> {
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_PARSE = 3;

    /**
     * A kept list is reused for 24 hours after its stamp. For example, a list stamped at 10:00
     * answers until 10:00 the next day.
     */
    private static final long CHECK_CYCLE_MS = TimeUnit.DAYS.toMillis(1);
    private static final String PREFS = "resource_request";
    /**
     * Created lazily by client() and shared by every request in the process, so calls share its
     * connection pool.
     */
    private static OkHttpClient client;

    private final Class<T> clazz;
    private ResourceCallback<T> callback;
    private File infoFile;
    private String resourceType;
    private String checkCycleKey;
    /**
     * infoType is part of the cache key, so lists of different info types for one resource keep
     * separate stamps.
     */
    private int infoType;

    public ResourceRequest(Class<T> clazz) {
        this.clazz = clazz;
    }

    public ResourceRequest<T> setCallback(ResourceCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public ResourceRequest<T> setInfoFile(File infoFile) {
        this.infoFile = infoFile;
        return this;
    }

    public ResourceRequest<T> setResourceType(String resourceType) {
        this.resourceType = resourceType;
        return this;
    }

    public ResourceRequest<T> setCheckCycleKey(String checkCycleKey) {
        this.checkCycleKey = checkCycleKey;
        return this;
    }

    public ResourceRequest<T> setInfoType(int infoType) {
        this.infoType = infoType;
        return this;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    private SharedPreferences prefs() {
        Context context = TheApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String cycleKey() {
        // For example, key "check", type "font" and info type 2 give "check_font_2", and the
        // version is stored under "check_font_2_version". A null field appears as "null" in the
        // key.
        return checkCycleKey + "_" + resourceType + "_" + infoType;
    }

    /** Answers from the kept copy within the check cycle, otherwise asks the server at url. */
    public void request(String url, final int versionCode) {
        SharedPreferences prefs = prefs();
        // The kept copy answers only when all of these hold: preferences exist, a check-cycle key
        // was set, the info file exists, the stored version equals versionCode, and less than a
        // day has passed. A missing stamp reads as 0, which makes the age huge, so that test
        // fails.
        if (prefs != null && checkCycleKey != null && infoFile != null && infoFile.isFile()
                && prefs.getInt(cycleKey() + "_version", -1) == versionCode
                && System.currentTimeMillis() - prefs.getLong(cycleKey(), 0) < CHECK_CYCLE_MS) {
            T cached = parse(FileUtils.readString(infoFile, "UTF-8"));
            // A kept file that no longer parses falls through to the network instead of failing.
            if (cached != null) {
                deliver(cached);
                return;
            }
        }
        Request request;
        try {
            // A malformed url makes OkHttp throw IllegalArgumentException here, and it is reported
            // as a network error.
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            fail(ERROR_NETWORK, e);
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Canceled calls also land in onFailure, so they are told apart here and the
                // callback gets onCancel rather than an error.
                if (call.isCanceled()) {
                    cancel();
                } else {
                    fail(ERROR_NETWORK, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early returns.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        fail(ERROR_SERVER, new IOException("HTTP " + response.code()));
                        return;
                    }
                    String text = body.string();
                    T data = parse(text);
                    if (data == null) {
                        // A body that does not map onto clazz, or that maps to null (such as the
                        // literal null), is a parse error, and nothing is kept.
                        fail(ERROR_PARSE, new IOException("unreadable " + resourceType + " list"));
                        return;
                    }
                    // The raw text is kept, not the parsed object, so a later cache hit re-parses
                    // it the same way. The stamp is written only after the file write succeeds.
                    if (infoFile != null && FileUtils.writeString(text, infoFile, "UTF-8")) {
                        SharedPreferences prefs = prefs();
                        if (prefs != null && checkCycleKey != null) {
                            prefs.edit().putLong(cycleKey(), System.currentTimeMillis())
                                    .putInt(cycleKey() + "_version", versionCode).apply();
                        }
                    }
                    deliver(data);
                } catch (IOException e) {
                    // body.string() can throw while reading the stream, and that counts as a
                    // network error.
                    fail(ERROR_NETWORK, e);
                }
            }
        });
    }

    /** Asks the server at url on the caller's thread (a worker): the parsed answer, or null. */
    public T requestNow(String url) {
        // Synchronous: the call blocks until the answer arrives or the timeout passes, so it must
        // run off the main thread.
        try (Response response = client().newCall(new Request.Builder().url(url).get().build()).execute();
             ResponseBody body = response.body()) {
            return response.isSuccessful() && body != null ? parse(body.string()) : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private T parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Unwraps an envelope: {"data": {...}} is parsed from its inner object. A data member
            // that is an array or a primitive is ignored, and the whole body is parsed instead.
            JsonElement root = JsonParser.parseString(text);
            if (root.isJsonObject()) {
                JsonObject obj = root.getAsJsonObject();
                if (obj.has("data") && obj.get("data").isJsonObject()) {
                    root = obj.get("data");
                }
            }
            return new Gson().fromJson(root, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void deliver(final T data) {
        post(new Runnable() {
            @Override
            public void run() {
                // callback is read when the posted task runs, so a callback replaced in the
                // meantime decides who is told.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    private void fail(final int code, final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(code, e);
                }
            }
        });
    }

    private void cancel() {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    private static void post(Runnable r) {
        // Tasks go to the main looper's queue and run on the main thread in posting order.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
