package com.bravonex.app.release;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravonex.ad.loader.RewardedAdmobAdLoader;
import com.bravonex.app.store.ui.StoreActivity;

/**
 * The grid/photo editor: hosts the canvas (photoView) and the editing panels, which it shows,
 * adds and removes by tag, and applies the background the panels pick.
 */
public class PhotoGridActivity extends ParentActivity {

    public static final int REQUEST_STORE = 1000;
    public static final int REQUEST_PICK_BG_IMAGE = 1001;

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

    public CanvasView getPhotoView() {
        return photoView;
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
