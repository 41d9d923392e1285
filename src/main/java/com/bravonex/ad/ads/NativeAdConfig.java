/*
 * Builds the data for a native ad from remote values held by ProStatus: a switch, a JSON object
 * with title, description and call-to-action text, and separate icon and cover URLs. parseNativeAd
 * returns null if the JSON is empty or does not parse. It also returns null if title, call to
 * action, icon or cover is empty. Description may be empty.
 */
package com.bravonex.ad.ads;

import android.text.TextUtils;

import com.bravonex.baselib.common.JsonUtils;
import com.bravonex.baselib.config.ProStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdConfig {
    /**
     * Filled only by parseNativeAd; every field except description is non-empty when it is
     * returned.
     */
    public static class NativeAdInfo {
        public String callToAction;
        public String coverUrl;
        public String iconUrl;
        public String title;
        public String description;
    }

    // Native ad switch
    public static boolean isNativeAdEnabled() {
        // Only the value 1 enables native ads; any other value, including 0, disables them.
        return ProStatus.getNativeAdSwitch() == 1;
    }

    // Get native ad data
    public static NativeAdInfo parseNativeAd() {
        String value = ProStatus.getNativeAdJson();
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject(value);
        } catch (JSONException e) {
            // ignore
        }
        if (obj == null) {
            return null;
        }
        String title = JsonUtils.optString(obj, "title");
        String description = JsonUtils.optString(obj, "description");
        String callToAction = JsonUtils.optString(obj, "cta");
        String iconUrl = ProStatus.getNativeAdIconUrl();
        String coverUrl = ProStatus.getNativeAdCoverUrl();
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(callToAction) && !TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(coverUrl)) {
            NativeAdInfo adInfo = new NativeAdInfo();
            adInfo.title = title;
            adInfo.description = description;
            adInfo.callToAction = callToAction;
            adInfo.iconUrl = iconUrl;
            adInfo.coverUrl = coverUrl;
            return adInfo;
        }
        return null;
    }
}
