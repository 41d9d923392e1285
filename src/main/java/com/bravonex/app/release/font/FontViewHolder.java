/*
 * Holds the views of one font row and switches them between three states: a progress bar for
 * pending or downloading, a delete button once downloaded, and a downloaded icon that applies the
 * font. It keeps a weak link back to its FontItem, set through FontItem.bindViewHolder. Its click
 * handlers look up that item when clicked and send its file name to the FontActionListener.
 */
package com.bravonex.app.release.font;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravonex.app.R;

import java.lang.ref.WeakReference;

public class FontViewHolder {
    // UI
    public View itemView;
    public ImageView thumbnail;
    public TextView statusText;
    public ImageView actionButton;
    public ProgressBar progressBar;
    private FontActionListener listener = null;

    public interface FontActionListener {
        void applyFont(int index);

        void onFontAction(String dir, String fontFile);

        int findFontIndex(String fileName);
    }

    /**
     * Weak so the holder does not keep the item alive; getFont returns null before setFont or
     * after the item is collected.
     */
    private WeakReference<FontItem> fontRef;

    public FontViewHolder(FontActionListener listener) {
        this.listener = new WeakReference<>(listener).get();
    }

    /**
     * Helper method to get associated font item
     */
    public FontItem getFont() {
        if (fontRef == null) {
            return null;
        }
        return fontRef.get();
    }

    public void setFont(FontItem item) {
        fontRef = new WeakReference<>(item);
    }

    /**
     * Copies the item's stored progress into the bar before showing it, then hides the status text
     * and the action button.
     */
    public void showDownloading() {
        if (getFont() != null) {
            progressBar.setProgress(getFont().getProgress());
        }
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    public void showDeleteButton() {
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        actionButton.setImageResource(R.drawable.icon_gallery_recycle);
        actionButton.setBackgroundResource(R.drawable.btn_selector_font_layout_bg);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setClickable(true);
        // The click sends the font directory and file name to onFontAction, and does nothing if
        // the listener or the item is gone.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || getFont() == null) {
                    return;
                }
                listener.onFontAction(BaseDownloadTask.fontDir, getFont().getFileName());
            }
        });
    }

    /**
     * Makes the same view changes as showDownloading; the handler calls this for a newly queued
     * download whose progress was just set to 1.
     */
    public void showPending() {
        if (getFont() != null) {
            progressBar.setProgress(getFont().getProgress());
        }
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    public void showDownloaded() {
        progressBar.setVisibility(View.GONE);
        actionButton.setImageResource(R.drawable.icon_fontdownloaded);
        actionButton.setPadding(0, 0, 0, 0);
        actionButton.setBackgroundResource(R.color.colourless);
        statusText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setClickable(true);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || getFont() == null) {
                    return;
                }
                // Clicking looks up the font's index by file name and applies it; -1 means not
                // found and is ignored.
                int position = listener.findFontIndex(getFont().getFileName());
                if (position == -1) {
                    return;
                }
                listener.applyFont(position);
            }
        });
    }
}
