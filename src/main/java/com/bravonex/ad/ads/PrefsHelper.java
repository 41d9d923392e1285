/*
 * Wraps SharedPreferences to read and write single long, int and string values in a named
 * preference file opened in private mode. Every method swallows exceptions, so a failed write is
 * dropped silently and a failed read returns the supplied default. All writes go through
 * commitEditor.
 */
package com.bravonex.ad.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PrefsHelper {

    static PrefsHelper instance;

    /**
     * Lazily created; the helper keeps no state of its own, so every instance behaves the same.
     */
    public static PrefsHelper getInstance() {
        if (instance == null) {
            instance = new PrefsHelper();
        }

        return instance;
    }

    public void putLong(Context context, String prefsName, String key, long value) {
        try {
            SharedPreferences cfg = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = cfg.edit();
            editor.putLong(key, value);
            commitEditor(editor);
        } catch (Exception e) {
        }
    }

    public void putInt(Context context, String prefsName, String key, int value) {
        try {
            SharedPreferences cfg = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = cfg.edit();
            editor.putInt(key, value);
            commitEditor(editor);
        } catch (Exception e) {
        }
    }

    /**
     * Returns defValue when the key is absent or reading fails, for example when the key was
     * stored with another type.
     */
    public int getInt2(Context context, String prefsName, String key, int defValue) {
        try {
            SharedPreferences cfg = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            return cfg.getInt(key, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    public void putString(Context context, String prefsName, String key, String value) {
        try {
            SharedPreferences cfg = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = cfg.edit();
            editor.putString(key, value);
            commitEditor(editor);
        } catch (Exception e) {
        }
    }

    /**
     * Returns str when name is missing or reading fails; a stored value is returned as saved, even
     * if it is empty.
     */
    public String getString2(Context context, String prefsName, String name, String str) {
        try {
            SharedPreferences cfg = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            return cfg.getString(name, str);
        } catch (Exception e) {
        }
        return str;
    }

    public static void commitEditor(SharedPreferences.Editor editor) {
        // apply writes to disk in the background and returns at once; commit, used only below API
        // level 9, writes synchronously.
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
