package com.bravonex.cloudlib.common;

/**
 * Constants shared by the cloud and share features.
 */
public class CloudConstants {
    /** Hashtag appended to the text of shared posts. */
    public static final String APP_TAG = "#PhotoGrid";
}
