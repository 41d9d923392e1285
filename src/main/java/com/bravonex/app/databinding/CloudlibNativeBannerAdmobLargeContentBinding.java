/*
 * Gives typed fields for the large native banner content: the headline, icon and button also found
 * in the small content, plus an icon placeholder, an image placeholder view, a big card image and
 * the ad MediaView. It is nested by the light large ad binding from its included layout and can
 * also be inflated or bound directly.
 */
package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;

/**
 * Binding for R.layout.cloudlib_native_banner_admob_large_content, written by hand in the form the data-binding generator gives
 * (no generator runs in this build): one final field per view with an id.
 */
public class CloudlibNativeBannerAdmobLargeContentBinding extends ViewDataBinding {
    public final android.widget.TextView adHeadline;
    public final android.widget.ImageView adIcon;
    public final android.widget.TextView adBtn;
    public final com.bravonex.baselib.view.IconFontTextView iconPlaceHolder;
    public final android.view.View imageViewPlaceHolder;
    public final android.widget.ImageView imageselectorAdCardBigImg;
    public final com.google.android.gms.ads.formats.MediaView adMediaView;

    protected CloudlibNativeBannerAdmobLargeContentBinding(View root) {
        // Casting null to Object selects the ViewDataBinding constructor taking the component as
        // Object; the 0 says no observable fields are tracked, which is why onFieldChange can
        // always return false.
        super((Object) null, root, 0);
        this.adHeadline = root.findViewById(R.id.ad_headline);
        this.adIcon = root.findViewById(R.id.ad_icon);
        this.adBtn = root.findViewById(R.id.ad_btn);
        this.iconPlaceHolder = root.findViewById(R.id.icon_place_holder);
        this.imageViewPlaceHolder = root.findViewById(R.id.image_view_place_holder);
        this.imageselectorAdCardBigImg = root.findViewById(R.id.imageselector_ad_card_big_img);
        this.adMediaView = root.findViewById(R.id.ad_media_view);
    }

    @Override
    public android.widget.RelativeLayout getRoot() {
        // The cast to RelativeLayout means any view given to bind must be of that type.
        return (android.widget.RelativeLayout) super.getRoot();
    }

    public static CloudlibNativeBannerAdmobLargeContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.cloudlib_native_banner_admob_large_content, parent, false);
        // Attaching only after inflating with false keeps the binding on the inflated root, not on
        // the parent that inflate returns when it attaches.
        if (attachToRoot && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CloudlibNativeBannerAdmobLargeContentBinding bind(View view) {
        return new CloudlibNativeBannerAdmobLargeContentBinding(view);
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
