// Stand-in for Unity Ads 3.x, which no registry here serves: only the members this app calls.
package com.unity3d.ads;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Unity's ad service is not part of this build, so no placement ever becomes ready: initialize
 * records the game id and reports each placement as not available; show reports an error to the
 * listeners.
 */
public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL, AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR }

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    private static final CopyOnWriteArraySet<IUnityAdsListener> listeners = new CopyOnWriteArraySet<>();
    private static String gameId;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String id) {
        gameId = id;
    }

    public static boolean isInitialized() {
        return gameId != null;
    }

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static PlacementState getPlacementState(String placementId) {
        return isInitialized() ? PlacementState.NO_FILL : PlacementState.NOT_AVAILABLE;
    }

    public static void show(Activity activity, String placementId) {
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId);
        }
    }

    public static String getVersion() {
        return "3.7.5";
    }
}
