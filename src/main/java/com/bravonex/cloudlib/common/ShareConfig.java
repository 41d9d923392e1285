package com.bravonex.cloudlib.common;

/**
 * Texts attached to shares.
 */
public class ShareConfig {
    /** Caption sent with a shared picture. */
    public static String shareText = CloudConstants.APP_TAG;
}
