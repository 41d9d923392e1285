/*
 * Lets the user pick a text colour from a BgColorPage for the text item selected in the host's
 * photo view. The page is bound in onCreateView, pre-selected with the item's current colour, and
 * wired to a callback. Picking an icon writes the colour to the item and redraws it through the
 * base class. Dismissal resets the page, and most other callbacks do nothing.
 */
package com.bravonex.app.videoedit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravonex.app.R;
import com.bravonex.app.release.TextItem;
import com.bravonex.app.resources.bg.BeiJingResourcesInfo;
import com.bravonex.app.videoedit.backgroud.BgItemAdapter;
import com.bravonex.app.videoedit.backgroud.view.BgColorPage;

public class FragmentVideoEditTextColor extends FragmentVideoEditTextBase {

    /**
     * Null until onCreateView runs; onDismissed checks it for that reason, while updateColor
     * relies on it having been assigned.
     */
    private BgColorPage colorPage = null;

    public static FragmentVideoEditTextColor newInstance() {
        FragmentVideoEditTextColor fragment = new FragmentVideoEditTextColor();
        return fragment;
    }

    public FragmentVideoEditTextColor() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_edit_text_color, container, false);
        colorPage = (BgColorPage) rootView.findViewById(R.id.color_view);
        colorPage.setCallback(callback);

        // Called after colorPage is set, since updateColor writes to it; with no text item
        // selected, the page is left as it is.
        updateColor(getTextItem());
        return rootView;
    }

    private BgItemAdapter.BgItemListener callback = new BgItemAdapter.BgItemListener() {
        @Override
        public void onIconSelected(int resId) {
            // The int from the page is used directly as the text colour.
            applyColor(resId);
        }

        @Override
        public void onColorSelected(int resId, int color) {

        }

        @Override
        public void onPackageSelected(int type, String packageName) {

        }

        @Override
        public void onResourceSelected(BeiJingResourcesInfo info) {

        }

        @Override
        public void onStoreClicked() {

        }

        @Override
        public void onSelectionConfirmed() {

        }

        @Override
        public boolean isTitleBarHidden() {
            return false;
        }

        @Override
        public void onDismissed() {
            if (colorPage != null) {
                colorPage.reset();
            }
        }

        @Override
        public void onCheckClicked() {

        }

        @Override
        public void onCancelClicked() {

        }
    };

    /**
     * Unlike the alignment panel, the colour is written without comparing it to the current one,
     * so every pick redraws and reports a change whenever an item is selected.
     */
    private void applyColor(int color) {
        TextItem textItem = getTextItem();
        if (textItem != null) {
            textItem.setTextColor(color);
            refreshItem(textItem);
        }
    }

    private void updateColor(TextItem textItem) {
        if (textItem != null) {
            colorPage.setSelectedColor(textItem.getTextColor());
        }
    }
}
