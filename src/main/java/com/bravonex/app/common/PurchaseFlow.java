package com.bravonex.app.common;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.bravonex.app.release.PremiumDialogHelper;

/**
 * Opens the premium purchase dialog from a menu or banner.
 */
public class PurchaseFlow {
    /** Premium dialog source for the settings menu. */
    private static final byte SOURCE_SETTINGS_MENU = 4;

    private final boolean fromBanner;
    private final Activity activity;

    private PurchaseFlow(boolean fromBanner, Activity activity) {
        this.fromBanner = fromBanner;
        this.activity = activity;
    }

    public static PurchaseFlow create(boolean fromBanner, Activity activity) {
        return new PurchaseFlow(fromBanner, activity);
    }

    /** Shows the dialog; returns false when the activity cannot host it. */
    public boolean start() {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return false;
        }
        return PremiumDialogHelper.INSTANCE.showPremiumDialog(SOURCE_SETTINGS_MENU, (byte) 0, "", null,
                fromBanner, ((FragmentActivity) activity).getSupportFragmentManager());
    }
}
