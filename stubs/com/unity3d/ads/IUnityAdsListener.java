// Stand-in for Unity Ads 3.x, which no registry here serves: only the members this app calls.
package com.unity3d.ads;

/**
 * Receives the events of every placement; the placement id comes with each event.
 */
public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
