/*
 * Base fragment that logs each view creation under the concrete subclass name through AppLogger.
 * It also offers an isFragmentUnusable check for code that must not touch a detached or finishing
 * activity.
 */
package com.bravonex.baselib.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bravonex.baselib.config.AppLogger;

public class CommonBaseFragment extends Fragment {

    private final String logTag;
    private final boolean tracingDisabled;

    public CommonBaseFragment() {
        logTag = "CommonBaseFragment";
        tracingDisabled = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * @return true if the fragment is not added
     * or its activity is missing or finishing.
     */
    protected boolean isFragmentUnusable() {
        Activity parentActivity = getActivity();
        return (parentActivity == null) || (parentActivity.isFinishing()) || !isAdded();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getClass() gives the runtime subclass, so each screen logs under its own name.
        AppLogger.log("onViewCreated-" + getClass().getSimpleName());
    }

    public boolean isTracingDisabled() {
        return false;
    }

}
