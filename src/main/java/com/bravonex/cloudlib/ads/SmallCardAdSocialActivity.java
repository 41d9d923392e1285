/*
 * Copies a fixed set of entry extras from the starting intent into protected fields, so subclasses
 * can read them and hand them on. Missing extras, or a null intent, leave the defaults false, 0
 * and null.
 */
package com.bravonex.cloudlib.ads;

import android.content.Intent;
import android.os.Bundle;

import com.bravonex.app.release.SmallCardAdActivity;

/**
 * The small-card ad screen for the cloud-photo screens: it keeps the entry extras that those
 * screens hand on to the next one.
 */
public abstract class SmallCardAdSocialActivity extends SmallCardAdActivity {
    protected boolean enterFromSkySeg;
    protected int filterFunctionId;
    protected String genericId;
    protected String genericFunc;
    protected boolean useCutOut;
    protected int retouchFromSub;
    protected String openStickerPkg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read only after the base class's onCreate, so the fields still hold their
        // defaults while that call runs.
        Intent intent = getIntent();
        if (intent != null) {
            enterFromSkySeg = intent.getBooleanExtra("ENTER_FROM_SKY_SEG", false);
            filterFunctionId = intent.getIntExtra("ENTER_TO_FILTER_FUNCTION_DIRECTLY_WITH_ID", 0);
            genericId = intent.getStringExtra("extra_generic_id");
            genericFunc = intent.getStringExtra("extra_generic_func");
            useCutOut = intent.getBooleanExtra("free_crop_use_cut_out", false);
            retouchFromSub = intent.getIntExtra("retouch_from_sub", 0);
            openStickerPkg = intent.getStringExtra("retouch_open_sticker_pkg");
        }
    }
}
