/*
 * Shows a horizontal strip of layout thumbnails for the photo grid editor: an add-more entry,
 * built-in grid layouts from GridInfoRegistry, then custom layouts loaded through LayoutViewModel.
 * onAttach works out itemCount from the host activity's image paths. onCreate builds the grid list
 * and subscribes to purchase, registry, layout-list, download and layout-event LiveData.
 * onCreateView keeps the root view so that any of those observers can later rebuild the strip
 * through refreshGrid. A built-in click either opens a premium dialog or changes
 * AppState.currentMode and asks PhotoGridActivity to redraw. A custom click either posts
 * LoadCustomLayout to the activity-scoped LayoutEventViewModel or starts one download at a time,
 * keyed by a random UUID and tracked until the download LiveData reports success or failure.
 */
package com.bravonex.app.release;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bravonex.app.R;
import com.bravonex.app.common.AppSource;
import com.bravonex.app.common.AppState;
import com.bravonex.app.common.GridInfoRegistry;
import com.bravonex.app.common.GridUpdate;
import com.bravonex.app.common.utils.DensityUtils;
import com.bravonex.app.common.utils.NetworkUtils;
import com.bravonex.app.grids.GridItemInfo;
import com.bravonex.app.grids.GridList;
import com.bravonex.app.iab.PremiumService;
import com.bravonex.app.iab.PurchaseInfo;
import com.bravonex.app.infoc.gridplus.GridFinalSaveInfoc;
import com.bravonex.app.infoc.report.SaveReport;
import com.bravonex.app.release.layoutevent.LayoutEventViewModel;
import com.bravonex.app.release.layoutevent.event.LayoutEvent;
import com.bravonex.app.release.model.LayoutItem;
import com.bravonex.app.release.model.LayoutViewModel;
import com.bravonex.app.release.model.MaterialLayoutInfo;
import com.bravonex.app.resources.layout.LayoutResourceManager;
import com.bravonex.baselib.report.material.MaterialReportHelper;
import com.bravonex.baselib.analytics.event.MaterialStatsEvent;
import com.bravonex.baselib.analytics.event.PremiumPlanEvent;
import com.bravonex.baselib.analytics.event.StatsContext;
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent;
import com.bravonex.baselib.analytics.grid.Metrics;
import com.bravonex.baselib.analytics.vido.StatsState;
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent;
import com.bravonex.baselib.common.CommonBaseFragment;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.config.DelegatingSet;
import com.bravonex.baselib.config.Logger;
import com.bravonex.baselib.purchase.PurchaseCache;
import com.bravonex.baselib.resources.PackGridResourceInfo;
import com.bravonex.baselib.resources.ResourceUtils;
import com.bravonex.baselib.settings.LayoutIdCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Must be hosted by PhotoGridActivity, because onAttach casts the activity to it and a different
 * host throws ClassCastException there.
 */
public class FragmentLayout extends CommonBaseFragment {

    /**
     * Scoped to this fragment; it supplies both the custom layout list and the per-download state
     * stream observed in observeDownloads.
     */
    private LayoutViewModel layoutViewModel = null;
    /**
     * Custom layouts from the latest LayoutsLoaded state; while null, populateGrid adds no custom
     * thumbnails.
     */
    private ArrayList<LayoutItem.ImageItem> downloadedLayouts = null;
    private ViewGroup gridPanel;
    private ViewGroup parentContainer;
    /**
     * Maps a custom layout's product_id to its thumbnail view, so download updates and selection
     * changes can reach views whose tag is a LayoutItem rather than a string; populateGrid
     * overwrites entries by id instead of clearing them.
     */
    private HashMap<String, View> productViews = new HashMap<>();
    private boolean hasPendingSelection = false;
    /**
     * Number of built-in items, copied from gridItems in initGrid; populateGrid resets it to 0
     * when there are 16 or more photos.
     */
    private int gridCount;
    private GridList gridItems;
    private View addMoreView;
    /**
     * Ids of built-in items the user may use, shared through ImageContainer so they survive
     * rebuilds.
     */
    private DelegatingSet<String> randomIndexes;
    /**
     * Every thumbnail added by the last populateGrid, built-in first and custom after; the
     * add-more view is not in it.
     */
    private ArrayList<View> gridViews = new ArrayList<>();
    private HorizontalScrollView rightPanel;
    /**
     * Thumbnail edge in pixels from a dimension resource; scrollToView also uses it as the margin
     * to keep beside a tapped item.
     */
    private int thumbnailSize;
    /**
     * Screen width in pixels, used by scrollToView to find how far a thumbnail's right edge sits
     * from the screen edge.
     */
    private int panelWidth;
    /**
     * Built-in GridItemInfo objects in the same order as the built-in part of gridViews.
     */
    private ArrayList<GridItemInfo> gridItemInfos = new ArrayList<>();
    private GridItemInfo selectedGridItem;
    private PurchaseInfo purchaseInfo;
    /**
     * Activity-scoped, so the load events posted here and the LayoutPackageChanged events observed
     * here are shared with other fragments of the same activity.
     */
    private LayoutEventViewModel sharedViewModel = null;
    /**
     * Set only by enableAlternateMode; it switches the report type from 26 to 47 and the source
     * code from 34 to 33.
     */
    private boolean isAlternateMode = false;

    /**
     * needsReload treats a null key as a reason to rebuild the grid.
     */
    private String gridKey = null;

    /**
     * Number of photos being laid out, or 1 in batch processing mode; a value of 0 makes initGrid
     * close the fragment.
     */
    private int itemCount;

    /**
     * Keyed by the UUID of each download request so every download state can be matched to its
     * item; an entry is dropped on success or failure.
     */
    private HashMap<String, LayoutItem.ImageItem> pendingDownloads = new HashMap<>();
    /**
     * Keyed by product_id; while it is non-empty, custom layout clicks are ignored and
     * startDownload starts nothing new.
     */
    private HashMap<String, LayoutItem.ImageItem> downloadingProducts = new HashMap<>();

    private PhotoGridActivity activity;

    private View fragmentView;

    /**
     * Id of the highlighted thumbnail, either a built-in item id or a custom product_id;
     * populateGrid reloads it from ImageContainer each time the strip is rebuilt.
     */
    private String selectedProductId = "";

    /**
     * Built-in thumbnail clicks clear the video data held in ImageContainer before the click is
     * handled.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageContainer.getInstance().resetVideoData();
            onGridItemClicked(v);
        }
    };

    private View.OnClickListener layoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onLayoutItemClicked(v);
        }
    };

    /**
     * Does nothing while the activity is locked; otherwise it hides the toolbar before opening the
     * more-layouts screen.
     */
    private View.OnClickListener addMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity.isLocked) {
                return;
            }
            if (activity.getToolbar() != null) {
                activity.getToolbar().setVisibility(View.INVISIBLE);
            }
            openMoreLayout();
        }
    };

    /**
     * itemCount is fixed before super.onAttach. For example, 3 image paths give 3, batch mode
     * gives 1 whatever the path count, and null paths leave 0, so initGrid then closes the
     * fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (PhotoGridActivity) activity;
        if (this.activity.imagePaths != null) {
            if (ImageContainer.getInstance().isBatchProcessingMode()) {
                itemCount = 1;
            } else {
                itemCount = this.activity.imagePaths.length;
            }
        }

        super.onAttach(activity);
    }

    /**
     * The view models are fetched first because loadLayouts, observeDownloads and
     * observeMaterialEvents read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutViewModel = ViewModelProviders.of(this).get(LayoutViewModel.class);
        if (getActivity() != null) {
            sharedViewModel = ViewModelProviders.of(getActivity()).get(LayoutEventViewModel.class);
        }
        initGrid();

        observeState();
        // Custom layouts are requested only outside video grid mode and only in mode 20, in mode
        // 0, or in mode 5 without batch processing; for example, mode 5 in batch mode shows
        // built-in items only.
        if (!ImageContainer.getInstance().isVideoGridMode() && (AppState.currentMode == 20
                || AppState.currentMode == 0 ||
                (AppState.currentMode == 5 && !ImageContainer.getInstance().isBatchProcessingMode()))) {
            loadLayouts();
        }
        observeDownloads();
        observeMaterialEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true when there is no grid list, no key, or the registry reports the key invalid;
     * callers then run initGrid and refreshGrid.
     */
    private boolean needsReload() {
        if (gridItems == null) {
            return true;
        }
        if (gridKey == null) {
            return true;
        }
        return !GridInfoRegistry.Companion.isGridKeyValid(gridKey);
    }

    /**
     * Rebuilds gridItems from the registry for the current itemCount and copies its size into
     * gridCount.
     */
    private void initGrid() {
        if (itemCount == 0) {
            closeFragment();
            return;
        }
        if (ImageContainer.getInstance().isVideoGridMode() || ImageContainer
                .getInstance().isBatchProcessingMode()) {
            // Video grid and batch modes use list type 1; all other cases use type 0 and also
            // store itemCount on the list.
            gridItems = GridInfoRegistry.Companion.createGridList(1, itemCount);
        } else {
            gridItems = GridInfoRegistry.Companion.createGridList(0, itemCount);
            if (gridItems != null) {
                gridItems.setItemCount(itemCount);
            }
        }
        // When no list exists for this photo count, the fragment removes itself, ignores any
        // exception from that transaction, and still pops the back stack.
        if (gridItems == null) {
            try {
                getFragmentManager().beginTransaction().remove(this).commit();
            } catch (Exception e) {

            }
            closeFragment();
            return;
        }
        gridCount = gridItems.getCount();
    }

    /**
     * The back stack is popped only while the activity exists and is not finishing.
     */
    private void closeFragment() {
        if ((getActivity() != null) && (!getActivity().isFinishing()) &&
                (getActivity().getSupportFragmentManager() != null)) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The cached purchase state is read first, so isItemAvailable has a value before any change is
     * delivered.
     */
    private void observeState() {
        purchaseInfo = (PurchaseInfo) PurchaseCache.getInstance().getValue();

        // A purchase change or a registry update triggers a rebuild only when needsReload reports
        // the grid as stale.
        PurchaseCache.getInstance().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handlePurchase((PurchaseInfo) o);
            }

            public void handlePurchase(PurchaseInfo purchaseState) {
                purchaseInfo = purchaseState;
                if (needsReload()) {
                    initGrid();
                    refreshGrid();
                }
            }
        });

        GridInfoRegistry.getUpdates().observe(this, update -> onGridUpdated(update));
    }

    private void onGridUpdated(GridUpdate update) {
        if (needsReload()) {
            initGrid();
            refreshGrid();
        }
    }

    /**
     * Asks for layouts that fit itemCount photos, then watches the result.
     */
    private void loadLayouts() {
        layoutViewModel.requestLayouts("", itemCount);
        layoutViewModel.getLayoutsLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleLayoutsState((LayoutViewModel.LayoutsState) o);
            }

            public void handleLayoutsState(LayoutViewModel.LayoutsState state) {
                if (state == null) {
                    return;
                }
                if (state instanceof LayoutViewModel.LayoutsState.LayoutsLoaded) {
                    onLayoutsLoaded((LayoutViewModel.LayoutsState.LayoutsLoaded) state);
                    // The strip is rebuilt only when the loaded list is non-empty, so an empty
                    // result leaves the current thumbnails in place.
                    if (downloadedLayouts != null && downloadedLayouts.size() > 0) {
                        refreshGrid();
                    }
                }
            }
        });
    }

    private void onLayoutsLoaded(LayoutViewModel.LayoutsState.LayoutsLoaded layoutsLoaded) {
        downloadedLayouts = layoutsLoaded.getLayouts();
    }

    /**
     * Clears and refills the strip in this order: the add-more entry at index 0, the gridCount
     * built-in items, then the custom layouts. For example, 3 photos, 10 built-in items and 4
     * custom layouts give 15 panel children and 14 entries in gridViews.
     */
    private View populateGrid(View mainView, ViewGroup container) {
        if (activity == null || activity.isFinishing()) {
            return mainView;
        }
        // addMoreView is reset along with the lists because removeAllViews detaches it, and
        // addMoreItem only inflates a new one when the field is null.
        gridViews.clear();
        gridItemInfos.clear();
        addMoreView = null;
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        gridPanel = (ViewGroup) mainView.findViewById(R.id.bgthumb_panel);
        gridPanel.removeAllViews();
        rightPanel = (HorizontalScrollView) mainView.findViewById(R.id.cb_right_panel);
        thumbnailSize = (int) getResources()
                .getDimension(R.dimen.grid_thumbnail_layout_item);
        panelWidth = DensityUtils.getScreenWidth(activity.getApplicationContext());

        // The highlight is taken from ImageContainer, so the selected item stays marked across
        // rebuilds.
        selectedProductId = ImageContainer.getInstance().getLayoutPackageIndex();

        Logger.log("last_selected_package " + selectedProductId);

        int destSize;
        // This first call adds the entry for several photos even when the count is 16 or more; the
        // second call below covers the single-photo case, and the null check in addMoreItem stops
        // a second copy.
        if (itemCount > 1 && !ImageContainer.getInstance().isVideoGridMode()) {
            addMoreItem();
        }
        // With 16 or more photos the strip keeps at most the add-more entry, and gridCount becomes
        // 0.
        if (itemCount < 16) {

            // prepareRandomIndexes reads the same shared list again and fills it when it is empty.
            randomIndexes = ImageContainer.getInstance().getRandomIndexList();
            prepareRandomIndexes();
            addMoreItem();
            for (int i = 0; i < gridCount; i++) {
                View gridItemView = layoutInflater.inflate(R.layout.thumbnail_grid_layout_item,
                        container, false);
                GridItemInfo gridItem = gridItems.getItem(i);

                destSize = thumbnailSize;
                gridItemView.setLayoutParams(new ViewGroup.LayoutParams(destSize, destSize));
                bindGridItem(gridItemView, gridItem);

                gridItemView.setOnClickListener(itemClickListener);

                gridPanel.addView(gridItemView);
                gridViews.add(gridItemView);
                gridItemInfos.add(gridItem);
            }
            // Custom layouts are never shown in video grid mode.
            if (!ImageContainer.getInstance().isVideoGridMode()) {
                if (downloadedLayouts != null) {
                    for (LayoutItem.ImageItem imageItem : downloadedLayouts) {
                        View gridItemView = layoutInflater.inflate(R.layout.thumbnail_grid_layout_item,
                                container, false);
                        destSize = thumbnailSize;
                        gridItemView
                                .setLayoutParams(new ViewGroup.LayoutParams(destSize, destSize));
                        bindLayoutItem(gridItemView, imageItem);
                        gridItemView.setOnClickListener(layoutClickListener);
                        gridPanel.addView(gridItemView);
                        gridViews.add(gridItemView);
                        // Only items with material info are registered for later lookup by
                        // product_id.
                        if (imageItem.getMaterialInfo()!=null) {
                            productViews.put(imageItem.getMaterialInfo().product_id, gridItemView);
                        }
                    }
                }
            }
        } else {
            gridCount = 0;
        }
        return mainView;
    }

    /**
     * Adds one add-more entry at the front of the panel; it does nothing when an entry already
     * exists or in video grid or batch mode.
     */
    private void addMoreItem() {
        if (addMoreView != null) {
            return;
        }
        if (ImageContainer.getInstance().isVideoGridMode()
                || ImageContainer.getInstance().isBatchProcessingMode()) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Inflated with no parent, so the explicit square layout params below set its size.
        addMoreView = layoutInflater.inflate(R.layout.layout_add_more_item_text, null);

        int destSize = thumbnailSize;
        addMoreView.setLayoutParams(new ViewGroup.LayoutParams(destSize, destSize));
        addMoreView.findViewById(R.id.bgthumb).setVisibility(View.GONE);
        ViewGroup viewGroup = (ViewGroup) addMoreView.findViewById(R.id.bgthumb_iconfont);
        viewGroup.setVisibility(View.VISIBLE);
        // The icon container carries an Integer tag, which keeps it apart from the string tags of
        // built-in items and the LayoutItem tags of custom items.
        viewGroup.setTag(Integer.valueOf(-4));
        viewGroup.setOnClickListener(addMoreClickListener);
        TextView textview = (TextView) viewGroup.findViewById(R.id.bgthumb_iconfont_tv);
        textview.setText(R.string.iconfont_store_more);
        viewGroup.setBackgroundResource(0);
        // add more item always add to first position

        gridPanel.addView(addMoreView, 0);

    }

    /**
     * The root view and container are stored so that refreshGrid, called from the observers, can
     * rebuild the same view later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_grid_layout, container, false);
        fragmentView = mainView;
        parentContainer = container;
        populateGrid(mainView, container);
        return mainView;
    }

    /**
     * Reruns populateGrid on the stored root view.
     */
    private void refreshGrid() {
        populateGrid(fragmentView, parentContainer);
    }

    /**
     * Sets the thumbnail, premium badge, tag and highlight of a built-in item view.
     */
    private void bindGridItem(View gridItemView, GridItemInfo gridItem) {
        ImageView gridThumb = gridItemView.findViewById(R.id.bgthumb);
        try {
            String thumbUrl = gridItem.getThumbnailPath();
            int thumbId = 0;
            if (!TextUtils.isEmpty(thumbUrl) && thumbUrl.startsWith("drawable://")) {
                thumbId = getResources().getIdentifier(
                        thumbUrl.replace("drawable://", ""), "drawable",
                        getContext().getPackageName());
            }
            if (thumbId != 0) {
                gridThumb.setImageDrawable(activity.getResources().getDrawable(thumbId));
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // The badge appears only for items with a premium key whose resource info is premium.
        if (gridItem != null && ResourceUtils.isPremiumKey(gridItem.getResourceKey())) {
            PackGridResourceInfo info = new PackGridResourceInfo(GridInfoRegistry.Companion
                    .toMaterialInfo(gridItem));
            ImageView premiumView = (ImageView) gridItemView.findViewById(R.id.premium2);
            boolean isPremium = ResourceUtils.isPremium(info);
            if (isPremium) {
                premiumView.setVisibility(View.VISIBLE);

                FragmentActivity activityToRead = getActivity();
                if (activityToRead instanceof PhotoGridActivity) {
                    HashMap<String, Boolean> premiumMap = ((PhotoGridActivity) activityToRead)
                            .getPremiumShown();
                    String itemId = gridItem.getId();
                    // The activity's premium-shown map makes the three premium events fire once
                    // per item id for the activity's lifetime, not on every rebuild.
                    if (!premiumMap.containsKey(itemId)) {
                        //show analytics
                        premiumMap.put(itemId, true);
                        GridPremiumPlanEvent.report((byte) 1, getReportType(),
                                itemId, (byte) 7,
                                AppSource.getCurrent());
                        PremiumPlanEvent.sendWithKeyFeature(
                                (byte) 1, getReportType(), itemId, (byte) 7,
                                StatsContext.INSTANCE.getCurrentFunction());
                        VidoPremiumPlanEvent.report((byte) 1, getReportType(),
                                itemId, (byte) 7,
                                StatsState.getCurrentMode());
                    }
                }

            } else {
                premiumView.setVisibility(View.GONE);
            }
        }

        // The string id tag is what onGridItemClicked reads and what setItemSelected finds with
        // findViewWithTag; views are freshly inflated, so the highlight only needs to be turned on
        // here.
        if (gridItem != null) {
            String itemId = gridItem.getId();
            gridItemView.setTag(itemId);
            if (gridItem.getId().equals(selectedProductId)) {
                gridItemView.findViewById(R.id.gridselected).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Renders a custom layout view; observeDownloads calls it again on the same view to refresh
     * the download mask and progress.
     */
    private void bindLayoutItem(View gridItemView, LayoutItem.ImageItem layoutItem) {
        if (layoutItem == null || layoutItem.getMaterialInfo() == null) {
            return;
        }

        ImageView gridThumb = gridItemView.findViewById(R.id.bgthumb);
        try {
            String thumbUrl = layoutItem.getMaterialInfo().getThumbnailUrl();
            int thumbId = 0;
            if (!TextUtils.isEmpty(thumbUrl)) {
                if (thumbUrl.startsWith("drawable://")) {
                    thumbId = getResources().getIdentifier(
                            thumbUrl.replace("drawable://", ""), "drawable",
                            getContext().getPackageName());
                    if (thumbId != 0) {
                        gridThumb.setImageDrawable(activity.getResources().getDrawable(thumbId));
                    }
                } else {
                    loadImage(getContext(), gridThumb, thumbUrl, thumbId);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Unlike built-in items, only the grid premium event is reported here, once per
        // product_id.
        if (ResourceUtils.isPremium(layoutItem.getMaterialInfo())) {
            ImageView premiumView = (ImageView) gridItemView.findViewById(R.id.premium2);
            boolean isPremium = ResourceUtils.isPremium(layoutItem.getMaterialInfo());
            if (isPremium) {
                premiumView.setVisibility(View.VISIBLE);

                FragmentActivity activityToRead = getActivity();
                if (activityToRead instanceof PhotoGridActivity) {
                    HashMap<String, Boolean> premiumMap = ((PhotoGridActivity) activityToRead)
                            .getPremiumShown();
                    if (layoutItem.getMaterialInfo() != null) {
                        String itemId = layoutItem.getMaterialInfo().product_id;
                        if (!premiumMap.containsKey(itemId)) {
                            //show analytics
                            premiumMap.put(itemId, true);
                            GridPremiumPlanEvent.report((byte) 1, getReportType(),
                                    itemId, (byte) 7,
                                    AppSource.getCurrent());
                        }
                    }
                }

            } else {
                premiumView.setVisibility(View.GONE);
            }
        }
        // The mask shows while the item is downloading and hides otherwise, and the bar shows the
        // latest progress value set by observeDownloads.
        View maskView = gridItemView.findViewById(R.id.download_bar_main);
        if (maskView != null) {
            if (layoutItem.isDownloading()) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.INVISIBLE);
            }
            // update progress bar
            ProgressBar progressBar = maskView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setProgress(layoutItem.getProgress());
            }
        }
        // The view is tagged with the LayoutItem object itself, which onLayoutItemClicked casts
        // back.
        gridItemView.setTag(layoutItem);
        if (layoutItem.getMaterialInfo().product_id.equals(selectedProductId)) {
            gridItemView.findViewById(R.id.gridselected).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the url as a bitmap, cropped to fill the view, with no fade-in and with the
     * transformed result cached on disk.
     */
    public void loadImage(Context context, ImageView view, String url, int drawableId) {
        Glide.with(context).asBitmap().load(url).placeholder(drawableId)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).dontAnimate().centerCrop().into(view);
    }

    /**
     * Fills the shared id list only when it is missing or empty, with the ids of items
     * isItemAvailable accepts; once stored, it is reused unchanged by later rebuilds.
     */
    private void prepareRandomIndexes() {
        if (gridItems == null) {
            return;
        }
        randomIndexes = ImageContainer.getInstance().getRandomIndexList();
        if (randomIndexes == null || randomIndexes.size() == 0) {
            randomIndexes = new DelegatingSet<>();
            for (GridItemInfo item : gridItems) {
                if (isItemAvailable(item)) {
                    randomIndexes.add(item.getId());
                }
            }
            ImageContainer.getInstance().setRandomIndexList(randomIndexes);
        }
    }

    /**
     * Non-premium keys are always available; premium keys depend on the cached purchase info and
     * the current billing state.
     */
    private boolean isItemAvailable(GridItemInfo gridItemInfo) {
        if (gridItemInfo == null) {
            return false;
        }
        PremiumService.BillingState billingState = PremiumService.getInstance().getBillingState();
        if (ResourceUtils.isPremiumKey(gridItemInfo.getResourceKey())) {
            return ResourceUtils.isUnlocked(new PackGridResourceInfo(GridInfoRegistry.Companion
                    .toMaterialInfo(gridItemInfo)), purchaseInfo, billingState);
        } else {
            return true;
        }
    }

    public void enableAlternateMode() {
        isAlternateMode = true;
    }

    /**
     * Replaces the more-layouts container with a FragmentMoreLayout for the current photo count;
     * an IllegalStateException from the transaction is swallowed, so the click then does nothing.
     */
    private void openMoreLayout() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (getActivity() instanceof PhotoGridActivity) {
            try {
                String pkgId = "sdfassdfsd";
                FragmentMoreLayout fragment = FragmentMoreLayout.Companion.newInstance(pkgId, itemCount);
                ((PhotoGridActivity) getActivity())
                        .replaceFragment(R.id.fragment_more_layout, fragment, "FragmentMoreLayout");
            } catch (IllegalStateException exception) {
            }
        }
    }

    /**
     * Scrolls the strip so the tapped view keeps at least one thumbnail width of space on the side
     * where it sits too close to the edge.
     */
    private void scrollToView(View view) {
        if (rightPanel != null) {
            // This is the gap from the view's visible right edge to the screen edge. For example,
            // with width 1080, panel left 0, view right 1200 and scrollX 200, the gap is 80; with
            // a thumbnail of 150 the strip scrolls right by 70.
            int rightMargin = panelWidth - rightPanel.getLeft() - (view.getRight() - rightPanel
                    .getScrollX());
            if (rightMargin < thumbnailSize) {
                rightPanel.smoothScrollBy(thumbnailSize - rightMargin, 0);
            } else {
                // For example, view left 250 and scrollX 200 give 50, so the strip scrolls by -100
                // (to the left).
                int leftMargin = view.getLeft() - rightPanel.getScrollX();
                if (leftMargin < thumbnailSize) {
                    rightPanel.smoothScrollBy(leftMargin - thumbnailSize, 0);
                }
            }
        }
    }

    /**
     * Looks a view up by its string tag, which matches built-in items only, and falls back to
     * productViews for custom layouts; an unknown id changes nothing.
     */
    private void setItemSelected(String productId, boolean selected) {
        View selectedView = gridPanel.findViewWithTag(productId);
        if (selectedView != null) {
            selectedView.findViewById(R.id.gridselected).setVisibility(
                    selected ? View.VISIBLE : View.GONE);
        } else {
            View actualView = productViews.get(productId);
            if (actualView != null && actualView.findViewById(R.id.gridselected) != null) {
                actualView.findViewById(R.id.gridselected).setVisibility(
                        selected ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void onLayoutItemClicked(View v) {
        if (activity.isLocked) {
            return;
        }
        // No new layout can be chosen while any download is running.
        if (downloadingProducts.size() > 0) {
            return;
        }
        scrollToView(v);

        LayoutItem.ImageItem item = (LayoutItem.ImageItem) v.getTag();
        if (item == null || item.getMaterialInfo() == null) {
            return;
        }
        String productId = item.getMaterialInfo().product_id;
        // Clicking the item that is already selected does nothing.
        if (TextUtils.isEmpty(productId) || productId.equals(selectedProductId)) {
            return;
        }

        onLayoutSelected(item);

    }

    /**
     * A premium layout that is not unlocked opens the premium dialog under the id "diy_" plus the
     * material id; any other layout is applied.
     */
    private void onLayoutSelected(LayoutItem.ImageItem item) {
        PremiumService.BillingState billingState = PremiumService.getInstance().getBillingState();
        if (ResourceUtils.isPremium(item.getMaterialInfo())
                && !ResourceUtils.isUnlocked(item.getMaterialInfo(), purchaseInfo, billingState)) {
            showDownloadDialog("diy_" + item.getMaterialInfo().id, item);
        } else {
            applyLayout(item);
        }
    }

    /**
     * When the layout id is already in LayoutResourceManager, the highlight moves and a load event
     * is posted at once; otherwise the selection waits until the download reports success.
     */
    private void applyLayout(LayoutItem.ImageItem item) {
        if (item == null || item.getMaterialInfo() == null) {
            return;
        }
        int layoutId = item.getMaterialInfo().getLayoutId();
        boolean existed = LayoutResourceManager.getOrCreateInstance().containsLayoutId(layoutId);
        if (existed) {
            setItemSelected(selectedProductId, false);
            selectedProductId = item.getMaterialInfo().product_id;
            setItemSelected(selectedProductId, true);
            sharedViewModel.postLoadEvent(
                    new LayoutEvent.LoadCustomLayout(item.getMaterialInfo(), itemCount, true));
        } else {
            // start download
            startDownload(item);
        }

    }

    /**
     * When the layout package changes, the grid list and the strip are rebuilt.
     */
    private void observeMaterialEvents() {
        sharedViewModel.getUpdateEvents().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleLayoutEvent((LayoutEvent) o);
            }

            public void handleLayoutEvent(LayoutEvent event) {
                if (event == null) {
                    return;
                }
                if (event instanceof LayoutEvent.LayoutPackageChanged) {
                    initGrid();
                    refreshGrid();
                }
            }
        });
    }

    /**
     * Download states arrive keyed by the UUID chosen in startDownload, and states whose key is
     * not in pendingDownloads are ignored.
     */
    private void observeDownloads() {
        layoutViewModel.getDownloadLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleDownloadState((LayoutViewModel.DownloadState) o);
            }

            public void handleDownloadState(LayoutViewModel.DownloadState downloadState) {
                if (downloadState == null) {
                    return;
                }
                LayoutItem.ImageItem imageItem = null;
                // On success both maps drop the item, the highlight moves to it and its layout is
                // posted for loading.
                if (downloadState instanceof LayoutViewModel.DownloadState.DownloadSuccess) {
                    LayoutViewModel.DownloadState.DownloadSuccess success = (LayoutViewModel.DownloadState.DownloadSuccess) downloadState;
                    imageItem = pendingDownloads.get(success.getKey());
                    pendingDownloads.remove(success.getKey());
                    if (imageItem != null) {
                        if (imageItem.getMaterialInfo() != null) {
                            downloadingProducts.remove(imageItem.getMaterialInfo().product_id);
                        }
                        imageItem.setDownloading(false);
                        // apply changes
                        setItemSelected(selectedProductId, false);
                        selectedProductId = imageItem.getMaterialInfo().product_id;
                        setItemSelected(selectedProductId, true);
                        sharedViewModel.postLoadEvent(
                                new LayoutEvent.LoadCustomLayout(imageItem.getMaterialInfo(),
                                        itemCount, true));
                    }
                    Logger.log("download  success");
                } else if (downloadState instanceof LayoutViewModel.DownloadState.DownloadFailed) {
                    // On failure both maps drop the item and an error dialog is shown; the
                    // selection does not change.
                    LayoutViewModel.DownloadState.DownloadFailed failed = (LayoutViewModel.DownloadState.DownloadFailed) downloadState;
                    imageItem = pendingDownloads.get(failed.getKey());
                    pendingDownloads.remove(failed.getKey());
                    if (imageItem != null) {
                        if (imageItem.getMaterialInfo() != null) {
                            downloadingProducts.remove(imageItem.getMaterialInfo().product_id);
                        }
                        imageItem.setDownloading(false);
                        showErrorDialog(failed.getErrorCode());
                    }
                    Logger.log(
                            "download fail " + failed.getErrorCode() + ", " + failed.getMessage());
                } else if (downloadState instanceof LayoutViewModel.DownloadState.DownloadLoading) {
                    // Loading and progress states keep the pending entry and mark the item as
                    // downloading. For example, a progress of 40 is stored and shown on the bar
                    // when the item is rebound.
                    LayoutViewModel.DownloadState.DownloadLoading loading = (LayoutViewModel.DownloadState.DownloadLoading) downloadState;
                    imageItem = pendingDownloads.get(loading.getKey());
                    if (imageItem != null) {
                        imageItem.setDownloading(true);
                        imageItem.setProgress(0);
                    }
                    Logger.log("download  loading");
                } else if (downloadState instanceof LayoutViewModel.DownloadState.DownloadProgress) {
                    LayoutViewModel.DownloadState.DownloadProgress progress = (LayoutViewModel.DownloadState.DownloadProgress) downloadState;
                    imageItem = pendingDownloads.get(progress.getKey());
                    if (imageItem != null) {
                        imageItem.setDownloading(true);
                        imageItem.setProgress(progress.getProgress());
                    }
                    Logger.log("download  progress " + progress.getProgress());
                }
                // The view is rebound only when this instance has a registered view for the
                // product.
                if (imageItem == null || imageItem.getMaterialInfo()==null) {
                    return;
                }
                if (productViews.containsKey(imageItem.getMaterialInfo().product_id)) {
                    View layoutView = productViews.get(imageItem.getMaterialInfo().product_id);
                    bindLayoutItem(layoutView, imageItem);
                }
            }
        });
    }

    private void showErrorDialog(int errorCode) {
        if (activity != null && !activity.isFinishing()) {
            // Error code 122 selects the no-internet message; every other code shows the server
            // error.
            new AlertDialog.Builder(activity).setMessage(
                    (errorCode == 122) ? R.string.intl_pg_error_no_internet
                            : R.string.resultpage_server_error).setPositiveButton(
                    R.string.intl_pg_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Starts at most one layout download.
     */
    private void startDownload(LayoutItem.ImageItem item) {
        // The offline check runs before the item checks, so a null item still shows the
        // no-internet dialog.
        if (!NetworkUtils.isConnected(TheApplication.getAppContext())) {
            showErrorDialog(122);
            return;
        }
        if (item == null) {
            return;
        }
        MaterialLayoutInfo layoutInfo = item.getMaterialInfo();
        if (layoutInfo == null) {
            return;
        }
        // A fresh UUID per request lets observeDownloads tell requests for the same product apart.
        String key = UUID.randomUUID().toString();
        PremiumService.BillingState billingState = PremiumService.getInstance().getBillingState();
        // Premium layouts are downloaded only when billing is ready and premium is active; in any
        // other premium case nothing starts and no message is shown.
        if ((!ResourceUtils.isPremium(item.getMaterialInfo())) ||
                (billingState.isReady() && billingState.isPremiumActive())) {
            // The download starts only when no other download is in flight; the item is registered
            // in both maps before the request so the first state can be matched to it.
            if (downloadingProducts.size() == 0 && !downloadingProducts
                    .containsKey(item.getMaterialInfo().product_id)) {
                pendingDownloads.put(key, item);
                downloadingProducts.put(item.getMaterialInfo().product_id, item);
                layoutViewModel.download(layoutInfo.getMaterialType(),
                        PremiumService.getInstance().getPlan(), layoutInfo, layoutInfo.archivesUrl,
                        key);
            }
        }
    }

    private void showDownloadDialog(String premiumId, final LayoutItem.ImageItem item) {
        if (getFragmentManager() != null) {
            // The dialog reports under this fragment's report type and calls back into
            // MaterialCallback for this item.
            PremiumDialogHelper.INSTANCE.showPremiumDialog(getReportType(), (byte) 7,
                    premiumId, new MaterialCallback(item), false,
                    getFragmentManager());
            GridPremiumPlanEvent.report((byte) 11, getReportType(), premiumId,
                    (byte) 7, AppSource.getCurrent());
        }
    }

    /**
     * Handles a built-in thumbnail click: a locked premium item opens the premium dialog, and any
     * other item switches the grid mode and asks the activity to redraw.
     */
    private void onGridItemClicked(final View v) {
        if (this.activity.isLocked)
            return;
        scrollToView(v);

        // The tag is the item id set in bindGridItem; empty ids and the already selected id are
        // ignored.
        final String itemId = (String) v.getTag();
        if (TextUtils.isEmpty(itemId) || itemId.equals(selectedProductId)) {
            return;
        }
        final GridItemInfo item = gridItems.findItem(itemId);

        final PremiumService.BillingState billingState = PremiumService.getInstance().getBillingState();
        if (item != null && ResourceUtils.isPremiumKey(item.getResourceKey())
                && !ResourceUtils.isUnlocked(
                new PackGridResourceInfo(GridInfoRegistry.Companion.toMaterialInfo(item)),
                purchaseInfo, billingState)) {
            if (!isFragmentUnusable() && getActivity() != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                PremiumDialogHelper.INSTANCE.showPremiumDialog(getReportType(),
                        (byte) 7, item.getId(),
                        new PremiumDialogHelper.PremiumCallback() {
                            @Override
                            public void onAccept() {
                                // After acceptance, non-free items have their layout id saved, and
                                // the same click is handled again, which now passes the lock check
                                // when the item is unlocked.
                                if (!item.isFree()) {
                                    LayoutIdCache.INSTANCE
                                            .saveLayoutId(item.getCategory(), item.getId());
                                }
                                onGridItemClicked(v);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onError() {

                            }
                        }, false, fragmentManager);
                GridPremiumPlanEvent.report((byte) 11, getReportType(), item.getId(),
                        (byte) 7, AppSource.getCurrent());
            }
            // Locked items return here without changing the selection or the grid mode.
            selectedGridItem = item;
            return;
        }

        GridFinalSaveInfoc.isSplitGrid = true;
        SaveReport.isGridMode = true;
        // Grid mode defaults to 2 unless the switch mode is 1 or 2, which is then kept.
        int tempGridMode = 2;
        if (ImageContainer.getInstance().getSelectSwitchMode() == 1 ||
                ImageContainer.getInstance().getSelectSwitchMode() == 2) {
            tempGridMode = ImageContainer.getInstance().getSelectSwitchMode();
        }

        activity.gridSelector.setItemSelected(item.getId(), false);

        // In mode 20, one photo moves to mode 5 with the chosen grid mode, and several photos move
        // to mode 0; both cases delete the custom grid items. For example, mode 20 with 1 photo
        // and switch mode 0 gives mode 5 with grid mode 2.
        if (AppState.currentMode == 20) {
            if (itemCount == 1) {
                AppState.currentMode = 5;
                ImageContainer.getInstance().setGridMode(tempGridMode);
            } else {
                AppState.currentMode = 0;
            }
            if (activity != null && activity.getGridHelper() != null) {
                activity.getGridHelper().delCustomGridItems();
            }
        } else if (AppState.currentMode == 5) {
            ImageContainer.getInstance().setGridMode(tempGridMode);
        }

        // Video grid mode also hides the activity's grid selector.
        if (ImageContainer.getInstance().isVideoGridMode()) {
            activity.gridSelector.setGridVisible(false, false);
        }
        // The activity resets its grid state, redraws and notifies listeners, in that order.
        activity.resetGridState();
        activity.updateGrid(false, false);
        activity.notifyGridChanged();

        setItemSelected(selectedProductId, false);
        // With one photo, the highlight on the view tagged noMask is also cleared.
        if (isSingleMode()) {
            View noMaskView = gridPanel.findViewWithTag("noMask");
            if (noMaskView != null) {
                noMaskView.findViewById(R.id.gridselected).setVisibility(View.GONE);
            }
        }
        // The highlight moves only after the activity has taken the new layout.
        selectedProductId = itemId;
        setItemSelected(selectedProductId, true);

        //analytics
        Metrics metrics = new Metrics(7, 3, getSourceCode(),
                item.getId(), MaterialReportHelper.resolve(item), 2, "");
        // The same selection is reported through both analytics paths, with source code 33 or 34
        // depending on the mode.
        metrics.send();

        new MaterialStatsEvent(7, 3, getSourceCode(),
                item.getId(), MaterialReportHelper.resolve(item), 2, "").report();
    }

    /**
     * Single mode means exactly one photo.
     */
    private boolean isSingleMode() {
        return itemCount == 1;
    }

    /**
     * 33 in alternate mode and 34 otherwise.
     */
    private int getSourceCode() {
        return isAlternateMode ? 33 : 34;
    }

    /**
     * 47 in alternate mode and 26 otherwise.
     */
    private byte getReportType() {
        if (isAlternateMode) {
            return 47;
        }
        return 26;
    }

    /**
     * Premium dialog callback for a custom layout: accepting and cancelling do nothing, and an
     * error runs onLayoutSelected again, which checks the lock once more before applying or
     * downloading.
     */
    class MaterialCallback implements PremiumDialogHelper.PremiumCallback {

        LayoutItem.ImageItem item;

        MaterialCallback(LayoutItem.ImageItem item) {
            this.item = item;
        }

        @Override
        public void onAccept() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError() {
            if (this.item != null && this.item.getMaterialInfo() != null) {
                onLayoutSelected(item);
            }
        }
    }

}
