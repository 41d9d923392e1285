package com.bravonex.app.infoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravonex.baselib.common.TheApplication;

/**
 * The channel the app was installed from, as sent in reports and feedback. It is "GooglePlay"
 * until an install-referrer source is recorded with setChannel.
 */
public class ChannelTracker {
    private static final String PREFS = "channel_tracker";
    private static final String KEY_CHANNEL = "channel";
    private static final String DEFAULT_CHANNEL = "GooglePlay";

    private static final ChannelTracker INSTANCE = new ChannelTracker();

    public static ChannelTracker getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return TheApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getChannel() {
        if (TheApplication.getAppContext() == null) {
            return DEFAULT_CHANNEL;
        }
        String channel = prefs().getString(KEY_CHANNEL, null);
        return TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
    }

    public void setChannel(String channel) {
        prefs().edit().putString(KEY_CHANNEL, channel).apply();
    }
}
