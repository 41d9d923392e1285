/*
 * Saves the square grid. doSave sizes a GridRenderer from the on-screen view and the shared
 * ImageContainer, caps the derived side at 4096 when imageSize is 2560, and runs saveWithWatermark
 * on a new thread. setSavedPath, given a path, builds a SelfieCamSession from it and writes a new
 * PNG or JPEG. After an out-of-memory error it moves on to the next size in the session's list.
 * Only the path of that written file reaches the base class. onSaveFailed refreshes the grid,
 * resets the container scale from scaleIndex and renders again at the given size with saveImage.
 */
package com.bravonex.app.release;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bravonex.app.filter.selfiecam.SelfieCamImageShowActivity;
import com.bravonex.app.filter.selfiecam.SelfieCamSession;
import com.bravonex.baselib.config.Logger;
import com.bravonex.imagelib.StickerEditLauncher;
import com.bravonex.imagelib.util.BitmapRecycler;
import com.bravonex.imagelib.util.BitmapUtils;

import java.util.Calendar;

public class SquareSaveTask extends GridTask
{
    /**
     * Its view's layout params give the pixel size to scale from. Its overlayStyle adds extra
     * spacing, and its images feed the retry path.
     */
    private GridLayout gridState;

    public SquareSaveTask(Activity activity, ImageInfo[] saveImages, ProgressHandler uiHandler, CanvasView view, GridLayout gridLayout, GridConfig config)
    {
        this.activity = activity;
        this.saveTargets = saveImages;
        this.uiHandler = uiHandler;
        this.photoView = view;
        this.gridState = gridLayout;
        editor = config;
    }

    @Override
    public void doSave()
    {
        ViewGroup.LayoutParams lp = gridState.view.getLayoutParams();
        int width = lp.width;
        int height = lp.height;

        int saveWidth;
        int saveHeight;
        float scale;

        // A scale above 1 fixes the height at imageSize. Otherwise the width is fixed and the
        // height is scaled by the same factor.
        if(ImageContainer.getInstance().getScale() > 1) {
            scale = (float)imageSize / (float)height;
            saveWidth = (int)((float)width * scale);
            saveHeight = imageSize;
            // Only at imageSize 2560 is a derived side above 4096 clamped, with the fixed side
            // shrunk to match and imageSize overwritten. Example: a 2000x1000 view gives
            // 5120x2560, which becomes 4096x2048.
            if(imageSize == 2560 && saveWidth > 4096 ) {
                scale = (float)4096 / (float)width;
                imageSize = (int)((float)height * scale);
                saveHeight = imageSize;
                saveWidth = 4096;
            }
        } else {
            saveWidth = imageSize;
            scale = (float)imageSize / (float)width;
            saveHeight = (int)((float)height * scale);
            if(imageSize == 2560 && saveHeight > 4096) {
                scale = (float)4096 / (float)height;
                imageSize = (int)((float)width * scale);
                saveWidth = imageSize;
                saveHeight = 4096;
            }
        }

        // Compose the images and save
        uiHandler.update(8, 1);
        // First pass draws saveTargets with getStorageMode() plus the current sticker template.
        // The retry path sets neither the stickers nor the masks.
        final GridRenderer renderer = new GridRenderer(activity, saveWidth, saveHeight, saveTargets, getStorageMode(), uiHandler, photoView, editor);
        renderer.setStickerEditor(StickerEditLauncher.getStickerTemplate());
        renderer.setBackground(ImageContainer.getInstance().isNoBg(), ImageContainer.getInstance().getBgType(), ImageContainer.getInstance().getBgPath(), null);
        renderer.setScale(scale);
        renderer.setWatermarkVisible(false);

        // Grid mode 4 gets the mask images here, and the full-size mask flag after setLayout.
        if(ImageContainer.getInstance().getGridMode() == 4) {
            renderer.setMaskImages(ImageContainer.getInstance().getMaskImages());
        }

        if (!ImageContainer.getInstance().isNoBg()) {
            renderer.setBackgroundStyle(ImageContainer.getInstance().getBgShapeIndex(), ImageContainer.getInstance().getBgColor(),
                    ImageContainer.getInstance().getBgPattenIndex0(), ImageContainer.getInstance().getBgPattenIndex1());
        }

        int baseSize;

        // Gaps are a percentage of the width when the container scale is below 1, otherwise of the
        // height.
        if(ImageContainer.getInstance().getScale() < 1) {
            baseSize = saveWidth;
        }else {
            baseSize = saveHeight;
        }

        float inner_space;
        float outer_space = ImageContainer.getInstance().getOuter_space();

        // The extra fraction of baseSize is added only with a nonzero overlay style, a background
        // in use, and a nonzero outer or inner space. Both gaps come from outer_space alone.
        // Example: outer_space 2 and baseSize 2048 give about 60.6 px, or 40.96 px without the
        // extra term.
        if(gridState.overlayStyle != 0 && !ImageContainer.getInstance().isNoBg() && (outer_space != 0 || ImageContainer.getInstance().getInner_space() != 0)) {
            inner_space = (outer_space / 100.0f + 0.009583333f) * baseSize;
            outer_space = inner_space;
        }else {
            inner_space = (outer_space / 100.0f) * baseSize;
            outer_space = inner_space;
        }

        renderer.setLayout(inner_space, outer_space, scale);

        if(ImageContainer.getInstance().getGridMode() == 4) {
            renderer.setFullSizeMask(true);
        }

        uiHandler.update(21, 1);

        // Compose the images and save
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the worker thread, so doSave returns right after start().
                saveWithWatermark(renderer);
            }
        }).start();
    }

    /**
     * Replaces the incoming path with that of a file the session writes, starting at size index 0
     * with fallback enabled. A null Uri or an empty path sends a null result instead of calling
     * super.
     */
    @Override
    protected void setSavedPath(String path) {

        SelfieCamSession session = new SelfieCamSession(activity, SelfieCamImageShowActivity.getImageSource(), path,
                DeviceUtils.getSaveOption(activity), false);
        session.setFallbackEnabled(true);
        Uri destUri = saveWithFallback(session, 0);

        if (destUri == null || TextUtils.isEmpty(destUri.getPath())) {
            sendSaveResult(null);
        } else {
            super.setSavedPath(destUri.getPath());
        }
    }

    /**
     * Tries sizes[sizeIndex] and recurses to the next index on OutOfMemoryError, so recursion
     * depth is bounded by the list length. Returns null for an empty list, for an index past the
     * end, or after any other caught exception. Example: with three sizes, OOM at index 0 and 1
     * and success at 2 returns that Uri. OOM at all three returns null.
     */
    private Uri saveWithFallback(SelfieCamSession session, int sizeIndex) {
        Integer[] sizes = session.getSizes();
        boolean isPng = session.isPng();
        Uri destUri = null;
        if (sizes.length == 0) { // error
            return null;
        }
        if (sizeIndex >= sizes.length) {
            return null;
        }
        Bitmap srcBitmap = null;
        String dstDir;
        String dstName;

        dstDir = session.getSavePath();
        // The file name is a fixed prefix plus the current time in milliseconds, with the
        // extension picked by isPng.
        dstName = "Bizny_" + Calendar.getInstance().getTimeInMillis();
        dstName += isPng ? ".png" : ".jpg";
        try {
            // The bitmap is loaded at the side length held in the session's size list at this
            // index.
            srcBitmap = session.loadBitmap(sizes[sizeIndex]);

            if (srcBitmap != null) {
                System.nanoTime();
                // save bitmap.
                destUri = isPng ?
                        BitmapUtils.saveToFile(activity, srcBitmap, dstDir, dstName, Bitmap.CompressFormat.PNG) :
                        BitmapUtils.saveToFile(activity, srcBitmap, dstDir, dstName, Bitmap.CompressFormat.JPEG);

            } else {
                // A null bitmap is treated like running out of memory, so it takes the same
                // next-size path.
                throw new OutOfMemoryError("load src bitmap failed!");
            }
        } catch (OutOfMemoryError e) { // OOM, do fallback
            // Frees the failed bitmap and requests GC before the smaller attempt, so that attempt
            // has more memory.
            BitmapRecycler.recycle(srcBitmap);
            System.gc();
            Logger.error("[saveForCameraSingleEdit] Meet OOM, side length=" + sizes[sizeIndex]);
            e.printStackTrace();
            return saveWithFallback(session, sizeIndex + 1); // recursive
        } catch (Exception e) {
            Logger.error("[saveForCameraSingleEdit] Fail to save image: " + e.getMessage(), e);
        } finally {
            BitmapRecycler.recycle(srcBitmap);
            System.gc();
        }
        return destUri;
    }

    /**
     * Retries at the given size: stores it in targetWidth, refreshes the grid and clears the
     * activity's grid, then rebuilds the renderer without the 4096 cap.
     */
    @Override
    public void onSaveFailed(final int imageSize)
    {
        this.targetWidth = imageSize;
        sendScaleMessage(5);
        gridState.refresh();
        ((PhotoGridActivity)activity).clearGrid();

        ViewGroup.LayoutParams lp = gridState.view.getLayoutParams();
        int width = lp.width;
        int height = lp.height;

        // Must run before getScale() is read below, since the new scale decides the fixed side. An
        // index outside 0 to 5 keeps the current scale.
        switch (scaleIndex) {
            case 0:
                ImageContainer.getInstance().setScale(1f);
                break;

            case 1:
                ImageContainer.getInstance().setScale(0.75f);
                break;

            case 2:
                ImageContainer.getInstance().setScale(0.714285714f);
                break;

            case 3:
                ImageContainer.getInstance().setScale(0.666666667f);
                break;

            case 4:
                ImageContainer.getInstance().setScale((float)3/5);
                break;

            case 5:
                ImageContainer.getInstance().setScale((float) 9 / 16);
                break;
        }

        // Background settings are read once and reused for setBackground and setBackgroundStyle.
        boolean isBgSelected = ImageContainer.getInstance().isNoBg();
        int shape = ImageContainer.getInstance().getBgShapeIndex();
        int backgroundColor = ImageContainer.getInstance().getBgColor();
        int patternIdx0 = ImageContainer.getInstance().getBgPattenIndex0();
        int patternIdx1 = ImageContainer.getInstance().getBgPattenIndex1();

        final GridRenderer renderer;
        int saveWidth;
        int saveHeight;
        float scale;
        // Example: a 1000x800 view at size 1600 with scale 1 gives factor 1.6 and output
        // 1600x1280.
        if(ImageContainer.getInstance().getScale() > 1) {
            scale = (float)imageSize / (float)height;
            saveWidth = (int)((float)width * scale);
            saveHeight = imageSize;

        } else {
            saveWidth = imageSize;
            scale = (float)imageSize / (float)width;
            saveHeight = (int)((float)height * scale);

        }

        // Compose the images and save
        sendScaleMessage(8);
        // Retry draws gridState.images with storage mode 1 rather than saveTargets and
        // getStorageMode().
        renderer = new GridRenderer(activity, saveWidth, saveHeight, gridState.images, 1, uiHandler, photoView, editor);
        renderer.setBackground(isBgSelected, ImageContainer.getInstance().getBgType(), ImageContainer.getInstance().getBgPath(), null);
        renderer.setScale(scale);

        if (!isBgSelected) {
            renderer.setBackgroundStyle(shape, backgroundColor, patternIdx0, patternIdx1);
        }
        int baseSize;

        if(ImageContainer.getInstance().getScale() < 1) {
            baseSize = saveWidth;
        }else {
            baseSize = saveHeight;
        }

        float inner_space;
        float outer_space = ImageContainer.getInstance().getOuter_space();

        // Adds 0.0115 of baseSize only when shape is nonzero and a background is in use. Otherwise
        // the layout scale is also divided by 0.975, so setLayout gets a slightly larger scale
        // than setScale. Example: 1.6 becomes about 1.641.
        if(shape != 0 && !isBgSelected) {
            inner_space = (outer_space / 100.0f + 0.0115f) * baseSize;
            outer_space = inner_space;
        }else {
            inner_space = (outer_space / 100.0f) * baseSize;
            outer_space = inner_space;
            scale /= 0.975f;
        }
        renderer.setLayout(inner_space, outer_space, scale);

        sendScaleMessage(21);

        // Compose the images and save
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // saveImage receives the retry size captured from the final parameter.
                saveImage(renderer, imageSize);
            }
        }).start();
    }
}
