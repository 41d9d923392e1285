package com.bravonex.app.release;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
public class PhotoGridActivity extends ParentActivity implements ProgressHandler.Callback {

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
        setContentView(R.layout.activity_photo_grid);
        contentView = findViewById(android.R.id.content);
        findViewById(R.id.photo_grid_back).setOnClickListener(v -> finish());
        findViewById(R.id.photo_grid_save).setOnClickListener(v -> showSaveDialog());
        ImageInfo[] images = ImageContainer.getInstance().getImages();
        if (images == null || images.length == 0) {
            Intent picker = new Intent(this, ImageContainer.getInstance().isEnableImageSelectWithLayout()
                    ? ImageSelectorWithLayout.class : ImageSelector.class);
            startActivityForResult(picker, REQUEST_PICK_IMAGES);
        } else {
            showImages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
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
        canvas.addView(gridLayout.view, new FrameLayout.LayoutParams(size, size));
        gridLayout.view.getLayoutParams().width = size;
        gridLayout.view.getLayoutParams().height = size;
        reloadGrid(false, false);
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
                    openResultPage(saveTask.getSavedPath());
                }
                break;
            case 7:
                showMessage(R.string.save_failed);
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

    private void openResultPage(String path) {
        if (path == null) {
            return;
        }
        Intent intent = new Intent().setClassName(this, RESULT_SCREEN);
        intent.putExtra("share_info", new ShareInfo(path, 0));
        intent.putExtra("entry", getIntent().getStringExtra(EXTRA_FEATURE));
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
        if (requestCode == REQUEST_PICK_BG_IMAGE && resultCode == RESULT_OK && data != null) {
            String path = pathOf(data.getData());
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

    private String pathOf(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void redrawCanvas() {
        if (photoView != null) {
            photoView.invalidate();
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
}
