package com.bravonex.app.release;

import com.bravonex.app.release.gridtemplate.builder.GridTemplateUtilsKtKt;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravonex.ad.loader.RewardedAdmobAdLoader;
import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.store.ui.StoreActivity;

/**
 * The grid/photo editor: hosts the canvas (photoView) and the editing panels, which it shows,
 * adds and removes by tag, and applies the background the panels pick.
 */
public class PhotoGridActivity extends ParentActivity implements ProgressHandler.Callback,
        com.bravonex.app.release.callback.LayoutHost, ActionListener,
        com.bravonex.app.watermark.ui.FragmentWatermark.WatermarkListener, SelectionListener {

    public static final int REQUEST_STORE = 1000;
    public static final int REQUEST_PICK_BG_IMAGE = 1001;
    public static final int REQUEST_PICK_IMAGES = 1002;
    public static final int REQUEST_ADD_IMAGES = 1003;
    private static final String ADD_IMAGE_MENU_TAG = "FragmentAddImage";

    /** Extra naming the tool the editor was opened for ("grid", "free", "edit", "layout", ...). */
    public static final String EXTRA_FEATURE = "main_feature";
    private static final String RESULT_SCREEN = "com.bravonex.app.cloud.share.newshare.NewShareActivity";

    /** The picked images laid out on the canvas. */
    public GridLayout gridLayout;

    /** True once a save of this edit finished. */
    public boolean isSaved;

    /** Where this edit was opened from, for the save reports of the two report families. */
    public static com.bravonex.app.infoc.report.SavePopupReport.Portal portalA =
            com.bravonex.app.infoc.report.SavePopupReport.Portal.MAIN;
    public static com.bravonex.app.infoc.editor.SavePopupReport.PopupPortal portalB =
            com.bravonex.app.infoc.editor.SavePopupReport.PopupPortal.MAIN;

    private static final String SAVE_DIALOG_TAG = "NewPhotoSaveDialog";

    private GridTask saveTask;
    private boolean saving;

    /** The editor canvas. */
    public CanvasView photoView;

    /** True while the "what's new" screen is shown over the editor; panels then ignore taps. */
    public boolean whatNewFragShowFrom;

    private boolean editing;
    private boolean busy;

    private Fragment currentFragment;
    private String currentFragmentTag;

    private boolean pickBgForText;

    /** Applies the background chosen in the panels to the canvas. */
    public final BackgroundController bgController = new BackgroundController();

    /** The colour panels' name for the same controller. */
    public final BackgroundController bgColorHandler = bgController;

    /** The editor's root view, set once the layout is inflated; panels wait for it. */
    public android.view.View contentView;

    public CanvasView getPhotoView() {
        return photoView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAdEligibility();
        setContentView(R.layout.activity_photo_grid);
        contentView = findViewById(android.R.id.content);
        findViewById(R.id.photo_grid_back).setOnClickListener(v -> finish());
        findViewById(R.id.photo_grid_save).setOnClickListener(v -> showSaveDialog());
        findViewById(R.id.photo_grid_tool_bg).setOnClickListener(v -> openBackgroundPanel());
        findViewById(R.id.photo_grid_tool_layout).setOnClickListener(v -> openLayoutPanel());
        findViewById(R.id.photo_grid_tool_ratio).setOnClickListener(v -> openRatioPanel());
        findViewById(R.id.photo_grid_tool_text).setOnClickListener(v -> addText());
        findViewById(R.id.photo_grid_tool_watermark).setOnClickListener(v -> openWatermarkPanel());
        findViewById(R.id.photo_grid_tool_sticker).setOnClickListener(v -> showStickerPanel());
        findViewById(R.id.photo_grid_tool_add).setOnClickListener(v -> setMenuVisible(true));
        findViewById(R.id.text_tool_font).setOnClickListener(v -> openFontPanel());
        findViewById(R.id.text_tool_path).setOnClickListener(v -> openPathPanel());
        findViewById(R.id.text_tool_align).setOnClickListener(v -> openTextToolPanel(new FragmentTextAlign(), "FragmentTextAlign"));
        findViewById(R.id.text_tool_curve).setOnClickListener(v -> openTextToolPanel(new FragmentTextCurve(), "FragmentTextCurve"));
        renderListener = findViewById(R.id.photo_grid_toolbar);
        observeLayoutEvents();
        if (savedInstanceState == null && getIntent().hasExtra(com.bravonex.app.MainPage.EXTRA_LAYOUT_ID)) {
            // a layout picked on the home page: the grid lays the photos out in it where it has it
            gridSelector.setItemSelected(getIntent().getStringExtra(com.bravonex.app.MainPage.EXTRA_LAYOUT_ID), false);
        }
        ImageInfo[] images = ImageContainer.getInstance().getImages();
        if (images == null || images.length == 0) {
            Intent picker = new Intent(this, ImageContainer.getInstance().isEnableImageSelectWithLayout()
                    ? ImageSelectorWithLayout.class : ImageSelector.class);
            // the picker hands a single video picked for the "edit" tool to the video editor
            picker.putExtra(EXTRA_FEATURE, getIntent().getStringExtra(EXTRA_FEATURE));
            startActivityForResult(picker, REQUEST_PICK_IMAGES);
        } else {
            showImages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && !keepEditOnLeave) {
            // the edit is over: the next tool starts with the picker
            ImageContainer.getInstance().setImages(null);
            ImageContainer.getInstance().setImageCount(0);
        }
    }

    /** Free layout for the "free" tool, the grid for every other. */
    private int layoutMode() {
        return "free".equals(getIntent().getStringExtra(EXTRA_FEATURE)) ? GridLayout.MODE_FREE : GridLayout.MODE_GRID;
    }

    /** Lays the picked images out on the canvas, a square as wide as the screen. */
    private void showImages() {
        ImageInfo[] images = ImageContainer.getInstance().getImages();
        if (images == null || images.length == 0) {
            finish();
            return;
        }
        int mode = layoutMode();
        ImageContainer.getInstance().setGridMode(mode);
        FrameLayout canvas = findViewById(R.id.photo_grid_canvas);
        canvas.removeAllViews();
        int size = getResources().getDisplayMetrics().widthPixels;
        gridLayout = new GridLayout(this, images, mode, size);
        gridLayout.layoutId = ImageContainer.getInstance().getLayoutPackageIndex();
        gridLayout.cellClickListener = this::onCellClicked;
        imagePaths = new String[images.length];
        for (int i = 0; i < images.length; i++) {
            imagePaths[i] = images[i].path;
        }
        canvas.addView(gridLayout.view, new FrameLayout.LayoutParams(size, size));
        // the items (stickers, texts, watermarks) are edited on the canvas over the photos
        if (photoView == null) {
            photoView = new PhotoView(this);
        }
        canvas.addView(photoView.getPhotoView(), new FrameLayout.LayoutParams(size, size));
        gridLayout.view.getLayoutParams().width = size;
        gridLayout.view.getLayoutParams().height = size;
        reloadGrid(false, false);
        showBackgroundOnCanvas();
        if ("template".equals(getIntent().getStringExtra(EXTRA_FEATURE))) {
            applyGridTemplate();
        }
        if ("slideshow".equals(getIntent().getStringExtra(EXTRA_FEATURE))) {
            openSlideshow(images);
        }
        // the save report tells what changed in the layout from here
        com.bravonex.app.infoc.report.SaveReport.resetSessionState();
    }

    /**
     * The editor opened on a downloaded grid template (GridTemplateDownloadActivity): the template's
     * grid, filters, photo placements and background go to the photos, its stickers and texts onto
     * the canvas. Applied once.
     */
    private void applyGridTemplate() {
        TemplateContainer holder = ImageContainer.getInstance().getTemplateContainer();
        com.bravonex.app.release.gridtemplate.core.GridTemplateConverter converter = holder == null ? null : holder.converter;
        if (converter == null || gridLayout == null || photoView == null) {
            return;
        }
        holder.converter = null;
        GridTemplateUtilsKtKt.applyTemplateSetter(converter, label -> {
            if (!label.isEmpty()) {
                gridLayout.layoutId = label;
            }
        });
        GridTemplateUtilsKtKt.applyFilterToImages(converter, null);
        GridTemplateUtilsKtKt.applyImageSettings(converter);
        GridTemplateUtilsKtKt.loadTemplatePhotos(converter, this, gridLayout);
        GridTemplateUtilsKtKt.applyLayoutToViews(converter, gridLayout.view);
        com.bravonex.app.release.gridtemplate.builder.BackgroundConfig background =
                GridTemplateUtilsKtKt.buildBackgroundConfig(converter);
        if (background != null && !background.getBgPath().isEmpty()) {
            ImageContainer.getInstance().setBgPath(background.getBgPath());
        }
        showBackgroundOnCanvas();
        android.view.ViewGroup.LayoutParams lp = photoView.getPhotoView().getLayoutParams();
        java.util.List<kotlin.Pair<Integer, BaseItem>> items =
                new java.util.ArrayList<>(GridTemplateUtilsKtKt.createStickerList(converter, this, lp.width, lp.height));
        java.util.List<kotlin.Pair<Integer, BaseItem>> texts = GridTemplateUtilsKtKt.createTextItems(converter, this, lp.width, lp.height);
        if (texts != null) {
            items.addAll(texts);
        }
        for (kotlin.Pair<Integer, BaseItem> item : items) {
            photoView.addItem(item.getSecond());
        }
        photoView.invalidate();
    }

    /** Re-lays the photos in the current canvas size. */
    public void refreshLayout() {
        if (gridLayout != null) {
            gridLayout.refresh();
        }
    }

    /**
     * Sizes the canvas to the ratio in ImageContainer (scale = width / height; 0 keeps it square)
     * within the screen width, and re-lays the photos.
     */
    public void reloadGrid(boolean keepSelection, boolean animate) {
        if (gridLayout == null) {
            return;
        }
        float scale = ImageContainer.getInstance().getScale();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = scale > 0 ? Math.round(width / scale) : width;
        gridLayout.view.getLayoutParams().width = width;
        gridLayout.view.getLayoutParams().height = height;
        gridLayout.view.requestLayout();
        gridLayout.refresh();
        if (photoView != null) {
            // the canvas takes the new size and moves its items with it
            android.view.ViewGroup.LayoutParams lp = photoView.getPhotoView().getLayoutParams();
            if (lp != null && (lp.width != width || lp.height != height)) {
                for (BaseItem item : photoView.getItems()) {
                    // items placed since the last resize were placed on the old size
                    if (item != null && item.getCanvasWidth() <= 0) {
                        item.setCanvasWidth(lp.width);
                        item.setCanvasHeight(lp.height);
                    }
                }
                lp.width = width;
                lp.height = height;
                photoView.getPhotoView().requestLayout();
                photoView.updateItemTranslationTo(width, height);
            }
        }
    }

    /** Back to the original ratio: the canvas takes the first photo's own width / height. */
    public void applyState(boolean keepSelection, int imageIndex, boolean animate) {
        ImageInfo[] images = ImageContainer.getInstance().getImages();
        if (images == null || imageIndex >= images.length || images[imageIndex].path == null) {
            return;
        }
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(images[imageIndex].path, bounds);
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            ImageContainer.getInstance().setScale(bounds.outWidth / (float) bounds.outHeight);
            ImageContainer.getInstance().setProportion(2);
            reloadGrid(keepSelection, animate);
        }
    }

    /** Opens the save options; their save button starts the save. */
    public void showSaveDialog() {
        if (saving || gridLayout == null || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        if (ImageContainer.getInstance().getVideoCount() > 0) {
            // a grid with clips saves as a video
            saveSlideshow(true);
            return;
        }
        setSaving(true);
        NewPhotoSaveDialog dialog = new NewPhotoSaveDialog();
        dialog.setSaveState(!isSaved, false);
        dialog.show(getSupportFragmentManager(), SAVE_DIALOG_TAG);
    }

    /** The save dialog closed: saved with its options when it was still active, else cancelled. */
    public void notifySaveDialogClosed(boolean active, boolean changed) {
        setSaving(false);
        if (active) {
            startSave();
        }
    }

    /** Saves the canvas at the resolution chosen in the save options; the result page follows. */
    public void startSave() {
        if (gridLayout == null) {
            return;
        }
        String feature = getIntent().getStringExtra(EXTRA_FEATURE);
        if (photoView != null) {
            // the saved picture shows the items without their selection frame
            photoView.clearSelectedStatus();
        }
        ProgressHandler handler = new ProgressHandler(this);
        if ("free".equals(feature)) {
            saveTask = new FreeSaveTask(this, gridLayout.images, handler, photoView, gridLayout, new GridConfig());
        } else if ("layout".equals(feature)) {
            saveTask = new LayoutSaveTask(this, gridLayout.images, handler, photoView, gridLayout, new GridConfig());
        } else {
            saveTask = new ImageGridTask(this, gridLayout.images, handler, photoView, gridLayout, new GridConfig());
        }
        saveTask.setImageSize(DeviceUtils.getSaveResolution(this));
        saveTask.startSave();
    }

    /** Frees the cells' decoded images before a save retries at another size. */
    public void clearGrid() {
        com.bumptech.glide.Glide.get(this).clearMemory();
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public boolean isSaving() {
        return saving;
    }

    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // the size search is done: draw and write the file
                if (saveTask != null) {
                    saveTask.doSave();
                }
                break;
            case 5:
                if (saveTask != null) {
                    reportSave();
                    openResultPage(saveTask.getSavedPath());
                }
                break;
            case 7:
                showMessage(R.string.save_failed);
                break;
            case 28:
                // the grid picture of a grid with clips is drawn: the clips are encoded into the video
                if (saveTask instanceof VideoGridTask) {
                    ((VideoGridTask) saveTask).encodeVideo((String) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveProgress(int percent, int step) {
    }

    @Override
    public void onSaveDialog(int id) {
        showMessage(R.string.save_failed);
    }

    /** The final-save report: what changed in the layout since the photos were laid out, the stickers, path texts and watermark. */
    private void reportSave() {
        byte textPaths = 0;
        for (BaseItem item : photoView.getTextItems()) {
            if (((TextItem) item).hasTextPath()) {
                textPaths++;
            }
        }
        com.bravonex.app.infoc.report.SaveReport.reportSave(com.bravonex.app.common.AppState.currentMode, 0,
                new com.bravonex.app.cloud.share.newshare.LayoutState(), photoView.getDecoItems(), textPaths,
                photoView.hasWatermarkItem() ? (byte) 1 : (byte) 0);
    }

    private void openResultPage(String path) {
        if (path == null) {
            return;
        }
        Intent intent = new Intent().setClassName(this, RESULT_SCREEN);
        intent.putExtra("share_info", new ShareInfo(path, 0));
        intent.putExtra("entry", PhotoGridActivity.class.getSimpleName());
        try {
            startActivityForResult(intent, 44241);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public String getCurrentFragmentTag() {
        return currentFragmentTag;
    }

    /** The rewarded ad of the given placement, or null while ads are off. */
    public RewardedAdmobAdLoader getRewardAdLoader(String posId) {
        return getAdView(posId);
    }

    public boolean isFragmentShown(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded();
    }

    public boolean isFragmentShowing(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    /** Puts the fragment into the container in place of what it holds. */
    public void showFragment(int containerId, Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        fm.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
        currentFragment = fragment;
        currentFragmentTag = tag;
    }

    /** Adds the fragment over what the container holds. */
    public void addFragment(int containerId, Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        fm.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
        currentFragment = fragment;
        currentFragmentTag = tag;
    }

    /**
     * Opens (true) or closes (false) the add-image menu over the panel area. Adding is allowed
     * while the grid holds fewer than the picker's limit.
     */
    public void setMenuVisible(boolean visible) {
        if (!visible) {
            removeFragment(ADD_IMAGE_MENU_TAG);
            return;
        }
        Bundle args = new Bundle();
        args.putString("modeStr", getIntent().getStringExtra(EXTRA_FEATURE));
        args.putBoolean("canAddImg", ImageContainer.getInstance().getImageCount() < ImageSelector.MAX_SELECTION);
        args.putInt("imageCount", ImageSelector.MAX_SELECTION);
        FragmentAddImage menu = new FragmentAddImage();
        menu.setArguments(args);
        showFragment(R.id.photo_grid_panel, menu, ADD_IMAGE_MENU_TAG);
    }

    private ImageInfo[] imagesBeforeAdd;

    /**
     * Opens the picker for more photos; they join the photos already on the canvas, up to the
     * picker's limit. onTop: the new photos go on top of the grid (drawn by the canvas once it
     * has item layers); until then they join the grid too.
     */
    public void showAddImage(boolean onTop) {
        imagesBeforeAdd = ImageContainer.getInstance().getImages();
        startActivityForResult(new Intent(this, ImageSelector.class), REQUEST_ADD_IMAGES);
    }

    private void addPickedImages(boolean picked) {
        ImageContainer container = ImageContainer.getInstance();
        ImageInfo[] before = imagesBeforeAdd != null ? imagesBeforeAdd : new ImageInfo[0];
        imagesBeforeAdd = null;
        ImageInfo[] added = picked ? container.getImages() : null;
        if (added == null || added == before) {
            container.setImages(before);
            container.setImageCount(before.length);
            return;
        }
        int count = Math.min(ImageSelector.MAX_SELECTION, before.length + added.length);
        ImageInfo[] all = java.util.Arrays.copyOf(before, count);
        System.arraycopy(added, 0, all, before.length, count - before.length);
        container.setImages(all);
        container.setImageCount(all.length);
        showImages();
    }

    /** Adds a fragment without a container (dialogs, headless fragments). */
    public void addFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    public void removeFragmentByTag(String tag) {
        removeFragment(tag);
    }

    public void removeFragment(String tag) {
        if (tag == null) {
            return;
        }
        removeFragment(getSupportFragmentManager().findFragmentByTag(tag));
    }

    public void removeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fragment == null || !fragment.isAdded() || fm.isStateSaved()) {
            return;
        }
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        if (fragment == currentFragment) {
            currentFragment = null;
            currentFragmentTag = null;
        }
    }

    public void closeFragmentByTag(String tag) {
        removeFragment(tag);
    }

    /** Opens the store on the given tab; in result mode the editor gets the result back. */
    public void openStore(int tab, int entryType, boolean resultMode) {
        Intent intent = new StoreActivity.StoreIntentBuilder(this)
                .setTab(tab)
                .setEntryType(entryType)
                .setStartFromMain(false)
                .setResultMode(resultMode)
                .buildIntent();
        if (resultMode) {
            startActivityForResult(intent, REQUEST_STORE);
        } else {
            startActivity(intent);
        }
    }

    /** Lets the user pick a gallery image as the background of the canvas or of the text. */
    public void pickBgImage(boolean forText, int mode) {
        pickBgForText = forText;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_BG_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PathSelector.REQUEST_PATH && resultCode == RESULT_OK && data != null) {
            Fragment dialog = getSupportFragmentManager().findFragmentByTag(SAVE_DIALOG_TAG);
            if (dialog instanceof NewPhotoSaveDialog) {
                ((NewPhotoSaveDialog) dialog).setSavePath(data.getStringExtra(PathSelector.EXTRA_PATH));
            }
        }
        if (requestCode == REQUEST_PICK_IMAGES) {
            if (resultCode == RESULT_OK) {
                showImages();
            } else {
                finish();
            }
        }
        if (requestCode == REQUEST_ADD_IMAGES) {
            addPickedImages(resultCode == RESULT_OK);
        }
        if (requestCode == 44241 && resultCode == 0x8800 && data != null) {
            startActivity(data);
            finish();
        }
        if (requestCode == REQUEST_PICK_LOGO && resultCode == RESULT_OK && data != null) {
            String path = com.bravonex.baselib.file.PathUtils.getFilePath(this, data.getData());
            Fragment panel = findFragmentByTag(WATERMARK_PANEL_TAG);
            if (path != null && panel instanceof com.bravonex.app.videoedit.WatermarkLogoSelector) {
                ((com.bravonex.app.videoedit.WatermarkLogoSelector) panel).selectLogoWatermark(path);
            }
        }
        if (requestCode == REQUEST_PICK_BG_IMAGE && resultCode == RESULT_OK && data != null) {
            String path = com.bravonex.baselib.file.PathUtils.getFilePath(this, data.getData());
            if (path != null) {
                if (pickBgForText) {
                    BaseItem selected = photoView != null ? photoView.getSelectedItem() : null;
                    if (selected instanceof TextItem) {
                        ((TextItem) selected).setImageBg(path, 0, 0, "");
                        ((TextItem) selected).refreshBg();
                        photoView.invalidate();
                    }
                } else {
                    bgController.setImageBackground(path, 0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ---- the canvas's host (ActionListener): what PhotoView asks of the editor ----

    /** The canvas item the user asked to edit (its edit button), until the selection is cleared. */
    public BaseItem editingItem;

    @Override
    public void showMemoryWarning(String source) {
        Toast.makeText(this, R.string.canvas_out_of_memory, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getActiveFragmentTag(boolean includeHidden) {
        String tag = getCurrentFragmentTag();
        if (tag == null) {
            return null;
        }
        return (includeHidden ? isFragmentShown(tag) : isFragmentShowing(tag)) ? tag : null;
    }

    @Override
    public void hideEditPanel() {
        removeFragment(getCurrentFragmentTag());
        showTextTools();
    }

    /** A tap selected an item on the canvas: the text tools row shows while it is a text. */
    @Override
    public void onSelectionChanged(Object value, int[] positions, boolean added) {
        showTextTools();
    }

    @Override
    public android.view.View getPreviewView() {
        return photoView instanceof android.view.View ? (android.view.View) photoView : null;
    }

    /** A touch on a sticker needs nothing from the editor: its panel stays as it is. */
    @Override
    public void onStickerTouchDown() {
    }

    /** Codes: 1 edit, 2 copy, 5 grid resized, 6 a photo item was deleted, 4098 unlocked, 4099 watermark removed. */
    @Override
    public void onItemAction(int code, Object item) {
        switch (code) {
            case 1:
                editingItem = item instanceof BaseItem ? (BaseItem) item : null;
                setEditing(editingItem != null);
                if (item instanceof com.bravonex.app.watermark.model.WaterMarkLogoItem) {
                    openLogoAlpha((com.bravonex.app.watermark.model.WaterMarkLogoItem) item);
                } else if (item instanceof TextItem) {
                    editText((TextItem) item);
                }
                break;
            case 2:
                if (item instanceof BaseItem) {
                    ItemType type = item instanceof TextItem ? ItemType.Text.INSTANCE : ItemType.Sticker.INSTANCE;
                    CopyResult result = ItemDialogHelper.copyItem((BaseItem) item, type, this, true);
                    if (result instanceof CopyResult.LimitReached) {
                        Toast.makeText(this, R.string.canvas_item_max_limit, Toast.LENGTH_SHORT).show();
                    } else if (result instanceof CopyResult.Copied) {
                        notifyGridChanged();
                    }
                }
                break;
            case 6:
                removeImage(item instanceof ImageInfo ? (ImageInfo) item : null);
                break;
            case 5:
            case 4098:
            case 4099:
                notifyGridChanged();
                redrawCanvas();
                break;
            default:
                break;
        }
    }

    /** A deleted photo item gives its photo back: it leaves the edit's photos. */
    private void removeImage(ImageInfo image) {
        ImageInfo[] images = ImageContainer.getInstance().getImages();
        if (image == null || images == null) {
            return;
        }
        java.util.List<ImageInfo> left = new java.util.ArrayList<>(java.util.Arrays.asList(images));
        if (left.remove(image)) {
            ImageContainer.getInstance().setImages(left.toArray(new ImageInfo[0]));
            ImageContainer.getInstance().setImageCount(left.size());
            notifyGridChanged();
        }
    }

    /** 3: the selection was cleared (editing ends); 4097: a grid cell is edited in lock mode (panels close). */
    @Override
    public void onStateChanged(int state) {
        if (state == 3) {
            editingItem = null;
            setEditing(false);
            showTextTools();
        } else if (state == 4097) {
            hideEditPanel();
        }
    }

    @Override
    public void showStickerPanel() {
        if (!isFragmentShown(StickerViewFragment.TAG)) {
            showFragment(R.id.photo_grid_panel, new StickerViewFragment(), StickerViewFragment.TAG);
        }
    }

    @Override
    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public android.app.Activity getHostActivity() {
        return this;
    }

    // ---- keyboard text editor and text panels ----

    /**
     * Adds a new text (the placeholder text, centred on the canvas, selected) and opens the keyboard
     * editor on it. Returns the new text, or null while there is no canvas.
     */
    public TextItem addText() {
        if (photoView == null || photoView.getPhotoView() == null) {
            return null;
        }
        android.view.View canvas = photoView.getPhotoView();
        int width = canvas.getWidth() > 0 ? canvas.getWidth() : canvas.getLayoutParams().width;
        int height = canvas.getHeight() > 0 ? canvas.getHeight() : canvas.getLayoutParams().height;
        TextItem text = new TextItem(this, FontNames.DEFAULT_TEXT);
        text.setCanvasWidth(width);
        text.setCanvasHeight(height);
        text.initPosition(width, height);
        text.markAdded();
        photoView.addItem(text);
        photoView.bringItemToFront(text);
        photoView.invalidate();
        editText(text);
        return text;
    }

    /** Opens the keyboard editor on a text of the canvas. */
    public void editText(TextItem text) {
        setTextEditing(true);
        showFragment(R.id.text_edit_container,
                FragmentTextEditNew.create(text, null, true, BaseItemType.Text), FragmentTextEditNew.getTagName());
        showTextTools();
    }

    /** Opens a text panel (alignment and spacing, curve, path, font, templates) for the selected text. */
    public void showTextPanel(Fragment panel, String tag) {
        showFragment(R.id.photo_grid_panel, panel, tag);
    }

    // ---- the selected text's tools ----

    /** Tag of the font panel. */
    public static final String TEXT_FONT_TAG = "FragmentTextFont";

    /** Shows the text tools row while the canvas's selected item is a text (a text being edited, or edited last). */
    public void showTextTools() {
        boolean text = photoView != null && photoView.getSelectedItem() instanceof TextItem;
        findViewById(R.id.photo_grid_text_tools).setVisibility(text ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /** The "Font" text tool: the font panel for the selected text. */
    public void openFontPanel() {
        if (photoView != null && photoView.getSelectedItem() instanceof TextItem && !isFragmentShown(TEXT_FONT_TAG)) {
            showTextPanel(new FragmentTextFont(), TEXT_FONT_TAG);
        }
    }

    /** The "Path" text tool: the text-on-a-path panel for the selected text. */
    public void openPathPanel() {
        if (photoView != null && photoView.getSelectedItem() instanceof TextItem && !isFragmentShown("FragmentTextPath")) {
            showTextPanel(new FragmentTextPath(), "FragmentTextPath");
        }
    }

    /** The "Align" and "Curve" text tools: their panel for the selected text. */
    private void openTextToolPanel(Fragment panel, String tag) {
        if (photoView != null && photoView.getSelectedItem() instanceof TextItem && !isFragmentShown(tag)) {
            showTextPanel(panel, tag);
        }
    }

    /** Closes the panel with this tag. */
    public void popFragment(String tag) {
        removeFragmentByTag(tag);
    }

    /** Tag of the text template panel the keyboard editor opens. */
    public static final String INNER_TEXT_TEMPLATE_TAG = "inner_text_template";

    private final java.util.HashMap<String, Integer> templateUseCounts = new java.util.HashMap<>();
    private boolean textEditing;

    public void setTextEditing(boolean editing) {
        textEditing = editing;
    }

    public boolean isTextEditing() {
        return textEditing;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    /** The canvas changed: the edit needs saving again and the canvas is redrawn. */
    public void updateEditedState() {
        isSaved = false;
        redrawCanvas();
    }

    /** How many times the text template with this id was added in this edit. */
    public int getTemplateUseCount(String templateId) {
        Integer count = templateUseCounts.get(templateId);
        return count == null ? 0 : count;
    }

    public void increaseTemplateUseCount(String templateId) {
        templateUseCounts.put(templateId, getTemplateUseCount(templateId) + 1);
    }

    @Override
    public void onEditEvent(int code) {
        onEditEvent(code, null, false);
    }

    @Override
    public void onEditEvent(int code, com.bravonex.app.release.item.EditableItem item) {
        onEditEvent(code, item, false);
    }

    @Override
    public void onEditEvent(int code, com.bravonex.app.release.item.EditableItem item, boolean cancelled) {
        switch (code) {
            case 8193:
                setTextEditing(false);
                if (!cancelled) {
                    updateEditedState();
                } else {
                    redrawCanvas();
                }
                showTextTools();
                break;
            case 8194:
                redrawCanvas();
                break;
            case 7:
            case 8:
                Bundle args = new Bundle();
                args.putBoolean(FragmentTextTemplate.ARG_FROM_TEXT_EDIT, true);
                args.putBoolean(FragmentTextTemplate.ARG_JUMP_TO_RECENT, code == 8);
                FragmentTextTemplate template = new FragmentTextTemplate();
                template.setArguments(args);
                addFragment(R.id.photo_grid_panel, template, INNER_TEXT_TEMPLATE_TAG);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean canHandleClick() {
        return !isBusy() && !isFinishing();
    }

    @Override
    public android.view.View getCanvasView() {
        return photoView instanceof android.view.View ? (android.view.View) photoView : null;
    }

    private void redrawCanvas() {
        showBackgroundOnCanvas();
        if (photoView != null) {
            photoView.invalidate();
        }
    }

    // ---- layout panels (FragmentLayout strip, FragmentMoreLayout page) ----

    /** The picked photos' paths, in canvas order (the layout strip counts them). */
    public String[] imagePaths;

    /** True while the canvas must not change (the panels ignore taps then). */
    public boolean isLocked;

    /** The view the more-layouts page shows again when it is cancelled: the top bar. */
    public android.view.View renderListener;

    private final java.util.HashMap<String, Boolean> premiumShown = new java.util.HashMap<>();

    private com.bravonex.app.release.callback.LayoutListener layoutListener;

    /** Ids whose premium tag was reported in this edit. */
    public java.util.HashMap<String, Boolean> getPremiumShown() {
        return premiumShown;
    }

    /** The top bar (back, save); the layout strip hides it while "more layouts" is open. */
    public android.view.View getToolbar() {
        return findViewById(R.id.photo_grid_toolbar);
    }

    @Override
    public void setLayoutListener(com.bravonex.app.release.callback.LayoutListener listener) {
        layoutListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (layoutListener != null && layoutListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /** Records the grid picked in the layout panels. */
    public final GridSelector gridSelector = new GridSelector();

    public class GridSelector {
        /** The grid with this id is the one the canvas lays out. */
        public void setItemSelected(String layoutId, boolean animate) {
            ImageContainer.getInstance().setLayoutPackageIndex(layoutId);
        }

        public void setGridVisible(boolean visible, boolean animate) {
            if (gridLayout != null) {
                gridLayout.view.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
            }
        }
    }

    private final GridHelper gridHelper = new GridHelper();

    public GridHelper getGridHelper() {
        return gridHelper;
    }

    public class GridHelper {
        /** Drops a downloaded custom layout: the canvas goes back to the built-in grids. */
        public void delCustomGridItems() {
            if (gridLayout != null && gridLayout.layoutId != null
                    && !gridLayout.layoutId.startsWith(com.bravonex.app.common.GridInfoRegistry.BASIC_PREFIX)) {
                gridLayout.layoutId = null;
            }
        }
    }

    /** Clears the cells' state before the canvas takes another grid. */
    public void resetGridState() {
        if (gridLayout != null) {
            gridLayout.view.setVisibility(android.view.View.VISIBLE);
        }
    }

    /** Lays the photos out in the grid selected in ImageContainer. */
    public void updateGrid(boolean keepSelection, boolean animate) {
        if (gridLayout == null) {
            return;
        }
        gridLayout.layoutId = ImageContainer.getInstance().getLayoutPackageIndex();
        reloadGrid(keepSelection, animate);
    }

    /** The canvas changed: the edit needs saving again. */
    public void notifyGridChanged() {
        isSaved = false;
    }

    /** Puts a page in the container in place of what it holds. */
    public void replaceFragment(int containerId, Fragment fragment, String tag) {
        showFragment(containerId, fragment, tag);
    }

    /**
     * Opens the layouts page (built-in grids and downloaded layouts for the photos on the canvas).
     * The layout strip (FragmentLayout) takes this place once it is in the build.
     */
    public void openLayoutPanel() {
        if (isFragmentShown(LAYOUT_PANEL_TAG) || gridLayout == null) {
            return;
        }
        replaceFragment(R.id.fragment_more_layout,
                FragmentMoreLayout.Companion.newInstance("", gridLayout.images.length), LAYOUT_PANEL_TAG);
    }

    private static final String LAYOUT_PANEL_TAG = "FragmentMoreLayout";

    /** Opens the ratio strip (NewFragmentProportion) under the canvas. */
    public void openRatioPanel() {
        if (isFragmentShown(RATIO_PANEL_TAG)) {
            return;
        }
        replaceFragment(R.id.fragment_popup, new NewFragmentProportion(), RATIO_PANEL_TAG);
    }

    private static final String RATIO_PANEL_TAG = "NewFragmentProportion";

    // ---- watermark panel ----

    public static final int REQUEST_PICK_LOGO = 1004;
    public static final int REQUEST_WATERMARK_PREMIUM = 1005;
    public static final String WATERMARK_PANEL_TAG = "FragmentWatermark";

    /** Opens the watermark panel (original, logo, name and social watermarks) under the canvas. */
    public void openWatermarkPanel() {
        if (isFragmentShown(WATERMARK_PANEL_TAG)) {
            return;
        }
        showFragment(R.id.photo_grid_panel,
                com.bravonex.app.watermark.ui.FragmentWatermark.newInstance(REQUEST_WATERMARK_PREMIUM), WATERMARK_PANEL_TAG);
    }

    @Override
    public void onWatermarkInfoChanged(com.bravonex.baselib.watermark.WatermarkInfo watermarkInfo) {
        redrawCanvas();
    }

    @Override
    public void onWatermarkAdded() {
        notifyGridChanged();
    }

    @Override
    public void onEditDismissed() {
        removeFragment(WATERMARK_PANEL_TAG);
    }

    /** Puts the text on the canvas and opens the keyboard editor on it; cont hears how the editor closed. */
    @Override
    public void addTextItem(TextItem textItem, kotlin.coroutines.Continuation<? super com.bravonex.app.watermark.events.EditTextEvent> cont,
                            boolean recordHistory, ItemType itemType) {
        if (photoView == null) {
            return;
        }
        textItem.markAdded();
        photoView.addItem(textItem);
        photoView.bringItemToFront(textItem);
        photoView.invalidate();
        setTextEditing(true);
        showFragment(R.id.text_edit_container,
                FragmentTextEditNew.create(textItem, cont, true, BaseItemType.Text), FragmentTextEditNew.getTagName());
    }

    /** Opens the keyboard editor on a watermark's text (not on the canvas); cont hears how the editor closed. */
    @Override
    public void onAwaitResult(com.bravonex.app.release.item.EditableItem item,
                              kotlin.coroutines.Continuation<? super com.bravonex.app.watermark.events.EditTextEvent> cont,
                              boolean recordHistory, ItemType itemType) {
        setTextEditing(true);
        showFragment(R.id.text_edit_container,
                FragmentTextEditNew.create(item, cont, true, BaseItemType.Text), FragmentTextEditNew.getTagName());
    }

    /** A logo watermark's edit button opens its opacity slider under the canvas. */
    private void openLogoAlpha(com.bravonex.app.watermark.model.WaterMarkLogoItem logo) {
        com.bravonex.app.watermark.ui.FragmentLogoWaterMarkAlpha alpha = new com.bravonex.app.watermark.ui.FragmentLogoWaterMarkAlpha();
        alpha.setLogoItem(logo);
        alpha.setListener(this);
        showFragment(R.id.photo_grid_panel, alpha, com.bravonex.app.watermark.ui.FragmentLogoWaterMarkAlpha.getLogTag());
    }

    /** Lets the user pick the logo image from the gallery (the panel gets it through selectLogoWatermark). */
    @Override
    public void pickLogoImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_LOGO);
    }

    /** Layouts picked on the "more layouts" page or downloaded in the strip go to the canvas. */
    private void observeLayoutEvents() {
        new androidx.lifecycle.ViewModelProvider(this)
                .get(com.bravonex.app.release.layoutevent.LayoutEventViewModel.class)
                .getLoadEvents().observe(this, event -> {
                    if (event instanceof com.bravonex.app.release.layoutevent.event.LayoutEvent.LoadLocalLayout) {
                        gridSelector.setItemSelected(((com.bravonex.app.release.layoutevent.event.LayoutEvent.LoadLocalLayout) event).getLayoutId(), false);
                    } else if (event instanceof com.bravonex.app.release.layoutevent.event.LayoutEvent.LoadCustomLayout) {
                        gridSelector.setItemSelected(((com.bravonex.app.release.layoutevent.event.LayoutEvent.LoadCustomLayout) event).getMaterialInfo().product_id, false);
                    } else {
                        return;
                    }
                    renderListener.setVisibility(android.view.View.VISIBLE);
                    resetGridState();
                    updateGrid(false, false);
                    notifyGridChanged();
                });
    }

    /** Opens the background strip (none, gallery image, colours, packs) for the canvas. */
    public void openBackgroundPanel() {
        if (isFragmentShown(FragmentBgList.TAG)) {
            return;
        }
        removeFragment(getCurrentFragment());
        FragmentBgList panel = new FragmentBgList();
        panel.configure(true, true, true, FragmentBgList.MODE_BG);
        addFragment(R.id.fragment_popup, panel, FragmentBgList.TAG);
    }

    /** Shows the background chosen in ImageContainer behind the photos. */
    private void showBackgroundOnCanvas() {
        if (gridLayout == null) {
            return;
        }
        ImageContainer container = ImageContainer.getInstance();
        android.view.View canvas = gridLayout.view;
        if (container.isNoBg()) {
            canvas.setBackground(null);
        } else if (container.getBgPath() != null) {
            android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeFile(container.getBgPath());
            canvas.setBackground(image == null ? null
                    : new android.graphics.drawable.BitmapDrawable(getResources(), image));
        } else if (container.getBackgroundId() == 3) {
            canvas.setBackgroundColor(container.getBgColor());
        } else if (container.getPattenIndex() > 0) {
            canvas.setBackgroundResource(com.bravonex.baselib.common.LocalBgCatalog.Companion
                    .getBgItem(container.getPattenIndex(), container.getBgPatternItemIndex()).getPatternResId());
        } else {
            canvas.setBackground(null);
        }
    }

    /**
     * Writes the chosen background into ImageContainer (background id 3 is a colour) and redraws
     * the canvas.
     */
    public class BackgroundController {

        public void applyColor(int color) {
            ImageContainer container = ImageContainer.getInstance();
            container.setBackgroundId(3);
            container.setBgColor(color);
            container.setBgPath(null);
            container.setNoBg(false);
            redrawCanvas();
        }

        public void showBackground(boolean show) {
            ImageContainer.getInstance().setNoBg(!show);
            redrawCanvas();
        }

        public void setPatternBackground(int pattenIndex, int itemIndex) {
            ImageContainer container = ImageContainer.getInstance();
            container.setBackgroundId(1);
            container.setPattenIndex(pattenIndex);
            container.setBgPatternItemIndex(itemIndex);
            container.setBgPath(null);
            container.setNoBg(false);
            redrawCanvas();
        }

        public void setImageBackground(String path, int bgType) {
            ImageContainer container = ImageContainer.getInstance();
            container.setBgPath(path);
            container.setBgType(bgType);
            container.setNoBg(false);
            redrawCanvas();
        }
    }

    // ---- video cells and their menu (videogrid.FragmentEditVideoGrid) ----

    /** fragment_bottom holds the main menu: the tool strip shows. */
    public static final int BOTTOM_MENU_MAIN = 2;
    /** fragment_bottom holds a cell's menu (the video-grid menu) in place of the tool strip. */
    public static final int BOTTOM_MENU_VIDEO = 3;
    /** Edit mode 0: the plain grid, no cell selected; 1: a video cell is edited in its menu. */
    public static final int EDIT_MODE_GRID = 0;
    public static final int EDIT_MODE_VIDEO = 1;
    public static final String VIDEO_GRID_MENU_TAG = "FragmentEditVideoGrid";

    /** Swap mode: the next tapped cell changes places with the selected one. */
    public boolean swapMode;
    /** A swap was asked for and waits for the second cell. */
    public boolean swapPending;
    /** The selected cell, counted from 1 (0: none). */
    public int selectedPosition;
    private int editMode = EDIT_MODE_GRID;
    /** Set before the editor finishes for a screen that comes back to this edit (the trim screen). */
    private boolean keepEditOnLeave;

    /** A cell was tapped: in swap mode it changes places with the selected cell, a video cell opens its menu. */
    private void onCellClicked(android.view.View cell) {
        if (gridLayout == null) {
            return;
        }
        int index = gridLayout.view.indexOfChild(cell);
        if (index < 0) {
            return;
        }
        if (swapMode && swapPending) {
            int from = selectedPosition - 1;
            swapPending = false;
            swapMode = false;
            Fragment menu = findFragmentByTag(VIDEO_GRID_MENU_TAG);
            if (menu instanceof com.bravonex.app.videogrid.FragmentEditVideoGrid) {
                ((com.bravonex.app.videogrid.FragmentEditVideoGrid) menu).exitSwapMode();
            }
            if (from >= 0 && from != index && from < gridLayout.images.length) {
                ImageInfo moved = gridLayout.images[from];
                gridLayout.images[from] = gridLayout.images[index];
                gridLayout.images[index] = moved;
                ImageContainer.getInstance().setImages(gridLayout.images);
                selectedPosition = index + 1;
                reloadGrid(true, false);
                selectCell(index);
                notifyGridChanged();
            }
            return;
        }
        if (cell instanceof GridVideoView) {
            selectedPosition = index + 1;
            selectCell(index);
            switchEditMode(EDIT_MODE_VIDEO, false);
            replaceFragment(R.id.fragment_bottom, new com.bravonex.app.videogrid.FragmentEditVideoGrid(), VIDEO_GRID_MENU_TAG);
            updateBottomMenu(BOTTOM_MENU_VIDEO, 0);
        }
    }

    private void selectCell(int index) {
        for (int i = 0; i < gridLayout.view.getChildCount(); i++) {
            android.view.View child = gridLayout.view.getChildAt(i);
            if (child instanceof GridVideoView) {
                child.setSelected(i == index);
            }
        }
    }

    /** The video cell that is selected, or null when none is (or the selected cell is a photo). */
    public GridVideoView getGridVideoView() {
        if (gridLayout == null || selectedPosition <= 0) {
            return null;
        }
        android.view.View cell = gridLayout.getCellView(selectedPosition - 1);
        return cell instanceof GridVideoView ? (GridVideoView) cell : null;
    }

    /** Mode 0 goes back to the plain grid: the selection and a waiting swap end. */
    public void switchEditMode(int mode, boolean animate) {
        editMode = mode;
        if (mode == EDIT_MODE_GRID) {
            swapMode = false;
            swapPending = false;
            selectedPosition = 0;
            if (gridLayout != null) {
                selectCell(-1);
            }
        }
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * The tool strip shows for the main menu and hides under a cell's menu; selected (counted from
     * 1, 0 none) marks one of its tools.
     */
    public void updateBottomMenu(int menu, int selected) {
        android.view.ViewGroup tools = findViewById(R.id.photo_grid_tools);
        if (tools == null) {
            return;
        }
        tools.setVisibility(menu == BOTTOM_MENU_MAIN ? android.view.View.VISIBLE : android.view.View.GONE);
        for (int i = 0; i < tools.getChildCount(); i++) {
            tools.getChildAt(i).setSelected(i == selected - 1);
        }
    }

    /**
     * Before the editor finishes for another screen: keepEdit leaves the photos in ImageContainer
     * for the screen that comes back to this edit; the cells' videos stop (stopVideos) or pause.
     */
    public void prepareToLeave(boolean keepEdit, boolean stopVideos) {
        keepEditOnLeave = keepEdit;
        if (gridLayout == null) {
            return;
        }
        for (int i = 0; i < gridLayout.view.getChildCount(); i++) {
            android.view.View child = gridLayout.view.getChildAt(i);
            if (child instanceof GridVideoView) {
                if (stopVideos) {
                    ((GridVideoView) child).stopVideo();
                } else {
                    ((GridVideoView) child).pauseVideo();
                }
            }
        }
    }

    // ---- slideshow save (slideshow.SlideShowSaveDialog) ----

    public static final String SLIDESHOW_SAVE_DIALOG_TAG = "SlideShowSaveDialog";

    /** The save dialogs' hook: a save is being chosen or runs (true), or it ended or was cancelled. */
    public void setSaveState(boolean saving, boolean animate) {
        setSaving(saving);
    }

    /**
     * Saves the grid with its clips as a video at the quality picked in SlideShowSaveDialog.
     * showDialog: the quality dialog opens first, while the user keeps it shown ("don't show again").
     */
    public void saveSlideshow(boolean showDialog) {
        if (gridLayout == null || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        if (showDialog && com.bravonex.baselib.settings.AppPreferences.getInstance().isShowSlideshowSaveDialog()) {
            setSaveState(true, false);
            new com.bravonex.app.slideshow.SlideShowSaveDialog().show(getSupportFragmentManager(), SLIDESHOW_SAVE_DIALOG_TAG);
            return;
        }
        if (photoView != null) {
            photoView.clearSelectedStatus();
        }
        ProgressHandler handler = new ProgressHandler(this);
        saveTask = new VideoGridTask(this, gridLayout.images, handler, photoView, gridLayout, new GridConfig(),
                gridLayout.images.length == 1);
        saveTask.setImageSize(DeviceUtils.getSaveResolution(this));
        saveTask.startSave();
    }

    /** Takes the item at index out of the edit; the grid is laid out again and the main menu returns. */
    public void removeImage(int index) {
        ImageInfo[] images = ImageContainer.getInstance().getImages();
        if (images == null || index < 0 || index >= images.length) {
            return;
        }
        removeImage(images[index]);
        switchEditMode(EDIT_MODE_GRID, false);
        replaceFragment(R.id.fragment_bottom, new FragmentBottomMain(), "FragmentBottomMain");
        updateBottomMenu(BOTTOM_MENU_MAIN, 0);
        showImages();
    }

    // ---- photo slideshow (release.VideoEditController, slideshow templates) ----

    /** The editor of the current mode: a VideoEditController while a photo slideshow is edited, else null. */
    public Object currentEditor;

    /** The "slideshow" tool: the photos become a slideshow's slides and the template strip opens below. */
    private void openSlideshow(ImageInfo[] images) {
        currentEditor = new VideoEditController(this, images);
        com.bravonex.app.slideshow.settings.SlideshowSettings.getInstance().setItemCount(images.length);
        replaceFragment(R.id.fragment_bottom, new com.bravonex.app.slideshow.FragmentSlideshowTemplateList(),
                com.bravonex.app.slideshow.FragmentSlideshowTemplateList.TAG);
        replaceFragment(R.id.photo_grid_panel, new FragmentVideoTransitionList(), FragmentVideoTransitionList.TAG);
    }

    /** The slideshow's transition changed (the transition or template strip): the edit needs saving again. */
    public void onTransitionChanged() {
        notifyGridChanged();
    }
}
