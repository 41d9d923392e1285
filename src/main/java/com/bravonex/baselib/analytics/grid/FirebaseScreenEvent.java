package com.bravonex.baselib.analytics.grid;

import com.bravonex.baselib.event.StatsEvent;

/**
 * Login-screen event: where the login came from, the login type (1 Facebook, 2 Instagram, 3 Mail,
 * 4 Google, 0 none yet), the action and the screen (0 login dialog, 3 e-mail pages; for a
 * successful login 1 first registration, 2 returning user).
 * name: grid_login_screen
 */
public class FirebaseScreenEvent extends StatsEvent {
    private final byte source;
    private final byte loginType;
    private final byte action;
    private final byte screen;

    public FirebaseScreenEvent(int source, int loginType, int action, int screen) {
        this.source = (byte) source;
        this.loginType = (byte) loginType;
        this.action = (byte) action;
        this.screen = (byte) screen;
    }

    @Override
    public String getEventName() {
        return "grid_login_screen";
    }

    @Override
    public String toString() {
        return "source=" + source + "&login_type=" + loginType + "&act=" + action + "&screen=" + screen;
    }

    public static void report(int action, int source, int screen) {
        new FirebaseScreenEvent(source, 0, action, screen).reportAsync();
    }

    public static void reportEmailAccountRegisterClick(int action, int source, int screen) {
        new FirebaseScreenEvent(source, 3, action, screen).reportAsync();
    }
}
