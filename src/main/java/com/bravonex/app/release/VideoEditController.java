package com.bravonex.app.release;

import android.app.Activity;
import android.content.Context;

import com.bravonex.videolib.transition.TransitionRenderer;
import com.bravonex.videolib.transition.TransitionType;

/**
 * The photo slideshow (MV) edited in PhotoGridActivity, which keeps it as its currentEditor:
 * the photos in play order and the transition between them, which videolib's TransitionRenderer
 * plays. The chosen transition is also the edit's setting in ImageContainer (saved and reported
 * with the edit).
 */
public class VideoEditController {

    /** The slides, in play order. */
    public ImageInfo[] images;

    private final TransitionRenderer renderer;

    private TransitionType transitionType;

    public VideoEditController(Context context, ImageInfo[] images) {
        this.images = images;
        renderer = new TransitionRenderer(context.getApplicationContext());
        transitionType = ImageContainer.getInstance().getCurrentPhotoMVType();
        renderer.setTransitionType(transitionType);
        renderer.setFrameCount(images == null ? 0 : images.length);
    }

    public TransitionType getTransitionType() {
        return transitionType;
    }

    /**
     * Plays the slides with the transition. refresh: the slides are counted again (the photo list
     * may have changed since the last change).
     */
    public void setTransitionType(TransitionType type, boolean refresh) {
        transitionType = type == null ? TransitionType.OFF : type;
        ImageContainer.getInstance().setCurrentPhotoMVType(transitionType);
        renderer.setTransitionType(transitionType);
        if (refresh) {
            renderer.setFrameCount(images == null ? 0 : images.length);
        }
    }

    /** The slides are let go. */
    public void release() {
        images = null;
        renderer.setFrameCount(0);
    }

    /** Ends the slideshow edit of the activity (a PhotoGridActivity editing one). */
    public static void release(Activity activity) {
        if (!(activity instanceof PhotoGridActivity)) {
            return;
        }
        PhotoGridActivity host = (PhotoGridActivity) activity;
        Object editor = host.currentEditor;
        if (editor instanceof VideoEditController) {
            ((VideoEditController) editor).release();
            host.currentEditor = null;
        }
    }
}
