package com.bravonex.baselib.common;

import org.json.JSONObject;

/**
 * Null-safe JSON reads.
 */
public class JsonUtils {
    /** The string under the key, or "" when the object is null or has no such key. */
    public static String optString(JSONObject obj, String key) {
        if (obj == null || key == null || obj.isNull(key)) {
            return "";
        }
        return obj.optString(key, "");
    }
}
