package com.bravonex.baselib.sns.session;

import com.bravonex.baselib.settings.AppPreferences;

/**
 * The account session: records when the user last logged in successfully.
 */
public class SnsSessionManager {
    private static final String KEY_LOGIN_TIME = "sns_session_login_time";
    private static final SnsSessionManager INSTANCE = new SnsSessionManager();

    public static SnsSessionManager getInstance() {
        return INSTANCE;
    }

    public void onLoginSuccess() {
        AppPreferences.getInstance().writeLong(KEY_LOGIN_TIME, System.currentTimeMillis());
    }

    /** Epoch ms of the last successful login, 0 if none. */
    public long getLastLoginTime() {
        return AppPreferences.getInstance().readLong(KEY_LOGIN_TIME, 0L);
    }

    /**
     * Called while the user is logged in: a session that has no recorded login (made before the
     * time was kept) is recorded from now. Returns whether a login time was already recorded.
     */
    public boolean checkSession() {
        if (getLastLoginTime() == 0L) {
            onLoginSuccess();
            return false;
        }
        return true;
    }
}
