/*
 * Decides whether to show a feedback survey on the home screen and shows it. shouldShow requires
 * that the survey was never shown, the user is eligible, the remote "home_survey" flag (default
 * false) is on, and dismiss has not been called on this in-memory singleton. showSurvey records
 * the showing, so later checks return false.
 */
package com.bravonex.app.manager;

import android.app.Activity;

import com.bravonex.app.appinfo.RemoteConfig;
import com.bravonex.app.feedback.UserFeedbackDialog;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.survey.SurveyEligibility;

import java.lang.ref.WeakReference;

public class HomeSurveyManager {

    private static HomeSurveyManager instance;
    /**
     * Kept only in memory, so it resets when the process restarts.
     */
    private boolean dismissed;

    public static HomeSurveyManager getInstance() {
        if (instance == null) {
            instance = new HomeSurveyManager();
        }
        return instance;
    }

    public void showSurvey(Activity activity) {
        UserFeedbackDialog dialog = new UserFeedbackDialog(activity);
        dialog.setRating((byte) 1);
        dialog.setActivityRef(new WeakReference<Activity>(activity));
        dialog.show();
        AppPreferences.getInstance().markHaveShownFeedbackDialog();
    }

    public boolean shouldShow() {
        boolean showSurvey = AppPreferences.getInstance().isHaveShownFeedbackDialog();
        boolean config = RemoteConfig.getBoolean("home", "home_survey", false);
        return !showSurvey && SurveyEligibility.getInstance().isEligible() && !dismissed && config;
    }

    public void dismiss() {
        dismissed = true;
    }
}
