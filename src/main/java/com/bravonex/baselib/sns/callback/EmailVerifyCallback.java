package com.bravonex.baselib.sns.callback;

/**
 * LoginCallback of the e-mail verification page in its own words: started (shown), succeeded
 * (logged in or closed after verifying) and failed (cancelled).
 */
public abstract class EmailVerifyCallback implements LoginCallback {
    public abstract void onStart();

    public abstract void onSuccess();

    public abstract void onFailure();

    @Override
    public void onShow() {
        onStart();
    }

    @Override
    public void onLogin() {
        onSuccess();
    }

    @Override
    public void onCancel() {
        onFailure();
    }
}
