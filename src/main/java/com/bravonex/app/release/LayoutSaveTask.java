/*
 * Builds a GridRenderer for the layout grid from the on-screen view's size and the shared
 * ImageContainer settings, then saves on a new background thread. doSave fixes one side at
 * imageSize depending on the container scale and caps the other side at 4096 when imageSize is
 * 2560. It chooses masks by layout support and grid mode, then passes the renderer to
 * saveWithWatermark. onSaveFailed refreshes the grid, resets the container scale from scaleIndex,
 * repeats the setup at the given size and calls saveImage. Background setup on both paths also
 * passes the container's background type list.
 */
package com.bravonex.app.release;

import android.app.Activity;
import android.view.ViewGroup;

public class LayoutSaveTask extends GridTask
{
    /**
     * Its view's layout params supply the on-screen size, and its images are drawn by the retry
     * path.
     */
    private GridLayout gridState;

    public LayoutSaveTask(Activity activity, ImageInfo[] saveImages, ProgressHandler uiHandler, CanvasView view, GridLayout gridLayout, GridConfig config)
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

        // A scale above 1 fixes the height at imageSize and derives the width from it. Otherwise
        // the width is fixed and the height is derived.
        if(ImageContainer.getInstance().getScale() > 1) {
            scale = (float)imageSize / (float)height;
            saveWidth = (int)((float)width * scale);
            saveHeight = imageSize;
            // Only when imageSize is exactly 2560 is an overlong derived side clamped to 4096,
            // with the fixed side shrunk to keep the ratio. The imageSize field itself is
            // overwritten, so later reads see the reduced value.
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
            // Example: a 1000x2000 view gives 2560x5120. That exceeds 4096, so the scale becomes
            // 2.048 and the output becomes 2048x4096.
            if(imageSize == 2560 && saveHeight > 4096) {
                scale = (float)4096 / (float)height;
                imageSize = (int)((float)width * scale);
                saveWidth = imageSize;
                saveHeight = 4096;
            }
        }

        // Compose the images and save
        uiHandler.update(8, 1);
        // First pass draws saveTargets with getStorageMode() and turns the watermark flag off on
        // the renderer.
        final GridRenderer renderer = new GridRenderer(activity, saveWidth, saveHeight, saveTargets, getStorageMode(), uiHandler, photoView, editor);
        renderer.setBackground(ImageContainer.getInstance().isNoBg(), ImageContainer.getInstance().getBgType(), ImageContainer.getInstance().getBgPath(), ImageContainer.getInstance().getBgTypeList());
        renderer.setScale(scale);
        renderer.setWatermarkVisible(false);


        // Masks always apply when layout isn't supported. When it is supported, only grid mode 4
        // gets them.
        if (!ImageContainer.getInstance().isSupportLayout()) {
            renderer.setMaskImages(ImageContainer.getInstance().getMaskImages());
        } else  {
            if (ImageContainer.getInstance().getGridMode() == 4) {
                renderer.setMaskImages(ImageContainer.getInstance().getMaskImages());
            }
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

        float outer_space = ImageContainer.getInstance().getOuter_space();

        // Both gaps get the same value with no extra term. Example: outer_space 3 on baseSize 2048
        // gives 61.44 px.
        renderer.setLayout((outer_space / 100.0f) * baseSize, (outer_space / 100.0f) * baseSize, scale);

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
     * Retries at the given size without the 4096 cap. No masks or watermark flag are set on this
     * renderer.
     */
    @Override
    public void onSaveFailed(final int imageSize) {

        this.targetWidth = imageSize;
        sendScaleMessage(5);
        gridState.refresh();
        ((PhotoGridActivity)activity).clearGrid();

        ViewGroup.LayoutParams lp = gridState.view.getLayoutParams();
        int width = lp.width;
        int height = lp.height;

        // Must run before getScale() is read below, since the new scale picks the fixed side.
        // Indexes outside 0 to 5 keep the current scale.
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

        boolean isBgSelected = ImageContainer.getInstance().isNoBg();
        int shape = ImageContainer.getInstance().getBgShapeIndex();
        int backgroundColor = ImageContainer.getInstance().getBgColor();
        int patternIdx0 = ImageContainer.getInstance().getBgPattenIndex0();
        int patternIdx1 = ImageContainer.getInstance().getBgPattenIndex1();

        final GridRenderer renderer;
        int saveWidth;
        int saveHeight;
        float scale;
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
        // Retry draws gridState.images with storage mode 1 instead of saveTargets and
        // getStorageMode().
        renderer = new GridRenderer(activity, saveWidth, saveHeight, gridState.images, 1, uiHandler, photoView, editor);
        renderer.setBackground(isBgSelected, ImageContainer.getInstance().getBgType(), ImageContainer.getInstance().getBgPath(), ImageContainer.getInstance().getBgTypeList());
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

        // Adds 0.0115 of baseSize when shape is nonzero and a background is in use. The scale is
        // left unchanged in either branch. Example: outer_space 2 on baseSize 1600 gives 50.4 px,
        // or 32 px without the extra term.
        if(shape != 0 && !isBgSelected) {
            inner_space = (outer_space / 100.0f + 0.0115f) * baseSize;
            outer_space = inner_space;
        }else {
            inner_space = (outer_space / 100.0f) * baseSize;
            outer_space = inner_space;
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
