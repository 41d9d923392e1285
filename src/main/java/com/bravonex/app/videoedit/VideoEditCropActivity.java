/*
 * Shows a video in a crop view, lets the user pick a crop frame whose shape comes from a
 * proportion fragment, and returns that frame in video pixels. onCreate reads the path, wires the
 * buttons and player listeners, then puts the proportion fragment in place. The fragment then
 * drives the activity through the callback methods for ratio changes, play toggles and seeks.
 * Playback starts in onResume and pauses in onPause, and each state change is pushed to the
 * fragment found by its tag. The video size captured when the player is prepared sizes the view
 * and scales the crop result, which is treated as fractions of the frame.
 */
package com.bravonex.app.videoedit;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bravonex.app.R;
import com.bravonex.app.videoedit.view.CropVideoView;

public class VideoEditCropActivity extends FragmentActivity implements FragmentVideoEditProportion.ProportionCallback {

    private String videoPath;
    /**
     * Stays 0 until onPrepared runs, so confirming before then produces an all-zero Rect.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    private CropVideoView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_edit_crop_activity);

        videoPath = getIntent().getStringExtra("extra_path");
        initViews();

        // The tag here must match the one notifyPlaybackState looks up, or state changes never
        // reach the fragment.
        replaceFragment(R.id.sec_fragment, FragmentVideoEditProportion.newInstance(2), "FragmentVideoEditProportion");
    }

    @Override
    protected void onResume() {
        super.onResume();
        updatePlayback(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        updatePlayback(false);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.crop_text);
        findViewById(R.id.btn_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cropView != null) {
                    // Each fraction is scaled by the video size and truncated by the int cast,
                    // e.g. left 0.25 with width 1280 gives 320.
                    RectF rect = cropView.getCropResult();
                    Rect cropRect = new Rect(
                            (int) (rect.left * videoWidth),
                            (int) (rect.top * videoHeight),
                            (int) (rect.right * videoWidth),
                            (int) (rect.bottom * videoHeight)
                    );

                    Intent resultData = new Intent();
                    resultData.putExtra("result_crop", cropRect);
                    setResult(RESULT_OK, resultData);
                }
                // Runs even when cropView is null, so the activity then closes with no result set.
                finish();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cropView = ((CropVideoView) findViewById(R.id.video_view));
        cropView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (mediaPlayer != null) {
                    // The first point where the real dimensions are known; the layout and the crop
                    // scaling both depend on them.
                    videoWidth = mediaPlayer.getVideoWidth();
                    videoHeight = mediaPlayer.getVideoHeight();
                    updateVideoLayout(videoWidth, videoHeight);
                }
            }

        });
        cropView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only reports completion to the fragment; nothing here restarts playback.
                notifyPlaybackState(EditorCallback.PlaybackState.COMPLETED);
            }

        });
        cropView.setVideoPath(videoPath);
        cropView.requestFocus();
    }

    /**
     * Starts or pauses the view, then reports the matching state; used by both the lifecycle
     * methods and onPlayToggled.
     */
    private void updatePlayback(boolean play) {
        if (cropView != null) {
            if (play) {
                cropView.start();
            } else {
                cropView.pause();
            }
            notifyPlaybackState(play ? EditorCallback.PlaybackState.PLAY : EditorCallback.PlaybackState.PAUSE);
        }
    }

    private void notifyPlaybackState(EditorCallback.PlaybackState state) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FragmentVideoEditProportion");
        // The instanceof test also covers a null result when no fragment with that tag is attached
        // yet.
        if (fragment instanceof EditorCallback) {
            ((EditorCallback) fragment).onPlaybackStateChanged(state);
        }
    }

    private void updateVideoLayout(int videoWidth, int videoHeight) {
        if (cropView != null) {
            RelativeLayout.LayoutParams lpVideoView = (RelativeLayout.LayoutParams) cropView.getLayoutParams();

            // Portrait video fills the height and wraps the width, landscape does the reverse, and
            // square fills both; e.g. 720x1280 takes the first branch.
            if (videoWidth < videoHeight) {
                lpVideoView.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lpVideoView.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else if (videoWidth > videoHeight) {
                lpVideoView.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                lpVideoView.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            } else {
                lpVideoView.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                lpVideoView.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            cropView.setLayoutParams(lpVideoView);
            // Called after the new layout params are applied, so the crop area is recomputed for
            // the new view size.
            cropView.updateCropArea();
        }
    }

    private void setCropSize(int proportionW, int proportionH) {
        if (cropView != null) {
            cropView.setCropRatio(proportionW, proportionH);
        }
    }

    private void replaceFragment(int res, Fragment fragment, String tag) {
        // Skipped while finishing; an IllegalStateException from commit is printed and the
        // fragment is simply not shown.
        if (isFinishing()) return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(res, fragment, tag);
        try {
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isProportionEnabled() {
        // Tells the fragment that proportion choices are available here.
        return true;
    }

    @Override
    public void onProportionChanged(int proportion, int w, int h) {
        setCropSize(w, h);
    }

    @Override
    public boolean isSeekable() {
        // Seeking is reported as off, although onSeek still forwards to the view.
        return false;
    }

    @Override
    public boolean isVideoPlaying() {
        if (cropView != null) {
            return cropView.isPlaying();
        }
        return false;
    }

    @Override
    public void onPlayToggled(boolean play) {
        updatePlayback(play);
    }

    @Override
    public void onSeek(int progress) {
        if (cropView != null) {
            cropView.seekTo(progress);
        }
    }

    @Override
    public void onPanelHidden() {
    }

}
