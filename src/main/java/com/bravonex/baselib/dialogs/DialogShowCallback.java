package com.bravonex.baselib.dialogs;

import androidx.fragment.app.FragmentActivity;

/**
 * Dialog show callback.
 */

public interface DialogShowCallback {
    /**
     * @return the fragment tag.
     */
    public String getFragmentTag();

    /**
     * Called when dialog show.
     */
    public void onDlgShow(FragmentActivity activity);
}
