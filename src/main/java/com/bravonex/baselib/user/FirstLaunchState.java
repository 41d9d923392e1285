package com.bravonex.baselib.user;

/**
 * Whether this run is the app's first launch on the device; set at start-up from the stored
 * version and read by the reports.
 */
public class FirstLaunchState {
    private static final FirstLaunchState INSTANCE = new FirstLaunchState();

    private volatile boolean firstLaunch;

    public static FirstLaunchState getInstance() {
        return INSTANCE;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }
}
