package com.bravonex.app.common;

/**
 * Flags about how this run of the app started.
 */
public class LaunchFlags {
    /** Set when the installed version is newer than the one last run. */
    public static boolean isUpgradedUser = false;
}
