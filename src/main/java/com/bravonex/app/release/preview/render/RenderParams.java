package com.bravonex.app.release.preview.render;

import android.graphics.Rect;

import com.bravonex.app.release.background.VideoBackgroundRenderer;
import com.bravonex.app.videoedit.VideoEditInfo;
import com.bravonex.imagelib.filter.FilterId;
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;

import java.util.EnumMap;
import java.util.Map;

/**
 * The render state the compositors share: the clip's size and turn, the edit settings that change
 * the picture (crop, rotation, flips, background, filter) and the canvas. It works out where the
 * picture lies on the canvas and which part of the decoded frame each corner shows; no GL here.
 * Corners are in GL strip order: bottom-left, bottom-right, top-left, top-right.
 */
public class RenderParams {
    /** Size of the clip upright (crop rectangles are given in these pixels). */
    public int videoWidth;
    public int videoHeight;
    /** Degrees clockwise the decoded texture still turns to stand upright. */
    public int sourceRotation;
    public Rect cropRect;
    public int rotation;
    public boolean flipHorizontal;
    public boolean flipVertical;
    public VideoBackgroundRenderer.BackgroundType backgroundType = VideoBackgroundRenderer.BackgroundType.VIDEO_BACKGROUND_TYPE_BLUR_CONTENT;
    public float blurSize = 2f;
    public IFilterInfo filterInfo;
    public final Map<FilterId.FilterKind, Float> filterValues = new EnumMap<>(FilterId.FilterKind.class);
    public int canvasWidth;
    public int canvasHeight;
    /** Raised by every change; the renderer rebuilds what depends on the settings. */
    public volatile int version;

    /** Takes the picture settings of the edit. */
    public synchronized void apply(VideoEditInfo info) {
        if (info == null) {
            return;
        }
        cropRect = info.cropRect != null && !info.cropRect.isEmpty() ? new Rect(info.cropRect) : null;
        rotation = ((info.rotation % 360) + 360) % 360;
        flipHorizontal = info.flipHorizontal;
        flipVertical = info.flipVertical;
        backgroundType = VideoBackgroundRenderer.BackgroundType.getTypeById(info.backgroundType);
        blurSize = info.blurStrength;
        filterInfo = info.filterInfo;
        filterValues.clear();
        filterValues.putAll(info.filterParams);
        version++;
    }

    /** The shown part of the upright clip, in its pixels. */
    public synchronized Rect visibleRect() {
        Rect full = new Rect(0, 0, Math.max(1, videoWidth), Math.max(1, videoHeight));
        if (cropRect == null) {
            return full;
        }
        Rect crop = new Rect(cropRect);
        return crop.intersect(full) && !crop.isEmpty() ? crop : full;
    }

    /** Pixel size of the picture as shown: the crop, its sides swapped by a quarter turn. */
    public synchronized int[] contentSize() {
        Rect crop = visibleRect();
        return rotation % 180 != 0 ? new int[]{crop.height(), crop.width()} : new int[]{crop.width(), crop.height()};
    }

    /** Texture coordinates (after the frame's own transform) of the shown picture's corners. */
    public synchronized float[] textureCoords() {
        Rect crop = visibleRect();
        float w = Math.max(1, videoWidth);
        float h = Math.max(1, videoHeight);
        float[] corners = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f}; // x right, y down
        float[] out = new float[8];
        for (int i = 0; i < 4; i++) {
            // undo the edit turn, then the flips: a point of the crop
            float[] p = turn(corners[2 * i], corners[2 * i + 1], (360 - rotation) % 360);
            float px = flipHorizontal ? 1f - p[0] : p[0];
            float py = flipVertical ? 1f - p[1] : p[1];
            // crop -> upright clip -> decoded texture (v up)
            float[] raw = turn((crop.left + px * crop.width()) / w, (crop.top + py * crop.height()) / h,
                    (360 - sourceRotation % 360) % 360);
            out[2 * i] = raw[0];
            out[2 * i + 1] = 1f - raw[1];
        }
        return out;
    }

    /** Turns a point of the unit square (y down) clockwise by a multiple of 90 degrees. */
    private static float[] turn(float x, float y, int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return new float[]{1f - y, x};
            case 180:
                return new float[]{1f - x, 1f - y};
            case 270:
                return new float[]{y, 1f - x};
            default:
                return new float[]{x, y};
        }
    }

    /** The picture fitted into the canvas, centred, as GL positions (-1..1) of its corners. */
    public synchronized float[] contentVertices() {
        int[] size = contentSize();
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            return new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        }
        float fit = Math.min(canvasWidth / (float) size[0], canvasHeight / (float) size[1]);
        float x = size[0] * fit / canvasWidth;
        float y = size[1] * fit / canvasHeight;
        return new float[]{-x, -y, x, -y, -x, y, x, y};
    }

    /**
     * The saved video's size: the shape of the preview canvas (its ratio) with the shorter side
     * of the output layout; the layout itself when no canvas is known. Sides are even.
     */
    public static int[] outputSize(int viewWidth, int viewHeight, int outWidth, int outHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return new int[]{outWidth & ~1, outHeight & ~1};
        }
        int shorter = Math.min(outWidth, outHeight);
        int w = viewWidth <= viewHeight ? shorter : Math.round(shorter * viewWidth / (float) viewHeight);
        int h = viewWidth <= viewHeight ? Math.round(shorter * viewHeight / (float) viewWidth) : shorter;
        return new int[]{w & ~1, h & ~1};
    }
}
