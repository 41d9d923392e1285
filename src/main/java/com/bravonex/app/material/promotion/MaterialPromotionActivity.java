/*
 * Shows the promotion screen for one promote id. On start it asks MaterialPromotionViewModel to
 * load the promotion. A SUCCESS result becomes a RecyclerView list of a header row plus section
 * rows, and the screen is tinted and titled from the loaded data. PromotionEvents posted to the
 * view model's event LiveData open a DetailPreviewDlgFragment for a background, filter, sticker or
 * template. Using a resource, or a successful template event from the TemplateLoader, records the
 * choice in AppState or TemplateHelper and hands over to an image selector activity, finishing
 * this one. promotionData and adapter are first assigned on SUCCESS, and the detail dialogs do
 * nothing while promotionData is missing.
 */
package com.bravonex.app.material.promotion;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.common.AppState;
import com.bravonex.app.common.TemplateHelper;
import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.baselib.network.NetworkUtils;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.material.promotion.data.PromotionData;
import com.bravonex.app.material.promotion.entry.EmptyHeadItem;
import com.bravonex.app.material.promotion.entry.PromotionSectionItem;
import com.bravonex.app.material.promotion.event.PromotionEvent;
import com.bravonex.app.material.promotion.group.BackgroundListItems;
import com.bravonex.app.material.promotion.group.FilterListItems;
import com.bravonex.app.material.promotion.group.StickerListItems;
import com.bravonex.app.material.promotion.group.TemplateListItems;
import com.bravonex.app.material.promotion.holder.PromoteCardHolder;
import com.bravonex.app.material.promotion.holder.PromoteItemHolder;
import com.bravonex.app.material.promotion.contract.PromoteCardItem;
import com.bravonex.app.material.promotion.contract.PromoteSlotView;
import com.bravonex.app.material.promotion.item.PromotionGroup;
import com.bravonex.app.material.promotion.item.PromotionItem;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageSelector;
import com.bravonex.app.release.ImageSelectorBase;
import com.bravonex.app.release.ImageSelectorWithLayout;
import com.bravonex.app.release.PremiumDialogHelper;
import com.bravonex.app.resources.bg.BeiJingResourcesInfo;
import com.bravonex.app.resources.bg.BeijingResourceManager;
import com.bravonex.app.resources.sticker.StickerDownloadManager;
import com.bravonex.app.resources.sticker.StickerInfo;
import com.bravonex.app.store.ui.BaseDetailDialog;
import com.bravonex.app.store.ui.DetailPreviewDlgFragment;
import com.bravonex.app.store.ui.GPPayActivity;
import com.bravonex.app.store.ui.PostGroupDetaildialog;
import com.bravonex.app.store.ui.adapter.ResourceDetailAdapter;
import com.bravonex.app.store.ui.adapter.StickerDetailAdapter;
import com.bravonex.app.manager.ColorHelper;
import com.bravonex.baselib.analytics.grid.LogTask;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.resources.BaseResourcesInfo;
import com.bravonex.baselib.result.ResourceResult;
import com.bravonex.cloudlib.template.TemplateInfo;
import com.bravonex.cloudlib.template.TemplateResource;
import com.bravonex.cloudlib.template.loader.TemplateCategory;
import com.bravonex.cloudlib.template.loader.TemplateEvent;
import com.bravonex.cloudlib.template.loader.TemplateListener;
import com.bravonex.cloudlib.template.loader.TemplateLoader;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;
import com.bravonex.imagelib.resources.filter.FilterResourceManager;

import java.util.ArrayList;

/**
 * Calls getPurchaseChecker, checkAdEligibility and getAdView without defining them, so they come
 * from the GPPayActivity hierarchy.
 */
public class MaterialPromotionActivity extends GPPayActivity {

    private RecyclerView recyclerView;
    private View noNetworkHint;
    private ProgressBar progressBar;
    private View mainBackground;
    private TextView bannerTitle;
    private ImageView bannerImage;
    private MaterialPromotionViewModel viewModel;
    /**
     * Set on SUCCESS and on later promotion updates. Every show...Detail method reads its resource
     * list from here and returns early when it is null or the list is empty.
     */
    private PromotionData promotionData;
    /**
     * Defaults to 1 when the intent has no extra. It is reused for reloads after a premium
     * purchase and forwarded to the image selector.
     */
    private int promoteId = 1;
    /**
     * Defaults to -1. It picks the LogTask byte, is narrowed to a byte for the detail dialogs, and
     * is forwarded to the image selector.
     */
    private int entrySource = -1;
    private View cancelButton;
    /**
     * Null until the first SUCCESS, then replaced by a new adapter on each SUCCESS.
     */
    private PromotionAdapter adapter;
    /**
     * Built with templateListener in onCreate and handed to the template detail dialog, so events
     * from that dialog's loader reach templateListener.
     */
    private TemplateLoader templateLoader;

    private View bottomBar;
    private View bottomBarClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_promotion);

        if (getIntent() != null) {
            promoteId = getIntent().getIntExtra("EXTRA_PROMOTE_ID", 1);
            entrySource = getIntent().getIntExtra("EXTRA_ENTRY_SOURCE", -1);
        }

        templateLoader = new TemplateLoader(templateListener);
        templateLoader.attach(this);

        mainBackground = findViewById(R.id.main_bg);
        bannerImage = findViewById(R.id.main_banner);
        bannerTitle = findViewById(R.id.banner_title);
        noNetworkHint = findViewById(R.id.task_no_network_hint);
        progressBar = findViewById(R.id.task_progressbar);
        recyclerView = findViewById(R.id.main_list);
        cancelButton = findViewById(R.id.btn_cancel);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        initViewModel();

        cancelButton.setOnClickListener(this::onCancelClick);

        // Without a network no load is started, so the progress bar is hidden here and the
        // no-network hint is shown instead of a list.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.GONE);
            mainBackground.setBackgroundColor(Color.WHITE);
            noNetworkHint.setVisibility(View.VISIBLE);
        } else {
            mainBackground.setBackgroundColor(Color.WHITE);
            // The purchase checker must be set before loadPromotion. The view model reads it on
            // its background thread to merge purchase state into the loaded lists, and without it
            // the lists stay as loaded.
            viewModel.setPurchaseChecker(getPurchaseChecker());
            viewModel.loadPromotion(promoteId);
            checkAdEligibility();
        }

        // The bottom bar's listeners are set only when the preference says to show it. Otherwise
        // the bar is hidden and bottomBarClose stays null.
        bottomBar = findViewById(R.id.store_bottom_bar);
        if (AppPreferences.getInstance().shouldShowStoreBottomBar()) {
            bottomBar.setOnClickListener(this::onBottomBarClick);
            bottomBarClose = bottomBar.findViewById(R.id.store_bottom_bar_close_btn);
            bottomBarClose.setOnClickListener(this::onBottomBarCloseClick);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        // The first LogTask byte comes from entrySource: 28 gives 1, 29 gives 2, and any other
        // value, including the default -1, gives 3.
        new LogTask(entrySource == 28 ?
                (byte) 1 : entrySource == 29 ?
                    (byte) 2 : (byte) 3, (byte) 1).report();
    }

    private void onCancelClick(View view) {
        openMainPage();
        finish();
    }

    /**
     * Opens the premium dialog. Only when the user is premium after accepting does it reload the
     * promotion and hide the bar. The reload's SUCCESS runs showPromotionList again, which is why
     * that method guards against adding its decoration and event observer twice.
     */
    private void onBottomBarClick(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        PremiumDialogHelper.INSTANCE.showPremiumDialog((byte) 23, (byte) 99, "", new PremiumDialogHelper.PremiumCallback() {
            @Override
            public void onAccept() {
                if (IabUtils.isPremiumUser()) {
                    viewModel.loadPromotion(promoteId);
                    bottomBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError() {

            }
        }, false, fragmentManager);
    }

    /**
     * Hides the bar now and stores the preference, so onCreate also hides it on later visits.
     */
    private void onBottomBarCloseClick(View view) {
        findViewById(R.id.store_bottom_bar).setVisibility(View.GONE);
        AppPreferences.getInstance().setStoreShowBottomBar(false);
    }

    private void initViewModel() {
        // Returns the view model kept for this activity across configuration changes. Both
        // observers below are tied to this activity's lifecycle.
        viewModel = ViewModelProviders.of(this).get(MaterialPromotionViewModel.class);

        viewModel.getResultLiveData().observe(this, this::onPromotionResult);
        viewModel.getPromotionLiveData().observe(this, new Observer<PromotionData>() {
            @Override
            public void onChanged(PromotionData s) {
                applyPromotionData(s);
            }

            public void applyPromotionData(PromotionData data) {
                // This stream brings the data with purchase state merged in and arrives after the
                // SUCCESS result. It only replaces promotionData and rebinds the existing rows;
                // the item list from showPromotionList is not rebuilt, and values arriving while
                // adapter is still null are dropped.
                if (data == null || adapter == null) {
                    return;
                }

                promotionData = data;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Maps the result state to the screen. null and ERROR hide the progress bar, and ERROR also
     * shows the hint. SUCCESS stores the data and builds the list. Any other state, such as the
     * one from ResourceResult.loading(), shows the bar.
     */
    private void onPromotionResult(ResourceResult<PromotionData> result) {
        if (result == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        if (result.state == ResourceResult.ResultState.SUCCESS) {
            progressBar.setVisibility(View.GONE);
            promotionData = result.data;
            showPromotionList();
        } else if (result.state == ResourceResult.ResultState.ERROR) {
            progressBar.setVisibility(View.GONE);
            showLoadError();
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the layout variant of the image selector when ImageContainer enables it, otherwise
     * the plain one, forwarding promoteId and entrySource. It then finishes this activity, so
     * backing out of the selector does not return here.
     */
    private void openImageSelector(boolean switchToFilterStore, boolean fromPromotion) {
        Intent intent = new Intent();
        if (ImageContainer.getInstance().isEnableImageSelectWithLayout()) {
            intent.setClass(this, ImageSelectorWithLayout.class);
        } else {
            intent.setClass(this, ImageSelector.class);
        }
        // Background and template use pass (false, true), filter use (true, true) and sticker use
        // (false, false). Only the first flag adds from_filter_store; only the second adds the
        // image-items selection mode.
        if (fromPromotion) {
            intent.putExtra("item_selection_mode", ImageSelectorBase.SelectMode.SELECT_FOR_IMAGE_ITEMS);
        }
        if (switchToFilterStore) {
            intent.putExtra("from_filter_store", true);
        }
        intent.putExtra("EXTRA_PROMOTE_ID", promoteId);
        intent.putExtra("EXTRA_ENTRY_SOURCE", entrySource);
        startActivity(intent);
        finish();
    }


    private void openMainPage() {
        Intent intent = new Intent(this, MainPage.class);
        startActivity(intent);
    }

    /**
     * After a failed load it shows the no-network hint on a white background, whatever the current
     * network state is.
     */
    private void showLoadError() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            mainBackground.setBackgroundColor(Color.WHITE);
            noNetworkHint.setVisibility(View.VISIBLE);
        } else {
            mainBackground.setBackgroundColor(Color.WHITE);
            noNetworkHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the rows from promotionData, with the header always at position 0. Named groups take
     * precedence, one section each. Only when there are none does it fall back to the four typed
     * lists in the fixed order backgrounds, stickers, filters, templates, skipping empty ones.
     * With no groups and all lists empty, the list holds just the header.
     */
    private void showPromotionList() {
        ArrayList<PromotionItem> itemList = new ArrayList<>();
        itemList.add(new EmptyHeadItem());

        ArrayList<PromotionGroup> promotionGroupList = promotionData.getGroups();
        if (promotionGroupList != null && promotionGroupList.size() > 0) {
            for (PromotionGroup group : promotionGroupList) {
                itemList.add(new PromotionSectionItem(group, viewModel));
            }
        } else {
            if (promotionData.getBackgrounds() != null && promotionData.getBackgrounds().size() > 0) {
                itemList.add(new PromotionSectionItem(new BackgroundListItems(promotionData.getBackgrounds()), viewModel));
            }

            if (promotionData.getStickers() != null && promotionData.getStickers().size() > 0) {
                itemList.add(new PromotionSectionItem(new StickerListItems(promotionData.getStickers()), viewModel));
            }

            if (promotionData.getFilters() != null && promotionData.getFilters().size() > 0) {
                itemList.add(new PromotionSectionItem(new FilterListItems(promotionData.getFilters()), viewModel));
            }

            if (promotionData.getTemplates() != null && promotionData.getTemplates().size() > 0) {
                itemList.add(new PromotionSectionItem(new TemplateListItems(promotionData.getTemplates()), viewModel));
            }
        }

        adapter = new PromotionAdapter(itemList);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        // The decoration is added only on the first build. Without this guard its offsets would be
        // added again on every reload.
        if (recyclerView.getItemDecorationCount() == 0)
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every row gets 10dp at the top, left and right, and only the last row also gets
                // 10dp at the bottom. With a header and three sections (4 items), position 3 gets
                // the bottom margin and positions 0 to 2 get 0.
                final int pos = parent.getChildAdapterPosition(view);
                outRect.top = DensityUtils.dpToPx(MaterialPromotionActivity.this, 10.0F);
                outRect.left = DensityUtils.dpToPx(MaterialPromotionActivity.this, 10.0F);
                outRect.right = DensityUtils.dpToPx(MaterialPromotionActivity.this, 10.0F);
                if (pos == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = DensityUtils.dpToPx(MaterialPromotionActivity.this, 10.0F);
                } else {
                    outRect.bottom = 0;
                }
            }
        });

        int backgroundColor = ColorHelper.parseColor(promotionData.getBackgroundColor(), Color.WHITE);
        // a color given without alpha is made opaque
        if (Color.alpha(backgroundColor) == 0) {
            // For example 0x00336699 becomes 0xFF336699. The white fallback already has full alpha
            // and is left as is.
            backgroundColor |= 0xff000000;
        }

        mainBackground.setBackgroundColor(backgroundColor);
        bannerTitle.setText(promotionData.getTitle());

        // With no banner URL nothing is loaded and the promotion color stays.
        if (!TextUtils.isEmpty(promotionData.getBannerUrl())) {
            loadBanner(promotionData.getBannerUrl());
        }

        // The observer is registered only on the first build, so each event reaches
        // handleSelectedItem once even after reloads.
        if (!viewModel.getEventLiveData().hasObservers())
        viewModel.getEventLiveData().observe(this, new Observer<PromotionEvent>() {
            @Override
            public void onChanged(PromotionEvent s) {
                handleEvent(s);
            }

            public void handleEvent(PromotionEvent event) {
                handleSelectedItem(event);
            }
        });
    }

    private void loadBanner(String url) {
        Glide.with(this).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // A failed banner load replaces the promotion color with light gray. Returning
                // true tells Glide the failure is handled, so it is not passed on to the target.
                mainBackground.setBackgroundColor(0xfff0f0f0);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide put the drawable into bannerImage as usual.
                return false;
            }
        }).into(bannerImage);
    }

    /**
     * Works over a fixed item list. Each PromotionItem supplies its own view type and binds itself
     * to the holder.
     */
    public class PromotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<PromotionItem> items;

        public PromotionAdapter(ArrayList<PromotionItem> items) {
            super();
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            // A null list or an out-of-range position reports type 0.
            if (items == null || position < 0 || position >= items.size()) {
                return 0;
            } else {
                return items.get(position).getViewType();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // TYPE_EMPTY_HEAD gets the header layout and a PromoteCardHolder. Every other type,
            // including 0, shares the item layout and a PromoteItemHolder.
            if (viewType == PromotionTypes.TYPE_EMPTY_HEAD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.material_promote_empty_head_item_layout, parent, false);
                return new PromoteCardHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.material_promote_item_layout, parent, false);
                return new PromoteItemHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            PromotionItem promoteItemData = items.get(position);

            // The casts rely on onCreateViewHolder having picked the holder for the same view
            // type. PromoteCardHolder must be a PromoteCardItem and PromoteItemHolder a
            // PromoteSlotView.
            if (viewType == PromotionTypes.TYPE_EMPTY_HEAD) {
                promoteItemData.bindHeader((PromoteCardItem) holder);
            } else {
                promoteItemData.bindSlot((PromoteSlotView) holder);
            }
        }

        @Override
        public int getItemCount() {
            if (items != null && items.size() != 0) {
                return items.size();
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button: it opens MainPage and finishes, without calling the
        // default back handling.
        openMainPage();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's requests on the banner and list views and empties its memory cache. This
        // goes through the application context rather than this activity.
        Glide.with(TheApplication.getAppContext()).clear(bannerImage);
        Glide.with(TheApplication.getAppContext()).clear(recyclerView);
        Glide.get(TheApplication.getAppContext()).clearMemory();
    }

    /**
     * Routes a PromotionEvent to the detail dialog for its type, casting the resource to that
     * type's info class. Null events and any other type are ignored.
     */
    private void handleSelectedItem(PromotionEvent event) {
        if (event == null) {
            return;
        }
        if (event.getType() == PromotionTypes.TYPE_BACKGROUND) {
            showBackgroundDetail((BeiJingResourcesInfo) event.getResource());
        } else if (event.getType() == PromotionTypes.TYPE_FILTER) {
            showFilterDetail((FilterGroupInfo) event.getResource());
        } else if (event.getType() == PromotionTypes.TYPE_STICKER) {
            showStickerDetail((StickerInfo) event.getResource());
        } else if (event.getType() == PromotionTypes.TYPE_TEMPLATE) {
            showTemplateDetail((TemplateInfo) event.getResource());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with request code 10001 are passed to the DetailPreviewDlgFragment and to the
        // PostGroupDetaildialog, each only if one is attached under its tag. Both can receive the
        // same result.
        if (requestCode == 10001) {
            DetailPreviewDlgFragment detailDlg = (DetailPreviewDlgFragment) getSupportFragmentManager().findFragmentByTag(DetailPreviewDlgFragment.TAG);
            if (detailDlg != null) {
                detailDlg.onActivityResult(requestCode, resultCode, data);
            }
            PostGroupDetaildialog detaildialog = (PostGroupDetaildialog) getSupportFragmentManager().findFragmentByTag("PostGroupDetaildialog");
            if (detaildialog != null) {
                detaildialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void showBackgroundDetail(BeiJingResourcesInfo info) {
        if (promotionData == null
                || promotionData.getBackgrounds() == null
                || promotionData.getBackgrounds().size() <= 0) {
            return;
        }

        // The dialog's adapter gets the whole promoted background list, not just the tapped item.
        ResourceDetailAdapter detailAdapter = new ResourceDetailAdapter<>(this);
        detailAdapter.setData(promotionData.getBackgrounds());

        // The int argument is 3 here, 2 for filters, 1 for stickers and 4 for templates. The first
        // three match the AppState.selectedResourceType set on use. The entrySource default of -1
        // stays -1 as a byte.
        DetailPreviewDlgFragment detailDlg = DetailPreviewDlgFragment.newInstance(info,
                (byte) entrySource,
                3, detailAdapter, getAdView("BACKGROUND_AD_UNIT_ID"),
                new BaseDetailDialog.DownloadCallback() {
                    @Override
                    public void onDownloadFinished(BaseResourcesInfo resource, String filePath) {
                        // A download is ignored when it has no file path or the activity is
                        // finishing. Only a background info is then marked with archieveState 2
                        // and its path and registered with BeijingResourceManager.
                        if (filePath == null) {
                            return;
                        }

                        if (isFinishing()) {
                            return;
                        }
                        if (resource instanceof BeiJingResourcesInfo) {
                            resource.archieveState = 2;
                            resource.archivesPath = filePath;
                            BeijingResourceManager.getInstance().addDownloaded((BeiJingResourcesInfo) resource);
                        }
                    }

                    @Override
                    public void onUseResource(BaseResourcesInfo info) {
                        // Using a background clears the selected images, records type 3 and the
                        // package in AppState, then opens the image selector in item-selection
                        // mode, which finishes this screen.
                        if (info != null) {
                            ImageContainer.getInstance().reset();
                            ImageContainer.getInstance().setImages(null);
                            AppState.selectedResourceType = 3;
                            AppState.setSelectedPackageName(info.packageName);
                            openImageSelector(false, true);
                        }
                    }
                });
        FragmentUtils.showDialog(getSupportFragmentManager(), detailDlg, DetailPreviewDlgFragment.TAG);
    }

    private void showFilterDetail(FilterGroupInfo filterGroup) {
        if (promotionData == null
                || promotionData.getFilters() == null
                || promotionData.getFilters().size() <= 0) {
            return;
        }
        ResourceDetailAdapter detailAdapter = new ResourceDetailAdapter<>(this);
        detailAdapter.setData(promotionData.getFilters());
        // Filters are shown without an ad view.
        DetailPreviewDlgFragment detailDlg = DetailPreviewDlgFragment.newInstance(filterGroup, (byte) entrySource, 2, detailAdapter, null,
                new BaseDetailDialog.DownloadCallback() {
                    @Override
                    public void onDownloadFinished(BaseResourcesInfo resource, String filePath) {
                        // A null path is ignored. Otherwise the filter group is marked with
                        // archieveState 2 and its path, then added to FilterResourceManager.
                        if (filePath == null) {
                            return;
                        }
                        resource.archieveState = 2;
                        resource.archivesPath = filePath;
                        FilterResourceManager.getInstance().addResource((FilterGroupInfo) resource);
                    }

                    @Override
                    public void onUseResource(BaseResourcesInfo info) {
                        if (info != null) {
                            ImageContainer.getInstance().reset();
                            ImageContainer.getInstance().setImages(null);
                            AppState.selectedResourceType = 2;
                            AppState.setSelectedPackageName(info.packageName);
                            // Filter use is the only case that adds from_filter_store to the
                            // selector intent.
                            openImageSelector(true, true);
                        }
                    }
                });
        FragmentUtils.showDialog(getSupportFragmentManager(), detailDlg, DetailPreviewDlgFragment.TAG);
    }

    private void showStickerDetail(StickerInfo info) {
        if (promotionData == null
                || promotionData.getStickers() == null
                || promotionData.getStickers().size() <= 0) {
            return;
        }
        StickerDetailAdapter stickerAdapter = new StickerDetailAdapter(this);
        stickerAdapter.setData(promotionData.getStickers());
        DetailPreviewDlgFragment detailDlg = DetailPreviewDlgFragment.newInstanceWithSource(info, (byte) entrySource, 1, stickerAdapter, getAdView("STICKER_AD_UNIT_ID"),
                new BaseDetailDialog.DownloadCallback<StickerInfo>() {

                    @Override
                    public void onDownloadFinished(StickerInfo resource, String filePath) {
                        // A null sticker is ignored. Otherwise StickerDownloadManager marks it
                        // downloaded with filePath as given, then adds it.
                        if (resource == null) {
                            return;
                        }
                        StickerDownloadManager.markDownloaded(resource, filePath);
                        StickerDownloadManager.getInstance().addSticker(resource);
                    }

                    @Override
                    public void onUseResource(StickerInfo info) {
                        if (info != null) {
                            ImageContainer.getInstance().reset();
                            ImageContainer.getInstance().setImages(null);
                            AppState.selectedResourceType = 1;
                            AppState.setSelectedPackageName(info.packageName);
                            // Sticker use passes fromPromotion false, so the selector opens
                            // without the image-items selection mode.
                            openImageSelector(false, false);
                        }
                    }
                }, "999", false);
        FragmentUtils.showDialog(getSupportFragmentManager(), detailDlg, DetailPreviewDlgFragment.TAG);
    }

    private void showTemplateDetail(TemplateInfo templateInfo) {
        if (promotionData == null
                || promotionData.getTemplates() == null
                || promotionData.getTemplates().size() <= 0) {
            return;
        }

        ResourceDetailAdapter detailAdapter = new ResourceDetailAdapter<>(this);
        detailAdapter.setData(promotionData.getTemplates());
        // Templates pass no download callback. Template use instead goes through templateLoader,
        // given to the dialog next.
        DetailPreviewDlgFragment detailDlg = DetailPreviewDlgFragment.newInstanceWithSource(templateInfo, (byte) entrySource, 4, detailAdapter, getAdView("TEMPLATE_AD_UNIT_ID"),
                null, "999", false);
        detailDlg.setTemplateLoader(templateLoader);
        FragmentUtils.showDialog(getSupportFragmentManager(), detailDlg, DetailPreviewDlgFragment.TAG);
    }

    /**
     * Being a field initializer, it is set before onCreate builds templateLoader with it. Only
     * onTemplateEvent acts; the other callbacks are empty.
     */
    private TemplateListener templateListener = new TemplateListener() {

        @Override
        public void onLoadFinished(boolean success) {

        }

        @Override
        public void onRefreshFinished(boolean success) {

        }

        @Override
        public void onCategoryLoaded(TemplateCategory category) {

        }

        @Override
        public void onTemplateClick(TemplateInfo templateInfo) {

        }

        @Override
        public void clickTemplateButton(View view) {
        }

        @Override
        public void onTemplateEvent(TemplateEvent event) {
            // Only a successful event of type 177 that carries a TemplateResource has an effect.
            // It stores that resource as the pending template in TemplateHelper and opens the
            // image selector in item-selection mode, finishing this screen.
            if (event.type == 177 && event.success && event.data instanceof TemplateResource) {
                TemplateHelper.setPendingTemplate((TemplateResource) event.data);
                openImageSelector(false, true);
            }
        }
    };
}
