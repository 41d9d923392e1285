/*
 * Keeps daily per-id counts in the "sticker_count_map" file, plus a checksum and a clicked flag in
 * preferences. Counts load lazily, change in memory, and persist only through saveCounts, which
 * writes a clone on a background task.
 */
package com.bravonex.app.manager;

import android.util.SparseIntArray;

import com.bravonex.app.common.executor.TaskExecutor;
import com.bravonex.baselib.settings.AppPreferences;

public class StickerCounter extends CountMapStorage {

    private static String COUNT_FILE_NAME = "sticker_count_map";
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
        final SparseIntArray snapshot = counts == null ? null : counts.clone();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveMap(COUNT_FILE_NAME, snapshot);
            }
        });
    }

    /**
     * Returns true when the stored checksum already equals value; otherwise saves value and
     * returns false, so a caller sees false once per change. Example: stored 7 and value 9 write 9
     * and return false, and a second call with 9 returns true.
     */
    public static boolean updateSetting(int value) {
        int storedValue = AppPreferences.getInstance().getChecksumOfPromotionSticker();
        if (storedValue == value) {
            return true; // no update necessary
        } else {
            AppPreferences.getInstance().setChecksumOfPromotionSticker(value);
            return false;
        }
    }

    public static boolean isFlagSet() {
        return AppPreferences.getInstance().isClickedPromotionSticker();
    }

    public static void setFlag(boolean flag) {
        AppPreferences.getInstance().setClickedPromotionSticker(flag);
    }
}
