package com.bravonex.app.filter.selfiecam;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravonex.app.filter.ImageClientProxyImplement;
import com.bravonex.app.release.DeviceUtils;
import com.bravonex.app.release.PathUtils;
import com.bravonex.imagelib.util.BitmapUtils;

/**
 * One save of a finished picture: the side lengths to try (largest first, for stepping down when
 * memory runs out), the format, the folder, and loading the picture at a given side length.
 */
public class SelfieCamSession {
    private final Context context;
    private final int imageSource;
    private final String path;
    private final String saveOption;
    private final boolean singleEdit;
    private boolean fallbackEnabled;

    /**
     * @param path       the picture to save
     * @param saveOption the format the user picked, DeviceUtils.FORMAT_JPG or FORMAT_PNG
     * @param singleEdit whether the picture comes from the single-photo editor
     */
    public SelfieCamSession(Context context, int imageSource, String path, String saveOption, boolean singleEdit) {
        this.context = context;
        this.imageSource = imageSource;
        this.path = path;
        this.saveOption = saveOption;
        this.singleEdit = singleEdit;
    }

    /** With fallback, every smaller side length is offered after the first; without it, only the first. */
    public void setFallbackEnabled(boolean enabled) {
        fallbackEnabled = enabled;
    }

    public int getImageSource() {
        return imageSource;
    }

    public boolean isSingleEdit() {
        return singleEdit;
    }

    /** Side lengths to try, largest first; empty when the picture cannot be read. */
    public Integer[] getSizes() {
        Integer[] sizes = new ImageClientProxyImplement().getSaveLengths(context, path);
        if (sizes == null) {
            return new Integer[0];
        }
        if (!fallbackEnabled && sizes.length > 1) {
            return new Integer[]{sizes[0]};
        }
        return sizes;
    }

    public boolean isPng() {
        return DeviceUtils.FORMAT_PNG.equals(saveOption);
    }

    /** The folder the saved picture goes to. */
    public String getSavePath() {
        return PathUtils.getSavePath(context);
    }

    /**
     * The picture with its longer side at most sideLength (never enlarged), or null when it
     * cannot be decoded. Throws OutOfMemoryError like any decode, for the caller to step down.
     */
    public Bitmap loadBitmap(int sideLength) {
        Bitmap bitmap = BitmapUtils.loadBitmap(path, sideLength, sideLength);
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= sideLength) {
            return bitmap;
        }
        float ratio = sideLength / (float) longSide;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
