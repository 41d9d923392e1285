package com.bravonex.ad.ads;

import com.bravonex.ad.callback.AdConfigSource;
import com.bravonex.ad.data.AdmobInterstitialDataHandle;
import com.bravonex.ad.loader.AdLoader2;
import com.bravonex.ad.loader.AdLoaderRegistry;
import com.bravonex.ad.loader.AdmobInterstitialLoader;
import com.bravonex.baselib.config.Singleton;
import com.bravonex.cloudlib.ads.AdUserUtils;

/**
 * Single shared manager around one interstitial loader from AdLoaderRegistry.
 */
public class AdManager {
    private AdmobInterstitialLoader interstitialAd;

    private static Singleton<AdManager> instanceHolder = new Singleton() {
        @Override
        protected Object create() {
            return createInstance();
        }

        protected AdManager createInstance() {
            return new AdManager();
        }
    };

    public interface AdCallback {
        void onAdShown();
        void onAdLoaded();
        void onAdFailed();
        void onAdClosed();
    }

    public AdManager() {
        // The registry entry is used only when it is an AdmobInterstitialLoader. Otherwise
        // interstitialAd stays null, refreshAd loads nothing and showAdWithCallback reports
        // onAdFailed.
        AdLoader2 postLoader = AdLoaderRegistry.INSTANCE.getPostLoader("ca-app-pub-0000000000000000/0000000000");
        if (postLoader instanceof AdmobInterstitialLoader) {
            interstitialAd = (AdmobInterstitialLoader) postLoader;
        }
    }

    public static AdManager getInstance() {
        return instanceHolder.get();
    }

    public void refreshAd(int type, boolean remainLoad) {

        // Ad-free users never trigger a load.
        if(AdUserUtils.isAdFree())
            return;

        if (interstitialAd != null) {
            interstitialAd.load();
        }
    }

    public void showInterstitial(boolean block, AdCallback listener) {
        // Takes one ready ad from the loader. When none is ready, the caller gets onAdFailed at
        // once.
        AdmobInterstitialDataHandle dataHandle = interstitialAd.pollAd();
        if (dataHandle != null) {
            showAdWithCallback(listener, dataHandle);
        } else {
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    }

    private void showAdWithCallback(final AdCallback listener, AdmobInterstitialDataHandle adHandle) {

        // A null handle ends here with onAdFailed, so the caller always gets a callback.
        if(adHandle == null)
        {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }


        if (interstitialAd != null) {
            interstitialAd.setCallback(new AdConfigSource<AdmobInterstitialDataHandle>() {
                @Override
                public void onAdLoaded(AdmobInterstitialDataHandle dataHandle) {
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            });

            // The handle taken in showInterstitial is the one shown; polling again would drop it.
            AdmobInterstitialDataHandle dataHandle = adHandle;
            if (dataHandle != null) {
                dataHandle.setListener(new AdmobInterstitialDataHandle.InterstitialListener() {
                    @Override
                    public void onAdClosed(AdmobInterstitialDataHandle dataHandle) {
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdShown(AdmobInterstitialDataHandle dataHandle) {
                        if (listener != null) {
                            listener.onAdShown();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(AdmobInterstitialDataHandle dataHandle) {
                    }
                });
                // The listener is attached before show, so the handle has it when showing starts.
                dataHandle.show();
            }

        } else {
            // With no loader, the caller is told the ad failed.
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    }

}
