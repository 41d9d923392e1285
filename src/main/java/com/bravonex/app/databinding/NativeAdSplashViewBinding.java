/*
 * Gives typed fields for the splash native ad card: body, headline and call-to-action texts and a
 * MediaView, under a UnifiedNativeAdView root. All four are found once in the constructor, reached
 * through inflate or bind; the binding holds no variables, so its update hooks are empty.
 */
package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;

/**
 * Binding for R.layout.native_ad_splash_view, written by hand in the form the data-binding generator gives
 * (no generator runs in this build): one final field per view with an id.
 */
public class NativeAdSplashViewBinding extends ViewDataBinding {
    public final android.widget.TextView bodyText;
    public final android.widget.TextView headlineText;
    public final android.widget.TextView callToActionText;
    public final com.google.android.gms.ads.formats.MediaView mediaView;

    protected NativeAdSplashViewBinding(View root) {
        super((Object) null, root, 0);
        // findViewById returns null for a missing id, so each field can be null if the layout
        // lacks that view.
        this.bodyText = root.findViewById(R.id.body_text);
        this.headlineText = root.findViewById(R.id.headline_text);
        this.callToActionText = root.findViewById(R.id.call_to_action_text);
        this.mediaView = root.findViewById(R.id.media_view);
    }

    @Override
    public com.google.android.gms.ads.formats.UnifiedNativeAdView getRoot() {
        // The cast requires the layout root to be a UnifiedNativeAdView; any other root throws
        // ClassCastException here.
        return (com.google.android.gms.ads.formats.UnifiedNativeAdView) super.getRoot();
    }

    public static NativeAdSplashViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.native_ad_splash_view, parent, false);
        if (attachToRoot && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static NativeAdSplashViewBinding bind(View view) {
        return new NativeAdSplashViewBinding(view);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Always false, meaning no variable id is accepted.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
