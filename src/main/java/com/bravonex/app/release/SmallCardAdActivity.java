/*
 * Base activity that shows a small native ad card in a container and gates full-screen ads and a
 * premium dialog behind daily frequency counters. Each onResume hides the container and, after a
 * 100 ms main-thread timer, loadAd takes a loader from the registry, picks a view holder by mode
 * and placement, then either shows a ready ad through displayAd or starts a load whose callback
 * later calls showLoadedAd. onStop cancels the timer and releases the holder and loader, so the
 * next resume loads again. runAdGate reads two remote frequency switches and a gate mode to choose
 * between the premium dialog path (runAdThenNext) and the alternative interstitial path
 * (showInterstitial), and most branches end by calling the NextCallback. Show, interval and
 * trigger counters live in AppPreferences and are reset on a new day inside the two frequency
 * checks; adPending and adsSuppressed are static, so every instance shares them.
 */
package com.bravonex.app.release;

import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.bravonex.ad.ads.AdManager;
import com.bravonex.ad.callback.AdDataCallback;
import com.bravonex.ad.config.AdConfig;
import com.bravonex.ad.data.AdDataHandle;
import com.bravonex.ad.data.AdmobBannerDataHandle;
import com.bravonex.ad.data.AdmobNativeDataHandle;
import com.bravonex.ad.loader.AdLoader2;
import com.bravonex.ad.loader.AdLoaderRegistry;
import com.bravonex.ad.loader.AdmobNativeLoader;
import com.bravonex.ad.view.AdViewBase;
import com.bravonex.app.R;
import com.bravonex.app.cloud.ad.AdmobNativeBannerHolder;
import com.bravonex.app.cloud.ad.AdmobNativeBannerHolder2;
import com.bravonex.app.common.AppSource;
import com.bravonex.app.common.AppState;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.videogrid.VideoGridUtil;
import com.bravonex.baselib.analytics.event.PremiumPlanEvent;
import com.bravonex.baselib.analytics.event.StatsContext;
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent;
import com.bravonex.baselib.analytics.vido.StatsState;
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent;
import com.bravonex.baselib.common.DebugFlags;
import com.bravonex.baselib.config.ProStatus;
import com.bravonex.baselib.release.AdUnitHelper;
import com.bravonex.baselib.settings.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 小卡广告基类
 * <p>
 * 有小卡广告的类需要继承当前类
 */
public abstract class SmallCardAdActivity extends ParentActivity {

    // 广告容器
    private LinearLayout logoLayout;

    /**
     * 用于小卡显示的广告视图
     */
    private AdViewBase adLoader;
    /**
     * 广告请求类
     */
    private AdmobNativeLoader adRequest;
    /**
     * 广告展示模式
     */
    private byte adMode = 0;
    /**
     * 定时器
     */
    private io.reactivex.disposables.Disposable timerSubscription;

    /**
     * 标记广告是否已加载并上屏
     */
    protected boolean adShown;

    /**
     * Set at the end of each onResume.
     */
    private long resumeTime = 0;

    /**
     * 标记全屏广告待展示
     */
    protected static boolean adPending = false;
    /**
     * 为true时不展示全屏广告
     */
    public static boolean adsSuppressed = false;
    // 标记是否使用推荐广告
    protected boolean cloudAdLoading = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The container is looked up again on every resume, and the null checks allow layouts that
        // lack it. Both it and the placeholder stay hidden until displayAd makes them visible.
        logoLayout = (LinearLayout) findViewById(R.id.logo_lo);
        if (logoLayout != null) {
            logoLayout.setVisibility(View.GONE);
        }
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        // 延迟100ms加载广告
        timerSubscription = io.reactivex.Observable.timer(100L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // observeOn moves this call to the main thread. The subscription is kept so onStop
                // and onDestroy can cancel a load that has not started yet.
                loadAd();
            }
        });
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onStop has usually disposed this already; disposing an RxJava Disposable a second time
        // has no effect.
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }
        // releaseAd clears the holder, the loader callback and adShown, so the next onResume
        // starts a fresh load instead of returning early from loadAd.
        releaseAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        long seconds = ((System.currentTimeMillis() - resumeTime) / 1000);
    }

    protected void showLoadedAd() {
        // A load result can arrive after releaseAd has nulled both fields, for example after
        // onStop; in that case nothing is shown. takeAd returning null means no ad is ready.
        if (adLoader == null || adRequest == null) return;
        AdDataHandle data = adRequest.takeAd();
        if (data != null) {
            // Both branches end in displayAd; the edit-page flag does not change what is shown
            // here.
            if (!AdConfig.isEditPageMainRequest()) {
                displayAd(data);
                if (data instanceof AdmobBannerDataHandle) {
                    AdView banner = ((AdmobBannerDataHandle) data).getData();
                } else if (data instanceof AdmobNativeDataHandle) {
                    UnifiedNativeAd native_ = ((AdmobNativeDataHandle) data).getData();
                }
            } else {
                displayAd(data);
            }
        }
    }

    /**
     * Called by both load-failure callbacks, so a failed load leaves no empty card or placeholder
     * on screen.
     */
    protected void hideAdLayout() {
        if (logoLayout != null) {
            logoLayout.setVisibility(View.GONE);
        }
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
    }

    /**
     * Chosen by selectListener when AdUnitHelper marks the loader's placement as the target unit.
     * It reacts only to banner data, so a native result delivered to this listener is not shown.
     */
    private AdDataCallback primaryAdListener = new AdDataCallback<AdDataHandle>() {

        private WeakReference<SmallCardAdActivity> activityRef
                = new WeakReference<>(SmallCardAdActivity.this);

        @Override
        public void onAdLoaded(AdDataHandle data) {
            if (data instanceof AdmobBannerDataHandle) {
                AdmobBannerDataHandle bannerDataHandle = (AdmobBannerDataHandle) data;
                showLoadedAd();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            hideAdLayout();
        }

        @Override
        public void onAdOpened(AdDataHandle data) {
        }

        @Override
        public void onAdClicked(AdDataHandle data) {
        }
    };

    /**
     * Chosen for placements that are not the target unit. It reacts only to native data, and a
     * failure hides the card the same way as the primary listener.
     */
    private AdDataCallback secondaryAdListener = new AdDataCallback<AdDataHandle>() {

        private WeakReference<SmallCardAdActivity> activityRef
                = new WeakReference<>(SmallCardAdActivity.this);

        @Override
        public void onAdClicked(AdDataHandle data) {
        }

        @Override
        public void onAdLoaded(AdDataHandle data) {
            if (data instanceof AdmobNativeDataHandle) {
                AdmobNativeDataHandle nativeDataHandle = (AdmobNativeDataHandle) data;
                showLoadedAd();
            }
        }

        @Override
        public void onAdOpened(AdDataHandle data) {

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            hideAdLayout();
        }
    };

    protected void loadAd() {
        if (adShown) {
            return;
        }
        // Every branch asks the registry for the same key and differs only in the holder it
        // creates. AdmobNativeBannerHolder, with cloudAdLoading set, is used only when adMode is
        // 1, the placement is a cloud one, getAdPlacementType returns 1 and the select-page card
        // switch is on; all other cases use AdmobNativeBannerHolder2. If the registry returns some
        // other loader type, adRequest keeps its previous value, which is null after releaseAd.
        if (adMode == 1 && isCloudAdPlacement() && getAdPlacementType() == 1) {
            // 选择页推荐卡片开关
            if(AdConfig.isSelectPageCardOn()) {
                AdLoader2 loader = AdLoaderRegistry.INSTANCE.getAdLoader("ca-app-pub-0000000000000000/0000000002");
                if (loader instanceof AdmobNativeLoader) {
                    adRequest = (AdmobNativeLoader) loader;
                    // The callback is chosen from the placement id, so the banner-versus-native
                    // handling matches the unit the loader serves.
                    adRequest.setCallback(selectListener(adRequest.getPlacementId()));
                }
                cloudAdLoading = true;
                adLoader = new AdmobNativeBannerHolder(this);
            }else{
                AdLoader2 loader = AdLoaderRegistry.INSTANCE.getAdLoader("ca-app-pub-0000000000000000/0000000002");
                if (loader instanceof AdmobNativeLoader) {
                    adRequest = (AdmobNativeLoader) loader;
                    adRequest.setCallback(selectListener(adRequest.getPlacementId()));
                }
                cloudAdLoading = false;
                adLoader = new AdmobNativeBannerHolder2(this);
            }
        } else {
            AdLoader2 loader = AdLoaderRegistry.INSTANCE.getAdLoader("ca-app-pub-0000000000000000/0000000002");
            if (loader instanceof AdmobNativeLoader) {
                adRequest = (AdmobNativeLoader) loader;
                adRequest.setCallback(selectListener(adRequest.getPlacementId()));
            }
            cloudAdLoading = false;
            adLoader = new AdmobNativeBannerHolder2(this);
        }
        // Nothing is requested when AppState.currentMode is 1 and adMode is 2. Otherwise a ready
        // ad is shown at once, or a load is started and its callback shows the ad later. When the
        // edit-page main-request flag is set, only an ad that is already ready is shown and no new
        // load is started.
        if (adRequest != null && !((AppState.currentMode == 1 && adMode == 2))) {
            if (!AdConfig.isEditPageMainRequest()) {
                AdDataHandle data = adRequest.takeAd();
                if (data != null) {
                    displayAd(data);
                } else {
                    adRequest.load();
                }
            } else {
                AdDataHandle data = adRequest.takeAd();
                if (data != null) {
                    displayAd(data);
                }
            }
        }
    }

    private AdDataCallback selectListener(String placementID) {
        // Maps the placement to the listener whose data type fits it: the target unit gets the
        // banner-handling listener, and any other unit gets the native-handling one.
        return AdUnitHelper.isTargetAdUnit(placementID) ? primaryAdListener : secondaryAdListener;
    }

    /**
     * Assigned by subclasses. It is shown together with the ad, and each time it becomes visible
     * reportAdStats runs, so a null placeholder means no stats are sent.
     */
    protected View placeholderView;

    /**
     * 将广告绑定到容器并上屏
     */
    private void displayAd(AdDataHandle data) {
        // Target-unit ads are bound only when the container exists. On that path
        // onAdLoadResult(false) runs even if no view was added, while the debug toast and adShown
        // depend on createView returning a view.
        if (AdUnitHelper.isTargetAdUnit(adRequest.getPlacementId())) {
            if (logoLayout != null) {
                adLoader.bind(data, logoLayout);
                if (adLoader.createView() != null) {
                    logoLayout.removeAllViews();
                    View video = adLoader.createView();
                    // The view returned by createView may still be attached elsewhere. Android
                    // throws IllegalStateException when adding a view that already has a parent,
                    // so it is detached first.
                    ViewGroup viewParent2 = (ViewGroup) video.getParent();
                    if (viewParent2 != null) {
                        viewParent2.removeView(video);
                    }
                    logoLayout.addView(video);
                    logoLayout.setVisibility(View.VISIBLE);

                    if (placeholderView != null) {
                        placeholderView.setVisibility(View.VISIBLE);
                        reportAdStats();
                    }
                    adShown = true;
                    if (DebugFlags.isDebug()) {
                        Toast.makeText(this,"ad loaded by "+AdUnitHelper.extractLastSegment(adLoader.getTitle()), Toast.LENGTH_LONG).show();
                    }
                }
            }
            onAdLoadResult(false);
        } else {
            // Unlike the target path, binding happens even when the container is null, and
            // onAdLoadResult(true) plus the debug toast run whether or not a view was added.
            adLoader.bind(data, logoLayout);
            View video = adLoader.createView();
            if (video != null) {
                if (logoLayout != null) {
                    logoLayout.removeAllViews();
                    logoLayout.addView(adLoader.createView());
                    logoLayout.setVisibility(View.VISIBLE);
                    adShown = true;

                    if (placeholderView != null) {
                        // Example: with adMode 1, a cloud placement and the select-page card
                        // switch on, the placeholder stays hidden and no stats are sent. With
                        // adMode 2, the same ad shows the placeholder and reports.
                        if (!AdConfig.isSelectPageCardOn() || !isCloudAdPlacement() || adMode != 1) {
                            placeholderView.setVisibility(View.VISIBLE);
                            reportAdStats();
                        }
                    }
                }
            }
            if (DebugFlags.isDebug()) {
                Toast.makeText(this,"ad loaded by "+AdUnitHelper.extractLastSegment(adLoader.getTitle()), Toast.LENGTH_LONG).show();
            }
            onAdLoadResult(true);
        }
    }

    // 释放已加载的广告及其加载器
    private void releaseAd() {
        if (logoLayout != null) {
            logoLayout.removeAllViews();
        }
        if (adLoader != null) {
            adLoader.release();
            adLoader = null;
        }
        adShown = false;
        if (adRequest != null) {
            // Detaches this activity's listener from the loader taken from the registry, so a late
            // result has nowhere to go after stop. adShown is reset above so the next loadAd does
            // not return early.
            adRequest.setCallback(null);
            adRequest = null;
        }
    }

    /**
     * 广告上屏结果回调，子类可通过重写改变UI表现。
     *
     * @param isDefaultAd 是否为非目标广告单元的广告
     */
    protected void onAdLoadResult(boolean isDefaultAd) {
    }

    /**
     * 获取小卡广告的展示位置
     */
    protected int getAdPlacementType() {
        // With the default of 0, the AdmobNativeBannerHolder branch in loadAd (which needs 1) is
        // reached only if a subclass overrides this.
        return 0;
    }

    /**
     * loadAd, displayAd and reportAdStats read this value, so it must be set before the 100 ms
     * timer from onResume fires for the current load to use it.
     */
    public void setAdMode(byte adMode) {
        this.adMode = adMode;
    }

    private void reportAdStats() {
        // Entry point is 10 for adMode 1, 11 for adMode 2 and 0 otherwise, and it is sent with the
        // fixed value 99.
        byte entryPoint = 0;
        if (adMode == 1) {
            entryPoint = 10;
        } else if (adMode == 2) {
            entryPoint = 11;
        }
        // 上报广告统计
        PremiumPlanEvent.sendExitPage(entryPoint, (byte) 99, StatsContext.current());
        VidoPremiumPlanEvent.reportSecondary(entryPoint, (byte) 99, StatsState.current());
        byte appSource = AppSource.current();
        // The grid event is skipped only for entry point 11 with AppSource 6 or 7. For example,
        // adMode 2 from source 7 sends two events, while adMode 1 from source 7 sends three.
        boolean gridAdFromPush = (entryPoint == 11) && ((appSource == 7) || (appSource == 6));
        if (!gridAdFromPush) {
            GridPremiumPlanEvent.reportSecondary(entryPoint, (byte) 99, appSource);
        }
    }

    /**
     * Screen width in dp, computed lazily. A value of 0 means it has not been measured yet.
     */
    private float screenWidthDp = 0;

    /**
     * 判断屏幕宽度是否不小于350dp
     *
     * @return 如果不小于指定值则返回true
     */

    protected boolean isWideScreen() {
        // dp = pixels / density. For example, 1080 px at density 3.0 gives 360 dp, which returns
        // true, while 1080 px at density 3.5 gives about 308.6 dp, which returns false.
        if (screenWidthDp == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenWidthDp = dm.widthPixels / dm.density;
        }

        return screenWidthDp >= 350.0F;

    }

    protected boolean isCloudAdPlacement() {
        // True in cloud mode or when AppState.currentMode is 5. It decides both the holder choice
        // and the placeholder rule.
        return AppState.isCloudMode() || (AppState.currentMode == 5);
    }

    protected boolean showPremiumGate(PremiumDialogHelper.PremiumCallback cb) {

        byte pageType;

        // Page type is 37 when the video grid has a video, 38 for modes 5 and 0, and 39 otherwise;
        // the video check takes precedence over the mode.
        if (VideoGridUtil.hasVideo()) {
            pageType = (byte) 37;
        } else if (AppState.currentMode == 5 || AppState.currentMode == 0) {
            pageType = (byte) 38;
        } else {
            pageType = (byte) 39;
        }

        // Callers read true as "dialog shown" and then wait for its callbacks before calling next;
        // false means they continue at once.
        return showPremiumDialog(pageType, (byte) 99, "", cb);
    }

    protected void showInterstitial(final AdManager.AdCallback callback) {
        AdManager.getInstance().showInterstitial(true, callback);
    }

    /**
     * 检查全屏广告频控（今日次数、间隔、触发基数）
     */
    protected boolean isAdFrequencyAllowed() {
        // Returns false right away for the silent-share case, when adsSuppressed is set, or when
        // regular frequency is switched off, and in those cases the counters are not touched. This
        // check does not increment the trigger count itself; its callers do that after it runs.
        boolean isSlientShare = (AppState.currentMode == 6) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("video_new_preview", false);
        if (isSlientShare || adsSuppressed) return false;
        if (!ProStatus.isAdFrequencyEnabled()) {
            return false;
        }
        long lastDate = AppPreferences.getInstance().getAdResetTime();
        // On the first check of a new day, the show count and trigger count reset to 0 and the
        // interval count resets to 100. The high interval value lets the first request of the day
        // pass the interval rule whenever the interval limit is 100 or less.
        if (!FragmentUtils.isSameDay(System.currentTimeMillis(), lastDate)) {
            AppPreferences.getInstance().setAdResetTime(System.currentTimeMillis());
            AppPreferences.getInstance().setAdShowCount(0);
            AppPreferences.getInstance().setAdIntervalCount(100);
            AppPreferences.getInstance().setAdTriggerCount(0);
        }
        int today_times = AppPreferences.getInstance().getAdShowCount();
        int intervent_times = AppPreferences.getInstance().getAdIntervalCount();
        int trigger_times = AppPreferences.getInstance().getAdTriggerCount();
        boolean allow = true;
        // A daily limit of 0 means unlimited. Example: daily limit 3, interval limit 2, trigger
        // limit 1, and counts 1, 5, 0 give false, because the trigger count is below its limit;
        // once the trigger count reaches 1, the result becomes true.
        if (ProStatus.getAdDailyLimit() != 0 && today_times >= ProStatus.getAdDailyLimit()) {
            allow = false;
        }
        allow = allow && intervent_times >= ProStatus.getAdIntervalLimit();
        allow = allow && trigger_times >= ProStatus.getAdTriggerLimit();
        return allow;
    }

    /**
     * <p>检查备选全屏广告频控</p>
     * <p>包含每日广告次数 / 重置时间 / 展示间隔 / 触发基数</p>
     *
     * @return true 允许广告，false 不允许
     */
    protected boolean isAltAdFrequencyAllowed() {
        boolean isSlientShare = (AppState.currentMode == 6) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("video_new_preview", false);
        // Follows the same early exits as the regular check, but also returns false when the
        // alternative frequency switch is off. It uses its own set of alternative counters.
        if (isSlientShare || adsSuppressed || !ProStatus.isAltAdFrequencyEnabled()) return false;

        // 备选重置时间
        long lastDate = AppPreferences.getInstance().getAltAdResetTime();
        if (!FragmentUtils.isSameDay(System.currentTimeMillis(), lastDate)) {
            // 更新重置时间
            AppPreferences.getInstance().setAltAdResetTime(System.currentTimeMillis());
            // 重置每日备选广告次数
            AppPreferences.getInstance().setAltAdShowCount(0);
            // 重置展示间隔
            AppPreferences.getInstance().setAltAdIntervalCount(100);
            // 重置触发基数
            AppPreferences.getInstance().setAltAdTriggerCount(0);
        }

        // 展示次数
        int today_times = AppPreferences.getInstance().getAltAdShowCount();
        // 展示间隔
        int intervent_times = AppPreferences.getInstance().getAltAdIntervalCount();
        // 触发基数
        int trigger_times = AppPreferences.getInstance().getAltAdTriggerCount();

        boolean allow = true;
        // Same rules as the regular check: a daily limit of 0 is unlimited, and both the interval
        // count and the trigger count must reach their limits.
        if (ProStatus.getAltAdDailyLimit() == 0 || today_times < ProStatus.getAltAdDailyLimit()) {
            if (intervent_times < ProStatus.getAltAdIntervalLimit()) allow = false;
            if (trigger_times < ProStatus.getAltAdTriggerLimit()) allow = false;
        } else allow = false;

        // Every call that gets past the early return increments the alternative trigger count,
        // whether or not it allows the ad. Example: with an alternative trigger limit of 2 on a
        // new day, the first two calls see 0 and 1 and return false, and the third sees 2 and
        // passes if the other limits also pass.
        AppPreferences.getInstance().setAltAdTriggerCount(trigger_times + 1);
        return allow;
    }

    /**
     * 执行广告闭环：检查频控 → 展示 Premium Gate → 回调
     *
     * @param next 完成回调，广告关闭或跳过后执行
     * @param isRetry 为true时忽略待展示标记直接执行
     */
    protected void runAdThenNext(final NextCallback next, boolean isRetry) {
        // Runs only when a gate has marked an ad as pending or the caller forces it with isRetry,
        // and it consumes the pending flag in both cases.
        if (adPending || isRetry) {
            adPending = false;
        } else {
            return;
        }
        boolean allowed = isAdFrequencyAllowed();
        // If the dialog is shown, next runs only from onCancel, which also counts a show and
        // resets the interval; onAccept and onError do not call next here.
        if (allowed && showPremiumGate(new PremiumDialogHelper.PremiumCallback() {
            @Override
            public void onAccept() {}
            @Override
            public void onCancel() {
                if (next != null) next.onNext();
                int today_times = AppPreferences.getInstance().getAdShowCount();
                AppPreferences.getInstance().setAdShowCount(today_times + 1);
                AppPreferences.getInstance().setAdIntervalCount(0);
            }
            @Override
            public void onError() {}
        })) {
            return;
        } else {
            // When the dialog is not allowed or not shown, next runs at once and the regular
            // interval count grows by one toward its limit.
            if (next != null) next.onNext();
            int intervent_times = AppPreferences.getInstance().getAdIntervalCount();
            AppPreferences.getInstance().setAdIntervalCount(intervent_times + 1);
        }
    }

    protected void runAdGate(final NextCallback next) {
        // Both switches on means the gate mode decides the order. With only one switch on, only
        // that path runs, and with neither on, next runs without touching any counter.
        boolean altFrequencyOn = ProStatus.isAltAdFrequencyEnabled();
        boolean frequencyOn = ProStatus.isAdFrequencyEnabled();
        if (altFrequencyOn && frequencyOn) {
            // 按展示模式处理
            final int altMode = ProStatus.getAdGateMode();

            switch (altMode) {
                case 1:
                    // 先展示备选广告
                    adPending = true;
                    if (isAltAdFrequencyAllowed()) {
                        showInterstitial(new AdManager.AdCallback() {
                            @Override
                            public void onAdFailed() {
                                int intervent_times = AppPreferences.getInstance().getAltAdIntervalCount();
                                AppPreferences.getInstance().setAltAdIntervalCount(intervent_times + 1);
                                // The regular trigger count is incremented after runAdThenNext, so
                                // the regular check inside that call sees the count from before
                                // this increment.
                                runAdThenNext(next, false);
                                // 触发基数+1
                                int trigger_times = AppPreferences.getInstance().getAdTriggerCount();
                                AppPreferences.getInstance().setAdTriggerCount(trigger_times + 1);
                            }

                            @Override
                            public void onAdLoaded() {
                                // On a loaded interstitial, the pending flag is cleared so no
                                // later runAdThenNext uses it, and next runs without waiting for
                                // the ad to close.
                                adPending = false;
                                if (next != null) next.onNext();
                                // 展示次数+1
                                int today_times = AppPreferences.getInstance().getAltAdShowCount();
                                AppPreferences.getInstance().setAltAdShowCount(today_times + 1);
                                AppPreferences.getInstance().setAltAdIntervalCount(0);
                            }

                            @Override
                            public void onAdShown() {
                            }

                            @Override
                            public void onAdClosed() {
                            }
                        });
                    } else {
                        int intervent_times = AppPreferences.getInstance().getAltAdIntervalCount();
                        AppPreferences.getInstance().setAltAdIntervalCount(intervent_times + 1);
                        runAdThenNext(next, false);

                        // 触发基数+1
                        int trigger_times = AppPreferences.getInstance().getAdTriggerCount();
                        AppPreferences.getInstance().setAdTriggerCount(trigger_times + 1);
                    }
                    return;
                case 2:
                    // 先展示 Premium Gate, 触发一次广告频控
                    boolean allowed = isAdFrequencyAllowed();
                    // In mode 2 the premium dialog comes first. After it is cancelled, the regular
                    // show is counted and the alternative interstitial may follow; the alternative
                    // check itself increments its trigger count.
                    if (allowed && showPremiumGate(new PremiumDialogHelper.PremiumCallback() {
                        @Override
                        public void onAccept() {
                        }

                        @Override
                        public void onCancel() {
                            int today_times = AppPreferences.getInstance().getAdShowCount();
                            AppPreferences.getInstance().setAdShowCount(today_times + 1);
                            AppPreferences.getInstance().setAdIntervalCount(0);

                            if (isAltAdFrequencyAllowed()) {
                                // 展示备选广告
                                showInterstitial(new AdManager.AdCallback() {
                                    @Override
                                    public void onAdFailed() {
                                        if (next != null) next.onNext();

                                        // 展示间隔+1
                                        int intervent_times = AppPreferences.getInstance().getAltAdIntervalCount();
                                        AppPreferences.getInstance().setAltAdIntervalCount(intervent_times + 1);
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        if (next != null) next.onNext();

                                        // 展示次数+1
                                        int today_times = AppPreferences.getInstance().getAltAdShowCount();
                                        AppPreferences.getInstance().setAltAdShowCount(today_times + 1);
                                        AppPreferences.getInstance().setAltAdIntervalCount(0);
                                    }

                                    @Override
                                    public void onAdShown() {
                                    }

                                    @Override
                                    public void onAdClosed() {
                                    }
                                });
                            } else {
                                if (next != null) next.onNext();
                                int intervent_times = AppPreferences.getInstance().getAltAdIntervalCount();
                                AppPreferences.getInstance().setAltAdIntervalCount(intervent_times + 1);
                            }

                        }

                        @Override
                        public void onError() {
                        }
                    }))
                        allowed = true;
                    else
                        allowed = false;
                    // 触发基数+1
                    int trigger_times = AppPreferences.getInstance().getAdTriggerCount();
                    AppPreferences.getInstance().setAdTriggerCount(trigger_times + 1);

                    // When the dialog was not shown, the regular interval count grows and the
                    // alternative interstitial is tried directly, so next still runs from one of
                    // the callbacks or from the else branch.
                    if (!allowed) {
                        int intervent_times = AppPreferences.getInstance().getAdIntervalCount();
                        AppPreferences.getInstance().setAdIntervalCount(intervent_times + 1);
                        if (isAltAdFrequencyAllowed()) {
                            showInterstitial(new AdManager.AdCallback() {
                                @Override
                                public void onAdFailed() {
                                    if (next != null) next.onNext();
                                    // 展示间隔+1
                                    int intervent_times = AppPreferences.getInstance().getAltAdIntervalCount();
                                    AppPreferences.getInstance().setAltAdIntervalCount(intervent_times + 1);
                                }

                                @Override
                                public void onAdLoaded() {
                                    if (next != null) next.onNext();
                                    // 展示次数+1
                                    int today_times = AppPreferences.getInstance().getAltAdShowCount();
                                    AppPreferences.getInstance().setAltAdShowCount(today_times + 1);
                                    AppPreferences.getInstance().setAltAdIntervalCount(0);
                                }

                                @Override
                                public void onAdShown() {
                                }

                                @Override
                                public void onAdClosed() {
                                }
                            });
                        } else {
                            if (next != null) next.onNext();
                            int alt_intervent_times = AppPreferences.getInstance().getAltAdIntervalCount();
                            AppPreferences.getInstance().setAltAdIntervalCount(alt_intervent_times + 1);
                        }
                    }
                    return;
                default:
                    // Gate modes other than 1 and 2 skip every counter and continue at once.
                    if (next != null) next.onNext();
                    break;
            }


        } else if (altFrequencyOn) {
            // 只触发了备选广告
            if (isAltAdFrequencyAllowed()) {
                // 展示备选广告
                showInterstitial(new AdManager.AdCallback() {
                    @Override
                    public void onAdFailed() {
                        if (next != null) next.onNext();
                        // 展示间隔+1
                        int intervent_times = AppPreferences.getInstance().getAltAdIntervalCount();
                        AppPreferences.getInstance().setAltAdIntervalCount(intervent_times + 1);
                    }

                    @Override
                    public void onAdLoaded() {
                        if (next != null) next.onNext();
                        // 展示次数+1
                        int today_times = AppPreferences.getInstance().getAltAdShowCount();
                        AppPreferences.getInstance().setAltAdShowCount(today_times + 1);
                        AppPreferences.getInstance().setAltAdIntervalCount(0);
                    }

                    @Override
                    public void onAdShown() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
            } else {
                if (next != null) next.onNext();
                int intervent_times = AppPreferences.getInstance().getAltAdIntervalCount();
                AppPreferences.getInstance().setAltAdIntervalCount(intervent_times + 1);
            }
        } else if (frequencyOn) {
            // 只触发了常规广告
            runAdThenNext(next, true);
            // 触发基数+1
            int trigger_times = AppPreferences.getInstance().getAdTriggerCount();
            AppPreferences.getInstance().setAdTriggerCount(trigger_times + 1);
        } else {
            if (next != null) next.onNext();
        }
    }

    protected void scheduleAdRefresh() {
        // Premium users skip the refresh entirely. Otherwise, after one second on the main thread,
        // refreshAd receives true as its second argument when the video grid has a video.
        if (IabUtils.isPremiumUser()) {
            return;
        }
        io.reactivex.Completable.timer(1000L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.CompletableObserver() {
            @Override
            public void onComplete() {
                boolean isPhoto = !VideoGridUtil.hasVideo();
                AdManager.getInstance().refreshAd(0, !isPhoto);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }
        });
    }

    /**
     * 广告流程结束后的回调
     */
    interface NextCallback {
        /**
         * Called when the ad flow for one action is finished, so the caller can go on with that
         * action.
         */
        void onNext();
    }
}
