/*
 * Keeps per-id counts for the current day in the "bg_count_map" file, plus a checksum and a
 * clicked flag in preferences. The map loads lazily on first use, changes only in memory, and is
 * written to disk only through saveCounts.
 */
package com.bravonex.app.manager;

import android.util.SparseIntArray;

import com.bravonex.app.common.executor.TaskExecutor;
import com.bravonex.baselib.settings.AppPreferences;

public class BgCounter extends CountMapStorage{

    public static int DEFAULT_VALUE = 10000;
    private static String COUNT_FILE_NAME = "bg_count_map";
    private static SparseIntArray counts;

    public static int getCount(String id) {
        if (counts == null) counts = loadMap(COUNT_FILE_NAME);
        return readCount(counts, id);
    }

    public static void increment(String id) {
        if (counts == null) counts = loadMap(COUNT_FILE_NAME);
        counts = incrementCount(id, counts);
    }

    public static void saveCounts() {
        // Cloned on the calling thread so later increments cannot alter what the background task
        // writes; a map that was never loaded gives null, which saveMap ignores.
        final SparseIntArray snapshot = counts == null ? null : counts.clone();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveMap(COUNT_FILE_NAME, snapshot);
            }
        });
    }

    private static int storedValue = -1;

    /**
     * Returns true when the preference already holds the target checksum, else stores it and
     * returns false. DEFAULT_VALUE targets the field set by setStoredValue; the local variable
     * shadows that field, hence the qualified name. Example: value 10000, field -1 and preference
     * 7 store -1 and return false.
     */
    public static boolean updateSetting(int value) {
        int storedValue = AppPreferences.getInstance().getChecksumOfPromotionBackground();
        if (value == DEFAULT_VALUE) {
            if (storedValue == BgCounter.storedValue) {
                return true; // no update necessary
            } else {
                AppPreferences.getInstance().setChecksumOfPromotionBackground(BgCounter.storedValue);
                return false;
            }
        } else {
            if (storedValue == value) {
                return true; // no update necessary
            } else {
                AppPreferences.getInstance().setChecksumOfPromotionBackground(value);
                return false;
            }
        }
    }

    public static void setStoredValue(int value) {
        storedValue = value;
    }

    public static boolean isFlagSet() {
        return AppPreferences.getInstance().isClickedPromotionBackground();
    }

    public static void setFlag(boolean flag) {
        AppPreferences.getInstance().setClickedPromotionBackground(flag);
    }
}
