/*
 * A static facade over one registered Provider, kept in a volatile field so that a provider set at
 * start-up is seen by other threads. Until setProvider runs, every getter returns a fallback:
 * false for the build flags, true for isReleaseChannel, empty strings and 0.
 */
package com.bravonex.baselib.common;

/**
 * Build information of the host app. The Application implements Provider and registers itself
 * with setProvider() at start-up; library code reads the values through the static getters.
 */
public class AppConfig {
    public interface Provider {
        boolean isDebugBuild();

        boolean isBetaBuild();

        String getVersionName();

        int getVersionCode();

        String getChannel();

        int getBuildNumber();

        String getInstallUmsource();

        String getApplicationId();

        boolean isReleaseChannel();

        boolean isInternalBuild();
    }

    /**
     * Null until setProvider runs. Setting it again replaces the provider for every later read.
     */
    private static volatile Provider sProvider;

    public static void setProvider(Provider provider) {
        sProvider = provider;
    }

    public static Provider getProvider() {
        return sProvider;
    }

    public static boolean isDebugBuild() {
        return sProvider != null && sProvider.isDebugBuild();
    }

    public static boolean isBetaBuild() {
        return sProvider != null && sProvider.isBetaBuild();
    }

    public static boolean isInternalBuild() {
        return sProvider != null && sProvider.isInternalBuild();
    }

    public static boolean isReleaseChannel() {
        // Defaults to true, unlike the other flags, so with no provider the app counts as a
        // release channel.
        return sProvider == null || sProvider.isReleaseChannel();
    }

    public static String getVersionName() {
        return sProvider == null ? "" : sProvider.getVersionName();
    }

    public static int getVersionCode() {
        return sProvider == null ? 0 : sProvider.getVersionCode();
    }

    public static String getChannel() {
        return sProvider == null ? "" : sProvider.getChannel();
    }

    public static String getApplicationId() {
        return sProvider == null ? "" : sProvider.getApplicationId();
    }
}
