package com.bravonex.cloudlib.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Full-screen black lightbox with one image that the user can pinch to zoom (1x to 4x); a tap
 * closes it. The image is either the picture of the ImageView it was started from
 * (startLightBox), or, with "extra_using_image_path", the file under "extra_image_path" (for a
 * video, its first frame). Subclasses hear of the showing and of each finished zoom.
 */
public class BaseLightBoxActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_USING_IMAGE_PATH = "extra_using_image_path";
    public static final String EXTRA_IMAGE_PATH = "extra_image_path";

    private static final float MAX_SCALE = 4f;

    /** Picture of the view the lightbox was started from; kept until it closes, for a recreated lightbox. */
    private static Drawable pendingDrawable;

    protected ImageView imageView;
    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private boolean scaling;

    public static void startLightBox(Activity activity, ImageView from, Intent intent) {
        pendingDrawable = from != null ? from.getDrawable() : null;
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOnClickListener(this);
        setContentView(root);

        Intent intent = getIntent();
        String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
        if (intent.getBooleanExtra(EXTRA_USING_IMAGE_PATH, false) && !TextUtils.isEmpty(path)) {
            Glide.with(this).load(path).into(imageView);
        } else if (pendingDrawable != null) {
            imageView.setImageDrawable(pendingDrawable);
        }

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                imageView.setPivotX(detector.getFocusX());
                imageView.setPivotY(detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                onScaleLightBox();
            }
        });
        onShowLightBox();
    }

    /**
     * A pinch is not passed on as a tap, so zooming does not close the lightbox.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scaling = false;
        }
        if (scaling || ev.getPointerCount() > 1) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                scaling = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A tap on the lightbox closes it. */
    @Override
    public void onClick(View v) {
        finish();
    }

    /** Called once the image is set up and shown. */
    protected void onShowLightBox() {
    }

    /** Called at the end of each pinch-zoom gesture. */
    protected void onScaleLightBox() {
    }

    @Override
    public void finish() {
        pendingDrawable = null;
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
