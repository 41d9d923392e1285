package com.bravonex.baselib.lifecycle;

/**
 * Remembers which activity was resumed last (with the state tag it was resumed under), so code
 * elsewhere can tell what is on screen.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private volatile Class<?> resumedActivity;
    private volatile String resumedState;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void onResume(Class<?> activityClass, String state) {
        resumedActivity = activityClass;
        resumedState = state;
    }

    public Class<?> getResumedActivity() {
        return resumedActivity;
    }

    public String getResumedState() {
        return resumedState;
    }
}
