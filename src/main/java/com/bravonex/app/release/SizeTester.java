package com.bravonex.app.release;

import android.app.Activity;

/**
 * Finds the largest save size the device's memory allows. Steps 0 to 5 are widths 720 to 4096;
 * a step passes when a square ARGB bitmap of its width, twice over (the canvas and one source),
 * fits in the memory left to the app. A step that does not pass gives the width to retry the
 * save at: the largest step that fits, or 480.
 */
public class SizeTester {

    public static final int[] STEP_WIDTHS = {720, 1080, 1660, 2048, 2560, 4096};
    /** Retry width when not even the smallest step fits. */
    public static final int MIN_WIDTH = 480;

    public boolean finished;

    private int lastGoodWidth;
    private int progress;

    public SizeTester(Activity activity) {
    }

    public void prepare() {
        finished = false;
        lastGoodWidth = 0;
        progress = 0;
    }

    /**
     * Tests step idx (clamped to 0..5): 0 when it fits, else the width to retry at. A width that
     * has already been saved successfully passes at once.
     */
    public int testScale(Activity activity, int width, int idx, boolean first, boolean check) {
        int step = Math.max(0, Math.min(STEP_WIDTHS.length - 1, idx));
        if (lastGoodWidth >= STEP_WIDTHS[step] || fits(STEP_WIDTHS[step])) {
            return 0;
        }
        for (int i = step - 1; i >= 0; i--) {
            if (fits(STEP_WIDTHS[i])) {
                return STEP_WIDTHS[i];
            }
        }
        return MIN_WIDTH;
    }

    private static boolean fits(int w) {
        Runtime rt = Runtime.getRuntime();
        long free = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
        return 2L * w * w * 4 <= free;
    }

    public void onSaveSuccess(Activity activity, int width, int idx, boolean highEnd) {
        lastGoodWidth = Math.max(lastGoodWidth, width);
        // A high-end device starts at the top, so its first success is the largest size it gets.
        finished = highEnd;
    }

    public void onSaveFailure(Activity activity, int width, int idx, boolean highEnd) {
        // A low-end device walks up, so the first failure ends the search.
        finished = !highEnd && lastGoodWidth > 0;
    }

    public void updateProgress(int percent, int targetWidth, int idx) {
        progress = percent;
    }

    public void release() {
        lastGoodWidth = 0;
    }
}
