package com.bravonex.app.release;

import android.app.Activity;

/**
 * Base of the image grid saves: holds the layout being saved; when the size search finds the
 * memory too small, the save is made at the smaller width it found.
 */
public abstract class ImageGridBase extends GridTask {

    public GridLayout gridLayout;

    public ImageGridBase(Activity activity, ImageInfo[] saveTargets, ProgressHandler uiHandler,
                         CanvasView photoView, GridLayout gridLayout, GridConfig editor) {
        this.activity = activity;
        this.saveTargets = saveTargets;
        this.uiHandler = uiHandler;
        this.photoView = photoView;
        this.gridLayout = gridLayout;
        this.editor = editor;
    }

    @Override
    public void onSaveFailed(int retryWidth) {
        this.targetWidth = retryWidth;
        this.imageSize = retryWidth;
        doSave();
    }
}
