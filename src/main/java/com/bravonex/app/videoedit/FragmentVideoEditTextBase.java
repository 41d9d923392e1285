/*
 * Shared base for the text editing panels. It takes the TextItemListener host from the attaching
 * context, reads the selected item from the host's photo view and redraws it after an edit.
 * Subclasses call getTextItem before changing an item and refreshItem afterwards.
 */
package com.bravonex.app.videoedit;

import android.content.Context;

import com.bravonex.app.release.BaseItem;
import com.bravonex.app.release.TextItem;
import com.bravonex.app.release.TextItemListener;
import com.bravonex.baselib.common.CommonBaseFragment;

public class FragmentVideoEditTextBase extends CommonBaseFragment implements TextEditCallback<TextItem> {

    public static String TAG = FragmentVideoEditTextBase.class.getSimpleName();

    protected TextItemListener textHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TextItemListener)
            textHost = (TextItemListener) context;
    }

    @Override
    public void onDismissed() {

    }

    protected TextItem getTextItem() {
        if (textHost != null && textHost.getPhotoView() != null) {
            // Any selected item that is not a TextItem, or no selection at all, yields null.
            BaseItem textItem = textHost.getPhotoView().getSelectedItem();
            if (textItem instanceof TextItem)
                return (TextItem) textItem;
        }
        return null;
    }

    protected void refreshItem(TextItem textItem) {
        if (textHost != null && textHost.getPhotoView() != null) {
            // Redraws the view first, then reports the change with flag 0x01, but only when an
            // item was given.
            textHost.getPhotoView().invalidate();
            if (textItem != null && textHost.getPhotoView() != null) {
                textHost.getPhotoView().doItemChange(0x01, textItem);
            }
        }
    }
}
