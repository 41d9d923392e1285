/*
 * A StickerView whose main view is an ImageView that stretches its image, plus an owner id string
 * that is only stored and returned. getMainView creates the ImageView on its first call and
 * returns the same instance afterwards. The image setters and getter use the field directly, so
 * they rely on getMainView having already run.
 */
package com.bravonex.baselib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 以ImageView为主视图的StickerView
 */

public class StickerImageView extends StickerView {

    private ImageView imageView;
    /**
     * Only stored and returned here.
     */
    private String ownerId;

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public View getMainView() {
        // Created once and then reused, so every call returns the same ImageView.
        if (imageView == null) {
            imageView = new ImageView(getContext());
            // FIT_XY stretches the image to the view's bounds, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return imageView;
    }

    public void setImageBitmap(Bitmap bm) {
        imageView.setImageBitmap(bm);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public Bitmap getImageBitmap() {
        // The cast requires the current drawable to be a BitmapDrawable; any other drawable type
        // throws ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) (imageView.getDrawable());
        return bitmapDrawable.getBitmap();
    }

}
