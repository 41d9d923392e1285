package com.bravonex.baselib;

import android.net.Uri;
import android.text.TextUtils;

import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.settings.AppPreferences;

/**
 * Base URLs of the app's own servers. The base URL is a setting: the system property
 * "pg.server.base_url" or, if that is unset, the preference "server_base_url"; with neither set the
 * built-in production address is used. This lets a test run point the app at a local server.
 */
public class ServerUrls {
    public static final String PROPERTY_BASE_URL = "pg.server.base_url";
    public static final String PREF_BASE_URL = "server_base_url";

    private static final String DEFAULT_BASE_URL = "https://api.photoapp.example/";
    private static final String DEFAULT_DEBUG_BASE_URL = "https://test-api.photoapp.example/";
    private static final String DEFAULT_CDN_URL = "https://cdn.photoapp.example/";

    private static String configured() {
        String url = System.getProperty(PROPERTY_BASE_URL);
        if (TextUtils.isEmpty(url) && TheApplication.getAppContext() != null) {
            url = AppPreferences.getInstance().readString(PREF_BASE_URL, "");
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getBaseUrl() {
        String url = configured();
        return url != null ? url : DEFAULT_BASE_URL;
    }

    public static String getDebugBaseUrl() {
        String url = configured();
        return url != null ? url : DEFAULT_DEBUG_BASE_URL;
    }

    public static String getPrimaryUrl() {
        return getBaseUrl();
    }

    public static String getBackupUrl() {
        return getBaseUrl();
    }

    public static String getCdnUrl() {
        String url = configured();
        return url != null ? url : DEFAULT_CDN_URL;
    }

    public static String getHost() {
        String host = Uri.parse(getBaseUrl()).getHost();
        return host == null ? "" : host;
    }
}
