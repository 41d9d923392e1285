/*
 * Shows the first level of video editing tools as a horizontal, draggable list and forwards each
 * tap to the host activity. A static table defines every tool's type, icon and label;
 * buildToolItems filters it by the trim flag and the sound state taken from the fragment
 * arguments, and the resulting items back a nested adapter. Clicks go through the adapter, which
 * sends one report code per tool to the click reporters and then calls the host's ToolBarListener.
 * The list's horizontal offset is reported back to the host when scrolling stops and is replayed
 * from the arguments when the view is created. A DragHelper is attached to the adapter and list
 * and is kept informed through pause, resume, full data changes and release.
 */
package com.bravonex.app.videoedit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.app.R;
import com.bravonex.app.infoc.editor.EditClickReport;
import com.bravonex.app.infoc.gridplus.EditClickEvent;
import com.bravonex.app.infoc.report.InfocAReporter;
import com.bravonex.app.videoedit.adapter.ProportionReporter;
import com.bravonex.app.videoedit.adapter.SoundToolItem;
import com.bravonex.baselib.common.BaseViewHolder;
import com.bravonex.baselib.sns.feed.play.card.CardItemCallback;
import com.bravonex.baselib.view.IconFontTextView;
import com.bravonex.cloudlib.sns.videolist.player.DragHelper;
import com.bravonex.cloudlib.sns.videolist.player.source.ItemSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FragmentMainToolBar extends FragmentVideoEditBase {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_SHOW_TRIM = "key_show_trim";
    private static final String KEY_SCROLL_X = "key_scroll_x";
    private static final String KEY_VIDEO_SOUND_ITEM_STATE = "key_video_sound_item_state";

    /**
     * Tool type ids; the first column of TOOL_TABLE and the cases of dispatchToolAction must use
     * the same values.
     */
    private static final int FUNC_TYPE_TRIM = 1;
    private static final int FUNC_TYPE_RATIO = 2;
    private static final int FUNC_TYPE_MUSIC = 3;
    private static final int FUNC_TYPE_BACKGROUND = 4;
    private static final int FUNC_TYPE_BLUR = 5;
    private static final int FUNC_TYPE_FILTER = 6;
    private static final int FUNC_TYPE_TEXT = 7;
    private static final int FUNC_TYPE_STICKER = 8;
    private static final int FUNC_TYPE_SPEED = 9;
    private static final int FUNC_TYPE_ROTATE = 10;
    private static final int FUNC_TYPE_CROP = 11;
    private static final int FUNC_TYPE_WATERMARK = 12;
    private static final int FUNC_TYPE_VIDEO_SOUND = 13;

    /**
     * Set only when the host context implements ToolBarListener; otherwise it stays null and tool
     * taps are ignored.
     */
    private ToolBarListener listener;
    private boolean showTrim = true;
    /**
     * Horizontal pixel offset replayed with scrollBy once the list has been laid out.
     */
    private int scrollOffset = 0;
    /**
     * Decides both whether the sound tool is shown and whether it starts in its toggled state.
     */
    private SoundItemState soundState = SoundItemState.VIDEO_SOUND_ITEM_STATE_DISABLED;
    private DragHelper dragHelper;

    private RecyclerView toolList;
    private ToolAdapter toolAdapter;

    /**
     * The sound state is stored by ordinal, so the order of the SoundItemState constants is part
     * of the argument format; a null state is stored as DISABLED, which hides the sound tool.
     */
    public static FragmentMainToolBar newInstance(boolean showTrim, int scrollOffset,
                                                  SoundItemState itemState) {
        FragmentMainToolBar ret = new FragmentMainToolBar();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_TRIM, showTrim);
        args.putInt(KEY_SCROLL_X, scrollOffset);
        if (itemState == null) {
            itemState = SoundItemState.VIDEO_SOUND_ITEM_STATE_DISABLED;
        }
        args.putInt(KEY_VIDEO_SOUND_ITEM_STATE, itemState.ordinal());
        ret.setArguments(args);

        return ret;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ToolBarListener) {
            listener = (ToolBarListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            showTrim = args.getBoolean(KEY_SHOW_TRIM, true);
            scrollOffset = args.getInt(KEY_SCROLL_X, 0);
            // The ordinal is turned back into a constant by indexing values(), which relies on the
            // same enum order that newInstance used.
            soundState = SoundItemState.values()[args.
                    getInt(KEY_VIDEO_SOUND_ITEM_STATE,
                            SoundItemState.VIDEO_SOUND_ITEM_STATE_DISABLED.ordinal())];
        }
    }

    /**
     * Each row is {type, icon string, label string}, and rows appear in the list in table order;
     * the sound row adds an off icon and an off label after the on pair, for five entries.
     */
    private static final Object[][] TOOL_TABLE = {
            {
                    FUNC_TYPE_TRIM, R.string.iconfont_vid_trim,
                    R.string.videogrid_trim
            },
            {
                    FUNC_TYPE_RATIO, R.string.iconfont_vid_icon_ratio,
                    R.string.ratio_text
            },
            {
                    FUNC_TYPE_BLUR, R.string.iconfont_vid_icon_blur,
                    R.string.blur_text
            },
            {
                    FUNC_TYPE_TEXT, R.string.iconfont_vid_icon_font,
                    R.string.text_text
            },
            {
                    FUNC_TYPE_FILTER, R.string.iconfont_vid_ic_filter,
                    R.string.filter_text
            },
            {
                    FUNC_TYPE_BACKGROUND, R.string.iconfont_vid_background,
                    R.string.background_text
            },
            {
                    FUNC_TYPE_STICKER, R.string.iconfont_vid_sticker,
                    R.string.sticker_text
            },
            {
                    FUNC_TYPE_MUSIC, R.string.iconfont_vid_icon_music,
                    R.string.video_music
            },
            {
                    FUNC_TYPE_VIDEO_SOUND,
                    R.string.iconfont_vid_volume_on,
                    R.string.video_grid_volume_on,
                    R.string.iconfont_vid_volume_off,
                    R.string.video_grid_volume_off
            },
            {
                    FUNC_TYPE_ROTATE, R.string.iconfont_vid_icon_rotate,
                    R.string.rotate_text
            },
            {
                    FUNC_TYPE_CROP, R.string.iconfont_vid_icon_crop,
                    R.string.crop_text
            },
            {
                    FUNC_TYPE_WATERMARK, R.string.iconfont_ic_watermark,
                    R.string.watermark
            }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View refView = inflater.inflate(R.layout.video_edit_bottom_fragment, container, false);
        toolList = refView.findViewById(R.id.item_list);
        // The adapter gets the listener captured in onAttach, which is null when the host does not
        // implement ToolBarListener.
        toolAdapter = new ToolAdapter(listener, buildToolItems());
        toolList.setAdapter(toolAdapter);
        toolList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL,
                false));
        toolList.addOnScrollListener(scrollListener);

        // The helper is created after the adapter is set on the list, and the observer is
        // registered only after the helper exists, so the first change it relays finds the helper
        // in place.
        dragHelper = new DragHelper(toolAdapter, toolList, 0, 1, 2);
        toolAdapter.registerAdapterDataObserver(dataObserver);

        // The saved offset is applied in a posted runnable because scrollBy can only move items
        // once the list has been attached and laid out.
        toolList.post(new Runnable() {
            @Override
            public void run() {
                if (toolList != null) {
                    toolList.scrollBy(scrollOffset, 0);
                }
            }
        });

        return refView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dragHelper != null) {
            dragHelper.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dragHelper != null) {
            dragHelper.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleanup runs in reverse of setup: the drag helper is released, then the data observer
        // and the scroll listener are removed.
        if (dragHelper != null) {
            dragHelper.release();
        }

        if (toolAdapter != null) {
            toolAdapter.unregisterAdapterDataObserver(dataObserver);
        }

        if (toolList != null) {
            toolList.removeOnScrollListener(scrollListener);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // The offset is reported only when scrolling comes to rest, not on every frame; it is
            // the same kind of value that newInstance takes as scrollOffset.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (listener != null && recyclerView != null) {
                    listener.onToolScrolled(recyclerView.computeHorizontalScrollOffset());
                }
            }
        }
    };

    /**
     * Only onChanged is overridden, so only full data set changes, such as the one in
     * setSoundState, reach the drag helper; notifyItemChanged from a sound toggle reaches
     * onItemRangeChanged and is not forwarded.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            if (dragHelper != null) {
                dragHelper.onDataChanged();
            }
        }
    };

    /**
     * Example: with trim shown and the sound state DISABLED, every row except the sound row
     * becomes an item, 11 of the 12 rows; with trim hidden as well the list holds 10.
     */
    private ArrayList<ProportionReporter> buildToolItems() {
        ArrayList<ProportionReporter> items = new ArrayList<ProportionReporter>();

        for (int i = 0; i < TOOL_TABLE.length; i++) {
            int type = (int) TOOL_TABLE[i][0];
            // Not all tools are shown
            if (!isToolVisible(type)) {
                continue;
            }

            ProportionReporter item = null;
            if (isSoundItem(type)) {
                int iconId = (int) TOOL_TABLE[i][1];
                int textId = (int) TOOL_TABLE[i][2];
                int iconOffId = (int) TOOL_TABLE[i][3];
                int labelOffId = (int) TOOL_TABLE[i][4];
                // Only TOGGLED starts the item switched on; NOT_TOGGLED shows the item switched
                // off.
                boolean isCheckOn = (soundState == SoundItemState.VIDEO_SOUND_ITEM_STATE_TOGGLED);
                // The constructor takes the label before the icon for both the on pair and the off
                // pair, the reverse of the table's column order.
                item = new SoundToolItem(type, textId, iconId, labelOffId, iconOffId, isCheckOn);
            } else {
                int iconId = (int) TOOL_TABLE[i][1];
                int textId = (int) TOOL_TABLE[i][2];
                item = new ProportionReporter(type, textId, iconId);
            }
            items.add(item);
        }

        return items;
    }

    /**
     * Tools are visible by default; only the sound tool, which depends on soundState, and the trim
     * tool, which depends on showTrim, can be hidden.
     */
    private boolean isToolVisible(int type) {
        boolean ret = true;
        switch (type) {
            case FUNC_TYPE_VIDEO_SOUND: {
                ret = (soundState != SoundItemState.VIDEO_SOUND_ITEM_STATE_DISABLED);
                break;
            }
            case FUNC_TYPE_TRIM: {
                ret = (showTrim);
                break;
            }
        }

        return ret;
    }

    /**
     * Setting the current state again does nothing. A new state rebuilds the whole list, so the
     * sound tool can appear or disappear, and notifyDataSetChanged then reaches the drag helper
     * through the data observer. With no adapter yet, only the field changes.
     */
    public void setSoundState(SoundItemState state) {
        if (soundState != state) {
            soundState = state;

            if (toolAdapter != null) {
                toolAdapter.setItems(buildToolItems());
                toolAdapter.notifyDataSetChanged();
            }
        }
    }

    private boolean isSoundItem(int type) {
        return type == FUNC_TYPE_VIDEO_SOUND;
    }

    @Override
    public boolean isMainToolBar() {
        return true;
    }

    public interface ToolBarListener {
        void onToolSelected(VideoEditActivity.FragmentType type);

        void onToolSelectedWithFlag(VideoEditActivity.FragmentType type, boolean flag);

        void onToolScrolled(int offsetX);
    }

    /**
     * The order of these constants is persisted through ordinal() in newInstance, so inserting or
     * reordering them changes how saved arguments are read.
     */
    public static enum SoundItemState {
        VIDEO_SOUND_ITEM_STATE_DISABLED,
        VIDEO_SOUND_ITEM_STATE_NOT_TOGGLED,
        VIDEO_SOUND_ITEM_STATE_TOGGLED
    }

    /**
     * A static nested class that holds the listener through a weak reference, so the adapter does
     * not keep the host alive; once the host is collected, taps are dropped.
     */
    private static class ToolAdapter
            extends RecyclerView.Adapter<BaseViewHolder>
            implements ItemSource {

        private WeakReference<ToolBarListener> listenerRef;
        private List<ProportionReporter> items;

        public ToolAdapter(ToolBarListener listener,
                           List<ProportionReporter> items) {
            listenerRef = new WeakReference<ToolBarListener>(listener);
            this.items = items;
        }

        /**
         * Only swaps the backing list; the caller must notify the adapter, as setSoundState does.
         */
        public void setItems(List<ProportionReporter> items) {
            this.items = items;
        }

        @Override
        public BaseViewHolder
        onCreateViewHolder(
                ViewGroup parent,
                int viewType) {
            return createItemView(parent, viewType);
        }

        public BaseViewHolder
        createItemView(
                ViewGroup parent,
                int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.video_edit_first_level_item,
                    parent, false);
            BaseViewHolder holder = new BaseViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder,
                                     int position) {
            bindItemView(holder, position);
        }

        public void bindItemView(BaseViewHolder holder, final int position) {
            final ProportionReporter item = items.get(position);
            if (item != null) {
                IconFontTextView iconView = (IconFontTextView) holder
                        .getView(R.id.iconfont_text);
                TextView funcText = (TextView) holder
                        .getView(R.id.function_text);
                View videoEditContainer = holder.getView(R.id.item_area);
                iconView.setText(item.getIconId());
                funcText.setText(item.getLabelId());
                // The position is captured at bind time; the full rebuild in setSoundState and
                // notifyItemChanged both rebind, which refreshes the captured position.
                videoEditContainer.setOnClickListener(
                        (View view) -> onItemClicked(item, position, view));
            }
        }

        /*
         * Handles a click on a first-level tool item.
         */
        private void onItemClicked(ProportionReporter item, int position,
                                   View view) {
            dispatchToolAction(item, position);
        }

        @Override
        public int getItemCount() {
            return (items != null) ? items.size() : 0;
        }

        private void dispatchToolAction(ProportionReporter item, int position) {
            // The tool type alone picks the branch. Every branch except the sound one sends the
            // same code to all three reporters and then opens the matching editor through
            // onToolSelected.
            int type = item.getType();
            ToolBarListener listener = listenerRef.get();
            if (listener != null) {
                switch (type) {
                    case FUNC_TYPE_RATIO: {
                        EditClickEvent.reportEditFromAlbum(103);
                        InfocAReporter.reportVideoEdit(103);
                        EditClickReport.reportEditVideo(103);
                        listener.onToolSelected(VideoEditActivity.FragmentType.RATIO);
                        break;
                    }
                    case FUNC_TYPE_CROP: {
                        EditClickEvent.reportEditFromAlbum(102);
                        InfocAReporter.reportVideoEdit(102);
                        EditClickReport.reportEditVideo(102);
                        listener.onToolSelected(VideoEditActivity.FragmentType.CROP);
                        break;
                    }
                    case FUNC_TYPE_ROTATE: {
                        EditClickEvent.reportEditFromAlbum(119);
                        InfocAReporter.reportVideoEdit(119);
                        EditClickReport.reportEditVideo(119);
                        listener.onToolSelected(VideoEditActivity.FragmentType.ROTATE);
                        break;
                    }
                    case FUNC_TYPE_WATERMARK: {
                        EditClickEvent.reportEditFromAlbum(116);
                        InfocAReporter.reportVideoEdit(116);
                        EditClickReport.reportEditVideo(116);
                        listener.onToolSelected(VideoEditActivity.FragmentType.WATERMARK);
                        break;
                    }
                    case FUNC_TYPE_MUSIC: {
                        EditClickEvent.reportEditFromAlbum(120);
                        InfocAReporter.reportVideoEdit(120);
                        EditClickReport.reportEditVideo(120);
                        listener.onToolSelected(VideoEditActivity.FragmentType.MUSIC);
                        break;
                    }
                    case FUNC_TYPE_BACKGROUND: {
                        EditClickEvent.reportEditFromAlbum(108);
                        InfocAReporter.reportVideoEdit(108);
                        EditClickReport.reportEditVideo(108);
                        listener.onToolSelected(VideoEditActivity.FragmentType.BACKGROUND);
                        break;
                    }
                    case FUNC_TYPE_STICKER: {
                        EditClickEvent.reportEditFromAlbum(104);
                        InfocAReporter.reportVideoEdit(104);
                        EditClickReport.reportEditVideo(104);
                        listener.onToolSelected(VideoEditActivity.FragmentType.STICKER);
                        break;
                    }
                    case FUNC_TYPE_FILTER: {
                        EditClickEvent.reportEditFromAlbum(105);
                        InfocAReporter.reportVideoEdit(105);
                        EditClickReport.reportEditVideo(105);
                        listener.onToolSelected(VideoEditActivity.FragmentType.FILTER);
                        break;
                    }
                    case FUNC_TYPE_TEXT: {
                        EditClickEvent.reportEditFromAlbum(107);
                        InfocAReporter.reportVideoEdit(107);
                        EditClickReport.reportEditVideo(107);
                        listener.onToolSelected(VideoEditActivity.FragmentType.TEXT_INPUT);
                        break;
                    }
                    case FUNC_TYPE_BLUR: {
                        EditClickEvent.reportEditFromAlbum(109);
                        InfocAReporter.reportVideoEdit(109);
                        EditClickReport.reportEditVideo(109);
                        listener.onToolSelected(VideoEditActivity.FragmentType.BLUR);
                        break;
                    }
                    case FUNC_TYPE_TRIM: {
                        EditClickEvent.reportEditFromAlbum(203);
                        InfocAReporter.reportVideoEdit(203);
                        EditClickReport.reportEditVideo(203);
                        listener.onToolSelected(VideoEditActivity.FragmentType.TRIM);
                        break;
                    }
                    case FUNC_TYPE_SPEED: {
                        EditClickEvent.reportEditFromAlbum(202);
                        InfocAReporter.reportVideoEdit(202);
                        EditClickReport.reportEditVideo(202);
                        listener.onToolSelected(VideoEditActivity.FragmentType.SPEED);
                        break;
                    }
                    // The sound tool sends its code to two reporters only. It flips the item,
                    // rebinds that row so the icon and label switch between the on and off pair,
                    // and passes the new state to the host.
                    case FUNC_TYPE_VIDEO_SOUND: {
                        EditClickEvent.reportEditFromAlbum(124);
                        InfocAReporter.reportVideoEdit(124);
                        if (item instanceof SoundToolItem) {
                            SoundToolItem soundItem = (SoundToolItem) item;
                            soundItem.toggle();
                            notifyItemChanged(position);
                            listener.onToolSelectedWithFlag(VideoEditActivity.FragmentType.VIDEO_SOUND,
                                    soundItem.isToggled());
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public CardItemCallback getCardItem(int position) {
            // Positions outside the list return null instead of throwing.
            if (position >= 0 && position < getItemCount()) {
                return items.get(position);
            }

            return null;
        }

        @Override
        public int getCardCount() {
            return getItemCount();
        }
    }
}
