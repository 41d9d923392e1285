/*
 * Connects the background picker's callbacks to the text item selected in the host's photo view.
 * Each callback looks the item up again with findTextItem, applies a solid colour, a pattern with
 * a colour, an image from a pack, or a reset, and then redraws it through refreshItem. A chosen
 * downloadable resource is handed to the inherited startBackgroundProcess instead. Every edit is
 * skipped when no text item is selected.
 */
package com.bravonex.app.videoedit;

import android.content.Context;
import android.os.Bundle;

import com.bravonex.app.release.BaseItem;
import com.bravonex.app.release.TextItem;
import com.bravonex.app.release.TextItemListener;
import com.bravonex.app.resources.bg.BeiJingResourcesInfo;

public class FragmentVideoEditTextBg extends BaseBgViewFragment{

    public static String TAG = FragmentVideoEditTextBg.class.getSimpleName();

    /**
     * Set in onAttach only when the host context implements TextItemListener; while it is null,
     * findTextItem returns null and every edit is skipped.
     */
    private TextItemListener textHost;

    public FragmentVideoEditTextBg() {
    }

    /**
     * Plain factory: it creates an empty fragment and loads nothing itself.
     */
    public static FragmentVideoEditTextBg reloadBackgroundList() {
        FragmentVideoEditTextBg fragment = new FragmentVideoEditTextBg();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof TextItemListener)
            textHost = (TextItemListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private TextItem findTextItem() {
        TextItem textItem = null;
        if (textHost != null && textHost.getPhotoView() != null) {
            BaseItem item = textHost.getPhotoView().getSelectedItem();
            if (item != null && item instanceof TextItem)
                textItem = (TextItem) item;
        }
        return textItem;
    }

    private void refreshItem(TextItem textItem) {
        if (textHost != null && textHost.getPhotoView() != null) {
            // Invalidates the photo view even without an item, and reports the change with flag
            // 0x01 only for a non-null item.
            textHost.getPhotoView().invalidate();
            if (textItem != null)
                textHost.getPhotoView().doItemChange(0x01, textItem);
        }
    }

    @Override
    public void onIconSelected(int color) {
        TextItem textItem = findTextItem();
        if (textItem != null) {
            // The colour page sends a colour. It is written only when it differs, but the item is
            // redrawn either way.
            if (textItem.getBgColor() != color) {
                textItem.setBgColor(color);
            }
            refreshItem(textItem);
        }
    }

    @Override
    public void onColorSelected(int resId, int color) {
        TextItem textItem = findTextItem();
        if (textItem != null) {
            // Pattern resource and colour are set together, and refreshBg runs on the item before
            // the view redraws.
            textItem.setPatternBg(resId, color);
            textItem.refreshBg();
            refreshItem(textItem);
        }
    }

    @Override
    public void onPackageSelected(int type, String packageName) {
        TextItem textItem = findTextItem();
        if (textItem != null) {
            // The type argument is the image's index in the pack; its file reaches the item,
            // together with fixed remaining arguments.
            textItem.setImageBg(FragmentVideoEditBackground.imagePath(packageName, type), 0, 4, "");
            textItem.refreshBg();
            refreshItem(textItem);
        }
    }

    @Override
    public void onResourceSelected(BeiJingResourcesInfo beiJingResourcesInfo) {
        // No item edit happens here; the resource is passed on to startBackgroundProcess from the
        // base class.
        startBackgroundProcess(beiJingResourcesInfo);
    }

    @Override
    public void onSelectionConfirmed() {
        TextItem textItem = findTextItem();
        // Resets only when the item carries an image background or its background colour is
        // negative; an item with neither is left untouched and not redrawn.
        if (textItem != null && (textItem.getBgImagePath() != null || textItem.getBgColor() < 0)) {
            textItem.resetBackground();
            refreshItem(textItem);
        }
    }

    @Override
    public boolean isTitleBarHidden() {
        // This panel asks for no title bar, and shouldShowBackground below asks for the background
        // list to be shown.
        return true;
    }

    @Override
    protected boolean shouldShowBackground() {
        return true;
    }

    @Override
    public void onCheckClicked() {

    }

    @Override
    public void onCancelClicked() {

    }
}
