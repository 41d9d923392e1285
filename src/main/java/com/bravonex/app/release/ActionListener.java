package com.bravonex.app.release;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * What the canvas (PhotoView) asks of the editor that hosts it: panels to show or hide, item actions
 * to carry out, and the views and fragments it needs to reach.
 * onItemAction codes: 1 edit the item, 2 copy it, 5 grid resized, 6 a photo item's image was freed,
 * 4098 item unlocked, 4099 watermark removed. onStateChanged: 3 selection cleared, 4097 grid lock mode.
 */
public interface ActionListener {

    /** A text item could not be drawn for lack of memory. */
    void showMemoryWarning(String source);

    /** Tag of the editing panel that is open, or null/empty when none is. */
    String getActiveFragmentTag(boolean includeHidden);

    void hideEditPanel();

    /** The view showing the edit result, redrawn when an item changes; may be null. */
    View getPreviewView();

    void onStickerTouchDown();

    void onItemAction(int code, Object item);

    /** True while the editor can't take an item action (saving, or a panel is busy). */
    boolean isBusy();

    void onStateChanged(int state);

    void showStickerPanel();

    Fragment findFragmentByTag(String tag);

    Activity getHostActivity();

    /** The canvas the items live on. */
    CanvasView getPhotoView();

    /**
     * The keyboard text editor's events: 8193 the editor closed (its item, and
     * whether it was cancelled), 8194 the item's alignment changed, 7 open the template panel, 8 open
     * the recent texts.
     */
    void onEditEvent(int code);

    void onEditEvent(int code, com.bravonex.app.release.item.EditableItem item);

    void onEditEvent(int code, com.bravonex.app.release.item.EditableItem item, boolean cancelled);

    /** False while the editor can't take a tap on a panel (busy or closing). */
    boolean canHandleClick();

    /** The canvas as a view (its size), or null before it exists. */
    android.view.View getCanvasView();
}
