package com.bravonex.baselib.ui;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

/**
 * Base dialog fragment that can tell whether it is still usable: attached to a live activity.
 */
public class PhotoGridDialogFragment extends DialogFragment {

    /** True when the host activity is gone or closing, or this fragment is being removed. */
    public boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed() || isRemoving();
    }

    /** True when the fragment can no longer touch its views: not added, detached or finishing. */
    public boolean isFragmentInvalid() {
        return !isAdded() || isDetached() || isFinishing();
    }
}
