package com.bravonex.app.appinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravonex.baselib.common.TheApplication;

/**
 * Static lookup of the cloud (remote) configuration. Values are kept as text in the "remote_config"
 * preferences under "module:key"; a group's own value is kept under "module:key:groupId" and,
 * when a group has none, the module-wide value applies. A missing or unreadable value gives the
 * caller's default.
 */
public final class RemoteConfig {

    private static final String PREFS_NAME = "remote_config";

    private RemoteConfig() {
    }

    private static String lookup(Integer groupId, String module, String key) {
        Context context = TheApplication.getAppContext();
        if (context == null || module == null || key == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String baseKey = module + ":" + key;
        String value = null;
        if (groupId != null) {
            value = prefs.getString(baseKey + ":" + groupId, null);
        }
        if (value == null) {
            value = prefs.getString(baseKey, null);
        }
        return value;
    }

    private static int toInt(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static long toLong(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static boolean toBoolean(String value, boolean defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        String v = value.trim();
        if ("true".equalsIgnoreCase(v) || "1".equals(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v) || "0".equals(v)) {
            return false;
        }
        return defaultValue;
    }

    public static int getIntValue(String module, String key, int defaultValue) {
        return toInt(lookup(null, module, key), defaultValue);
    }

    public static int getIntValueForGroup(int groupId, String module, String key, int defaultValue) {
        return toInt(lookup(groupId, module, key), defaultValue);
    }

    public static long getLongValue(String module, String key, long defaultValue) {
        return toLong(lookup(null, module, key), defaultValue);
    }

    public static long getLongValueForGroup(int groupId, String module, String key, long defaultValue) {
        return toLong(lookup(groupId, module, key), defaultValue);
    }

    public static String getStringValue(String module, String key, String defaultValue) {
        String value = lookup(null, module, key);
        return value != null ? value : defaultValue;
    }

    public static String getStringValueForGroup(int groupId, String module, String key, String defaultValue) {
        String value = lookup(groupId, module, key);
        return value != null ? value : defaultValue;
    }

    public static boolean getBooleanValue(String module, String key, boolean defaultValue) {
        return toBoolean(lookup(null, module, key), defaultValue);
    }

    public static boolean getBooleanValueForGroup(int groupId, String module, String key, boolean defaultValue) {
        return toBoolean(lookup(groupId, module, key), defaultValue);
    }

    public static String getString(String module, String key, String defaultValue) {
        return getStringValue(module, key, defaultValue);
    }

    public static boolean getBoolean(String module, String key, boolean defaultValue) {
        return getBooleanValue(module, key, defaultValue);
    }

    public static int getInt(String module, String key, int defaultValue) {
        return getIntValue(module, key, defaultValue);
    }
}
