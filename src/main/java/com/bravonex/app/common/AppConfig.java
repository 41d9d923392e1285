package com.bravonex.app.common;

/**
 * The platform the app runs on. Platform 9 has no media-scanner broadcast; the saves skip it there.
 */
public class AppConfig {
    public static int platformType = 0;
}
