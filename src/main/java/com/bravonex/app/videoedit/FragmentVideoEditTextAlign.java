/*
 * Shows three alignment buttons for the text item selected in the host's photo view and keeps the
 * button that matches the item's alignment marked as selected. A tap maps its button to a
 * Layout.Alignment and writes it to the item through the base class's getTextItem and refreshItem.
 * The highlight then moves to match the item.
 */
package com.bravonex.app.videoedit;

import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravonex.app.R;
import com.bravonex.app.release.TextItem;

public class FragmentVideoEditTextAlign extends FragmentVideoEditTextBase {

    /**
     * Button currently highlighted; it is cleared before each new choice so the highlight moves
     * rather than piles up.
     */
    private View selectedView = null;
    private View alignLeftView;
    private View alignCenterView;
    private View alignRightView;

    public static FragmentVideoEditTextAlign newInstance() {
        return new FragmentVideoEditTextAlign();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_edit_text_align, container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        alignLeftView = rootView.findViewById(R.id.text_align_left);
        alignLeftView.setOnClickListener(alignClickListener);
        alignCenterView = rootView.findViewById(R.id.text_align_center);
        alignCenterView.setOnClickListener(alignClickListener);
        alignRightView = rootView.findViewById(R.id.text_align_right);
        alignRightView.setOnClickListener(alignClickListener);
        // Runs after all three views are assigned, because updateSelection picks among them; with
        // no text item selected, the left button is highlighted.
        updateSelection(getTextItem());
    }

    private View.OnClickListener alignClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_align_left:
                    // Left maps to ALIGN_NORMAL and right to ALIGN_OPPOSITE, the start and end of
                    // the line in Android's Layout terms.
                    applyAlignment(Layout.Alignment.ALIGN_NORMAL);
                    break;

                case R.id.text_align_center:
                    applyAlignment(Layout.Alignment.ALIGN_CENTER);
                    break;

                case R.id.text_align_right:
                    applyAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                    break;
            }
        }
    };

    private void updateSelection(TextItem textItem) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        if (textItem != null) {
            switch (textItem.getAlignment()) {
                case ALIGN_NORMAL:
                    selectedView = alignLeftView;
                    break;

                case ALIGN_CENTER:
                    selectedView = alignCenterView;
                    break;

                case ALIGN_OPPOSITE:
                    selectedView = alignRightView;
                    break;
            }
        } else {
            selectedView = alignLeftView;
        }

        selectedView.setSelected(true);
    }

    private void applyAlignment(Layout.Alignment alignment) {
        TextItem item = getTextItem();
        // Writes and redraws only on a real change. For example, an item at ALIGN_CENTER tapped to
        // the right gets ALIGN_OPPOSITE and a refresh, while tapping center again skips both. The
        // highlight is updated in either case.
        if ((null != item) && (item.getAlignment() != alignment)) {
            item.setAlignment(alignment);
            refreshItem(item);
        }
        updateSelection(item);
    }
}
