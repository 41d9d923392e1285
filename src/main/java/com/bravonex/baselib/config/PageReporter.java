package com.bravonex.baselib.config;

import android.app.Activity;

/**
 * Records which page (fragment) the user sees, with its activity, in the app log.
 */
public class PageReporter {
    private static final PageReporter INSTANCE = new PageReporter();

    private volatile String lastPage;

    public static PageReporter getInstance() {
        return INSTANCE;
    }

    public void track(Activity activity, String pageName) {
        lastPage = pageName;
        Logger.log("page " + pageName + (activity == null ? "" : " in " + activity.getClass().getSimpleName()));
    }

    public String getLastPage() {
        return lastPage;
    }
}
