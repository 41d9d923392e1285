/*
 * Stores one boolean per template in a private preferences file of the application context, keyed
 * by the prefix plus the template's id; markUnlocked sets it to true and isUnlocked reads it,
 * giving false for a template never marked.
 */
package com.bravonex.cloudlib.template;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravonex.baselib.common.TheApplication;

/** Remembers which templates the user has unlocked, across restarts. */
public class TemplateManager {
    private static final String PREFS = "cloud_templates";
    private static final String KEY_UNLOCKED = "unlocked_";

    private static final TemplateManager INSTANCE = new TemplateManager();

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return TheApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void markUnlocked(TemplateInfo info) {
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a following isUnlocked already sees true.
        prefs().edit().putBoolean(KEY_UNLOCKED + info.id, true).apply();
    }

    public boolean isUnlocked(TemplateInfo info) {
        return prefs().getBoolean(KEY_UNLOCKED + info.id, false);
    }
}
