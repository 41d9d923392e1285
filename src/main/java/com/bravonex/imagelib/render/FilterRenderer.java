package com.bravonex.imagelib.render;

import android.content.Context;

import com.bravonex.imagelib.effect.PhotoFilter;
import com.bravonex.imagelib.filter.ImageFilter;

/**
 * Renders a photo through a filter built for one picture (rather than the editor's shared
 * choice): the result is what gets saved as the photo's new file.
 */
public class FilterRenderer extends PhotoFilter {
    public FilterRenderer(Context context, ImageFilter filter) {
        super(context, filter);
    }
}
