package com.bravonex.baselib.glide;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.RequestOptions;

/**
 * Shared Glide placeholder: a light-grey fill shown while an image loads. Every call returns a new
 * drawable, because a drawable's state belongs to the view that shows it.
 */
public class GlideTransform {
    private static final int PLACEHOLDER_COLOR = 0xFFEEEEEE;

    public static Drawable getPlaceholder() {
        return new ColorDrawable(PLACEHOLDER_COLOR);
    }

    public static Drawable getDefaultDrawable() {
        return getPlaceholder();
    }

    public static Drawable getTransform() {
        return getPlaceholder();
    }

    /** Options for thumbnails: centre-cropped, with the placeholder while loading. */
    public static RequestOptions create() {
        return new RequestOptions().centerCrop().placeholder(getPlaceholder());
    }

    public static RequestOptions defaultOptions() {
        return create();
    }

    /** The same thumbnail options, under the name the cloud screens use. */
    public static RequestOptions getRequestOptions() {
        return create();
    }
}
