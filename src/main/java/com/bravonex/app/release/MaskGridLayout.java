package com.bravonex.app.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A grid layout with a mask: an image file drawn over all cells (a frame or decoration), so the
 * saved image layer carries it.
 */
public class MaskGridLayout extends GridLayout {

    /** Path of the mask image, or null for none. */
    public String mask;

    public MaskGridLayout(Context context, ImageInfo[] images, int mode, int size) {
        super(context, images, mode, size);
    }

    /** Lays the mask over the cells; false when the file cannot be decoded. */
    public boolean applyMask(String maskPath) {
        if (maskPath == null) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(maskPath);
        if (bitmap == null) {
            return false;
        }
        ImageView overlay = new ImageView(view.getContext());
        overlay.setScaleType(ImageView.ScaleType.FIT_XY);
        overlay.setImageBitmap(bitmap);
        view.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.mask = maskPath;
        return true;
    }
}
