/*
 * Keeps the install umsource and the report server address in the service_config preferences and
 * copes with a missing app context: reads fall back to defaults and writes are dropped.
 */
package com.bravonex.app.infoc;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravonex.baselib.common.TheApplication;

/**
 * Service settings kept across runs: the install source (umsource) and the report server address.
 */
public class ServiceConfigManager {
    private static final String PREFS = "service_config";
    private static final String KEY_INSTALL_UMSOURCE = "install_umsource";
    private static final String KEY_REPORT_URL = "report_url";

    private static final ServiceConfigManager INSTANCE = new ServiceConfigManager();

    public static ServiceConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null until TheApplication has a context, which is why each accessor below checks it.
     */
    private SharedPreferences prefs() {
        Context context = TheApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getInstallUmsource() {
        SharedPreferences prefs = prefs();
        return prefs == null ? "" : prefs.getString(KEY_INSTALL_UMSOURCE, "");
    }

    public void setInstallUmsource(String umsource) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply writes to disk in the background, and the new value can be read at once.
            prefs.edit().putString(KEY_INSTALL_UMSOURCE, umsource).apply();
        }
    }

    public String getReportUrl() {
        SharedPreferences prefs = prefs();
        // Null, not empty, when unset; PGInfocServerController reads this as its server address.
        return prefs == null ? null : prefs.getString(KEY_REPORT_URL, null);
    }

    public void setReportUrl(String url) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_REPORT_URL, url).apply();
        }
    }
}
