/*
 * Feeds a list-style widget with one image view per file path. getCount and getItem read the
 * current list. getView reuses a recycled ImageView or makes a new square one sized from the
 * screen density, then asks Glide to load the file at that position into it.
 */
package com.bravonex.app.fasttools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bravonex.app.MainPage;

import java.io.File;
import java.util.List;

/**
 * Square thumbnails of the recent pictures, for the horizontal list of the "more tools" page.
 * With cropThumbnails the pictures fill their square, otherwise they are shown whole.
 */
public class RecentPicsAdapter extends BaseAdapter {
    private static final int THUMB_DP = 72;

    private final MainPage page;
    private final boolean cropThumbnails;
    /**
     * Not final because setPics swaps it. Swapping only replaces the reference; what is shown
     * changes once the owning view asks the adapter again.
     */
    private List<String> pics;

    public RecentPicsAdapter(MainPage page, List<String> pics, boolean cropThumbnails) {
        this.page = page;
        this.pics = pics;
        this.cropThumbnails = cropThumbnails;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return pics == null ? 0 : pics.size();
    }

    @Override
    public String getItem(int position) {
        // Throws on a null list or on a position outside the list; getView only asks for positions
        // below getCount.
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        // A recycled view is reused only if it is an ImageView. Its size and scale type were set
        // when it was made, and they stay correct because cropThumbnails never changes.
        if (convertView instanceof ImageView) {
            image = (ImageView) convertView;
        } else {
            // 72 dp converted to pixels and truncated: at density 1.33 this is 95.76, so 95 px.
            int size = (int) (THUMB_DP * page.getResources().getDisplayMetrics().density);
            image = new ImageView(page);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            image.setScaleType(cropThumbnails ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        }
        // When a view is reused, Glide is handed the same ImageView again, so a load started for
        // an earlier position is replaced by this one.
        Glide.with(page).load(new File(getItem(position))).into(image);
        return image;
    }
}
