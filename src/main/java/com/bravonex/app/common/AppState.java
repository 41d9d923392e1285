package com.bravonex.app.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state of the editor flows: which mode and source the current edit runs in, the
 * entry the user came from, pending choices made in other screens, and a few flags read by the
 * reports.
 */
public class AppState {

    /** Told when a background or resource choice is made for the screen that set it. */
    public interface Callback {
        void onStateChanged(int state);
    }

    /** Key under which the ad activity's tracker value is kept. */
    public static final String adActivityKey = "ad_activity";

    // Mode and source of the current edit.
    public static int currentMode = 0;
    public static int sourceType = 0;
    public static int currentSource = 0;
    public static int mode = 0;

    /** A text template is being edited: its placeholder texts clear when edited (keyboard editor). */
    public static boolean templateMode = false;
    /** The template being edited takes upper-case input. */
    public static boolean upperCaseInput = false;

    public static boolean isTemplateMode() {
        return templateMode;
    }

    public static boolean isUpperCaseInput() {
        return upperCaseInput;
    }

    /** The picker takes a single item and returns at once (the preview's add then finishes the pick). */
    public static boolean simpleSelectMode = false;

    public static boolean isSimpleSelectMode() {
        return simpleSelectMode;
    }
    public static int editMode = 0;

    /** Whether decoded photos are kept in the shared BitmapCache: not on low-memory devices. */
    public static boolean useBitmapCache() {
        android.content.Context context = com.bravonex.baselib.common.TheApplication.getAppContext();
        android.app.ActivityManager am = context == null ? null
                : (android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        return am == null || !am.isLowRamDevice();
    }
    public static int launchMode = 0;
    public static int operationMode = 0;
    public static int imageSelectMode = 0;
    public static int currentState = 0;
    public static int autoBeautyState = 0;

    // Try-again: the mode to restart with.
    public static int pendingMode = 0;
    public static int defaultMode = 0;
    public static int specialMode = 8;
    public static boolean tryAgainFlag = false;

    // Where the user entered the current flow.
    public static int entryType = 0;
    public static int entrySource = 0;
    public static int entryMode = 0;
    public static int editSession = 0;
    public static int flag = 0;

    public static int selectedResourceType = 0;
    public static int themeId = 0;
    public static int statusBarHeight = 0;

    public static boolean isFreeCropMode = false;
    /** Set while the current edit was opened from cloud content (a template) rather than a tool. */
    public static boolean cloudMode = false;

    public static boolean isCloudMode() {
        return cloudMode;
    }

    /** Set while the current edit is a meme (captions above and/or below the picture). */
    public static boolean memeMode = false;
    /** In meme mode: the caption layout puts the text on top. */
    public static boolean memeTopLayout = false;

    public static boolean isMemeMode() {
        return memeMode;
    }

    public static boolean isMemeTopLayout() {
        return memeTopLayout;
    }
    /** Set at boot when the installed version is newer than the last one run. */
    public static boolean isUpgrade = false;

    private static final Map<String, String> values = new HashMap<>();
    private static String packageName;
    private static String selectedPackageName;
    private static String pendingPackage;
    private static byte curve = 0;
    private static Callback callback;

    public static synchronized String getValue(String key) {
        return values.get(key);
    }

    public static synchronized void setValue(String key, String value) {
        values.put(key, value);
    }

    /** The suffix added to screen names for a state; none for state 0. */
    public static String getStateSuffix(int state) {
        return state == 0 ? "" : "_" + state;
    }

    /** MIME type of a result type: 10 is a video, 3 a GIF, anything else a JPEG image. */
    public static String getTypeName(int type) {
        switch (type) {
            case 10:
                return "video/mp4";
            case 3:
                return "image/gif";
            default:
                return "image/jpeg";
        }
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getSelectedPackageName() {
        return selectedPackageName;
    }

    public static void setSelectedPackageName(String name) {
        selectedPackageName = name;
    }

    public static String getPendingPackage() {
        return pendingPackage;
    }

    public static void setPendingPackage(String name) {
        pendingPackage = name;
    }

    // The curve flag of the current save, under the names the three save reports use.
    public static byte getCurve() {
        return curve;
    }

    public static void setCurve(byte value) {
        curve = value;
    }

    public static byte getCurveType() {
        return curve;
    }

    public static void setCurveType(byte value) {
        curve = value;
    }

    public static byte getCurveFlag() {
        return curve;
    }

    public static void setCurveFlag(byte value) {
        curve = value;
    }

    public static Callback getCallback() {
        return callback;
    }

    public static void setCallback(Callback cb) {
        callback = cb;
    }
}
