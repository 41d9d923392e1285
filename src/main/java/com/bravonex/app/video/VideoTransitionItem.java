package com.bravonex.app.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonex.videolib.transition.TransitionType;

/**
 * One transition of the transition picker: its type, title and icon, whether it wears the mark
 * (e.g. "new"), and its views once the picker made them.
 */
public class VideoTransitionItem {

    public final TransitionType type;
    public final int titleResId;
    public final int iconResId;
    public final boolean showMark;

    public View itemView;
    public TextView titleView;
    public ImageView markView;

    public VideoTransitionItem(TransitionType type, int titleResId, int iconResId, boolean showMark) {
        this.type = type;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.showMark = showMark;
    }
}
