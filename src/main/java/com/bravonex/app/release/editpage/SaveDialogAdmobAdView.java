package com.bravonex.app.release.editpage;

import android.content.Context;
import android.widget.FrameLayout;

import com.bravonex.ad.data.AdmobNativeDataHandle;
import com.bravonex.ad.loader.AdLoaderRegistry;
import com.bravonex.ad.loader.PreloadNativeAdLoader;

/**
 * The native ad card of the photo save dialog: takes the ad the save-dialog loader preloaded.
 */
public class SaveDialogAdmobAdView extends FrameLayout {

    /** The placement the save dialog preloads (a PreloadNativeAdLoader). */
    public static final String PLACEMENT = "ca-app-pub-0000000000000000/0000000004";

    private AdmobNativeDataHandle ad;

    public SaveDialogAdmobAdView(Context context) {
        super(context);
        PreloadNativeAdLoader loader = (PreloadNativeAdLoader) AdLoaderRegistry.INSTANCE.getAdLoader(PLACEMENT);
        if (loader != null) {
            ad = loader.takeAd();
        }
    }

    /** Class name of what served the ad, for the debug toast. */
    public String getMediationClassName() {
        return ad != null ? ad.getClass().getName() : "";
    }

    public void release() {
        if (ad != null) {
            ad.cancel();
            ad = null;
        }
        removeAllViews();
    }
}
