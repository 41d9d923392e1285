/*
 * Static checks for the feature gate: isAvailable needs both the fragment flag and the debug flag,
 * isSupported returns true for any activity, and isSettingEnabled holds only when the stored
 * editor mode is 1.
 */
package com.bravonex.app.videoedit.featuregate;

import androidx.fragment.app.FragmentActivity;

import com.bravonex.baselib.common.DebugFlags;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.baselib.settings.AppPreferences;

public class FeatureGate {

    public static boolean isAvailable() {
        return FragmentUtils.isFragmentEnabled() && DebugFlags.isDebugEnabled();
    }

    public static boolean isSupported(FragmentActivity activity) {
        return true;
    }

    public static boolean isSettingEnabled() {
        int mode = AppPreferences.getInstance().getPreferenceVideoEditorMode();

        return mode == 1;
    }
}
