/*
 * Builds the bitmap shown for a grid cell. renderBitmap loads the item's image from BitmapCache or
 * BitmapPool, sized from the cell's percentages unless cropToImage is set, and may rotate it.
 * applyFilters then runs the item's filters over it and saves newly chosen filters to a file.
 * Results are left in public fields that callers read, and layer must be set first, or
 * renderBitmap returns the bitmap already held. loadVideoFrame is the path for video items, and
 * recycle frees the held bitmap.
 */
package com.bravonex.app.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.bravonex.app.common.AppState;
import com.bravonex.app.filter.FilterHelper;
import com.bravonex.app.videogrid.VideoGridUtil;
import com.bravonex.imagelib.filter.ImageFilter;
import com.bravonex.imagelib.render.FilterRenderer;
import com.bravonex.imagelib.StickerEditLauncher;
import com.bravonex.imagelib.util.BitmapUtils;

import java.io.IOException;
import java.util.Calendar;

public class BitmapProcessor {

    /**
     * Must be non-null or renderBitmap does nothing; its widthPercent and heightPercent scale the
     * load size.
     */
    public GridCell  layer;
    /**
     * Replaced by each load or filter pass; recycle frees it and sets it to null.
     */
    public Bitmap    bitmap;
    public int       width;
    public int       height;
    public int       pixelWidth;
    /**
     * Filled only by loadVideoFrame.
     */
    public ImageSize size;

    /**
     * Loads the bitmap of the item for the given size and applies its filters.
     */
    public Bitmap createBitmap(Context context, ImageInfo item, int maxWidth, int maxHeight,
                               int position, boolean cropToImage) {
        // A zoomLevel of 1 never triggers the halving in renderBitmap.
        return renderBitmap(context, item, maxWidth, maxHeight, position, cropToImage, 1);
    }

    /**
     * Loads the bitmap of the item, from the cache where it is used, and applies its filters.
     * With the cache and cropToImage, a zoomLevel above 6 halves the size.
     */
    public Bitmap renderBitmap(Context context, ImageInfo item, int maxWidth, int maxHeight,
                               int position, boolean cropToImage, int zoomLevel) {
        if (layer != null) {
            width = maxWidth;
            height = maxHeight;

            if (AppState.useBitmapCache()) {
                // A cache hit skips sizing and decoding, so the cached bitmap keeps the size it
                // was loaded at, even if this call asks for another maximum.
                String tag = item.getCacheKey();

                bitmap = BitmapCache.getInstance().get(tag);
                if (bitmap == null) {
                    int maxImageWidth = maxWidth;
                    int maxImageHeight = maxHeight;

                    if (!cropToImage) {
                        // Example: widthPercent 50 with maxWidth 1080 gives Math.round(540.0f) =
                        // 540; heightPercent 25 with maxHeight 1920 gives 480.
                        maxImageWidth = Math.round(layer.widthPercent * maxWidth / 100.0f);
                        maxImageHeight = Math.round(layer.heightPercent * maxHeight / 100.0f);
                    } else if (zoomLevel > 6) {
                        maxImageWidth = maxWidth / 2;
                        maxImageHeight = maxHeight / 2;
                    }
                    // Height is passed before width here and in decodeBitmap below.
                    bitmap = BitmapPool.getInstance().loadBitmap(item, maxImageHeight, maxImageWidth, false, false);
                    BitmapCache.getInstance().put(tag, bitmap);
                }

                // Only in grid mode 2 and when zoomLevel is not a multiple of 360: 90 rotates,
                // while 0 or 360 does not; the rotated copy is not cached, so each render rotates
                // the cached bitmap again.
                if (bitmap != null && ImageContainer.getInstance().getGridMode() == 2
                    && item.zoomLevel % 360 != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(item.zoomLevel);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                                 bitmap.getHeight(), matrix, true);
                }
            } else {
                // Uncached path: no halving for zoomLevel and no rotation.
                int maxImageWidth = maxWidth;
                int maxImageHeight = maxHeight;

                if (!cropToImage) {
                    maxImageWidth = Math.round(layer.widthPercent * maxWidth / 100.0f);
                    maxImageHeight = Math.round(layer.heightPercent * maxHeight / 100.0f);
                }
                bitmap = BitmapPool.getInstance().decodeBitmap(item, maxImageHeight, maxImageWidth, false);
            }
            // Filters run on both paths, after any rotation.
            applyFilters(context, item);
        }
        return bitmap;
    }

    /**
     * Loads the first frame of a video item and stores its size.
     */
    public Bitmap loadVideoFrame(ImageInfo item) {
        // If extraction throws, the previously held bitmap is dropped and null is returned.
        try {
            bitmap = VideoGridUtil.extractFirstFrame(item);
            if (bitmap != null) {
                size = new ImageSize();
                size.width = bitmap.getWidth();
                size.height = bitmap.getHeight();

                // The item's brush mask takes the frame's dimensions so it matches the video
                // frame.
                item.brushMask.width = bitmap.getWidth();
                item.brushMask.height = bitmap.getHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Saves the bitmap as a hidden PNG file.
     * 
     * @return the file's uri, or null if saving failed
     */
    private Uri saveBitmap(Context context, Bitmap bm) {
        // The dot prefix hides the file in directory listings; the millisecond timestamp makes
        // names differ between saves made at different times.
        String dir = StickerEditLauncher.getBaseDir(context) + StickerEditLauncher.getTempDirName();
        String fileName = ".Pixfold_" + Calendar.getInstance().getTimeInMillis() + ".png";
        Uri uri = null;
        try {
            // Either exception is printed and null is returned.
            uri = BitmapUtils.saveToFile(context, bm, dir, fileName, Bitmap.CompressFormat.PNG);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Applies the item's filters to the bitmap. Newly chosen filters are saved to a file.
     */
    private void applyFilters(Context context, ImageInfo item) {
        // In edit modes 9 and 10 nothing is filtered and the bitmap is returned as loaded.
        if (AppState.editMode != 9
            && AppState.editMode != 10) {
            // make sure the bitmap isn't recycled
            if (bitmap != null && !bitmap.isRecycled()) {
                Bitmap newBitmap = null;
                // With no pending filter choice, a filter from FilterHelper is applied
                // (createCurrentFilter in edit mode 8, buildFilterView otherwise) and nothing is
                // saved.
                if (item.activeFilterGroup == null && item.filterParams == null) {
                    if (AppState.editMode == 8) {
                        newBitmap = FilterHelper.applyFilter(FilterHelper.createCurrentFilter(context),
                                                             bitmap, item);
                    } else {
                        newBitmap = FilterHelper.applyFilter(FilterHelper.buildFilterView(context),
                                                             bitmap, item);
                    }
                } else {
                    ImageFilter filter = FilterHelper.createFilter(context, item.activeFilterGroup,
                                                                   item.filterParams, item.opacity,
                                                                   item.strength, item.softness,
                                                                   item.glowLevel);
                    newBitmap = FilterHelper.applyFilter(new FilterRenderer(context, filter), bitmap, item);
                    // The pending values move into filterGroup and adjustments and are cleared
                    // below, so a choice is rendered and saved once; later calls take the first
                    // branch.
                    item.filterGroup = item.activeFilterGroup;
                    item.adjustments = item.filterParams;
                    Uri uri = saveBitmap(context, newBitmap);

                    if (uri != null) {
                        // On a failed save the item keeps its previous original name.
                        item.setOriginalName(uri.getPath());
                    }

                    item.activeFilterGroup = null;
                    item.filterParams = null;
                }

                // The held bitmap is swapped only for a usable, different result; otherwise the
                // unfiltered bitmap stays, and the old one is not recycled here.
                if (newBitmap != null && !newBitmap.isRecycled() && newBitmap != bitmap) {
                    bitmap = newBitmap;
                }
            }
        }
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            // Clearing the field makes a second call do nothing.
            bitmap = null;
        }
    }

    public static class ImageSize {

        public int width;
        public int height;
    }
}
