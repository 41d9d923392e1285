/*
 * Gives typed fields for the small native banner content: headline, icon, call-to-action button,
 * an ad tag view and an icon placeholder. It is bound on its own through inflate or bind, or
 * nested by CloudlibNativeBannerAdmobAdLightBinding from the included native_banner_layout view;
 * the RelativeLayout root is reached through getRoot.
 */
package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;

/**
 * Binding for R.layout.cloudlib_native_banner_admob_content, written by hand in the form the data-binding generator gives
 * (no generator runs in this build): one final field per view with an id.
 */
public class CloudlibNativeBannerAdmobContentBinding extends ViewDataBinding {
    public final android.widget.TextView adHeadline;
    public final android.widget.ImageView adIcon;
    public final android.widget.TextView adBtn;
    public final com.bravonex.app.widget.AdTagLightView nativeAdAdicon;
    public final com.bravonex.baselib.view.IconFontTextView iconPlaceHolder;

    protected CloudlibNativeBannerAdmobContentBinding(View root) {
        super((Object) null, root, 0);
        // Each field is null when the layout has no view with that id, since findViewById returns
        // null rather than throwing.
        this.adHeadline = root.findViewById(R.id.ad_headline);
        this.adIcon = root.findViewById(R.id.ad_icon);
        this.adBtn = root.findViewById(R.id.ad_btn);
        this.nativeAdAdicon = root.findViewById(R.id.native_ad_adicon);
        this.iconPlaceHolder = root.findViewById(R.id.icon_place_holder);
    }

    @Override
    public android.widget.RelativeLayout getRoot() {
        // The view handed to bind must be a RelativeLayout for this cast to succeed.
        return (android.widget.RelativeLayout) super.getRoot();
    }

    public static CloudlibNativeBannerAdmobContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.cloudlib_native_banner_admob_content, parent, false);
        if (attachToRoot && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CloudlibNativeBannerAdmobContentBinding bind(View view) {
        return new CloudlibNativeBannerAdmobContentBinding(view);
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
        // Returns false for every variable id, telling callers nothing was set, since this binding
        // has no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
