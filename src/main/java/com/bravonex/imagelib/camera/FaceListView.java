/*
 * Shows face-sticker groups as a strip of tabs above a ViewPager that has one grid page per group,
 * and lets the user pick, download and apply stickers for a camera preview. refresh() fetches the
 * groups from the network, turns the sticker models into FaceStickerInfo entries in
 * stickerInfoMap, and builds the pages in setupGroups; a null result or an error builds a fixed
 * two-tab offline set in showOfflineGroups instead. Taps on grid cells go through setupListener:
 * stickers whose archives are ready are applied through selectStickerAt, and the rest are
 * downloaded one at a time through a pair of queues. The current choice is stored in the static
 * CameraState fields, so a rebuilt view can restore it. setFragment and setEnterFrom should be
 * called before refresh, because page building, event reports and downloads all read them.
 */
package com.bravonex.imagelib.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import c.c.p;
import c.c.q;
import c.c.t;

import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.common.TipPopupBuilder;
import com.bravonex.baselib.config.Logger;
import com.bravonex.baselib.resources.DownloadCallback;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.sns.api.SnsRequest;
import com.bravonex.baselib.sns.data.response.CameraStickerGroup;
import com.bravonex.baselib.sns.data.response.CameraStickerMember;
import com.bravonex.baselib.sns.data.response.CameraStickerModel;
import com.bravonex.baselib.sns.data.response.CameraStickerResponse;
import com.bravonex.baselib.util.DialogUtils;
import com.bravonex.baselib.view.IconFontTextView;
import com.bravonex.imagelib.R;
import com.bravonex.imagelib.camera.adapter.FaceStickerAdapter;
import com.bravonex.imagelib.launcher.StickerEditLauncher;
import com.bravonex.imagelib.resources.facesticker.FaceStickerArchiver;
import com.bravonex.imagelib.resources.facesticker.FaceStickerFiles;
import com.bravonex.imagelib.resources.facesticker.FaceStickerInfo;
import com.bravonex.imagelib.resources.facesticker.FaceStickerList;
import com.bravonex.imagelib.resources.facesticker.FaceStickerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import jp.co.cyberagent.android.gpuimage.face.DefaultFaceStickerHelper;
import jp.co.cyberagent.android.gpuimage.face.FaceLayer;
import jp.co.cyberagent.android.gpuimage.face.StickerConfig;

/**
 * Three arrays (stickerLists, stickerAdapters and gridLayoutManagers) are rebuilt together, sized
 * to the group count, and share one index: the page position in viewPager. groupAdapter lists the
 * groups in the same order, so a page position is also a tab position.
 */
public class FaceListView extends LinearLayout {

    private Context context;
    private RecyclerView groupList;
    private ViewPager viewPager;
    private GroupTabAdapter groupAdapter;
    private FacePagerAdapter pagerAdapter;
    private IconFontTextView cancelButton;
    /**
     * Holds the page position whose tab is drawn with its selected icon; setPositionByScrollPos
     * sets it and bindGroup compares each row against it.
     */
    private int selectedGroupIndex;
    private OnStickerSelectedListener listener;
    private RecyclerView[] stickerLists;
    private FaceStickerAdapter[] stickerAdapters;
    private Fragment fragment;
    private GridLayoutManager[] gridLayoutManagers;

    private View anchorView;
    private TipPopupBuilder tipPopup;


    /**
     * cur selected sticker
     */
    private FaceStickerInfo currentSticker;
    /**
     * Holds the sticker most recently tapped or resolved from an id; selectStickerAt applies this
     * field rather than looking up its position argument, and getDownloadFailWow reports its id.
     */
    private FaceStickerInfo selectedSticker;
    /**
     * Built in setupGroups only when hasInitialSticker is true; on the non-queued download success
     * path it must be non-null for the finished sticker to be applied.
     */
    private SelectedSticker initialSelection;
    private String initialStickerId;
    /**
     * Holds a group id as text; getPositionByTabId parses it to find the page to open, and several
     * branches compare it with "14".
     */
    private String initialTabId;
    /**
     * Compared with fixed codes in setupGroups and hasInitialSticker; the value 2 alone makes
     * hasInitialSticker return true.
     */
    private byte enterFrom;
    /**
     * Set by refresh from the map left by the previous load, because stickerInfoMap is only
     * replaced later inside fetchGroups.
     */
    boolean hasStickers;

    /**
     * pendingStickers and pendingPositions are parallel FIFO queues: each sticker is offered
     * together with its page index, and downloadSticker polls both at once, so they must always
     * change as a pair.
     */
    private Queue<FaceStickerInfo> pendingStickers = new LinkedList<>();
    private Queue<Integer> pendingPositions = new LinkedList<>();
    private List<String> shownStickerIds;

    /**
     * True from the start of downloadSticker until its callback reports success, failure or
     * cancel; while it is true, new taps are queued rather than downloaded.
     */
    private boolean isDownloading = false;
    /**
     * Keyed by the model identifier string; group members are looked up with Integer.toString of
     * their numeric identifier, so the two forms must match for a member to be found.
     */
    Map<String, FaceStickerInfo> stickerInfoMap;

    private HashSet<String> seenStickerIds = new HashSet<>();
    private boolean singleGroupMode = false;

    /**
     * The three report flags are set once and never cleared, so each of the scroll, drag and
     * settle events is reported at most once per view instance.
     */
    private boolean scrollReported = false;
    private boolean pageReported = false;
    private boolean settleReported = false;
    /**
     * Set while the clip group (id 14) is built; it decides between a tip page and a grid page,
     * and setSmallCameraIcon hides the small camera icon on that tab when it is true.
     */
    private boolean clipListEmpty = false;

    /**
     * Only the length is read: showOfflineGroups builds this many tabs, page 0 as group 14 and
     * page 1 as group "1".
     */
    private String tabIds[] = {
            "clip", "hot"
    };

    private boolean detached = false;


    /**
     * Drops every queued download and the seen-id set; the download failure handler calls it, so a
     * single failure also cancels everything that was waiting behind it.
     */
    public void resetState() {
        if (pendingStickers.size() > 0) {
            pendingStickers.clear();
        }

        if (pendingPositions.size() > 0) {
            pendingPositions.clear();
        }

        if (seenStickerIds != null) {
            seenStickerIds.clear();
        }

        if (groupList != null) {
            groupList.removeCallbacks(null);
        }
    }


    /**
     * Records whether stickers were loaded before, then starts a reload; because the map is only
     * rebuilt inside fetchGroups, hasStickers describes the previous load and not the new one.
     */
    public void refresh() {
        if (stickerInfoMap == null || stickerInfoMap.size() <= 0) {
            hasStickers = false;
        } else {
            hasStickers = true;
        }
        loadGroups();
    }

    /**
     * fetchGroups runs inside the emitter lambda; a list that arrives in onNext goes to
     * handleGroups, and an error falls back to the offline tabs built by showOfflineGroups.
     */
    private void loadGroups() {
        c.c.o.a((q<Object>) emitter -> fetchGroups(emitter))
                .b(c.c.i.a_2.b())
                .a(c.c.a.b.a_2.a())
                .a(new t<Object>() {

                    // The cast is unchecked because the stream is typed Object; fetchGroups only
                    // passes a List<CameraStickerGroup>, or null.
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(Object result) {
                        handleGroups((List<CameraStickerGroup>) result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showOfflineGroups();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(c.c.b.b_2 d) {
                    }

                    // A null value, which means the response lacked data or a group list, gets the
                    // same offline fallback as an error.
                    private void handleGroups(List<CameraStickerGroup> value) {

                        if (value != null) {
                            setupGroups(value);
                            // Pushes the global selected id, as text, to the preview fragment once
                            // the pages exist, so the fragment's state matches the restored
                            // selection.
                            if (fragment instanceof CameraPreviewFragment) {
                                ((CameraPreviewFragment) fragment).setSelectedStickerId(String.valueOf(CameraState.selectedStickerId));
                                ((CameraPreviewFragment) fragment).refreshStickerState();
                            }
                        } else {
                            showOfflineGroups();
                        }

                        // Runs when the requested tab or the remembered tab is group 14;
                        // Integer.valueOf("14").intValue() is just the int 14, so both sides are
                        // compared as numbers.
                        if ("14".equalsIgnoreCase(initialTabId)
                                || (CameraState.selectedTabId == Integer.valueOf("14").intValue())) {
                            LinkedList<FaceStickerInfo> downInfoList = FaceStickerManager.getInstance().getClipStickers();

                            // With no clip stickers stored, event 33 is reported for group 14;
                            // this branch casts fragment without an instanceof check.
                            if (downInfoList == null) {
                                ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 33, Integer.valueOf("14").intValue());

                            }

                            setSmallCameraIcon(Integer.valueOf("14"));
                        }
                    }
                });

    }

    /**
     * Makes the request synchronously on the calling thread, and passes either the filtered group
     * list or null (when the response, its data or its group list is missing) to the emitter
     * before calling emitter.a() with no arguments; execute is declared to throw, and any
     * exception leaves this method.
     */
    private void fetchGroups(p<Object> emitter) throws Exception {
        CameraStickerResponse response = new SnsRequest<>(CameraStickerResponse.class).execute();

        List<CameraStickerGroup> cameraStickerGroups = null;

        if (response != null && response.dataResponse != null
                && response.dataResponse.cameraStickerGroupList != null) {
            // buildStickerGroups also replaces stickerInfoMap, so every successful fetch rebuilds
            // the id-to-sticker map that setupGroups reads next.
            cameraStickerGroups = buildStickerGroups(response.dataResponse.cameraStickerGroupList, response.dataResponse
                    .cameraStickerModelList);
        }

        emitter.a(cameraStickerGroups);
        emitter.a();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setEnterFrom(byte enterFrom) {
        this.enterFrom = enterFrom;
    }

    public void setCurrentFaceStickerInfo(FaceStickerInfo stickerInfo) {
        this.currentSticker = stickerInfo;
    }

    public void setListener(OnStickerSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * true resumes the popup created by onTabShown and false dismisses it; before any popup
     * exists, both values do nothing. Tab clicks and sticker taps pass false so the tip does not
     * outlive the switch.
     */
    public void setTipShown(boolean hope) {
        if (tipPopup != null) {
            if (hope) {
                tipPopup.resume();
            } else {
                tipPopup.dismiss(true);
            }
        }
    }

    /**
     * Receives each sticker that is applied, including the placeholder with id "0" that the cancel
     * button sends.
     */
    public interface OnStickerSelectedListener {
        void onStickerSelected(FaceStickerInfo info);
    }

    /**
     * Draws one tab per group and switches viewPager to the same position on a tap; item ids are
     * the numeric group ids, which the id lookups further down rely on.
     */
    private class GroupTabAdapter extends RecyclerView.Adapter {

        List<CameraStickerGroup> groups;
        Context context;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGroup((GroupViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        public GroupTabAdapter(List<CameraStickerGroup> groups, Context context) {
            this.groups = groups;
            this.context = context;
        }

        public GroupViewHolder inflateItem(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.slidingmenu_facelist_item, parent, false);
            return new GroupViewHolder(v);
        }

        /**
         * Chooses the selected or deselected icon URL by comparing pos with selectedGroupIndex;
         * unselected rows also get background colour 0, which is fully transparent.
         */
        public void bindGroup(final GroupViewHolder holder, final int pos) {
            CameraStickerGroup group = groups.get(pos);
            // Group ids must be numeric, because Integer.parseInt throws on any other text while
            // the row is bound.
            final int tabItemId = Integer.parseInt(group.id);
            final int stickerMaxId = group.getStickerMaxId();

            // The tag holds the numeric group id; the click listener reads it back to pick the
            // behaviour for group 14.
            holder.itemView.setTag(tabItemId);

            String imageUrl;
            if (selectedGroupIndex == pos) {
                imageUrl = group.iconSelect;
            } else {
                holder.itemView.setBackgroundColor(0);
                imageUrl = group.iconDeselect;
            }
            holder.redDot.setVisibility(group.needShowRedDot() ? View.VISIBLE : View.GONE);

            // A remote icon is loaded only when a URL exists and the adapter has a context;
            // exceptions and OutOfMemoryError are both printed and swallowed, so a bad icon does
            // not stop the binding.
            if (!TextUtils.isEmpty(imageUrl) && context != null) {
                try {
                    com.bumptech.glide.e_2.b(TheApplication.getAppContext()).f().a(imageUrl)
                            .a(com.bumptech.glide.load.b.j.c)
                            .a(R.drawable.img_wowfilter_place_holder).a(holder.iconView);

                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

            } else {
                // Without a URL, only positions 0 and 1 get built-in icons, taken in pairs
                // (selected, then unselected) from this array; this order matches the offline
                // tabs, where page 0 is group 14 and page 1 is group "1".
                int[] ids = {
                        R.drawable.ic_clip_on,
                        R.drawable.ic_clip_off,
                        R.drawable.icon_hot,
                        R.drawable.icon_hot_off,
                };

                if (pos == 0) {
                    if (selectedGroupIndex == pos) {
                        holder.iconView.setImageResource(ids[0]);
                    } else {
                        holder.itemView.setBackgroundColor(0);
                        holder.iconView.setImageResource(ids[1]);
                    }
                } else if (pos == 1) {
                    if (selectedGroupIndex == pos) {
                        holder.iconView.setImageResource(ids[2]);
                    } else {
                        holder.itemView.setBackgroundColor(0);
                        holder.iconView.setImageResource(ids[3]);
                    }

                }
            }

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Group 14 hides the big-eyes seek bar and, when no clip stickers are stored,
                    // reports event 33; every other group shows the seek bar.
                    if ((int) holder.itemView.getTag() == Integer.valueOf("14")) {
                        setBigEyesSeekBarShowHide(false);
                        LinkedList<FaceStickerInfo> downInfoList = FaceStickerManager.getInstance().getClipStickers();
                        if (downInfoList == null) {
                            ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 33,
                                    (int) holder.itemView.getTag());
                        }

                    } else {
                        setBigEyesSeekBarShowHide(true);
                    }

                    setSmallCameraIcon((int) holder.itemView.getTag());

                    // Reports event 17 with the group id and 1 when the red dot was showing, or 2
                    // when it was not.
                    if (fragment != null && fragment instanceof CameraPreviewFragment) {
                        ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 17, (int) holder.itemView.getTag(),
                                group.needShowRedDot() ? (byte) 1 : (byte) 2);
                    }

                    setTipShown(false);

                    viewPager.setCurrentItem(pos);

                    // Stores the group's highest sticker id only when it is larger, so the stored
                    // value never goes down: stored 40 and group max 45 saves 45, while a group
                    // max of 30 leaves 40.
                    int maxId = AppPreferences.getInstance().getStickerMaxId(tabItemId);
                    if (stickerMaxId > maxId) {
                        AppPreferences.getInstance().setStickerMaxId(tabItemId, stickerMaxId);
                    }

                    pagerAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return groups == null ? 0 : groups.size();
        }

        /**
         * Returns the numeric group id, not a stable RecyclerView id; an empty list gives 0, and a
         * position past the end is clamped to the last group, so with two groups position 5
         * returns the id of groups.get(1).
         */
        @Override
        public long getItemId(int position) {
            if (groups == null || groups.size() == 0) {
                return 0;
            }
            int pos = position >= groups.size() ? groups.size() - 1 : position;
            return Integer.parseInt(groups.get(pos).id);
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public View redDot;

            public GroupViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.slidingmenu_faceimage_icon);
                redDot = itemView.findViewById(R.id.red_dot);
            }
        }

    }

    /**
     * Constructor used for XML inflation: the initial ids stay null and singleGroupMode stays
     * false, so hasInitialSticker then depends only on enterFrom. Neither constructor loads
     * groups; refresh must be called for that.
     */
    public FaceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Stores the initial sticker and tab ids that setupGroups and showOfflineGroups use to open a
     * page and preselect a sticker.
     */
    public FaceListView(Context context, String initialStickerId, String initialTabId, boolean singleGroupMode) {
        super(context);
        this.context = context;
        this.initialStickerId = initialStickerId;
        this.initialTabId = initialTabId;
        this.singleGroupMode = singleGroupMode;
        initViews();
    }

    /**
     * Inflates the layout into this view with attachToRoot set to true, then looks up the tab
     * list, the cancel button and the pager; the pager background depends on whether ThemeManager
     * reports mode 2.
     */
    private void initViews() {
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.face_listview_layout, this, true);
        groupList = (RecyclerView) view.findViewById(R.id.group_list);
        cancelButton = (IconFontTextView) view.findViewById(R.id.cancel_faceSticker_icon_font);
        // Attaches scrollListener to the tab strip, which is how event 18 gets reported.
        groupList.a(scrollListener);
        cancelButton.setOnClickListener(this::onCancelClicked);

        viewPager = (ViewPager) view.findViewById(R.id.face_view_viewpager);
        if (ThemeManager.getInstance().getThemeMode() == 2) {
            viewPager.setBackgroundResource(R.color.text_dark_headline);
        } else {
            viewPager.setBackgroundColor(Color.parseColor("#80272727"));
        }
    }

    /**
     * Reports event 21, clears the global selected id, sends the listener a placeholder sticker
     * with id "0", and clears the highlight on the current page only; other pages keep their
     * selectedId.
     */
    private void onCancelClicked(View view) {
        if (fragment != null && fragment instanceof CameraPreviewFragment) {
            ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 21);
        }

        CameraState.selectedStickerId = 0;

        if (listener != null) {
            listener.onStickerSelected(new FaceStickerInfo("0", "null",
                    R.drawable.gallevio_imagelib_icon_stop_tracker));
        }
        if (viewPager != null) {
            int pagerPosition = viewPager.getCurrentItem();
            if (stickerAdapters != null && stickerAdapters[pagerPosition]!= null) {
                stickerAdapters[pagerPosition].selectedId = 0;
                stickerAdapters[pagerPosition].notifyDataSetChanged();
            }
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Puts a grid cell into its downloading look by hiding the download icon and showing the
     * progress bar; it is used for the tapped cell and again on every progress update.
     */
    protected void setItemViewState(View convertView) {
        if (convertView != null) {
            convertView.findViewById(R.id.gallevio_imagelib_faceSticker_download_ico).setVisibility(View.GONE);
            convertView.findViewById(R.id.download_progressbar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Searches one page for the sticker by id, ignoring case. It returns 0 when the page index is
     * out of range, the page is empty, info is null or no item matches, so callers cannot tell
     * "not found" apart from the first cell.
     */
    private int findStickerIndex(FaceStickerInfo info, final int pagerPosition) {
        if (stickerAdapters.length <= pagerPosition
                || stickerAdapters[pagerPosition].getCount() == 0 || info == null) {
            return 0;
        }

        for (int i = 0; i < stickerAdapters[pagerPosition].getCount(); i++) {
            if (stickerAdapters[pagerPosition].getItem(i).id.equalsIgnoreCase(info.id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Works like findStickerIndex, but the page comes from initialTabId through getPositionByTabId
     * instead of a parameter.
     */
    private int findIndexById(String props) {
        final int pagerPosition = getPositionByTabId();
        if (pagerPosition >= stickerAdapters.length) {
            return 0;
        }
        if (stickerAdapters[pagerPosition].getCount() == 0) {
            return 0;
        }
        for (int i = 0; i < stickerAdapters[pagerPosition].getCount(); i++) {
            if (stickerAdapters[pagerPosition].getItem(i).id.equalsIgnoreCase(props)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Searches the initialTabId page and returns the last item whose id matches, ignoring case; it
     * returns null when the page index is out of range, the adapter is missing or nothing matches.
     */
    private FaceStickerInfo findStickerById(String props) {
        final int pagerPosition = getPositionByTabId();
        if (pagerPosition >= stickerAdapters.length) {
            return null;
        }

        if (stickerAdapters[pagerPosition] == null) {
            return null;
        }
        FaceStickerInfo result = null;

        for (int i = 0; i < stickerAdapters[pagerPosition].getCount(); i++) {
            if (stickerAdapters[pagerPosition].getItem(i).id.equalsIgnoreCase(props)) {
                result = (FaceStickerInfo) stickerAdapters[pagerPosition].getItem(i);
            }
        }
        return result;
    }

    /**
     * Maps initialTabId to a page position by matching group ids. A null or non-numeric id throws
     * NumberFormatException, and the search then uses 12; no match gives 0. With groups [14, 1],
     * "1" gives 1, and "abc" looks for 12 and returns 0.
     */
    private int getPositionByTabId() {
        int pos = 0;

        int tabInternalId = 12;
        try {
            tabInternalId = Integer.valueOf(initialTabId);
        } catch (NumberFormatException e) {
            Logger.d("FaceListView getPositionByTabId NumberFormatException ");
        }

        for (int i = 0; i < groupAdapter.getItemCount(); i++) {
            if (groupAdapter.getItemId(i) == tabInternalId) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Returns the group id at a page position, clamped by getItemId when the position is past the
     * end.
     */
    private int getTabItemId(int pos) {
        int tabItemId = (int) groupAdapter.getItemId(pos);
        return tabItemId;
    }

    /**
     * Returns the first page whose group id matches, or 0 when none does, so an unknown id opens
     * the first page.
     */
    private int findTabPositionByItemId(int tabItemId) {
        int pos = 0;

        for (int i = 0; i < groupAdapter.getItemCount(); i++) {
            if (groupAdapter.getItemId(i) == tabItemId) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Scans every page for the id. The break only leaves the inner loop, so a later page that
     * holds the same id overrides an earlier one; selectedSticker is set as a side effect, and
     * when nothing matches it returns 0 and leaves selectedSticker unchanged.
     */
    private int findTabOfSticker(String stickerId) {
        int tabPosition = 0;

        for (int i = 0; i < stickerAdapters.length; i++) {
            for (int j = 0; j < stickerAdapters[i].getCount(); j++) {
                if (stickerAdapters[i].getItem(j).id.equalsIgnoreCase(stickerId)) {
                    selectedSticker = (FaceStickerInfo) stickerAdapters[i].getItem(j);
                    tabPosition = i;
                    break;
                }
            }
        }
        return tabPosition;
    }

    /**
     * Reports whether the sticker is already queued, matching by equals on FaceStickerInfo; this
     * stops the same tap from being queued twice.
     */
    private boolean isPending(FaceStickerInfo info) {
        if (pendingStickers.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < pendingStickers.size(); i++) {
                if (pendingStickers.contains(info)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Select a face sticker
     */
    private void selectStickerAt(final int position, final int tabIndex) {
        // With no selectedSticker, this only switches to the page, and only when that page's
        // adapter exists; position is used just for the delayed scroll and never to pick the
        // sticker.
        if (selectedSticker == null) {
            if (tabIndex < stickerAdapters.length && stickerAdapters[tabIndex] != null) {
                viewPager.setCurrentItem(tabIndex);
            }
            return;
        }
        // For a time-limited sticker (timeLimit 1), the fragment is told before the selection is
        // stored.
        if (selectedSticker.timeLimit == 1) {
            if (fragment != null && fragment instanceof CameraPreviewFragment) {
                ((CameraPreviewFragment) fragment).onTimeLimitStickerSelected(selectedSticker);
            }
        }
        // Stores the ids that setupGroups later uses to restore the choice; a non-numeric sticker
        // id throws here, before the listener is called.
        CameraState.selectedStickerId = Integer.valueOf(selectedSticker.id);
        CameraState.selectedTabId = getTabItemId(tabIndex);
        if (listener != null) {
            listener.onStickerSelected(selectedSticker);
        }

        // Sets every adapter so that only the target page highlights the sticker id and all other
        // pages show no selection.
        for (int i = 0; i < stickerAdapters.length; i++) {
            if (i == tabIndex) {
                stickerAdapters[tabIndex].selectedId = Integer
                        .valueOf(selectedSticker.id);
            } else {
                stickerAdapters[i].selectedId = 0;
            }
            stickerAdapters[i].notifyDataSetChanged();
        }

        viewPager.setCurrentItem(tabIndex);

        // Also updates the tab strip, the seek bar and the camera icon for the target page, then
        // onTabShown may show the one-time tip for this sticker.
        setPositionByScrollPos(tabIndex);

        onTabShown(selectedSticker.id);

        // scroll to the selected position.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabIndex >= 0 && tabIndex < stickerLists.length) {
                    stickerLists[tabIndex].b(position);
                }
            }
        }, 100);
    }

    /**
     * Starts one archive download for info, tied to the page index tabIndex; it does nothing
     * without a fragment, because the archiver needs its FragmentManager.
     */
    private void downloadSticker(final FaceStickerInfo info, final int tabIndex) {
        if (fragment == null) {
            return;
        }
        isDownloading = true;
        FaceStickerArchiver.getInstance().download(info, fragment
                .getFragmentManager(), new DownloadCallback<String>() {
            @Override
            public void onSuccess(String localPath, long downloadTime) {
                // A result that arrives after the fragment has gone is ignored entirely, including
                // the reset of isDownloading.
                if (fragment == null || !fragment.isAdded()) {
                    return;
                }
                isDownloading = false;
                // The result is written onto info, the sticker this download was for, which is
                // also used to locate the row in the grid.
                if (info != null) {
                    // Marks the archive as downloaded (state 2) at the returned path and saves it,
                    // so later taps find it ready.
                    info.archieveState = 2;
                    info.archivesPath = localPath;
                    FaceStickerArchiver.getInstance().saveDownloaded(info);
                    if (fragment != null && fragment instanceof CameraPreviewFragment) {
                        long endTime = System.currentTimeMillis();
                        // The reported duration is the current time minus downloadTime, both in
                        // milliseconds; a non-numeric sticker id skips the report.
                        try {
                            ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 23, (byte) 1, (int) (endTime - downloadTime), Integer.parseInt(info.id));
                        } catch (NumberFormatException e) {
                            Logger.d("Cannot parse face sticker info ID!");
                        }
                    }
                }
                // While more stickers are queued, the next one starts at once and the finished one
                // is not applied, only redrawn if its cell is on screen. With A downloading and B
                // and C tapped meanwhile, A then B finish without being applied, and only C,
                // finishing with an empty queue, is selected.
                if (pendingStickers.size() != 0) {
                    downloadSticker(pendingStickers.poll(), pendingPositions.poll());
                    int index = -1;
                    if (tabIndex < gridLayoutManagers.length) {
                        // The cell's adapter position minus gridLayoutManagers[tabIndex].p() is
                        // used as a child index for getChildAt: adapter item 12 with p() returning
                        // 10 gives child 2.
                        index = findStickerIndex(info, tabIndex) - gridLayoutManagers[tabIndex].p();
                    }

                    // update the ui
                    if (index != -1 && stickerLists[tabIndex] != null && stickerLists[tabIndex].getChildAt(index) != null) {
                        stickerAdapters[tabIndex].notifyItemChanged(findStickerIndex(info, tabIndex));
                    }
                } else {
                    int position = findStickerIndex(info, tabIndex);
                    // Outside the initial-sticker mode the finished sticker is always applied; in
                    // that mode it is applied only when initialSelection was built.
                    if (!hasInitialSticker()) {
                        selectStickerAt(position, tabIndex);
                    } else {
                        Logger.log("getOK " + initialSelection);
                        if (initialSelection != null) {
                            selectStickerAt(position, tabIndex);
                        }
                    }
                }
                if (tabIndex >= 0 && tabIndex < stickerAdapters.length) {
                    stickerAdapters[tabIndex].setSelectedIndex(findStickerIndex(info, tabIndex));
                }
            }

            @Override
            public void onFailure(int errorCode, Exception e, long downloadTime) {
                // Reports event 23 with result 2 and the id of selectedSticker, which can differ
                // from the failed sticker if another one was tapped later; the queue is then
                // cleared.
                if (fragment != null && fragment instanceof CameraPreviewFragment) {
                    long endTime = System.currentTimeMillis();
                    ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 23, (byte) 2, (int) (endTime - downloadTime), getDownloadFailWow());
                }
                isDownloading = false;
                resetState();
            }

            @Override
            public void onCancel() {
                // A cancel only clears the busy flag; queued stickers stay queued until the next
                // tap starts a download.
                isDownloading = false;
            }

            @Override
            public void onProgress(int progress) {
                // Progress is drawn only while the download's own page is showing: the cell is
                // found with the same child-index arithmetic as on success, its progress bar is
                // set directly, and the adapter also records the value.
                if (viewPager != null) {
                    if (viewPager.getCurrentItem() == tabIndex) {
                        int index = findStickerIndex(info, tabIndex) - gridLayoutManagers[tabIndex].p();
                        if (stickerLists[tabIndex] != null
                                && stickerLists[tabIndex].getChildAt(index) != null
                                && stickerLists[tabIndex].getChildAt(index).findViewById(R.id.download_progressbar) != null) {
                            setItemViewState(stickerLists[tabIndex].getChildAt(index));
                            ((ProgressBar) stickerLists[tabIndex].getChildAt(index).findViewById(R.id.download_progressbar)).setProgress(progress);
                        }
                        stickerAdapters[tabIndex].updateProgress(progress);
                    }
                }
            }
        });
    }

    /**
     * Returns selectedSticker's id as an int, or 0 when nothing is selected or the id is not
     * numeric.
     */
    private int getDownloadFailWow() {
        int id = 0;
        if (selectedSticker != null) {
            try {
                id = Integer.valueOf(selectedSticker.id);
            } catch (NumberFormatException ex) {
            }
        }
        return id;
    }


    /**
     * Runs in two passes. Every model becomes a FaceStickerInfo in a new stickerInfoMap; then the
     * groups are filtered in place and the same list object is returned. A null model list throws
     * in the first loop.
     */
    private List<CameraStickerGroup> buildStickerGroups(List<CameraStickerGroup> cameraStickerGroupList,
                                                        List<CameraStickerModel> mCameraStickerModelList) {
        stickerInfoMap = new HashMap<String, FaceStickerInfo>();

        /** build model */
        for (CameraStickerModel model : mCameraStickerModelList) {

            FaceStickerInfo info = new FaceStickerInfo();

            info.id = model.identifier;
            info.author = model.author;
            info.packageName = model.identifier;
            // A pinned model ("1") gets type 2 and every other model gets type 1; a zip_size that
            // is not numeric gives size 0 instead of failing the whole build.
            if ("1".equals(model.pinned)) {
                info.type = 2;
            } else {
                info.type = 1;
            }
            info.archivesUrl = model.path;
            try {
                info.archivesSize = Integer.parseInt(model.zip_size);
            } catch (NumberFormatException e) {
                info.archivesSize = 0;
            }
            info.logoUrl = model.getLogoUrl();
            info.big225IconUrl = model.getBigLogoUrl();
            info.limitEndTime = model.endTime;
            info.timeLimitBgColor = model.time_limit_background_color;
            if ("0".equals(model.unlockType)) {
                info.setLockState(2);
            }

            info.archivesPath = FaceStickerFiles.getArchivePath(info.packageName);
            // Archive state: 3 for a local built-in sticker, 2 when the archive on disk is ready,
            // and 1 when it still has to be downloaded.
            if (DefaultFaceStickerHelper.isLocalSticker(info.id)) {
                info.archieveState = 3;
            } else {
                if (FaceStickerFiles.isArchiveReady(info, false)) {
                    info.archieveState = 2;

                } else {
                    info.archieveState = 1;
                }
            }
            info.hasVoice = model.hasVoice;
            info.timeLimit = model.timeLimit;
            // The boxed flags are null-checked before being compared, so a missing is3D, isDigFace
            // or wowType reads as false or 0 instead of throwing on unboxing.
            info.has3DSticker = model.is3D != null && model.is3D == 1;
            info.hasDigFace = model.isDigFace != null && model.isDigFace == 1;
            info.wowType = model.wowType != null ? model.wowType : 0;
            info.displayNameMap = model.name;

            info.externalLinkStatus = model.externalLinkStatus;
            info.externalBtnColor = model.externalBtnColor;
            info.externalTextColor = model.externalTextColor;
            info.externalText = model.externalText;
            info.externalLink = model.externalLink;
            info.externalJumpWay = model.externalJumpWay;
            stickerInfoMap.put(info.id, info);
        }

        /** build group */
        if (cameraStickerGroupList != null) {
            List<CameraStickerGroup> removeList = new ArrayList<CameraStickerGroup>();
            for (CameraStickerGroup g : cameraStickerGroupList) {
                if (g.StickerList == null) {
                    removeList.add(g);
                    continue;
                }
                List<CameraStickerMember> stickers = new ArrayList<CameraStickerMember>();
                // Removes local stickers and stickers whose info has a 3D part from every group,
                // then drops groups that have no member list or end up empty: members [local, 3D,
                // plain] leave [plain], and a group holding only [local] is removed.
                for (CameraStickerMember m : g.StickerList) {
                    if (m != null && DefaultFaceStickerHelper.isLocalSticker(m.identifier)) {
                        stickers.add(m);
                        continue;
                    }
                    if (m != null) {
                        FaceStickerInfo memberInfo = stickerInfoMap.get(Integer.toString(m.identifier));
                        if (memberInfo != null && memberInfo.has3DSticker) {
                            stickers.add(m);
                        }
                    }
                }
                // Removals are collected in separate lists and applied after each loop, because
                // removing from a list while a for-each loop walks it would throw
                // ConcurrentModificationException.
                g.StickerList.removeAll(stickers);
                stickers.clear();
                if (g.StickerList.size() <= 0) {
                    removeList.add(g);
                }
            }
            cameraStickerGroupList.removeAll(removeList);
            removeList.clear();
        }

        return cameraStickerGroupList;
    }


    /**
     * Builds one page per group, in group order. Group 14 starts from the stored clip stickers
     * with an add item (id "500") in front, or gets a tip page when there are none. Any other
     * group without a member list is skipped without advancing index. Members missing from the
     * map, and 3D stickers on blacklisted devices, are left out.
     */
    private void setupGroups(List<CameraStickerGroup> groups) {

        if (groups == null) {
            showOfflineGroups();
            return;
        }
        List<View> views = new ArrayList<View>();
        stickerLists = new RecyclerView[groups.size()];
        stickerAdapters = new FaceStickerAdapter[groups.size()];
        gridLayoutManagers = new GridLayoutManager[groups.size()];
        int index = 0;

        for (CameraStickerGroup group : groups) {

            FaceStickerList list = new FaceStickerList();
            if ("14".equals(group.id)) {
                LinkedList<FaceStickerInfo> downInfoList = FaceStickerManager.getInstance().getClipStickers();
                FaceStickerInfo addSticker = new FaceStickerInfo("500", "clip", R.drawable.img_wowfilter_clip_added);
                if (downInfoList != null && downInfoList.size() > 0) {
                    clipListEmpty = false;

                    list.addAll(downInfoList);
                    list.add(0, addSticker);

                } else {
                    clipListEmpty = true;
                }

            } else if (group.StickerList == null) {
                continue;
            }
            if (group.StickerList != null) {
                for (CameraStickerMember member : group.StickerList) {
                    FaceStickerInfo info = stickerInfoMap.get(Integer.toString(member.identifier));
                    if (info == null
                            || (DefaultFaceStickerHelper.isDeviceMatchBlackList() && info.has3DSticker)) {
                        continue;
                    }
                    list.add(info);
                }
            }

            // Group "1" also gets the built-in local stickers, appended after its remote members.
            if ("1".equals(group.id)) {
                list.addAll(getLocalDefaultStickers());
            }
            stickerLists[index] = new RecyclerView(getContext());
            // The grids use 5 columns; items the adapter reports as wide get layoutManager.c()
            // spans and every other item gets 1.
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
            final int tabIndex = index;

            stickerAdapters[index] = new FaceStickerAdapter<>(context, list);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    if (stickerAdapters[tabIndex] != null &&
                            stickerAdapters[tabIndex].isWideItem(i)) {
                        return layoutManager.c();
                    }
                    return 1;
                }
            });


            gridLayoutManagers[index] = layoutManager;
            stickerLists[index].setLayoutManager(layoutManager);
            setupListener(index);

            // An empty clip group shows a tip whose button leads to onCreateSticker; its grid and
            // adapter are still created but never shown.
            if ("14".equals(group.id) && clipListEmpty) {
                View view = LayoutInflater.from(context).inflate(R.layout.camera_free_crop_tip_layout, null);
                view.findViewById(R.id.wow_create_btn).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCreateSticker();
                    }
                });
                views.add(view);
            } else {
                views.add(new FaceViewPage(context, stickerLists[index], stickerAdapters[index], pageListener));
            }

            index++;
        }

        groupAdapter = new GroupTabAdapter(groups, context);
        groupList.setAdapter(groupAdapter);

        pagerAdapter = new FacePagerAdapter(views, pageListener);
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.b();
            viewPager.a(pagerAdapter);
            // For the listed enterFrom codes with nothing remembered, the group "1" page opens.
            // Otherwise a remembered sticker with no remembered tab is found and reselected, a
            // remembered tab is opened, and as a last resort the group "1" page (or page 0) opens.
            if ((enterFrom == 6 || enterFrom == 1 || enterFrom == 0 || enterFrom == 11
                    || enterFrom == 102 || enterFrom == 7)
                    && CameraState.selectedStickerId == 0) {
                viewPager.setCurrentItem(findTabPositionByItemId(1));
                pagerAdapter.notifyDataSetChanged();
            } else {
                if (CameraState.selectedStickerId > 0) {// a sticker is already selected
                    if (CameraState.selectedTabId < 0) { //no tab selected
                        selectStickerAt(0, findTabOfSticker(String.valueOf(CameraState.selectedStickerId)));
                    } else {
                        viewPager.setCurrentItem(findTabPositionByItemId(CameraState.selectedTabId));
                    }
                } else {
                    if (CameraState.selectedStickerId == 0 && CameraState.selectedTabId > 0) {//no sticker, tab selected
                        viewPager.setCurrentItem(findTabPositionByItemId(CameraState.selectedTabId));
                    } else {
                        viewPager.setCurrentItem(findTabPositionByItemId(1));
                    }
                }
            }
        }

        // A non-empty initialStickerId takes priority and is looked up on the initialTabId page.
        // With enterFrom 2 and more than one item on page 0, position 1 is used, and the first
        // item of page 0 is preselected unless the requested tab is 14.
        if (hasInitialSticker()) {
            // use initialStickerId first
            if (!TextUtils.isEmpty(initialStickerId)) {
                initialSelection = new SelectedSticker(initialStickerId);
            }
            else if (enterFrom == 2) {
                if (stickerAdapters[0] != null && stickerAdapters[0].getCount() > 1) {
                    initialSelection = new SelectedSticker();
                    initialSelection.setTabPosition(1);
                    if (!"14".equalsIgnoreCase(initialTabId) && stickerAdapters[0].getItem(0) instanceof
                            FaceStickerInfo) {
                        initialSelection.setSticker((FaceStickerInfo) stickerAdapters[0].getItem(0));
                    }
                }
            }

            viewPager.setCurrentItem(getPositionByTabId());
            if (initialSelection != null && initialSelection.sticker != null) {
                selectedSticker = initialSelection.sticker;
                // An archive that is not ready needs the network: without it, a dialog is shown,
                // the group "1" page opens and the method returns early, which also skips
                // saveStickerMaxId.
                if (!FaceStickerFiles.isArchiveReady(initialSelection.sticker, true)) {
                    if (!DialogUtils.isNetworkAvailable()) {
                        DialogUtils.showNoNetworkDialog(context);
                        viewPager.setCurrentItem(findTabPositionByItemId(1));
                        return;
                    }
                    downloadSticker(initialSelection.sticker, getPositionByTabId());
                } else {
                    // A ready archive is marked 3 when it is local or a clip and 2 otherwise, then
                    // saved; it is applied only when no currentSticker was handed in beforehand.
                    if (DefaultFaceStickerHelper.isLocalSticker(initialSelection.sticker.id)) {
                        selectedSticker.archieveState = 3;
                    } else if (initialSelection.sticker.isWowClip()) {
                        selectedSticker.archieveState = 3;
                    } else {
                        selectedSticker.archieveState = 2;
                    }

                    FaceStickerArchiver.getInstance().saveDownloaded(selectedSticker);

                    if (currentSticker == null) {
                        selectStickerAt(initialSelection.tabPosition, getPositionByTabId());
                    }
                }
            } else if (!TextUtils.isEmpty(initialTabId)) {
                viewPager.setCurrentItem(findTabPositionByItemId(Integer.valueOf(initialTabId)));
            }

            saveStickerMaxId(groups);
        }

    }

    /**
     * Only the group whose id text equals initialTabId is used, and its stored max id is raised,
     * never lowered, in the same way as a tab click.
     */
    private void saveStickerMaxId(List<CameraStickerGroup> groups) {
        // save the maxId of the initial tab.
        if (groups == null || groups.size() <= 0) {
            return;
        }
        if (TextUtils.isEmpty(initialTabId)) {
            return;
        }

        CameraStickerGroup initGroup = null;
        for (CameraStickerGroup group : groups) {
            if (initialTabId.equals(group.id)) {
                initGroup = group;
                break;
            }
        }
        if (initGroup != null) {
            int tabId = Integer.valueOf(initialTabId);
            int maxId = initGroup.getStickerMaxId();
            int lastMaxId = AppPreferences.getInstance().getStickerMaxId(tabId);
            if (maxId > lastMaxId) {
                AppPreferences.getInstance().setStickerMaxId(tabId, maxId);
            }
        }
    }

    /**
     * Fallback used when the network load fails or returns nothing: page 0 is group 14, built from
     * the stored clip stickers, and page 1 is group "1", built from the local defaults. It then
     * tries to preselect initialStickerId on the initialTabId page.
     */
    void showOfflineGroups() {
        Logger.log("refreshGroupListUINoNetwork");
        List<View> views = new ArrayList<View>();
        int tabsNum = tabIds.length;

        stickerLists = new RecyclerView[tabsNum];
        stickerAdapters = new FaceStickerAdapter[tabsNum];
        gridLayoutManagers = new GridLayoutManager[tabsNum];

        FaceStickerList defaultList = new FaceStickerList();
        List<CameraStickerGroup> mCameraStickerGroupList = new ArrayList<CameraStickerGroup>();

        View view = null;

        for (int index = 0; index < tabsNum; index++) {
            stickerLists[index] = new RecyclerView(getContext());
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);

            final int tabIndex = index;
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    if (stickerAdapters[tabIndex] != null && stickerAdapters[tabIndex].isWideItem(i)) {
                        return layoutManager.c();
                    }
                    return 1;
                }
            });


            gridLayoutManagers[index] = layoutManager;
            stickerLists[index].setLayoutManager(layoutManager);
            if (index == 0) {
                FaceStickerList list = new FaceStickerList();
                CameraStickerGroup mCameraStickerGroup = new CameraStickerGroup();
                mCameraStickerGroup.id = "14";
                LinkedList<FaceStickerInfo> downInfoList = FaceStickerManager.getInstance().getClipStickers();
                FaceStickerInfo addSticker = new FaceStickerInfo("500", "clip",
                        R.drawable.img_wowfilter_clip_added);
                // Unlike setupGroups, an empty but non-null clip list still gets a grid here,
                // holding only the add item; the tip page appears only when getClipStickers
                // returns null.
                if (downInfoList != null) {
                    list.addAll(downInfoList);
                    list.add(0, addSticker);
                } else {
                    clipListEmpty = true;
                }
                stickerAdapters[index] = new FaceStickerAdapter<>(context, list);

                if (clipListEmpty) {
                    view = LayoutInflater.from(context).inflate(R.layout.camera_free_crop_tip_layout, null);
                    view.findViewById(R.id.wow_create_btn).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onCreateSticker();
                        }
                    });
                    views.add(view);
                } else {
                    views.add(new FaceViewPage(context, stickerLists[0], stickerAdapters[0], pageListener));
                }

                mCameraStickerGroupList.add(mCameraStickerGroup);
            } else if (index == 1) {
                CameraStickerGroup mCameraStickerGroup = new CameraStickerGroup();
                mCameraStickerGroup.id = "1";
                defaultList.addAll(getLocalDefaultStickers());
                stickerAdapters[index] = new FaceStickerAdapter<>(context, defaultList);
                views.add(new FaceViewPage(context, stickerLists[1], stickerAdapters[1], pageListener));

                List<CameraStickerMember> defaultStickers = new ArrayList<CameraStickerMember>();
                // Gives the offline group "1" placeholder members with identifiers 2 through 10
                // inclusive, which makes nine members carrying only an id.
                for (int i = 2; i <= 10; i++) {
                    CameraStickerMember stickerMember = new CameraStickerMember();
                    stickerMember.identifier = i;
                    defaultStickers.add(stickerMember);
                }
                mCameraStickerGroup.StickerList = defaultStickers;
                mCameraStickerGroupList.add(mCameraStickerGroup);
            }
            setupListener(index);
        }


        groupAdapter = new GroupTabAdapter(mCameraStickerGroupList, context);
        groupList.setAdapter(groupAdapter);

        pagerAdapter = new FacePagerAdapter(views, pageListener);
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }
        viewPager.b();
        viewPager.a(pagerAdapter);

        // Looks up the initial sticker on the initialTabId page; a null result makes the
        // selectStickerAt call below only switch pages.
        selectedSticker = findStickerById(initialStickerId);
        checkClipTabGuide(initialTabId);
        viewPager.setCurrentItem(getPositionByTabId());

        // Targets the tab the sticker was found in or the requested clip tab, else tab index 1.
        // If no sticker matched, selectStickerAt only switches to that page.
        selectStickerAt(findIndexById(initialStickerId),
                selectedSticker != null || "14".equals(initialTabId) ? getPositionByTabId() : 1);
    }

    /**
     * Wires taps for one page; it does nothing when that page has no adapter, as when a grid was
     * never built for it.
     */
    private void setupListener(final int tabIndex) {
        if (stickerAdapters[tabIndex] == null) {
            return;
        }
        stickerAdapters[tabIndex].setOnItemClickListener(new FaceStickerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, final int position) {
                // Taps are ignored until a listener is set, because every applied sticker is
                // reported through it.
                if (listener == null) {
                    return;
                }
                setTipShown(false);

                final FaceStickerInfo info = (FaceStickerInfo) stickerAdapters[tabIndex].getItem(position);
                // The add item (id "500") opens the clip editor; the item with id "1" starts the
                // edit activity for a result with request code 4951, or starts it plainly when the
                // context is not an Activity.
                if ("500".equals(info.id)) {
                    onCreateSticker();
                    return;
                } else if ("1".equals(info.id)) {

                    Intent intent = new Intent(getContext(), StickerEditLauncher.getEditActivityClass());
                    intent.putExtra("tab", 1);
                    intent.putExtra("result", true);

                    if (getContext() instanceof Activity) {
                        ((Activity) getContext())
                                .startActivityForResult(intent, 4951);
                    } else {
                        getContext().startActivity(intent);
                    }
                    return;
                }

                // Stays 0 when the id is not numeric, and that 0 is what gets reported.
                int stickerId = 0;
                try {
                    stickerId = Integer.parseInt(info.id);
                } catch (NumberFormatException e) {

                }

                selectedSticker = info;
                // The tapped cell becomes the anchor for the one-time tip in onTabShown.
                anchorView = view;

                LinkedList<FaceStickerInfo> downInfoList = FaceStickerArchiver.getInstance().getDownloadedStickers();
                // A free-crop sticker is applied directly and reported as event 22 with the fixed
                // id 999; this branch casts fragment without a check.
                if (info.hasFreeCrop) {
                    selectStickerAt(position, tabIndex);
                    ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 22, (byte) 3, 0, 999);
                } else {
                    if (FaceStickerFiles.isArchiveReady(info, true)) {
                        if(fragment != null && fragment instanceof CameraPreviewFragment) {
                            // On every page except page 0, using a ready sticker marks it used and
                            // reports event 22 with result 3.
                            if (tabIndex != 0) {
                                FaceStickerArchiver.getInstance().markUsed(info.id);
                                ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 22, (byte) 3, 0, stickerId);
                            }
                        }
                        // A ready archive that is still marked state 1, or is missing from the
                        // downloaded list while not local (state 3), is recorded as downloaded, so
                        // the archiver's list stays in step with the files.
                        if (info.archieveState == 1 || (downInfoList == null && info.archieveState != 3)
                                || (downInfoList != null && !downInfoList.contains(info) && info.archieveState != 3)) {

                            info.archieveState = 2;
                            FaceStickerArchiver.getInstance().saveDownloaded(info);
                        }

                        selectStickerAt(position, tabIndex);
                    } else {
                        if (fragment != null && fragment instanceof CameraPreviewFragment) {
                            ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 22, (byte) 4, 0, stickerId);
                        }
                        // A missing archive needs the network; without it a dialog is shown, and
                        // the cell is not put into the downloading look.
                        if (!DialogUtils.isNetworkAvailable()) {
                            DialogUtils.showNoNetworkDialog(context);
                            return;
                        }
                        // Starts at once only when idle and nothing is queued; otherwise the
                        // sticker joins the queue unless it is already in it. In both cases the
                        // cell shows progress right away.
                        if (!isDownloading && pendingStickers.size() == 0) {
                            downloadSticker(info, tabIndex);
                        } else if (!isPending(info)) {
                            pendingStickers.offer(info);
                            pendingPositions.offer(new Integer(tabIndex));
                        }
                        stickerAdapters[tabIndex].markDownloading(position);
                        setItemViewState(view);
                    }
                }
            }
        });
    }

    public void markDetached() {
        detached = true;
    }

    /**
     * Shows a one-time tip only for stickers whose config type (or style, when the type is empty)
     * is "fool". The ids already shown are kept in preferences, so each sticker shows the tip
     * once. Ids that are non-numeric or 0 are skipped.
     */
    public void onTabShown(String faceStickerId) {
        // nothing is known about the tapped item yet
        if (anchorView == null || fragment == null) {
            return;
        }
        int stickerId = 0;

        try {
            stickerId = Integer.valueOf(faceStickerId);
        } catch (NumberFormatException e) {

            return;
        }

        StickerConfig config = FaceLayer.getStickerConfig(stickerId);
        final String stickerType = config != null ? (TextUtils.isEmpty(config.getType()) ? config.getStyle() : config.getType()) : "";

        // show dynamic tips for face sticker
        if (stickerId > 0 && "fool".equals(stickerType)) {
            // The tip is centred horizontally on the tapped cell and placed at the fragment's
            // bottom height: a cell at x 200 with width 100 gives x 250.
            int[] location = {
                    (int) anchorView.getX() + anchorView.getWidth() / 2,
                    (int) (((CameraPreviewFragment) fragment).getBottomHeight())
            };

            getCurrentShownList();
            if (shownStickerIds != null && !shownStickerIds.contains(faceStickerId)) {
                Log.w("FaceListView", "chooseFaceSticker() bottom height = [" + ((CameraPreviewFragment) fragment)
                        .getBottomHeight());
                View v = LayoutInflater.from(getContext())
                        .inflate(R.layout.beauty_filter_promote_layout, null);
                TextView tipText = v.findViewById(R.id.filter_tip_description);
                tipText.setText(R.string.play_with_friends);
                tipPopup = new TipPopupBuilder(context).setContentView(v).setStyle(0).setCancelable(false)
                        .setOutsideTouchable(false).setFadeAnimation(300, 1.0f, 0.0f).setLocation(location)
                        .setDuration(5000L).show();

                setCurrentShownList(faceStickerId);
            }
        }
    }

    private void checkClipTabGuide(String tabId) {
        if (groupList != null && !AppPreferences.getInstance().isClipTipShown() && "14".equalsIgnoreCase(tabId)) {
            groupList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fragment != null && fragment.isAdded()) {
                        Activity activity = fragment.getActivity();
                        if (activity != null && activity.isFinishing()) {
                        }
                    }
                }
            }, 100L);
        }
    }

    /**
     * Loads the shown ids once per view from a semicolon-separated preference: "12;34" becomes
     * ["12", "34"]; an empty value gives an empty list, and later calls keep the cached list.
     */
    private void getCurrentShownList() {
        if (shownStickerIds == null) {
            String content = AppPreferences.getInstance().getFoolsDaySickerToastShown();
            if (!TextUtils.isEmpty(content)) {
                String[] array = content.split(";");
                for (String id : array) {
                    if (shownStickerIds == null) {
                        shownStickerIds = new ArrayList<String>();
                    }
                    shownStickerIds.add(id);
                }
            } else {
                shownStickerIds = new ArrayList<String>();
            }
        }
    }

    /**
     * Appends the id and writes the whole list back joined by ";", so ["12"] plus "34" is saved as
     * "12;34"; duplicates are not checked here, because the caller tests contains first.
     */
    private void setCurrentShownList(String faceStickerId) {
        String content = "";
        if (shownStickerIds == null) {

            shownStickerIds = new ArrayList<String>();
        }
        shownStickerIds.add(faceStickerId);
        for (String id : shownStickerIds) {
            if (TextUtils.isEmpty(content)) {
                content += id;
            } else {
                content = content + ";" + id;
            }
        }
        if (!TextUtils.isEmpty(content)) {
            AppPreferences.getInstance().setFoolsDaySickerToastShown(content);
        }
    }

    /**
     * used to automatically select a downloaded sticker
     */
    private boolean hasInitialSticker() {
        // An enterFrom of 2 counts as having an initial sticker even when no id was passed in;
        // setupGroups then picks one from page 0.
        if (enterFrom == 2) {
            return true;
        }
        return !TextUtils.isEmpty(initialStickerId);
    }

    private void setSmallCameraIcon(int tabItemId) {
        if (fragment != null && fragment instanceof CameraPreviewFragment) {
            // Integer.valueOf("14") is unboxed for the == test, so this compares numbers and not
            // references; on group 14 the icon shows only when the clip list is not empty.
            if (Integer.valueOf("14") == tabItemId) {
                ((CameraPreviewFragment) fragment).setSmallCameraIconVisibility(clipListEmpty ? View.GONE : View.VISIBLE);
            } else {
                ((CameraPreviewFragment) fragment).setSmallCameraIconVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Brings every tab-dependent control in line with a page: the seek bar is hidden on group 14,
     * the camera icon is set, selectedGroupIndex is stored, groupList.d(position) is called, and
     * all tabs are rebound so their selected and unselected icons swap.
     */
    private void setPositionByScrollPos(int position) {
        int tabItemId = getTabItemId(position);
        if (Integer.valueOf("14") == tabItemId) {
            setBigEyesSeekBarShowHide(false);
        } else {
            setBigEyesSeekBarShowHide(true);
        }
        setSmallCameraIcon(tabItemId);
        selectedGroupIndex = position;
        groupList.d(position);
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    private void setBigEyesSeekBarShowHide(boolean show) {
        if (fragment != null && fragment instanceof CameraPreviewFragment) {
            ((CameraPreviewFragment) fragment).setBigEyesSeekBarVisible(show);
        }
    }

    /**
     * Pairs a grid position with a sticker for the initial selection. The String constructor
     * resolves both on the initialTabId page, so it needs stickerAdapters and groupAdapter already
     * built; an empty id leaves 0 and null.
     */
    class SelectedSticker {

        private int tabPosition;
        private FaceStickerInfo sticker;

        public SelectedSticker() {
        }

        public void setTabPosition(int tabPosition) {
            this.tabPosition = tabPosition;
        }

        public void setSticker(FaceStickerInfo sticker) {
            this.sticker = sticker;
        }

        public SelectedSticker(String faceSticker) {
            if (!TextUtils.isEmpty(faceSticker)) {
                tabPosition = findIndexById(faceSticker);
                sticker = findStickerById(faceSticker);
            }
        }
    }


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // State 1 is RecyclerView's dragging state, so the first drag of the tab strip reports
            // event 18, and only when the host is the preview fragment.
            if (!scrollReported && newState == 1) {
                if (fragment != null && fragment instanceof CameraPreviewFragment) {
                    scrollReported = true;
                    ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 18);
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }
    };

    private PageChangeListener pageListener = new PageChangeListener() {

        // Receives the first drag (event 20) and the first settle (event 19), and reports each
        // only once; FacePagerAdapter.b_ forwards its state to onSettleState.
        @Override
        public void onDragState(int newState) {
            if (!pageReported && newState == 1) {
                if (fragment != null && fragment instanceof CameraPreviewFragment) {
                    pageReported = true;
                    ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 20);
                }
            }
        }

        @Override
        public void onSettleState(int newState) {
            if (!settleReported && newState == 1) {
                if (fragment != null && fragment instanceof CameraPreviewFragment) {
                    settleReported = true;
                    ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 19);
                }
            }
        }
    };


    /**
     * Holds page views created up front: instantiateItem adds the stored view, a removes it, and
     * isViewFromObject compares by identity. c_ passes the position to setPositionByScrollPos and,
     * for group 14, to checkClipTabGuide.
     */
    class FacePagerAdapter extends androidx.viewpager.widget.PagerAdapter
            implements ViewPager.OnPageChangeListener {
        private List<View> pages;
        private PageChangeListener pageListener;

        public FacePagerAdapter(List<View> views, PageChangeListener listener) {
            pages = views;
            pageListener = listener;
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void c_(int position) {
            setPositionByScrollPos(position);
            if (getTabItemId(position) == Integer.valueOf("14")) {
                checkClipTabGuide("14");
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int i1) {

        }

        @Override
        public void b_(int state) {
            if (pageListener != null) {
                pageListener.onSettleState(state);
            }
        }
    }

    /**
     * Reads each row of LOCAL_DEFAULT_STICKERS as id, package name and drawable id, in that order;
     * a row of any other shape throws ClassCastException. Both setupGroups and showOfflineGroups
     * use it for group "1".
     */
    public static ArrayList<FaceStickerInfo> getLocalDefaultStickers() {
        Object[][] defaults = DefaultFaceStickerHelper.LOCAL_DEFAULT_STICKERS;
        ArrayList<FaceStickerInfo> defaultStickers = new ArrayList<FaceStickerInfo>(defaults.length);
        for (int i = 0; i < defaults.length; i++) {
            String id = (String) defaults[i][0];
            String packageName = (String) defaults[i][1];
            int localResId = (Integer) defaults[i][2];

            defaultStickers.add(new FaceStickerInfo(id, packageName, localResId));
        }
        return defaultStickers;
    }


    /**
     * Reports event 31 when no clip stickers exist and 32 otherwise; at 50 or more stored clip
     * stickers it shows a toast instead of opening the editor, and opening the editor also
     * finishes the host activity.
     */
    private void  onCreateSticker() {
        if (fragment == null) {
            return;
        }
        LinkedList<FaceStickerInfo> downInfoList = FaceStickerManager.getInstance().getClipStickers();
        if ((downInfoList == null || downInfoList.isEmpty())) {
            ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 31,
                    Integer.valueOf("14").intValue());
        } else {
            ((CameraPreviewFragment) fragment).reportStickerEvent((byte) 32,
                    Integer.valueOf("14").intValue());
        }
        if (getContext() != null) {
            if (downInfoList != null && downInfoList.size() >= 50) {
                Toast.makeText(getContext(), context.getResources().getText(R.string.cannot_add_more_than_50), Toast.LENGTH_LONG).show();
            } else {
                StickerEditLauncher.launch(getContext(), selectedSticker);
                if (fragment.getActivity() != null) {
                    fragment.getActivity().finish();
                }
            }
        }
    }

    public void setCurSticker(int tabindixe) {
    }
}
