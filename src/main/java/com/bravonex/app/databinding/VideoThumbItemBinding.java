/*
 * Wraps one thumbnail cell: a FrameLayout root holding a single image view, found by id in the
 * constructor. inflate fits list adapters, since with attachToRoot false it never attaches the
 * root yet still uses the parent for layout params.
 */
package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;

/**
 * Binding for R.layout.video_thumb_item (one trim-screen thumbnail), written by hand in the form
 * the data-binding generator gives (no generator runs in this build).
 */
public class VideoThumbItemBinding extends ViewDataBinding {
    public final ImageView thumbImage;

    protected VideoThumbItemBinding(View root) {
        super((Object) null, root, 0);
        // Null if the bound view has no thumb_image child, because no check is made.
        this.thumbImage = root.findViewById(R.id.thumb_image);
        setRootTag(root);
    }

    @Override
    public FrameLayout getRoot() {
        // The cast throws ClassCastException unless the bound root is a FrameLayout.
        return (FrameLayout) super.getRoot();
    }

    public static VideoThumbItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.video_thumb_item, parent, false);
        if (attachToRoot && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoThumbItemBinding bind(View view) {
        return new VideoThumbItemBinding(view);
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
