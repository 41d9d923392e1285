package com.bravonex.ad.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravonex.ad.callback.AdStateCallback;
import com.bravonex.ad.callback.AdConfigSource;
import com.bravonex.ad.data.AdmobInterstitialDataHandle;
import com.bravonex.ad.data.AdmobRewardedDataHandle;
import com.bravonex.ad.loader.AdLoaderRegistry;
import com.bravonex.ad.loader.AdmobInterstitialLoader;
import com.bravonex.ad.loader.RewardedAdmobAdLoader;
import com.bravonex.baselib.common.TheApplication;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdProbeTest {
    @Test
    public void probe() throws Exception {
        RuntimeEnvironment.getApplication();
        final StringBuilder log = new StringBuilder();
        RewardedAdmobAdLoader r = new RewardedAdmobAdLoader(TheApplication.getAppContext(), "ca-app-pub-0000000000000000/0000000000");
        r.setCallback(new AdStateCallback() {
            public void onLoaded(AdmobRewardedDataHandle ad) { log.append("R loaded;"); }
            public void onLoadFailed(int c) { log.append("R failed " + c + ";"); }
            public void onDismissed(AdmobRewardedDataHandle ad) { }
            public void onShown(AdmobRewardedDataHandle ad) { }
            public void onShowFailed(int c) { }
            public void onRewarded(AdmobRewardedDataHandle ad, RewardItem i) { }
        });
        r.load();
        AdmobInterstitialLoader i = (AdmobInterstitialLoader) AdLoaderRegistry.INSTANCE.getPostLoader("x");
        i.setCallback(new AdConfigSource<AdmobInterstitialDataHandle>() {
            public void onAdFailedToLoad(int c) { log.append("I failed " + c + ";"); }
            public void onAdLoaded(AdmobInterstitialDataHandle h) { log.append("I loaded;"); }
        });
        i.load();
        AdLoaderRegistry.INSTANCE.getPlacementLoader("000000000000000_0000000000000000").load();
        for (int k = 0; k < 100; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("PROBE: " + log);
    }
}
