package com.bravonex.app.videoedit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravonex.app.R;
import com.bravonex.app.manager.TrackSelectorLauncher;

import java.io.File;

/**
 * Music panel of the video editor: shows the chosen background music and opens the track picker.
 * The editor receives the picked track (request code 2003) and calls refresh().
 */
public class FragmentVideoEditBGM extends FragmentVideoEditBase {

    private static final int REQUEST_MUSIC = 2003;

    private TextView trackName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.video_edit_bgm_fragment, container, false);
        ((TextView) root.findViewById(R.id.title)).setText(R.string.video_music);
        trackName = root.findViewById(R.id.bgm_track_name);
        root.findViewById(R.id.btn_cancel).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.btn_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof VideoEditActivity) {
                    ((VideoEditActivity) getActivity()).switchTo(VideoEditActivity.FragmentType.MAIN);
                }
            }
        });
        root.findViewById(R.id.bgm_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackSelectorLauncher.launch(getActivity(), new VideoEditActivity.NoOpListener(), REQUEST_MUSIC);
            }
        });
        refresh();
        return root;
    }

    /** Shows the file name of the editor's current music, or the "none" label. */
    public void refresh() {
        if (trackName == null || !(getActivity() instanceof VideoEditActivity)) {
            return;
        }
        MusicData music = ((VideoEditActivity) getActivity()).getEditInfo().music;
        if (music != null && music.path != null) {
            trackName.setText(new File(music.path).getName());
        } else {
            trackName.setText(R.string.video_music_none);
        }
    }
}
