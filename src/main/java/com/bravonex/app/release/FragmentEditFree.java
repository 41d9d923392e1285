package com.bravonex.app.release;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The free-layout edit panel (tag "FragmentFreeEdit"). It follows the photo item selected on the
 * canvas: the canvas asks it to re-read that item's state and refresh the panel after a tap.
 */
public class FragmentEditFree extends Fragment {

    public static final String TAG = "FragmentFreeEdit";

    private BaseItem selectedItem;
    private boolean itemEditable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Re-reads the selected item of the editor's canvas and whether it can be edited. */
    public void refreshItemState() {
        selectedItem = null;
        if (getActivity() instanceof ActionListener) {
            CanvasView canvas = ((ActionListener) getActivity()).getPhotoView();
            selectedItem = canvas != null ? canvas.getSelectedItem() : null;
        }
        itemEditable = selectedItem != null && !selectedItem.isLocked();
    }

    /** The panel's tools work only while an unlocked item is selected. */
    public void refreshPanel() {
        View view = getView();
        if (view != null) {
            view.setEnabled(itemEditable);
            view.setAlpha(itemEditable ? 1f : 0.4f);
        }
    }
}
