/*
 * Builds a GridRenderer for the free grid from the on-screen view's layout size and the shared
 * ImageContainer settings, then saves on a new background thread. doSave fixes the output width at
 * imageSize, scales the height by the same factor and hands the renderer to saveWithWatermark.
 * onSaveFailed takes a given size, refreshes and clears the grid, resets the container scale from
 * scaleIndex, repeats the setup and calls saveImage. ImageContainer.getInstance() is read at each
 * step, so its settings must be final before either method runs.
 */
package com.bravonex.app.release;

import android.app.Activity;
import android.view.ViewGroup;

import com.bravonex.imagelib.StickerEditLauncher;

public class FreeSaveTask extends GridTask
{
    /**
     * Its view's layout params give the pixel size to scale from. overlayStyle decides the extra
     * spacing in doSave, and images are what the retry path draws.
     */
    private GridLayout gridState;

    public FreeSaveTask(Activity activity, ImageInfo[] saveImages, ProgressHandler uiHandler, CanvasView view, GridLayout gridLayout, GridConfig config)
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
        int saveWidth = imageSize;
        // Width is always fixed here, whatever the container scale. Example: imageSize 2048 on a
        // 1024x1536 view gives scale 2.0 and output 2048x3072. A zero layout width would make the
        // scale infinite.
        float scale = (float)imageSize / (float)width;
        int saveHeight = (int)((float)height * scale);

        // Compose the images and save
        uiHandler.update(8, 1);
        // First pass draws saveTargets with getStorageMode(). The retry path draws
        // gridState.images with storage mode 1 instead.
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

        // Gaps are a percentage of one output side: the width when the container scale is below 1,
        // otherwise the height.
        if(ImageContainer.getInstance().getScale() < 1) {
            baseSize = saveWidth;
        }else {
            baseSize = saveHeight;
        }

        float inner_space;
        float outer_space = ImageContainer.getInstance().getOuter_space();

        // An extra fraction of baseSize is added only with a nonzero overlay style, a background
        // in use, and a nonzero outer or inner space. Both gaps come out equal and come from
        // outer_space alone. Example: outer_space 2 and baseSize 2048 give about 60.6 px with the
        // extra term, 40.96 px without.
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
                // Composing and writing run on this worker thread. doSave returns as soon as
                // start() is called.
                saveWithWatermark(renderer);
            }
        }).start();
    }

    /**
     * Retries at the given size: stores it in targetWidth, refreshes the grid and clears the
     * activity's grid, then rebuilds the renderer from scratch.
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

        // Must run before getScale() is read below, because the new scale decides which side is
        // fixed. An index outside 0 to 5 leaves the current scale untouched.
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

        // Background settings are read once and reused for both setBackground and
        // setBackgroundStyle.
        boolean isBgSelected = ImageContainer.getInstance().isNoBg();
        int shape = ImageContainer.getInstance().getBgShapeIndex();
        int backgroundColor = ImageContainer.getInstance().getBgColor();
        int patternIdx0 = ImageContainer.getInstance().getBgPattenIndex0();
        int patternIdx1 = ImageContainer.getInstance().getBgPattenIndex1();

        final GridRenderer renderer;
        int saveWidth;
        int saveHeight;
        float scale;
        // A scale above 1 fixes the height at imageSize and widens by the same factor. Otherwise
        // the width is fixed. Example: a 1000x800 view at size 1600 with scale 1 gives factor 1.6
        // and output 1600x1280.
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

        // Adds 0.0115 of baseSize only when shape is nonzero and a background is in use. In the
        // else branch the layout scale is also divided by 0.975, so setLayout gets a slightly
        // larger value than setScale. Example: 1.6 becomes about 1.641.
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
                // saveImage gets the retry size, captured from the final parameter.
                saveImage(renderer, imageSize);
            }
        }).start();
    }
}
