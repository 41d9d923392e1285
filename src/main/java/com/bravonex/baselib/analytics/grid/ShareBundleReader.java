package com.bravonex.baselib.analytics.grid;

import android.os.Bundle;

/**
 * Reads the report values a save passes on to the result page in its extras bundle. A null bundle
 * or a missing key gives 0.
 */
public class ShareBundleReader {
    public static final String KEY_PHOTO_NUMBER = "extra_photo_number";
    public static final String KEY_AI_GENERATE = "extra_ai_generate";
    public static final String KEY_SCENE_STATE = "extra_scene_state";

    /** Number of photos in the saved work (the share info's level). */
    public static byte readPhotoNumber(Bundle bundle) {
        return bundle == null ? 0 : bundle.getByte(KEY_PHOTO_NUMBER, (byte) 0);
    }

    /** AI-generation marker of the saved work (the share info's size value). */
    public static int readAiGenerate(Bundle bundle) {
        return bundle == null ? 0 : bundle.getInt(KEY_AI_GENERATE, 0);
    }

    /** Scene the save came from; 2 and 4 are template scenes. */
    public static byte readSceneState(Bundle bundle) {
        return bundle == null ? 0 : bundle.getByte(KEY_SCENE_STATE, (byte) 0);
    }
}
