/*
 * Gives typed fields for the outer frame of the splash ad: a root layout, a click area view and a
 * FrameLayout that holds the ad. Unlike the other ad bindings, getRoot keeps the plain View type,
 * so the layout's root may be any view; lookups run once in the constructor.
 */
package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;

/**
 * Binding for R.layout.native_ad_splash_outer_view, written by hand in the form the data-binding generator gives
 * (no generator runs in this build): one final field per view with an id.
 */
public class NativeAdSplashOuterViewBinding extends ViewDataBinding {
    public final android.widget.LinearLayout rootLayout;
    public final android.view.View adClickArea;
    public final android.widget.FrameLayout adContainer;

    protected NativeAdSplashOuterViewBinding(View root) {
        super((Object) null, root, 0);
        // findViewById also matches the view it is called on, so root_layout may be the root
        // itself or a child; a missing id leaves the field null.
        this.rootLayout = root.findViewById(R.id.root_layout);
        this.adClickArea = root.findViewById(R.id.ad_click_area);
        this.adContainer = root.findViewById(R.id.ad_container);
    }

    @Override
    public View getRoot() {
        // Returns the root uncast, so no ClassCastException can arise here whatever the layout
        // root is.
        return super.getRoot();
    }

    public static NativeAdSplashOuterViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.native_ad_splash_outer_view, parent, false);
        if (attachToRoot && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static NativeAdSplashOuterViewBinding bind(View view) {
        return new NativeAdSplashOuterViewBinding(view);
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
