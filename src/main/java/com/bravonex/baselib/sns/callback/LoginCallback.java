package com.bravonex.baselib.sns.callback;

/**
 * Hears what a login screen does: shown, logged in, cancelled, and closed after a finished
 * verification (by default the same as a login).
 */
public interface LoginCallback {
    void onShow();

    void onLogin();

    void onCancel();

    default void onClose() {
        onLogin();
    }
}
