/*
 * Keeps one process-wide instance, created on the first getInstance() call through a holder class,
 * and opens the private preferences file only on the first read or write. Every getter and setter
 * goes straight to that file. Setters use apply(), so a new value is visible to reads at once
 * while the disk write happens in the background.
 */
package com.bravonex.baselib.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravonex.baselib.common.TheApplication;

/**
 * The SharedPreferences file behind AppPreferences. Doubles are stored as the bits of a long, so
 * they keep their exact value.
 */
public class PreferenceStore {
    private static final String PREFS_NAME = "photogrid_preferences";

    /**
     * The JVM initialises the holder on first access to instance, so creation is lazy and happens
     * once without explicit locking.
     */
    private static class InstanceHolder {
        private static final PreferenceStore instance = new PreferenceStore();
    }

    public static PreferenceStore getInstance() {
        return InstanceHolder.instance;
    }

    private volatile SharedPreferences prefs;

    private PreferenceStore() {}

    /**
     * Double-checked on the volatile field: the lock is taken only until the file is open, and the
     * inner check keeps a second thread from opening it again.
     */
    private SharedPreferences prefs() {
        if (prefs == null) {
            synchronized (this) {
                if (prefs == null) {
                    Context context = TheApplication.getAppContext();
                    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public double getDouble(String key, double defaultValue) {
        // A missing key returns defaultValue as it is; a stored 1.5 comes back from its raw long
        // bits as exactly 1.5.
        if (!prefs().contains(key)) {
            return defaultValue;
        }
        return Double.longBitsToDouble(prefs().getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putDouble(String key, double value) {
        prefs().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }
}
