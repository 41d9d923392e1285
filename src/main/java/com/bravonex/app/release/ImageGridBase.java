package com.bravonex.app.release;

import android.app.Activity;
import android.os.Message;

/**
 * Base of the image grid saves: holds the layout being saved; a failed size step is shown as an
 * error (message 7 with the code).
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
    public void onSaveFailed(int code) {
        Message msg = Message.obtain();
        msg.what = 7;
        msg.arg1 = code;
        uiHandler.sendMessage(msg);
    }
}
