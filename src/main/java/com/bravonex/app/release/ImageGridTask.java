/*
 * Turns the on-screen grid into a saved image at a chosen pixel size. doSave reads the layout size
 * and the shared ImageContainer settings, fixes one output side at imageSize, and derives the
 * other side through overflowRatio. It then configures a GridRenderer with background, mask images
 * and spacing, and passes it to saveWithWatermark on a new thread. The renderer receives the mode
 * from getStorageMode. Progress values 8 and then 21 are sent to uiHandler before that thread
 * starts.
 */
package com.bravonex.app.release;

import android.app.Activity;
import android.view.ViewGroup;

public class ImageGridTask extends ImageGridBase {

    public ImageGridTask(Activity activity, ImageInfo[] saveTargets,
                         ProgressHandler uiHandler, CanvasView photoView,
                         GridLayout gridLayout, GridConfig editor){
        super(activity, saveTargets, uiHandler, photoView, gridLayout, editor);
    }

    @Override
    public int getStorageMode(){
        // Mode 3 is chosen only when a first save target exists and is enabled; a null or empty
        // array falls back to the superclass mode.
        if(saveTargets != null && saveTargets.length > 0 && saveTargets[0].enabled) {
            return 3;
        } else
            return super.getStorageMode();
    }

    @Override
    public void doSave(){
        ViewGroup.LayoutParams layoutParams = gridLayout.view.getLayoutParams();
        int vwidth = layoutParams.width;
        int vheight = layoutParams.height;
        int savewidth;
        int saveheight;
        float overflowRatio;
        // A scale above 1 fixes the height at imageSize and derives the width; otherwise the width
        // is fixed and the height derived, both through overflowRatio.
        if(ImageContainer.getInstance().getScale() > 1){
            saveheight = imageSize;
            overflowRatio = ((float) saveheight)/vheight;

            savewidth = (int) (vwidth*overflowRatio);
            // The derived side is capped at 4096 only when imageSize is exactly 2560; the ratio is
            // then recomputed from the cap and imageSize is overwritten, so the field keeps the
            // reduced value for later saves.
            if(imageSize == 2560 && savewidth > 4096){
                overflowRatio = ((float)4096) / vwidth;
                imageSize = (int)(vheight*overflowRatio);
                saveheight = imageSize;
                savewidth = 4096;
            }
        }else{
            savewidth = imageSize;
            overflowRatio = ((float) savewidth)/vwidth;

            saveheight = (int) (vheight*overflowRatio);
            // long photo: cap the height at 4096
            if(imageSize == 2560 && saveheight > 4096){
                // Example: a 1000x3000 layout with imageSize 2560 gives a height of 7680, so the
                // ratio becomes 4096/3000 ≈ 1.365 and the output is 1365x4096.
                overflowRatio = ((float)4096) / vheight;
                imageSize = (int)(vwidth*overflowRatio);
                savewidth = imageSize;
                saveheight = 4096;
            }
        }
        uiHandler.update(8, 1);
        //step1: image grid
        final GridRenderer renderer = new GridRenderer(activity, savewidth, saveheight,
                                                       saveTargets, getStorageMode(),
                                                       uiHandler, photoView, editor);

        renderer.setBackground(ImageContainer.getInstance().isNoBg(),ImageContainer.getInstance().getBgType(),ImageContainer.getInstance().getBgPath(),null);
        renderer.setScale(overflowRatio);

        renderer.setPremium(isPremium());
        if(ImageContainer.getInstance().getGridMode() == 4){
            renderer.setMaskImages(ImageContainer.getInstance().getMaskImages());
        }
        if(!ImageContainer.getInstance().isNoBg()) {
            renderer.setBackgroundStyle(ImageContainer.getInstance().getBgShapeIndex(), ImageContainer.getInstance().getBgColor(), ImageContainer.getInstance().getBgPattenIndex0(), ImageContainer.getInstance().getBgPattenIndex1());
        }
        float scale = ImageContainer.getInstance().getScale();
        int compareScaleResult = scale < 1.0F ? -1 : (scale == 1.0F ? 0 : 1);
        renderer.setVerticalSpace(ImageContainer.getInstance().getUp_space(),ImageContainer.getInstance().getDown_space());
        if(ImageContainer.getInstance().getGridMode() == 4){
            renderer.setAlignTop(true);
        }

        uiHandler.update(21, 1);

        //step2: add watermark
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The renderer is fully configured before the thread starts, and no setter is
                // called on it afterwards.
                saveWithWatermark(renderer);
            }
        }).start();
    }
}
