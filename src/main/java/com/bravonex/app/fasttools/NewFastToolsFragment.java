/*
 * A Fragment showing the fast-tools panel: a header with either up to three promoted feature
 * images or a horizontal list of recent pictures, a table of five tool tiles, and a cancel button.
 * setPromotedFeatures must run before onViewCreated for the promoted branch to be chosen.
 * Otherwise the recent branch binds recentList and emptyView, and onActivityCreated attaches the
 * adapter and starts a RecentPicsLoader. Its messages come back through FragmentHandler into
 * onRecentPicsLoaded. Tool tiles use their action id as their view id, so the single onClick can
 * switch on it.
 */
package com.bravonex.app.fasttools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.common.AppSource;
import com.bravonex.app.common.BugReporter;
import com.bravonex.app.home.HomeActionHelper;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.infoc.gridplus.GridPlusEvent;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.baselib.analytics.grid.BehaviorReporter;
import com.bravonex.baselib.common.CommonBaseFragment;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.common.ToastUtils;
import com.bravonex.baselib.config.RegionUtils;
import com.bravonex.baselib.glide.GlideTransform;
import com.bravonex.baselib.hlistview.HListView;
import com.bravonex.baselib.sns.data.response.indexfeature.PromotedFeatureDetailData;
import com.bravonex.baselib.view.IconFontTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewFastToolsFragment extends CommonBaseFragment implements
        View.OnClickListener {
    private MainPage activity;
    private View featureGroup;
    private View recentGroup;
    private TableLayout toolsContainer;

    private List<PromotedFeatureDetailData> promotedFeatures;
    /**
     * Holds the fragment through a WeakReference so a queued message does not keep the fragment
     * alive; once it is collected, messages are dropped.
     */
    public static class FragmentHandler extends Handler {
        private WeakReference<NewFastToolsFragment> fragmentRef;

        public FragmentHandler(NewFastToolsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NewFastToolsFragment cls = fragmentRef.get();
            if (cls == null) {
                return;
            }
            // Only what == 1 is handled; any other message is ignored.
            if (msg.what == 1) {
                cls.onRecentPicsLoaded(msg);
            }
        }
    }

    private HListView recentList;
    private View emptyView;
    private List<String> recentPics;
    /**
     * Becomes true in onActivityCreated; loadRecentPics does nothing before then.
     */
    private boolean adapterReady;
    /**
     * Made with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that constructs the fragment.
     */
    private FragmentHandler handler = new FragmentHandler(this);
    private RecentPicsAdapter recentAdapter;

    private boolean clickPending = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainPage) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_fast_tools_page, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        featureGroup = view.findViewById(R.id.feature_group);
        recentGroup = view.findViewById(R.id.recent_group);
        // Promoted images are shown only to non-premium users with a non-empty list; in that
        // branch recentList and emptyView stay null and the recent group is hidden.
        if (!IabUtils.isPremiumUser()
                && promotedFeatures != null
                && promotedFeatures.size() > 0) {

            bindPromotedFeatures();
            recentGroup.setVisibility(View.GONE);
        } else {
            recentList = (HListView) view.findViewById(R.id.recent_data);
            emptyView = view.findViewById(R.id.empty_view);
            featureGroup.setVisibility(View.GONE);
        }
        toolsContainer = (TableLayout) view.findViewById(R.id.table_tools_container);
        view.findViewById(R.id.new_fast_tool_cancel).setOnClickListener(this);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
                // The click is consumed by the fragment itself so it does not reach views below.
            }
        });
        // toolsContainer must be assigned above before buildToolItems adds rows to it.
        buildToolItems();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // recentPics may still be null here; the adapter is refilled in refreshRecentList once
        // pictures arrive.
        recentAdapter = new RecentPicsAdapter(activity, recentPics, true);
        adapterReady = true;
        // recentList is non-null only in the recent branch, so loading never starts while promoted
        // features are shown.
        if (recentList != null) {
            recentList.setAdapter(recentAdapter);
            loadRecentPics();
        }
    }

    public void loadRecentPics() {
        if (!adapterReady) {
            return;
        }
        BugReporter.log("FastTools/initRecent");
        // do not continue if sd card was unmounted.
        String storageState = Environment.getExternalStorageState();
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            // Besides stopping, a toast warns about the unmounted card.
            ToastUtils.show(getActivity(), R.string.sd_card_unmounted_warning);
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Only messages with what == 1 on this handler reach onRecentPicsLoaded.
        RecentPicsLoader loader = new RecentPicsLoader(handler);
        loader.start();
    }

    public void onRecentPicsLoaded(Message msg) {

        // A null obj counts as no pictures; otherwise obj must be a HashMap and its "pics" value a
        // List, or the casts throw. A missing "pics" key gives null, which refreshRecentList
        // treats as empty.
        if (msg.obj == null) {
            recentPics = new ArrayList<>();
        } else {
            HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
            recentPics = (List<String>) data.get("pics");
        }
        refreshRecentList();
    }

    /**
     * Relies on recentList and emptyView from the recent branch of onViewCreated.
     */
    public void refreshRecentList() {
        // Normally set in onActivityCreated; this covers a refresh that arrives before that.
        if (recentAdapter == null) {
            recentAdapter = new RecentPicsAdapter(activity, recentPics, true);
            recentList.setAdapter(recentAdapter);
        }
        recentAdapter.setPics(recentPics);
        recentAdapter.notifyDataSetChanged();
        // A null or zero-size list shows the empty view; any picture hides it.
        if (recentPics == null || recentPics.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Five tiles in fixed order; the argument before the listener is the action id, which becomes
     * the tile's view id that onClick switches on.
     */
    private void buildToolItems() {
        LayoutInflater inflater = getLayoutInflater();
        List<ToolItem> toolItems = new ArrayList<>();

        toolItems.add(new ToolItem(inflater, R.string.main_freemode,
                R.string.iconfont_icon_home_scrapbook, getResources().getColor(R.color.pg_red_500), 6, this));

        toolItems.add(new ToolItem(inflater, R.string.intl_function_name_poster,
                R.string.iconfont_icon_home_poster, getResources().getColor(R.color.pg_orange_700), 7, this));

        toolItems.add(new ToolItem(inflater, R.string.function_name_pattern,
                R.string.iconfont_icon_home_pattern, Color.parseColor("#2069fb"), 11, this));

        toolItems.add(new ToolItem(inflater, R.string.function_name_meme,
                R.string.iconfont_icon_home_meme, getResources().getColor(R.color.pg_green_500_1), 12, this));

        toolItems.add(new ToolItem(inflater, R.string.intl_function_name_filmstrip,
                R.string.iconfont_icon_home_filmstrip, getResources().getColor(R.color.pg_purple_500), 10, this));

        buildToolRows(toolItems);
    }

    /**
     * Lays the items out three per row. With 5 items rowCount = ceil(5 / 3.0) = 2: row 0 takes
     * items 0 to 2, row 1 takes 3 and 4, and index 5 is skipped by the size check.
     */
    private void buildToolRows(List<ToolItem> toolItems) {
        // A float so the division above is not integer division; with an int, 5 / 3 would give 1
        // row and drop the last two items.
        float ITEM_IN_ROW = 3;
        View item;
        int rowCount = (int) Math.ceil(toolItems.size() / ITEM_IN_ROW);
        List<View> tableRows = new ArrayList<>();

        for(int i =0; i < rowCount; i++) {
            TableRow row = new TableRow(getActivity());
            // Rows after the first get a 30 dp top margin; the first keeps default layout params.
            if (i > 0) {
                TableLayout.LayoutParams p = new TableLayout.LayoutParams();
                p.setMargins(0, RegionUtils.dpToPx(TheApplication.getAppContext(), 30.0F), 0, 0);
                row.setLayoutParams(p);
            }
            for(int j=0; j < ITEM_IN_ROW; j++) {
                int itemIdx = (int) (i * ITEM_IN_ROW + j);
                if (itemIdx < toolItems.size()) {
                    item = toolItems.get(itemIdx).createView();
                    row.addView(item);
                }
            }
            tableRows.add(row);
        }
        // Rows are built fully before any is attached to the table.
        for(int i=0; i < tableRows.size(); i++) {
            toolsContainer.addView(tableRows.get(i));
        }
    }

    @Override
    public void onClick(View v) {
        // we have to clear images pick before go to page
        ImageContainer.getInstance().setImages(null);
        // clickPending is false after a handled click and set back to true when no case matches.
        clickPending = false;
        switch (v.getId()) {
            // Cancel sends event 1 and asks the activity to hide the fast-tools panel.
            case R.id.new_fast_tool_cancel:
                new GridPlusEvent((byte) 1).send();
                activity.showFastTools(false);
                break;
            // Cases 6, 7, 10, 11 and 12 are the ToolItem view ids and use the same source and
            // event values as FastToolView.handleAction; the meme case here does not clear the
            // meme red-dot preference.
            case 6:
                AppSource.setSource((byte) 7);
                new GridPlusEvent((byte) 7).send();
                activity.openFreeMode();
                break;
            case 7:
                AppSource.setSource((byte) 8);
                new GridPlusEvent((byte) 8).send();
                activity.openPoster(-1L, -1, null);
                break;
            case 12:
                AppSource.setSource((byte) 13);
                new GridPlusEvent((byte) 19).send();
                activity.openMeme();
                break;
            case 10:
                AppSource.setSource((byte) 9);
                new GridPlusEvent((byte) 9).send();
                activity.openFilmstrip();
                break;
            case 11:
                AppSource.setSource((byte) 12);
                new GridPlusEvent((byte) 18).send();
                activity.openPattern();
                break;
            default:
                clickPending = true;
                break;
        }
    }

    /**
     * Takes effect only if called before onViewCreated; a later call just replaces the list.
     */
    public void setPromotedFeatures(List<PromotedFeatureDetailData> promotedFeatures) {
        this.promotedFeatures = promotedFeatures;
    }

    /**
     * Binds valid features to up to three ImageViews in order. idx counts only features that pass
     * the image check, so with [A, null, B, C, D] A goes to feature_1 with event 21, B to
     * feature_2 with 22, C to feature_3 with 23, and D finds no view and ends the loop.
     */
    private void bindPromotedFeatures() {
        ImageView iv;
        int loggingId;
        List<PromotedFeatureDetailData> real = new ArrayList<>();

        int idx = 1;
        for (final PromotedFeatureDetailData feature : promotedFeatures) {
            // Skips a feature with no first image URL without using up a slot.
            if (feature == null
                    || feature.getImages() == null
                    || feature.getImages().size() <= 0
                    || TextUtils.isEmpty(feature.getImages().get(0))) {
                continue;
            }
            iv = null;
            loggingId = 0;
            switch (idx) {
                case 1:
                    iv = (ImageView) featureGroup.findViewById(R.id.feature_1);
                    loggingId = 21;
                    break;
                case 2:
                    iv = (ImageView) featureGroup.findViewById(R.id.feature_2);
                    loggingId = 22;
                    break;
                case 3:
                    iv = (ImageView) featureGroup.findViewById(R.id.feature_3);
                    loggingId = 23;
                    break;
            }
            idx++;

            if (iv == null) {
                break;
            }

            // Copied into a final local so the click listener can capture it.
            final int actionId = loggingId;

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click opens the feature, reports a BehaviorReporter record that differs
                    // from the bind-time one only by 2 in place of 1, and sends this slot's event
                    // id.
                    HomeActionHelper.open(activity, feature);
                    new BehaviorReporter((byte) 14, (byte) 0,
                            feature.getId().intValue(), (byte) 2,
                            (byte) 0, (byte) 0, (byte) 0).report();
                    new GridPlusEvent((byte) actionId).send();
                }
            });

            // Glide.with(this) ties the request to this fragment's lifecycle;
            // DiskCacheStrategy.RESOURCE caches the transformed result.
            Glide.with(this)
                    .load(feature.getImages().get(0))
                    .apply(GlideTransform.create())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerCrop()
                    .dontAnimate()
                    .into(iv);
            // Each bound feature is kept and reported as soon as its image is requested.
            real.add(feature);
            new BehaviorReporter((byte) 14, (byte) 0,
                    feature.getId().intValue(), (byte) 1,
                    (byte) 0, (byte) 0, (byte) 0).report();
        }
        // Afterwards promotedFeatures holds only the features that got an image view.
        promotedFeatures = real;
    }

    /**
     * One tile of the tools table; each createView call inflates a new view.
     */
    private class ToolItem {
        private LayoutInflater inflater;
        private int nameRes;
        private int iconRes;
        private int color;
        private int itemId;
        private View.OnClickListener clickListener;

        public ToolItem(LayoutInflater inflater, int nameRes,
                        int iconRes, int color, int id, View.OnClickListener listener) {
            this.inflater = inflater;
            this.nameRes = nameRes;
            this.iconRes = iconRes;
            this.color = color;
            this.itemId = id;
            this.clickListener = listener;
        }

        public View createView() {
            View item = inflater.inflate(R.layout.new_fast_tools_item, null);
            IconFontTextView bg = (IconFontTextView) item.findViewById(R.id.new_fast_tool_item_bg);
            IconFontTextView icon = (IconFontTextView) item.findViewById(R.id.new_fast_tool_item_icon);
            TextView name = (TextView) item.findViewById(R.id.new_fast_tool_item_name);
            // The action id becomes the view id, which is how onClick tells tiles apart from the
            // cancel button.
            item.setId(itemId);
            // Only the background glyph is tinted; the icon glyph's color is not set here.
            bg.setTextColor(color);
            icon.setText(iconRes);
            name.setText(nameRes);
            item.setOnClickListener(clickListener);
            return item;
        }
    }
}
