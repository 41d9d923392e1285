/*
 * Hosts the trimmer fragment for one video and sends the chosen range to wherever the "entry"
 * extra says the flow came from. onCreate reads the path, preliminary range and routing extras,
 * adds the fragment with the trim callback, and binds the stub editor service; onDestroy unbinds
 * it. For "VideoEditActivity" the range goes back as an activity result. For the two selector
 * entries it opens VideoEditActivity, but only while the service is connected. For
 * "video_grid_trim" it is written into the grid cell's clip. Cancel, back and finished grid trims
 * go through returnToEntry, which reopens the matching screen and finishes.
 */
package com.bravonex.app.videoedit;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.common.ErrorReporter;
import com.bravonex.app.common.EventLogger;
import com.bravonex.app.infoc.gridplus.grid_edit_android;
import com.bravonex.app.release.GridLayout;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.ImageSelector;
import com.bravonex.app.release.ImageSelectorWithLayout;
import com.bravonex.app.release.ParentActivity;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.release.VideoData;
import com.bravonex.app.videoedit.service.VideoEditorStubService;
import com.bravonex.videolib.util.TimeFormatter;

public class VideoEditTrimActivity extends ParentActivity {

    private String imagePath;
    private String entry;
    private int imageIndex;
    private grid_edit_android gridEdit;
    /**
     * Microseconds; 0 and Long.MAX_VALUE are what the intent yields when it carries no range.
     */
    private long preliminaryStartUs = 0;
    private long preliminaryEndUs = Long.MAX_VALUE;
    /**
     * Set only by the connection callbacks; the selector routes do nothing while it is false.
     */
    private boolean serviceConnected = false;
    private ServiceConnection serviceConnection = null;
    private boolean useHardwareAcceleration = false;
    private boolean enteredFromVideoSelection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            imagePath = getIntent().getStringExtra("image_path");
            entry = getIntent().getStringExtra("entry");
            imageIndex = getIntent().getIntExtra("image_index", -1);
            gridEdit = getIntent().getParcelableExtra("grid_edit_android");
            preliminaryStartUs = getIntent().getLongExtra("key_preliminary_video_start_time_us", 0);
            preliminaryEndUs = getIntent().getLongExtra("key_preliminary_video_end_time_us", Long.MAX_VALUE);
            useHardwareAcceleration = getIntent().getBooleanExtra("key_use_hardware_acceleration", false);
            enteredFromVideoSelection = getIntent().getBooleanExtra("is_entered_from_video_selection_mode", false);
        }

        // If inflating the layout throws, the error is reported and onCreate carries on.
        try {
            setContentView(R.layout.activity_video_crop);
        } catch (Exception e) {
            e.printStackTrace();
            isAdShown = true;
            new ErrorReporter(this).report();
        }

        // Without a path, onCreate returns before adding the fragment or binding, so
        // serviceConnection stays null and onDestroy skips unbinding.
        if (imagePath == null) {
            EventLogger.report("362", this, true);
            return;
        }

        final VideoEditTrimmerFragment trimmerFragment = new VideoEditTrimmerFragment();

        // The range is passed only if its length fits the maximum duration in microseconds. With
        // the defaults the difference is huge, so no arguments are set. If getMaxDuration returned
        // 30000, a 0 to 15,000,000 µs range would pass as 0 and 15000 ms.
        if (preliminaryEndUs - preliminaryStartUs <= TimeFormatter.getMaxDuration() * 1000L) {
            Bundle args = new Bundle();
            // Integer division truncates to whole milliseconds.
            args.putLong("key_preliminary_video_start_time_ms", preliminaryStartUs / 1000);
            args.putLong("key_preliminary_video_end_time_ms", preliminaryEndUs / 1000);
            trimmerFragment.setArguments(args);
        }

        trimmerFragment.setVideoPath(imagePath);
        trimmerFragment.setTrimListener(new VideoEditTrimmerFragment.TrimCallback() {

            @Override
            public void onTrimmed(long startMs, long endMs, long durationMs) {
                if ("VideoEditActivity".equals(entry)) {
                    Intent intent = new Intent();
                    // Extras are added only when the range is shorter than the video. e.g. 0 to
                    // 10000 of 10000 ms returns RESULT_OK with no times, meaning the whole clip.
                    if (endMs - startMs < durationMs) {
                        intent.putExtra("key_video_start_time_us", startMs * 1000);
                        intent.putExtra("key_video_end_time_us", endMs * 1000);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else if ("ImageSelector".equals(entry) || "ImageSelectorWithLayout".equals(entry)) {
                    // While the service is not connected, a confirmed trim is ignored and the
                    // activity stays open.
                    if (serviceConnected) {
                        VideoEditActivity.start(VideoEditTrimActivity.this, imagePath, startMs, endMs, durationMs, useHardwareAcceleration, enteredFromVideoSelection, true, gridEdit);
                    }
                } else if ("video_grid_trim".equals(entry)) {
                    // the range goes to the grid cell the trim started from; the grid editor opens again
                    ImageInfo[] images = ImageContainer.getInstance().getImages();
                    // If the index is out of range or the cell has no clip, nothing is updated,
                    // but returnToEntry still runs.
                    if (images != null && imageIndex >= 0 && imageIndex < images.length && images[imageIndex].brushMask != null) {
                        VideoData clip = images[imageIndex].brushMask;
                        clip.startTimeMs = startMs;
                        clip.endTimeMs = endMs;
                        // Duration is kept consistent with the new bounds, e.g. 2000 to 7000 ms
                        // gives 5000.
                        clip.duration = endMs - startMs;
                    }
                    returnToEntry();
                }
            }

            @Override
            public void onCancel() {
                returnToEntry();
            }

        });
        addFragment(R.id.layout_container, trimmerFragment, "VideoEditTrimmerFragment");

        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    serviceConnected = true;
                    trimmerFragment.setProcessing(true);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    serviceConnected = false;
                    trimmerFragment.setProcessing(false);
                }
            };
        }
        // Bound after the fragment is added, so onServiceConnected can switch its processing
        // state.
        VideoEditorStubService.bind(this, serviceConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            VideoEditorStubService.unbind(this, serviceConnection);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event still goes on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // returnToEntry may start another screen and finish this one before the superclass
            // also handles the key.
            returnToEntry();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnToEntry() {
        // Removes the trimmer first, then routes by entry; a null or unknown entry falls through
        // to MainPage.
        removeFragment("VideoEditTrimmerFragment");
        if ("ImageSelector".equals(entry)) {
            Intent intent = new Intent(this, ImageSelector.class);
            intent.putExtra("extra_video_edit", true);
            startActivity(intent);
            finish();
        } else if ("ImageSelectorWithLayout".equals(entry)) {
            Intent intent = new Intent(this, ImageSelectorWithLayout.class);
            intent.putExtra("extra_video_edit", true);
            startActivity(intent);
            finish();
        } else if ("VideoEditActivity".equals(entry)) {
            finish();
        } else if ("video_grid_trim".equals(entry)) {
            // the grid editor finished keeping its edit (prepareToLeave) and opens on it again
            startActivity(new Intent(this, PhotoGridActivity.class).putExtra(PhotoGridActivity.EXTRA_FEATURE,
                    ImageContainer.getInstance().getGridMode() == GridLayout.MODE_FREE ? "free" : "grid"));
            finish();
        } else {
            startActivity(new Intent(this, MainPage.class));
            finish();
        }
    }

    public boolean removeFragment(String tag) {
        // Does nothing while stopped or finishing, and returns true once the fragment is found
        // even if commit threw.
        if (!isStopped() && !isFinishing()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(fragment);
                try {
                    fragmentTransaction.commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    public void addFragment( int layout, Fragment fragment, String tag) {

        // Skipped while stopped or finishing; any failure while adding is printed and the fragment
        // is not shown.
        if (!isStopped() && !isFinishing()) {
            try {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(layout, fragment, tag);
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
