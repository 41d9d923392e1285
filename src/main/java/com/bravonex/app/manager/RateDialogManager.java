/*
 * Decides when to show the rating dialog and shows it. shouldShow is false once the user counts as
 * registered; otherwise it needs at least showThreshold completed works and fewer prior showings
 * than the remote "pg_rate_dialog_limit" (default 3). show picks the dialog class by ProStatus,
 * then resets the work count and bumps the showing count.
 */
package com.bravonex.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bravonex.app.appinfo.RemoteConfig;
import com.bravonex.app.feedback.RatingGpDialog;
import com.bravonex.app.feedback.RatingPromotionDialog;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.config.ProStatus;
import com.bravonex.baselib.settings.AppPreferences;

public class RateDialogManager {

    private static RateDialogManager instance;
    private static int showThreshold = 5;

    public static RateDialogManager getInstance() {
        if (instance == null) {
            instance = new RateDialogManager();
        }
        return instance;
    }

    /**
     * Example: a count of 5 and 2 prior showings with limit 3 passes shouldShow; after show the
     * count is 0 and the showings are 3, so later checks fail.
     */
    public void show( Activity activity, byte rating) {
        // A missing or finishing activity skips both the dialog and the counter updates.
        if (activity == null || activity.isFinishing()) return;
        if (ProStatus.useGpRatingDialog()) {
            RatingGpDialog ratingDialog = new RatingGpDialog(activity);
            ratingDialog.setRating(rating);
            ratingDialog.show();
        } else {
            RatingPromotionDialog ratingDialog = new RatingPromotionDialog(activity);
            ratingDialog.setRating(rating);
            ratingDialog.show();
        }

        // reset count and increase displayed times after showing
        resetSessionCount();
        int displayedTimes = AppPreferences.getInstance().getDisplayedRatingTimes();
        AppPreferences.getInstance().setDisplayedRatingTimes(++displayedTimes);
    }

    public boolean shouldShow() {
        if(isRegistered())
            return false;

        int count = AppPreferences.getInstance().getUserCompletedWorkCountForRating();
        if (count >= showThreshold &&
                AppPreferences.getInstance().getDisplayedRatingTimes() < RemoteConfig.getInt("popup_update", "pg_rate_dialog_limit", 3)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called once per completed work; the count only returns to 0 through show or
     * resetSessionCount.
     */
    public void incrementSessionCount() {
        int count = AppPreferences.getInstance().getUserCompletedWorkCountForRating();
        AppPreferences.getInstance().setUserCompletedWorkCountForRating(++count);
    }

    public void resetSessionCount() {
        AppPreferences.getInstance().setUserCompletedWorkCountForRating(0);
    }

    /**
     * True when REGISTER_COUNT in the package-named preferences equals exactly 5, or when the
     * rated flag is set; either one suppresses the dialog.
     */
    private boolean isRegistered() {
        SharedPreferences sharedPreferences = TheApplication.getAppContext().getSharedPreferences(TheApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        int registerCount = sharedPreferences.getInt("REGISTER_COUNT", 0);
        boolean isRegistered = (registerCount == 5)? true : false;
        if(isRegistered)
            return true;

        isRegistered = AppPreferences.getInstance().isHaveRatedPg();
        if(isRegistered)
            return true;
        else
            return false;
    }
}
