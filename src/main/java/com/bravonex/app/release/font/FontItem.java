/*
 * Models one downloadable font: its URL, its file name and a progress value written by the
 * download task's UI callbacks and read by the row views. Equality and hashing depend only on the
 * file name. The bound view holder and progress bar are held weakly and marked transient, so the
 * item neither keeps them alive nor includes them in Java serialization.
 */
package com.bravonex.app.release.font;

import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

public class FontItem {
    private String url;
    private String fileName;
    private transient volatile int progress = 0;
    private transient volatile WeakReference<FontViewHolder> viewHolderRef;
    private transient volatile WeakReference<ProgressBar> progressBarRef;

    public FontItem(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Also points the holder back at this item and stores its progressBar, so getProgressBar
     * returns null until a holder has been bound.
     */
    public void bindViewHolder(FontViewHolder holder) {
        viewHolderRef = new WeakReference<>(holder);
        FontViewHolder viewHolder = viewHolderRef.get();
        if (viewHolder != null) {
            progressBarRef = new WeakReference<>(viewHolder.progressBar);
            holder.setFont(this);
        }
    }

    public ProgressBar getProgressBar() {
        if (progressBarRef == null) {
            return null;
        }
        return progressBarRef.get();
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public FontViewHolder getViewHolder() {
        if (viewHolderRef == null) {
            return null;
        }
        return viewHolderRef.get();
    }

    public int getProgress() {
        return progress;
    }

    public String getFileName() {
        return this.fileName;
    }

    @Override
    public int hashCode() {
        int hash = 15;
        // Only fileName feeds the hash, matching equals, so items with the same file name act as
        // the same DownloadRequest map key.
        hash = 31 * hash + fileName.hashCode();

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof FontItem)) return false;

        FontItem item = (FontItem) obj;
        return this.fileName != null ? this.fileName.equals(item.fileName) : item.fileName == null;
    }
}
