package com.bravonex.app.watermark;

import android.graphics.Bitmap;

/**
 * A rendered watermark bitmap and the scale factor the canvas item applies to it (1 when the
 * bitmap is already drawn at its target size).
 */
public class WatermarkBitmap {
    private Bitmap bitmap;
    private float ratio = 1.0f;

    public WatermarkBitmap() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
