package com.bravonex.app.infoc;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.infoc.InfocReporter;

import java.util.UUID;

/**
 * Report helpers: the install's client id, and whether any report has reached the server.
 */
public class InfocUtils {
    private static final String PREFS = "infoc_client";
    private static final String KEY_CLIENT_ID = "client_id";

    /** A random id made on first use and kept for the life of the install. */
    public static synchronized String getClientId(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_CLIENT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, id).apply();
        }
        return id;
    }

    public static boolean isReported(Context context) {
        return InfocReporter.isReported(context);
    }
}
