/*
 * Gives the timeline screen direct access to its current-time and total-time labels and to the
 * horizontal strip of thumbnails, each found once by id in the constructor. Both inflate and bind
 * end in that constructor, and getRoot narrows the root to a RelativeLayout.
 */
package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;
import com.bravonex.app.release.VideoThumHorizontalScrollView;

/**
 * Binding for R.layout.video_edit_time_line_fragment (the video editor's timeline), written by
 * hand in the form the data-binding generator gives (no generator runs in this build); the
 * timeline code names it TimelineBinding.
 */
public class TimelineBinding extends ViewDataBinding {
    public final TextView currentTime;
    public final TextView totalTime;
    /**
     * The field is typed as the custom scroll view, so if thumb_list is any other class the
     * assignment fails with ClassCastException.
     */
    public final VideoThumHorizontalScrollView thumbList;

    protected TimelineBinding(View root) {
        super((Object) null, root, 0);
        this.currentTime = root.findViewById(R.id.current_time);
        this.totalTime = root.findViewById(R.id.total_time);
        this.thumbList = root.findViewById(R.id.thumb_list);
        setRootTag(root);
    }

    @Override
    public RelativeLayout getRoot() {
        // Throws ClassCastException if bind was given a view that is not a RelativeLayout.
        return (RelativeLayout) super.getRoot();
    }

    public static TimelineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        // The root is inflated detached, then attached below only when attachToRoot is true and
        // parent is not null.
        View root = inflater.inflate(R.layout.video_edit_time_line_fragment, parent, false);
        if (attachToRoot && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TimelineBinding bind(View view) {
        return new TimelineBinding(view);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
