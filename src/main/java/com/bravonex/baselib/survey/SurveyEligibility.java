package com.bravonex.baselib.survey;

import com.bravonex.baselib.user.FirstLaunchState;

/**
 * Who may be asked the in-app survey: users who already know the app, that is, not on the first
 * launch after install.
 */
public class SurveyEligibility {
    private static final SurveyEligibility INSTANCE = new SurveyEligibility();

    public static SurveyEligibility getInstance() {
        return INSTANCE;
    }

    public boolean isEligible() {
        return !FirstLaunchState.getInstance().isFirstLaunch();
    }
}
