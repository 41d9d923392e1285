package com.bravonex.baselib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Plain dialog without a title whose width can be set as a share of the screen width.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Sets the window width to percent of the screen width (clamped to 1..100); the height wraps
     * the content.
     */
    public void setWidthPercent(int percent) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        int p = Math.max(1, Math.min(100, percent));
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = metrics.widthPixels * p / 100;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
