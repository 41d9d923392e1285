/*
 * Gives typed access to a native banner ad layout whose root is a UnifiedNativeAdView: the view
 * with id native_ad_view and a nested binding for the included content layout. Views are looked up
 * once in the constructor, which bind and inflate both reach, and the update hooks are empty
 * because the binding has no variables.
 */
package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;

/**
 * Binding for R.layout.cloudlib_native_banner_admob_ad_light, written by hand in the form the data-binding generator gives
 * (no generator runs in this build): one final field per view with an id.
 */
public class CloudlibNativeBannerAdmobAdLightBinding extends ViewDataBinding {
    public final com.google.android.gms.ads.formats.UnifiedNativeAdView nativeAdView;
    public final CloudlibNativeBannerAdmobContentBinding nativeBannerLayout;

    protected CloudlibNativeBannerAdmobAdLightBinding(View root) {
        super((Object) null, root, 0);
        this.nativeAdView = root.findViewById(R.id.native_ad_view);
        // The included content layout is bound through its own binding, so the
        // native_banner_layout view must exist; a null from findViewById would make the nested
        // binding fail.
        this.nativeBannerLayout = CloudlibNativeBannerAdmobContentBinding.bind(root.findViewById(R.id.native_banner_layout));
    }

    @Override
    public com.google.android.gms.ads.formats.UnifiedNativeAdView getRoot() {
        // The cast throws ClassCastException if the layout's root is ever another view type.
        return (com.google.android.gms.ads.formats.UnifiedNativeAdView) super.getRoot();
    }

    public static CloudlibNativeBannerAdmobAdLightBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.cloudlib_native_banner_admob_ad_light, parent, false);
        if (attachToRoot && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CloudlibNativeBannerAdmobAdLightBinding bind(View view) {
        return new CloudlibNativeBannerAdmobAdLightBinding(view);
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
