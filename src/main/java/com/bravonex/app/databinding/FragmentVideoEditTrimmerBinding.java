/*
 * Gives typed fields for the video trimmer screen: a nested binding for its time title bar, the
 * ExoPlayer PlayerView, thumbnail and play/pause images, a start-up progress bar, an in-screen
 * toast box with its text, start and end time labels, the thumbnail strip and the range slider.
 * All views are found once in the constructor, reached through inflate or bind, under a
 * LinearLayout root; with no variables, the update hooks are empty.
 */
package com.bravonex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.bravonex.app.R;
import com.bravonex.app.release.VideoThumHorizontalScrollView;
import com.bravonex.app.videoedit.view.VideoEditRangeSlider;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Binding for R.layout.fragment_video_edit_trimmer, written by hand in the form the data-binding
 * generator gives (no generator runs in this build): one final field per view with an id.
 */
public class FragmentVideoEditTrimmerBinding extends ViewDataBinding {
    public final VideoEditTrimmerTimeTitleBarBinding videoEditTrimmerTimeTitleBarLayout;
    public final PlayerView exoPlayerView;
    public final ImageView videoviewThumb;
    public final ImageView videoPause;
    public final ImageView videoPlay;
    public final ProgressBar videoEditorProcessInitProgress;
    public final LinearLayout toastLayout;
    public final TextView toastLayoutTv;
    public final TextView starttime;
    public final TextView endtime;
    public final VideoThumHorizontalScrollView thumbScroll;
    public final VideoEditRangeSlider trimSlider;

    protected FragmentVideoEditTrimmerBinding(View root) {
        super((Object) null, root, 0);
        // The title bar is an included layout bound through its own binding, so the view with id
        // video_edit_trimmer_time_title_bar_layout must be present for that nested binding to
        // work.
        this.videoEditTrimmerTimeTitleBarLayout = VideoEditTrimmerTimeTitleBarBinding.bind(
                root.findViewById(R.id.video_edit_trimmer_time_title_bar_layout));
        this.exoPlayerView = root.findViewById(R.id.exo_player_view);
        this.videoviewThumb = root.findViewById(R.id.videoview_thumb);
        this.videoPause = root.findViewById(R.id.video_pause);
        this.videoPlay = root.findViewById(R.id.video_play);
        this.videoEditorProcessInitProgress = root.findViewById(R.id.video_editor_process_init_progress);
        this.toastLayout = root.findViewById(R.id.toast_layout);
        this.toastLayoutTv = root.findViewById(R.id.toast_layout_tv);
        this.starttime = root.findViewById(R.id.starttime);
        this.endtime = root.findViewById(R.id.endtime);
        this.thumbScroll = root.findViewById(R.id.thumb_scroll);
        this.trimSlider = root.findViewById(R.id.trim_slider);
        // Tags the root view with this binding, so looking the binding up from the view later
        // finds it; the ad and dialog bindings do not take this step.
        setRootTag(root);
    }

    @Override
    public LinearLayout getRoot() {
        return (LinearLayout) super.getRoot();
    }

    public static FragmentVideoEditTrimmerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        // Inflating with attach false hands back the LinearLayout root itself, which bind needs;
        // it is added to the parent afterwards only when attachToRoot is true and a parent exists.
        View root = inflater.inflate(R.layout.fragment_video_edit_trimmer, parent, false);
        if (attachToRoot && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentVideoEditTrimmerBinding bind(View view) {
        return new FragmentVideoEditTrimmerBinding(view);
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
