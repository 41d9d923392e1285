/*
 * Shows the ratio choices in a horizontal list and reports the chosen type id and its w:h pair to
 * the host activity, which must implement ProportionCallback to receive anything. The mode
 * argument, read in onCreate, only changes the label of type 0: free in crop mode, original on the
 * canvas. The host is asked at view creation whether to show the list, whether the seek bar works
 * and whether the video is playing; later play state arrives through onPlaybackStateChanged. Every
 * host call is skipped while no host is attached.
 */
package com.bravonex.app.videoedit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.app.videoedit.adapter.ProportionAdapter;
import com.bravonex.app.videoedit.adapter.ProportionItem;

import java.util.ArrayList;

/**
 * Ratio panel of the video screens: a row of ratios, a play / pause button and, where the host
 * can seek, a seek bar. The host (ProportionCallback) applies the chosen ratio: the crop screen
 * to its crop frame (mode 2), the editor to its canvas (mode 1).
 */
public class FragmentVideoEditProportion extends FragmentVideoEditBase implements ProportionAdapter.OnItemClickListener {

    /**
     * Implemented by the host activity; onAttach picks it up only if the activity implements it.
     */
    public interface ProportionCallback {
        boolean isProportionEnabled();

        /** proportion is the ratio's type id; w:h its ratio (0:0 = free / original). */
        void onProportionChanged(int proportion, int w, int h);

        boolean isSeekable();

        boolean isVideoPlaying();

        void onPlayToggled(boolean play);

        /** progress in percent of the clip. */
        void onSeek(int progress);

        void onPanelHidden();
    }

    public static final int MODE_CANVAS = 1;
    public static final int MODE_CROP = 2;

    private static final String KEY_MODE = "key_mode";

    /** Type id -> {w, h}; type 0 is "free" in crop mode and "original" on the canvas. */
    private static final int[][] RATIOS = {
            {0, 0}, {1, 1}, {4, 5}, {16, 9}, {9, 16}, {4, 3}, {3, 4}
    };

    /**
     * Null when the activity does not implement ProportionCallback; then clicks only change the
     * highlight.
     */
    private ProportionCallback callback;
    private int mode = MODE_CANVAS;
    /**
     * Index into RATIOS of the highlighted row; buildItems reads it, so a view rebuilt for this
     * same instance keeps the last choice.
     */
    private int selectedType = 0;
    private ArrayList<ProportionItem> items;
    private ProportionAdapter adapter;
    private TextView playButton;

    /**
     * The mode goes through the arguments bundle so a fragment recreated by the system gets the
     * same mode.
     */
    public static FragmentVideoEditProportion newInstance(int mode) {
        FragmentVideoEditProportion fragment = new FragmentVideoEditProportion();
        Bundle args = new Bundle();
        args.putInt(KEY_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProportionCallback) {
            callback = (ProportionCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt(KEY_MODE, MODE_CANVAS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.video_edit_proportion_fragment, container, false);

        items = buildItems();
        adapter = new ProportionAdapter(items, this);
        RecyclerView list = root.findViewById(R.id.proportion_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        // Without a host the list is shown.
        boolean enabled = callback == null || callback.isProportionEnabled();
        list.setVisibility(enabled ? View.VISIBLE : View.GONE);

        playButton = root.findViewById(R.id.proportion_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The request is the opposite of what the host reports now, so the button
                    // keeps no play state of its own.
                    callback.onPlayToggled(!callback.isVideoPlaying());
                }
            }
        });
        showPlaying(callback != null && callback.isVideoPlaying());

        SeekBar seekBar = root.findViewById(R.id.proportion_seek);
        if (callback != null && callback.isSeekable()) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Only drags by the user are reported, so setting the progress from code does
                    // not seek.
                    if (fromUser && callback != null) {
                        callback.onSeek(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the seek bar's space in the layout.
            seekBar.setVisibility(View.INVISIBLE);
        }

        root.findViewById(R.id.proportion_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPanelHidden();
                }
            }
        });
        return root;
    }

    private ArrayList<ProportionItem> buildItems() {
        ArrayList<ProportionItem> list = new ArrayList<>();
        // One row per RATIOS entry, with the row's type id equal to its index, which onItemClick
        // relies on.
        for (int type = 0; type < RATIOS.length; type++) {
            String size;
            if (type == 0) {
                size = getString(mode == MODE_CROP ? R.string.video_ratio_free : R.string.video_ratio_original);
            } else {
                // E.g. type 3 gives "16:9".
                size = RATIOS[type][0] + ":" + RATIOS[type][1];
            }
            // Only type 0 is a header row.
            ProportionItem item = new ProportionItem(type, "▭", size, type == 0);
            item.setSelected(type == selectedType);
            list.add(item);
        }
        return list;
    }

    @Override
    public void onItemClick(int type) {
        // Ids outside RATIOS are ignored, leaving selection and host untouched.
        if (type < 0 || type >= RATIOS.length) {
            return;
        }
        selectedType = type;
        // Exactly one row stays highlighted: the one whose type matches.
        for (ProportionItem item : items) {
            item.setSelected(item.getType() == type);
        }
        adapter.notifyDataSetChanged();
        if (callback != null) {
            // E.g. type 4 sends (4, 9, 16); type 0 sends (0, 0, 0).
            callback.onProportionChanged(type, RATIOS[type][0], RATIOS[type][1]);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
        // Any state but PLAY shows the play glyph.
        showPlaying(state == PlaybackState.PLAY);
    }

    private void showPlaying(boolean playing) {
        // Before onCreateView the button does not exist yet, so nothing is drawn.
        if (playButton != null) {
            playButton.setText(playing ? R.string.video_pause_glyph : R.string.video_play_glyph);
        }
    }
}
