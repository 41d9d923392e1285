/*
 * Subclasses UnifiedNativeAd so tests can hand card views an ad with chosen headline, body and
 * call to action, without loading anything. Each getter returns a constructor value or a fixed
 * one. Advertiser, rating, store, price, video controller and media content return null, and the
 * action methods do nothing. Images come from image(name), whose URI embeds the name, so a test
 * can compare the URI a view requested with ad.icon.getUri().
 */
package com.bravonex.app.cloud.ad;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MuteThisAdListener;
import com.google.android.gms.ads.MuteThisAdReason;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/** A native ad as the SDK would deliver it once loaded: headline, body, call to action, icon and images. */
class FakeNativeAd extends UnifiedNativeAd {
    final String headline;
    final String body;
    final String cta;
    /**
     * The list stays empty unless withImage is true, which lets a test check a card for an ad
     * without images.
     */
    final List<NativeAd.Image> images = new ArrayList<>();
    /**
     * Built once per instance, so getIcon returns the same object every call and its URI stays
     * stable for comparison.
     */
    final NativeAd.Image icon = image("icon");

    FakeNativeAd(String headline, String body, String cta, boolean withImage) {
        this.headline = headline;
        this.body = body;
        this.cta = cta;
        if (withImage) {
            images.add(image("main"));
        }
    }

    static NativeAd.Image image(final String name) {
        return new NativeAd.Image() {
            @Override public Drawable getDrawable() { return new ColorDrawable(0xff00ff00); }
            @Override public Uri getUri() { return Uri.parse("https://ads.example/" + name + ".png"); }
            @Override public double getScale() { return 1; }
        };
    }

    @Override public String getHeadline() { return headline; }
    @Override public List<NativeAd.Image> getImages() { return images; }
    @Override public String getBody() { return body; }
    @Override public NativeAd.Image getIcon() { return icon; }
    @Override public String getCallToAction() { return cta; }
    @Override public String getAdvertiser() { return null; }
    @Override public Double getStarRating() { return null; }
    @Override public String getStore() { return null; }
    @Override public String getPrice() { return null; }
    @Override public VideoController getVideoController() { return null; }
    @Override public NativeAd.AdChoicesInfo getAdChoicesInfo() { return null; }
    /**
     * NativeAdCardTest expects the card's getTitle to equal this value.
     */
    @Override public String getMediationAdapterClassName() { return "com.google.ads.mediation.admob.AdMobAdapter"; }
    @Override public boolean isCustomMuteThisAdEnabled() { return false; }
    /**
     * An empty list on each call, which matches isCustomMuteThisAdEnabled returning false.
     */
    @Override public List<MuteThisAdReason> getMuteThisAdReasons() { return new ArrayList<>(); }
    @Override public void muteThisAd(MuteThisAdReason reason) { }
    @Override public void setMuteThisAdListener(MuteThisAdListener listener) { }
    /**
     * A new empty Bundle rather than null, so code reading the extras gets no null.
     */
    @Override public Bundle getExtras() { return new Bundle(); }
    @Override public void destroy() { }
    @Override public void setUnconfirmedClickListener(UnconfirmedClickListener listener) { }
    @Override public void cancelUnconfirmedClick() { }
    @Override public void enableCustomClickGesture() { }
    @Override public boolean isCustomClickGestureEnabled() { return false; }
    @Override public void recordCustomClickGesture() { }
    @Override public void performClick(Bundle bundle) { }
    /**
     * Returns false, so no impression is reported as recorded.
     */
    @Override public boolean recordImpression(Bundle bundle) { return false; }
    @Override public void reportTouchEvent(Bundle bundle) { }
    @Override public MediaContent getMediaContent() { return null; }
    // The SDK unwraps this to its own native engine; a fake ad has none, so the view binds no engine.
    @Override protected Object zzjo() { return com.google.android.gms.dynamic.ObjectWrapper.wrap(this); }
    @Override public Object zzjt() { return null; }
    @Override public ResponseInfo getResponseInfo() { return null; }
    @Override public void setOnPaidEventListener(OnPaidEventListener listener) { }
}
