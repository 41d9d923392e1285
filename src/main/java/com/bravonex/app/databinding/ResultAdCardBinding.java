/*
 * Holds direct references to the views of the result-page ad card layout, each found once by id
 * when the binding is built. inflate builds the view tree and hands it to bind, which runs the
 * constructor, and callers then reach the views through the public fields. The data-binding
 * overrides do nothing because the class has no variables or observed fields, so nothing is ever
 * pending.
 */
package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;
import com.bravonex.baselib.view.CircleImageView;
import com.google.android.gms.ads.formats.MediaView;

/**
 * Binding for R.layout.result_ad_card, written by hand in the form the data-binding generator gives
 * (no generator runs in this build): one final field per view with an id. Like generated code it
 * tags its root, so DataBindingUtil.getBinding(root) finds it.
 */
public class ResultAdCardBinding extends ViewDataBinding {
    /**
     * Each field holds whatever findViewById returned, so it is null when the bound view has no
     * child with that id; none of these fields is marked nullable, so callers do not check them.
     */
    public final LinearLayout resultAdCardRoot;
    public final LinearLayout resultAdCardTitleArea;
    public final View resultAdCardDivider;
    public final View bottomDivider;
    public final FrameLayout resultAdCardNative;
    public final FrameLayout resultAdCardIbanner;
    public final FrameLayout resultAdCardVideo;
    public final CircleImageView resultAdCardIcon;
    public final TextView resultAdCardTitle;
    public final TextView resultAdCardTitleCta;
    public final FrameLayout resultAdCardImgArea;
    public final ImageView resultAdCardBigImg;
    public final ImageView imageViewPlaceHolder;
    public final MediaView resultAdCardMediaView;

    protected ResultAdCardBinding(View root) {
        // No binding component and zero local observable fields, which is why onFieldChange below
        // has nothing to handle.
        super((Object) null, root, 0);
        this.resultAdCardRoot = root.findViewById(R.id.result_ad_card_root);
        this.resultAdCardTitleArea = root.findViewById(R.id.result_ad_card_title_area);
        this.resultAdCardDivider = root.findViewById(R.id.result_ad_card_divider);
        this.bottomDivider = root.findViewById(R.id.bottom_divider);
        this.resultAdCardNative = root.findViewById(R.id.result_ad_card_native);
        this.resultAdCardIbanner = root.findViewById(R.id.result_ad_card_ibanner);
        this.resultAdCardVideo = root.findViewById(R.id.result_ad_card_video);
        this.resultAdCardIcon = root.findViewById(R.id.result_ad_card_icon);
        this.resultAdCardTitle = root.findViewById(R.id.result_ad_card_title);
        this.resultAdCardTitleCta = root.findViewById(R.id.result_ad_card_title_cta);
        this.resultAdCardImgArea = root.findViewById(R.id.result_ad_card_img_area);
        this.resultAdCardBigImg = root.findViewById(R.id.result_ad_card_big_img);
        this.imageViewPlaceHolder = root.findViewById(R.id.image_view_place_holder);
        this.resultAdCardMediaView = root.findViewById(R.id.result_ad_card_media_view);
        setRootTag(root);
    }

    @Override
    public LinearLayout getRoot() {
        // The cast throws ClassCastException unless the bound root is a LinearLayout, so bind must
        // be given the root of this layout.
        return (LinearLayout) super.getRoot();
    }

    public static ResultAdCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        // Passing parent with attachToRoot false still lets the inflater build the root's layout
        // params from parent. The view is then added by hand only when attachToRoot is true and
        // parent is not null, so attachToRoot with a null parent returns a detached view.
        View root = inflater.inflate(R.layout.result_ad_card, parent, false);
        if (attachToRoot && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Makes no check of the view, so any view is accepted and ids missing from it leave null
     * fields.
     */
    public static ResultAdCardBinding bind(View view) {
        return new ResultAdCardBinding(view);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever queued, so executePendingBindings finds no work here.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // False tells the caller this binding does not accept the variable id; it accepts none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
