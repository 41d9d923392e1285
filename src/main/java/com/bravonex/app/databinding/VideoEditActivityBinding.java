/*
 * Binds the video editor screen: the back and save buttons, the preview container and play button,
 * the timeline container, two more containers and a progress view. Unlike the other bindings here,
 * its inflate takes no parent. bind wraps any view in the constructor, which finds each child once
 * by id and tags the root.
 */
package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;
import com.bravonex.app.widget.CommonProgressView;

/**
 * Binding for R.layout.video_edit_activity (the video editor), written by hand in the form the
 * data-binding generator gives (no generator runs in this build).
 */
public class VideoEditActivityBinding extends ViewDataBinding {
    public final TextView videoEditBack;
    public final TextView videoEditSave;
    public final FrameLayout videoPreviewContainer;
    public final ImageView videoPlay;
    public final FrameLayout timelineContainer;
    public final FrameLayout firstLevelContainer;
    public final FrameLayout secFragment;
    public final CommonProgressView videoEditProgress;

    protected VideoEditActivityBinding(View root) {
        super((Object) null, root, 0);
        this.videoEditBack = root.findViewById(R.id.video_edit_back);
        this.videoEditSave = root.findViewById(R.id.video_edit_save);
        this.videoPreviewContainer = root.findViewById(R.id.video_preview_container);
        this.videoPlay = root.findViewById(R.id.video_play);
        this.timelineContainer = root.findViewById(R.id.timeline_container);
        this.firstLevelContainer = root.findViewById(R.id.first_level_container);
        this.secFragment = root.findViewById(R.id.sec_fragment);
        this.videoEditProgress = root.findViewById(R.id.video_edit_progress);
        setRootTag(root);
    }

    @Override
    public FrameLayout getRoot() {
        // The cast requires the bound root to be a FrameLayout and throws ClassCastException
        // otherwise.
        return (FrameLayout) super.getRoot();
    }

    public static VideoEditActivityBinding inflate(LayoutInflater inflater) {
        // With a null parent the inflater drops the root's XML layout params, so whatever later
        // adds the view supplies its size. The returned view is not attached to anything.
        return bind(inflater.inflate(R.layout.video_edit_activity, null, false));
    }

    public static VideoEditActivityBinding bind(View view) {
        return new VideoEditActivityBinding(view);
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
        // No variables exist, so every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
