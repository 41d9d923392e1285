/*
 * Shows one image file in a dialog. A worker thread decodes a bitmap sized to the space below the
 * title bar, and a Handler passes it back to the main thread. A button opens the file in another
 * app. The bitmap is recycled and the dialog dismissed on back, on pause, or when no external
 * viewer exists. The released flag makes a load that arrives later recycle its own result instead
 * of showing it.
 */
package com.bravonex.app.release;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravonex.app.R;
import com.bravonex.app.common.AppState;
import com.bravonex.cloudlib.common.FileUris;

import java.io.File;

public class ImagePreviewDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final int WHAT_LOAD_IMAGE = 0;

    private int screenWidth;
    private int screenHeight;

    private TextView selectedText;

    private View backButton;
    private TextView othersButton;

    private ImageView previewImage;
    private ImageView greenPreviewImage;
    private TextView countText;
    private RelativeLayout previewLayout;
    private ProgressBar progressBar;

    private String filePath = null;

    private Bitmap bitmap;
    /**
     * Cleared when a load starts on the worker thread and set when its result reaches the handler.
     */
    private boolean loaded;
    private boolean released;

    // Shows the loaded bitmap on the main thread
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == WHAT_LOAD_IMAGE) {
                Bitmap loadedBitmap = (Bitmap) message.obj;
                // The dialog was released while decoding, so the result is recycled here instead
                // of being shown.
                if (released) {
                    if (loadedBitmap != null && !loadedBitmap.isRecycled())
                        loadedBitmap.recycle();
                    return;
                }
                bitmap = loadedBitmap;
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                loaded = true;
                if (bitmap != null && !bitmap.isRecycled()) {
                    previewImage.setImageBitmap(bitmap);
                    int width = previewLayout.getMeasuredWidth();
                    int height = previewLayout.getMeasuredHeight();
                    // Once the layout has been measured, its real size replaces the screen-based
                    // estimate.
                    if (width > 0 && height > 0) {
                        screenWidth = width;
                        screenHeight = height;
                    }
                } else {
                    greenPreviewImage.setVisibility(View.GONE);
                    countText.setVisibility(View.GONE);
                }
            }
        }
    };

    /** The image file to preview; set before the dialog is shown. */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The preview does not survive going to the background; the bitmap is freed and the dialog
     * dismissed.
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseBitmap();
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View preview = inflater.inflate(R.layout.fragment_image_preview_dialog, container, false);
        if (AppState.themeId == 8) {
            preview.setBackgroundResource(R.drawable.bg_merge_repeat);
        }
        bindViews(preview);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The status bar height is cached app-wide; it is taken from the window's visible frame
        // top and stays 0 if that top is 0.
        if (AppState.statusBarHeight == 0) {
            Rect frame = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            if (frame.top > 0) {
                AppState.statusBarHeight = frame.top;
            }
        }
        // Available height is the screen minus the status bar and the title bar, e.g. 1920 - 72 -
        // 144 = 1704.
        screenHeight = getResources().getDisplayMetrics().heightPixels
                - AppState.statusBarHeight - getResources().getDimensionPixelSize(R.dimen.image_selector_title2Lo_height);
        loadImage(filePath, screenWidth, screenHeight);
        return preview;
    }

    private void bindViews(View root) {
        selectedText = (TextView)root.findViewById(R.id.text_selected);
        backButton = root.findViewById(R.id.btn_back);
        othersButton = (TextView)root.findViewById(R.id.btn_others);
        previewImage = (ImageView)root.findViewById(R.id.preview_image);

        greenPreviewImage = (ImageView)root.findViewById(R.id.preview_image_green);
        countText = (TextView)root.findViewById(R.id.preview_image_count);
        previewLayout = (RelativeLayout)root.findViewById(R.id.preview_layout);
        progressBar = (ProgressBar)root.findViewById(R.id.progress_bar);
        greenPreviewImage.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        root.findViewById(R.id.preview_topbar).setOnClickListener(this);
        backButton.setOnClickListener(this);
        othersButton.setVisibility(View.VISIBLE);
        othersButton.setOnClickListener(this);
        selectedText.setText(R.string.video_edit_preview);
        selectedText.setOnClickListener(this);
    }

    /**
     * Clears and recycles any earlier bitmap before decoding so the view never draws a recycled
     * one; decoding runs on a new thread.
     */
    private void loadImage(final String imagebase, final int width, final int height) {
        if (previewImage != null)
            previewImage.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        // 此位置开线程防止阻塞UI
        new Thread(new Runnable() {
            @Override
            public void run() {
                loaded = false;
                // 获取bitmap 以适应屏幕大小
                Bitmap loadedBitmap = BitmapLoader.getInstance().loadBitmap(imagebase, width, height);
                Message message = Message.obtain();
                message.what = WHAT_LOAD_IMAGE;
                message.obj = loadedBitmap;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * If no app can show images, the bitmap is freed and the dialog closed.
     */
    private void openExternal() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUris.fromFile(new File(filePath)), "image/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            releaseBitmap();
            dismissAllowingStateLoss();
        }
    }

    /**
     * The view is cleared before recycling so it never draws a recycled bitmap; setting released
     * also stops an in-flight load from being shown.
     */
    protected void releaseBitmap() {
        if (previewImage != null)
            previewImage.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        bitmap = null;
        released = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            releaseBitmap();
            dismissAllowingStateLoss();
        } else if (id == R.id.btn_others) {
            openExternal();
        }
    }
}
