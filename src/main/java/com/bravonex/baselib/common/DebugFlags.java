package com.bravonex.baselib.common;

import com.bravonex.baselib.util.SignatureUtils;

/**
 * Build/debug flags, read from the build information the app registered in AppConfig.
 */
public class DebugFlags {
    /** SHA-1 (Base64) of the app's release signing certificate. */
    private static final String RELEASE_SIGNATURE_HASH = "w1F/4rvk0yWMkRdOAOt2oeeq8Vg=";

    public static boolean isDebug() {
        return AppConfig.isDebugBuild();
    }

    /** Debug builds talk to the test server. */
    public static boolean isTestServer() {
        return isDebug();
    }

    public static String getChannel() {
        return AppConfig.getChannel();
    }

    /** Whether this APK carries the release signature. */
    public static boolean isSignedIn() {
        return RELEASE_SIGNATURE_HASH.equals(SignatureUtils.getSignatureHash(TheApplication.getAppContext()));
    }
}
