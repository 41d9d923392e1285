package com.bravonex.app.sns.login;

import android.content.Intent;

/**
 * Posted on the event bus after a login succeeded; carries the success broadcast's intent.
 */
public class LoginSuccessEvent {
    private final Intent intent;

    public LoginSuccessEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
