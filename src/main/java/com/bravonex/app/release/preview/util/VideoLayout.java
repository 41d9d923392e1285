package com.bravonex.app.release.preview.util;

import com.bravonex.app.videoedit.VideoEditInfo;

/**
 * The size a clip is shown and saved at, from its edit settings.
 */
public final class VideoLayout {
    private VideoLayout() {
    }

    /**
     * Returns {width, height}: the crop (or the whole frame), turned by rotation (degrees; 90 and
     * 270 swap the sides), scaled so its shorter side is the chosen output resolution (never
     * enlarged), with even sides as video encoders need.
     */
    public static int[] computeLayout(VideoEditInfo info, int videoWidth, int videoHeight, int rotation) {
        int w = videoWidth;
        int h = videoHeight;
        if (info != null && info.cropRect != null && info.cropRect.width() > 0 && info.cropRect.height() > 0) {
            w = Math.min(videoWidth, info.cropRect.width());
            h = Math.min(videoHeight, info.cropRect.height());
        }
        if (((rotation % 360) + 360) % 180 == 90) {
            int t = w;
            w = h;
            h = t;
        }
        int shorter = Math.min(w, h);
        int target = info != null && info.outputResolution > 0 ? info.outputResolution : shorter;
        if (shorter > target) {
            float scale = target / (float) shorter;
            w = Math.round(w * scale);
            h = Math.round(h * scale);
        }
        return new int[]{w & ~1, h & ~1};
    }
}
