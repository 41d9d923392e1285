/*
 * Shows a full-screen dialog whose paywall is an HTML page in a WebView, and connects that page to
 * in-app subscription billing. onCreate reads the page URLs and the yearly and monthly SKU ids.
 * The billing helper's setup callback then queries SKU details off the main thread, stores the
 * prices, and only after that loads the yearly page. The page reads prices through the JavaScript
 * object pgClient and calls back to start a monthly or yearly purchase, open subscription details
 * or leave through a link. Billing results return through iabCallback, which saves the purchase,
 * reports it and may switch to the monthly page. A small load-state record, a connectivity
 * receiver active between onResume and onPause, and pause-time timing decide when page enter, stay
 * and exit events go to three analytics reporters.
 */
package com.bravonex.app.release;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bravonex.app.R;
import com.bravonex.app.appinfo.RemoteConfig;
import com.bravonex.app.common.AppSource;
import com.bravonex.app.iab.IabResult;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.iab.Inventory;
import com.bravonex.app.iab.PremiumService;
import com.bravonex.app.iab.billing.IabHelper;
import com.bravonex.app.iab.billing.IabPurchaseListener;
import com.bravonex.app.iab.billing.PurchaseResultHandler;
import com.bravonex.app.iab.factory.BillingClientBuilder;
import com.bravonex.app.iab.model.BillingPurchase;
import com.bravonex.app.iab.model.SkuDetails;
import com.bravonex.app.iab.validation.SubscriptionValidator;
import com.bravonex.app.infoc.NetworkState;
import com.bravonex.app.resources.PurchaseManager;
import com.bravonex.app.store.event.PremiumChangedEvent;
import com.bravonex.baselib.analytics.event.PremiumActivityEvent;
import com.bravonex.baselib.analytics.event.PremiumPlanEvent;
import com.bravonex.baselib.analytics.event.StatsContext;
import com.bravonex.baselib.analytics.grid.GridPremiumActivityEvent;
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent;
import com.bravonex.baselib.analytics.vido.VidoPremiumActivityEvent;
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent;
import com.bravonex.baselib.analytics.vido.StatsState;
import com.bravonex.baselib.event.EventBus;
import com.bravonex.baselib.bus.event.PremiumDialogDismissedEvent;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.baselib.common.IabConfig;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.common.ToastUtils;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.baselib.config.Logger;
import com.bravonex.baselib.config.ProStatus;
import com.bravonex.baselib.config.stats.PremiumSourceRecorder;
import com.bravonex.baselib.dialogs.DialogTemplate02;
import com.bravonex.baselib.dialogs.DialogTemplate08;
import com.bravonex.baselib.util.DialogUtils;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.sns.data.response.iab.IabValidateSubscribeResponse;
import com.bravonex.baselib.util.VideoUtils;
import com.bravonex.baselib.view.IconFontTextView;

import io.reactivex.Completable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters. onCreate fills URLs and SKUs, onCreateView binds views and starts
 * billing, and onActivityCreated styles the window. Everything after that is driven by WebView,
 * billing and connectivity callbacks handled on the main thread.
 */
public class NewPremiumDlgFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The tag also prefixes the argument key and the result dialog tags, so renaming the class
     * changes those strings too.
     */
    public static final String LOG_TAG = NewPremiumDlgFragment.class.getSimpleName();
    /**
     * Bundle key for the flag that turns the watermark preference off after a purchase; onCreate
     * reads it with a default of true.
     */
    public static final String DISABLE_WATERMARK_EXTRA = LOG_TAG + ".DisableWatermarkAfterPurchase";

    /**
     * Fragment tags under which showResultDialog shows the success and the failure dialog.
     */
    public static final String SUBSCRIBE_SUCCESS_TAG = LOG_TAG + "_SubscribeSuccess";
    public static final String SUBSCRIBE_FAILURE_TAG = LOG_TAG + "_SubscribeFailure";

    /**
     * May stay null when newInstance got none, so every use is null-checked. onAccept runs after a
     * purchase and onCancel on each dismissSafely; the field is cleared in onDestroy.
     */
    private PremiumDialogHelper.PremiumCallback callback;
    /**
     * Created in setupIabHelper and disposed in onDestroy. Billing results reach iabCallback, and
     * onActivityResult forwards activity results to the helper.
     */
    private IabHelper iabHelper;
    private String placement;
    private int sourceType;
    /**
     * Entry code sent with every analytics event; 99 is kept unless newInstance supplies another.
     */
    private byte entryCode = 99;

    /**
     * Chosen in onCreate from remote config. skuIds receives monthly then yearly for the inventory
     * query.
     */
    private String yearlySkuId;
    private String monthlySkuId;
    private List<String> skuIds = new ArrayList<>();
    /**
     * Set to 12 before a yearly launch and 13 before a monthly one. onPurchaseFailed uses it to
     * pick the trial event, and while it is still 0 none is sent.
     */
    private int purchaseRequestCode;

    /**
     * Prices handed to the page. The empty text and -1 amounts mean not yet fetched:
     * loadYearlyPage and onSkuPageChanged test for them, while getBindParams2 sends whatever is
     * current.
     */
    private String monthPriceText = "";
    private String yearPriceText = "";
    private float monthPrice = -1;
    private float yearPrice = -1;
    /**
     * Stay -1 until a SKU reports trial days, and are sent to the page only when positive.
     */
    private int monthFreeTrialDays = -1;
    private int yearFreeTrialDays = -1;
    /**
     * Version name times 100, computed in updatePrices.
     */
    private int appVersion = -1;

    /**
     * Set at the end of onCreate; reportPageEnter measures the yearly page's first appearance from
     * this moment.
     */
    private long openTimeMillis;

    /**
     * Read once in onCreate. For splash entries, 1 starts the yearly and 2 the monthly purchase as
     * soon as billing setup finishes.
     */
    private int autoPurchaseType;

    /**
     * Source, entry code, placement and callback are stored in fields; only the watermark flag
     * goes into the arguments Bundle.
     */
    public static NewPremiumDlgFragment newInstance(byte source, byte entryCode, String placement, PremiumDialogHelper.PremiumCallback premiumCallback,
                                                    FragmentManager manager, boolean disableWatermarkAfterPurchase) {
        NewPremiumDlgFragment fragment = new NewPremiumDlgFragment();
        if (null != premiumCallback) {
            fragment.setCallback(premiumCallback);
        }
        fragment.setSourceType(source);
        fragment.setEntryCode(entryCode);
        fragment.setPlacement(placement);
        Bundle args = new Bundle();
        args.putBoolean(DISABLE_WATERMARK_EXTRA, disableWatermarkAfterPurchase);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setEntryCode(byte entryCode) {
        this.entryCode = entryCode;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Everything set here must exist before onCreateView: pageState needs yearlyPageUrl, and
     * setupIabHelper reads both SKU ids.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used by validateSubscription for each completed purchase.
        this.subscriptionValidator = new BillingClientBuilder().create(getContext());

        yearlyPageUrl = ProStatus.getYearlyPageUrl();
        monthlyPageUrl = ProStatus.getMonthlyPageUrl();
        // Tracking starts on the yearly URL, although nothing loads until prices are known.
        pageState = new PageLoadState(yearlyPageUrl);

        yearlySkuId = RemoteConfig.getString("premiumplan", "annual_id", "com.bizny.app.premium_annual");
        monthlySkuId = RemoteConfig.getString("premiumplan", "month_id", "com.bizny.app.premium_monthly");
        // Splash entries read their own config keys for both SKUs, with the same fallbacks as the
        // normal keys.
        if (isSplashEntry()) {
            yearlySkuId = RemoteConfig.getString("premiumplan", "splash_annual_id", "com.bizny.app.premium_annual");
            monthlySkuId = RemoteConfig.getString("premiumplan", "splash_month_id", "com.bizny.app.premium_monthly");
        }
        autoPurchaseType = ProStatus.getAutoPurchaseType();

        supportsSlideShow1080P = VideoUtils.isSupport1080P();
        // Without arguments, or with a Bundle lacking the key, disableWatermark stays true.
        if (getArguments() != null) {
            disableWatermark = getArguments().getBoolean(DISABLE_WATERMARK_EXTRA, true);
        }

        openTimeMillis = System.currentTimeMillis();
    }

    /**
     * True for source types 16 to 21 and 27. Decides both the SKU config keys and the automatic
     * purchase after setup.
     */
    private boolean isSplashEntry() {
        return sourceType == 16 ||
                sourceType == 17 ||
                sourceType == 18 ||
                sourceType == 19 ||
                sourceType == 20 ||
                sourceType == 21 ||
                sourceType == 27;
    }

    /**
     * Any exception is logged and replaced by the error layout, so the dialog still opens. This
     * covers failures while inflating, wiring the WebView, starting billing, or fetching the
     * dialog for the key listener.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;

        try {
            view = inflater.inflate(R.layout.fragment_new_premium_h5_dlg, container, false);
            initWebView(view);
            // Billing starts after initWebView, so the views that its later callbacks update are
            // already bound.
            setupIabHelper();
            bindKeyListener();
        } catch (Exception e) {
            view = inflater.inflate(R.layout.fragment_layout_webview_error, container, false);
            AppLogger.logException(e);
        }

        return view;
    }

    /**
     * Runs on every resume: registers the connectivity receiver and starts timing if the page is
     * already ready. On the first resume only, when offline, it also reports action 45 and offers
     * Wi-Fi settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerNetworkReceiver();

        reportPageEnter();

        if (!NetworkState.isConnected(getContext())) {
            // enterReported becomes true at the end of the first onResume, so the offline dialog
            // and action 45 occur at most once per instance.
            if (!enterReported) {

                GridPremiumPlanEvent.report((byte) 45, (byte) sourceType, placement, entryCode,
                        AppSource.current(), yearlySkuId, monthlySkuId, (byte) 2);

                PremiumPlanEvent.sendWithLabels((byte) 45, (byte) sourceType, placement, entryCode,
                        StatsContext.current(), yearlySkuId, monthlySkuId, (byte) 2);

                VidoPremiumPlanEvent.report((byte) 45, (byte) sourceType, placement, entryCode,
                        StatsState.current(), yearlySkuId, monthlySkuId, (byte) 2);

                DialogUtils.showNoNetworkDialog(getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GridPremiumPlanEvent.report((byte) 46, (byte) sourceType, placement, entryCode, AppSource.current(),
                                yearlySkuId, monthlySkuId, (byte) 2);

                        PremiumPlanEvent.sendWithLabels((byte) 46, (byte) sourceType, placement, entryCode, StatsContext.current(),
                                yearlySkuId, monthlySkuId, (byte) 2);

                        VidoPremiumPlanEvent.report((byte) 46, (byte) sourceType, placement, entryCode, StatsState.current(),
                                yearlySkuId, monthlySkuId, (byte) 2);

                        // A missing settings screen only gets logged; the dialog stays usable.
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }

        enterReported = true;
    }

    /**
     * Closes the timing window that reportPageEnter opened. Example: entering at 10,000 ms and
     * pausing at 105,400 ms adds 95,400 ms, and reportPageExit later sends 95 seconds. Time counts
     * only for a ready, already reported page, and pageStartMillis returns to 0 so a second pause
     * without a resume adds nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pageStartMillis > 0) {
            if (null != pageState && pageState.isPageReady() && pageState.isReported()) {
                pageState.addDuration(System.currentTimeMillis() - pageStartMillis);
                pageStartMillis = 0;
            }
        }
        // Together with the registration in onResume, this keeps the receiver active only while
        // the fragment is resumed.
        unregisterNetworkReceiver();
    }

    /**
     * Clears these view references so that later page, network and billing callbacks find null and
     * skip their view updates.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != webView) {
            webView = null;
        }
        if (null != noNetworkHintView) {
            noNetworkHintView = null;
        }
        if (null != backButton) {
            backButton = null;
        }
        if (null != titleLabel) {
            titleLabel = null;
        }
    }

    /**
     * Order: the helper and the SKU query are released first. The exit event then uses the
     * duration onPause has accumulated, and the callback fields are cleared last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != iabHelper) {
            iabHelper.dispose();
            iabHelper = null;
        }
        if (null != disposable) {
            disposable.dispose();
            disposable = null;
        }
        reportPageExit();
        callback = null;
        iabCallback = null;
    }

    /**
     * Monthly is added before yearly, and the list goes to queryInventory. iabCallback is a field
     * initialiser, so it already exists when passed here; setup completion arrives at its
     * onSetupFinished or onSetupFailed.
     */
    private void setupIabHelper() {
        skuIds.add(monthlySkuId);
        skuIds.add(yearlySkuId);
        iabHelper = new IabHelper(getActivity(), iabCallback, new IabConfig());
        iabHelper.startSetup();

    }

    /**
     * requestFeature must run before super, which attaches the fragment view to the dialog,
     * because a window feature requested after content is set throws. After super, the window gets
     * a white background and is stretched to fill the screen.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }


    /**
     * Every result is forwarded to the helper, which finishes a purchase flow through iabCallback;
     * super is not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper != null) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * View references bound in initWebView; most of them are cleared in onDestroyView.
     */
    private WebView webView;
    private View loadingView;
    private View noNetworkHintView;
    private IconFontTextView backButton;
    private TextView titleLabel;
    /**
     * Copied from the arguments in onCreate; when true, a completed purchase turns the watermark
     * preference off.
     */
    private boolean disableWatermark = true;
    /**
     * Read from VideoUtils in onCreate and passed to the page as supportSlideShow1080P.
     */
    private boolean supportsSlideShow1080P = true;
    /**
     * From ProStatus. The yearly URL is the paywall; the monthly URL is loaded after a successful
     * purchase when enabled, or again on reconnect.
     */
    private String monthlyPageUrl;
    private String yearlyPageUrl;

    /**
     * Binds the title bar and WebView, enables JavaScript and DOM storage, and installs three
     * kinds of hook. The progress hook and onPageFinished both mark the page loaded, load errors
     * show the no-network hint, and the JS bridge lets the page drive purchases.
     */
    private void initWebView(View rootView) {
        backButton = (IconFontTextView) rootView.findViewById(R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackOrDismiss();
            }
        });

        titleLabel = (TextView) rootView.findViewById(R.id.title_label);
        loadingView = rootView.findViewById(R.id.h5_loading_progress);

        webView = (WebView) rootView.findViewById(R.id.premium_webview);
        webView.requestFocus();

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(TheApplication.getAppContext().getCacheDir().getAbsolutePath());

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // When the view is missing, the URL becomes the text "null"; pageState ignores any
                // URL other than the one it tracks.
                String url = null == view ? "null" : view.getUrl();
                //加载完成
                if (100 == newProgress) {
                    onPageLoaded(url);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);

                if (null != pageState) {
                    pageState.updateLoadState(s, 1);
                }

                if (null != loadingView) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                pageLoaded = false;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                onPageLoaded(s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            // Hides the spinner, flags the tracked page as failed so isPageReady stays false, and
            // shows the hint. onNetworkStateChanged can then retry the load once connectivity
            // returns.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String url = view.getUrl();

                if (null != loadingView) {
                    loadingView.setVisibility(View.GONE);
                }

                if (null != pageState) {
                    pageState.setErrorForUrl(url, true);
                }

                setNoNetworkHintVisibility(View.VISIBLE, "web view receive error, url:" + url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        noNetworkHintView = rootView.findViewById(R.id.premium_h5_no_network_hint);

        // The notify methods of the bridge run these callbacks on the main thread; getBindParams2
        // runs on whatever thread JavaScript called from.
        PremiumJsBridge jsListener = new PremiumJsBridge(new PremiumJsBridge.PremiumJsListener() {
            @Override
            public String getBindParams2() {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("source", sourceType);
                    jsonObj.put("locale", FragmentUtils.getLocale());
                    jsonObj.put("note", "");
                    jsonObj.put("monthPriceFlag", monthPriceText);
                    jsonObj.put("priceForMonth", monthPrice);
                    jsonObj.put("yearPriceFlag", yearPriceText);
                    jsonObj.put("priceForYear", yearPrice);
                    jsonObj.put("appVersion", appVersion);
                    jsonObj.put("supportSlideShow1080P", NewPremiumDlgFragment.this.supportsSlideShow1080P);
                    if (yearFreeTrialDays > 0) {
                        jsonObj.put("yearFreeTrialDay", yearFreeTrialDays);
                    }
                    if (monthFreeTrialDays > 0) {
                        jsonObj.put("monthFreeTrialDay", monthFreeTrialDays);
                    }
                } catch (JSONException e) {
                }
                return jsonObj.toString();
            }

            @Override
            public void onPurchaseResult(int result) {
                NewPremiumDlgFragment.this.pendingDialogAction = result;

                if (1 == result) {
                    purchaseMonthly();
                } else if (2 == result) {
                    purchaseYearly();
                }
            }

            @Override
            public void onOpenSubscriptionDetail() {
                openSubscriptionDetail();
            }

            @Override
            public void onJoinResult(String s) {
                if (!TextUtils.isEmpty(s)) {
                    logPaywallEvent(52);
                    openUrl(s);
                    dismissSafely();
                } else {
                    logPaywallEvent(51);
                    dismissSafely();
                }
            }
        });

        // Page scripts see this bridge as the global object pgClient.
        webView.addJavascriptInterface(jsListener, "pgClient");
    }

    /**
     * Consumes the back key-up and either steps back in WebView history or dismisses, so the
     * dialog's default back cancellation never runs. Key-down and other keys fall through. If
     * getDialog() is null here, onCreateView's catch shows the error layout.
     */
    private void bindKeyListener() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    goBackOrDismiss();
                    return true;
                }

                return false; // pass on to be processed as normal
            }
        });
    }

    /**
     * pageState tracks the URL last loaded by loadYearlyPage or loadMonthlyPage.
     * pendingDialogAction holds the plan last chosen on the page, 0 when none. pageLoaded blocks a
     * second onPageLoaded for the same load.
     */
    private PageLoadState pageState;
    private int pendingDialogAction;
    private boolean pageLoaded;

    /**
     * Called from both the progress-100 hook and onPageFinished; the first call wins until
     * onPageStarted resets pageLoaded. It moves the tracked URL to state 2. If the fragment is
     * resumed, it starts timing and sends the enter event; a page that finishes while paused is
     * reported on the next onResume.
     */
    private void onPageLoaded(String url) {
        if (pageLoaded) {
            return;
        }
        pageLoaded = true;

        if (null != pageState) {
            pageState.updateLoadState(url, 2);
            if (isResumed()) {
                reportPageEnter();
            }
        }

        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the latest SKU query subscription; disposed in onDestroy.
     */
    private Disposable disposable;

    /**
     * Queries inventory on an io thread and handles the outcome on the main thread. Success goes
     * to handleInventory, which loads the yearly page; any failure, including a null inventory,
     * goes to handleError. Runs after billing setup, and again when the network returns while
     * prices are missing.
     */
    private void querySkuDetails() {
        disposable = Single.create((SingleOnSubscribe<Object>) emitter -> queryPurchases(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o ->
        {
            handleInventory((Inventory) o);
        }, throwable ->
        {
            handleError(throwable);
        });
    }

    /**
     * updatePrices needs a context for the version name, so it runs only while attached.
     * loadYearlyPage runs either way and returns unless all four prices are set.
     */
    private void handleInventory(Inventory inv) throws Exception {
        if (isAdded()) {
            updatePrices(inv);
        }
        loadYearlyPage();
    }

    /**
     * Emits the inventory for skuIds, or an error when the helper is gone or returns null. The
     * isDisposed check avoids sending an error to a disposed subscriber, which RxJava would
     * otherwise pass to its global error handler.
     */
    private void queryPurchases(SingleEmitter<Object> e) throws Exception {
        Inventory inv = null;
        if (iabHelper != null) {
            inv = iabHelper.queryInventory(null, skuIds);
        }

        if (null != inv) {
            e.onSuccess(inv);
        } else if (!e.isDisposed()) {
            e.onError(new Throwable("inv is null"));
        }
    }

    /**
     * Shows the hint and the error dialog with code -1014, and records that code as a purchase
     * result.
     */
    private void handleError(Throwable throwable) throws Exception {
        setNoNetworkHintVisibility(View.VISIBLE, "querySkuDetailAsync error");

        showPurchaseError(-1014);
        logPurchaseResult(-1014);
    }

    /**
     * Shows the dialog only while the fragment still has a manager and a live activity; otherwise
     * the error is dropped. The text is the paywall_error string followed by the code, for example
     * -1014 after a failed SKU query or -1015 after failed billing setup.
     */
    private void showPurchaseError(int errorCode) {
        if (isDetached()) {
            return;
        }
        if (getFragmentManager() == null) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        String errorMessage = getResources().getString(R.string.paywall_error) + String.valueOf(errorCode);
        new DialogTemplate08.Template08Builder()
                .setDescription(errorMessage)
                .setPositiveButton(R.string.base_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .showDialog(getFragmentManager(), "PremiumDlgError");
    }

    /**
     * Reads a plan's price only when the inventory has that subscription and its SKU carries a
     * non-empty price. A missing plan leaves empty text and amount 0, which keeps loadYearlyPage
     * from loading. Amounts come from micros: 39,990,000 becomes 39.99.
     */
    private void updatePrices(Inventory inv) {
        if (inv == null) {
            return;
        }

        boolean hasYearly = IabUtils.hasYearlySubscription(inv);
        double priceYear = 0;
        String priceTextYear = "";
        if (hasYearly) {
            SkuDetails skuDetails = inv.getSkuDetails(yearlySkuId);
            if (skuDetails != null && !TextUtils.isEmpty(skuDetails.getPrice())) {
                priceTextYear = extractPriceFlag(skuDetails.getPrice());
                priceYear = skuDetails.getPriceAmountMicros() / 1000000.0;
                yearFreeTrialDays = skuDetails.getFreeTrialDays();
            }
        }

        boolean hasMonthly = IabUtils.hasMonthlySubscription(inv);
        double priceMonth = 0;
        String priceTextMonth = "";
        if (hasMonthly) {
            SkuDetails skuDetails = inv.getSkuDetails(monthlySkuId);
            if (skuDetails != null && !TextUtils.isEmpty(skuDetails.getPrice())) {
                priceTextMonth = extractPriceFlag(skuDetails.getPrice());
                priceMonth = skuDetails.getPriceAmountMicros() / 1000000.0;
                monthFreeTrialDays = skuDetails.getFreeTrialDays();
            }
        }

        // The version name must parse as a float, for example "2.5" becomes 250. A name that does
        // not parse throws NumberFormatException out of handleInventory.
        appVersion = (int) (Float.valueOf(FragmentUtils.getVersionName(getContext())) * 100);
        savePrices(priceTextMonth, (float) priceMonth, priceTextYear, (float) priceYear);
    }

    /**
     * Copies all four values as a group whenever any one differs. After the first call the
     * sentinels are gone, even if the results were zero or empty.
     */
    private void savePrices(String priceTextMonth, float priceMonth, String priceTextYear, float priceYear) {
        if (!monthPriceText.equals(priceTextMonth)
                || monthPrice != priceMonth
                || !yearPriceText.equals(priceTextYear)
                || yearPrice != priceYear) {
            monthPriceText = priceTextMonth;
            monthPrice = priceMonth;
            yearPriceText = priceTextYear;
            yearPrice = priceYear;
        }
    }

    /**
     * Without network it only shows a toast, and only if the activity is alive; nothing is
     * launched or logged. Otherwise it records request code 12 before launching, so a failure can
     * be matched to the yearly plan, and then logs action 12.
     */
    private void purchaseYearly() {
        if (!DialogUtils.isNetworkAvailable()) {
            Activity act = getActivity();
            boolean canShowError = (null != act && !act.isFinishing());
            if (canShowError) {
                ToastUtils.show(act, getString(R.string.base_network_unavailable));
            }
            return;
        }

        purchaseRequestCode = 12;
        if (iabHelper != null) {
            iabHelper.launchPurchaseFlow(yearlySkuId);
        }

        logPaywallEvent(12);
    }

    /**
     * Same steps as purchaseYearly, but with the monthly SKU and with request code and action 13.
     */
    private void purchaseMonthly() {
        if (!DialogUtils.isNetworkAvailable()) {
            Activity act = getActivity();
            boolean canShowError = (null != act && !act.isFinishing());
            if (canShowError) {
                ToastUtils.show(act, getString(R.string.base_network_unavailable));
            }
            return;
        }

        purchaseRequestCode = 13;
        if (iabHelper != null) {
            iabHelper.launchPurchaseFlow(monthlySkuId);
        }

        logPaywallEvent(13);
    }



    /**
     * Opens the subscription details screen and logs action 14; the dialog stays open.
     */
    private void openSubscriptionDetail() {
        SubscriptionDetailsActivity.start(getActivity());
        logPaywallEvent(14);
    }

    /**
     * Only a view with id close reacts, and it dismisses.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            dismissSafely();
        }
    }

    /**
     * Does nothing when the fragment is not added or its manager has saved state. Otherwise it
     * dismisses, which posts the dismissed event through the override below, and then calls the
     * callback's onCancel.
     */
    private void dismissSafely() {
        if (isAdded() && null != getFragmentManager() && !getFragmentManager().isStateSaved()) {
            dismissAllowingStateLoss();
            if (null != callback) {
                callback.onCancel();
            }
        }
    }

    /**
     * Posts the premium change, calls onAccept, and then hides the host's logo. The host activity
     * must be a ParentActivity, or the cast throws ClassCastException. With the monthly page
     * enabled and configured, the yearly page's exit is reported before that page is loaded;
     * otherwise the dialog closes.
     */
    private void onPurchaseSuccess() {
        EventBus.getDefault().post(new PremiumChangedEvent());

        if (null != callback) {
            callback.onAccept();
        }

        ((ParentActivity) getActivity()).hideLogoLayout();
        showResultDialog(1);

        if (ProStatus.isMonthlyPageEnabled() && !TextUtils.isEmpty(monthlyPageUrl)) {
            reportPageExit();
            loadMonthlyPage();
        } else {
            dismissSafely();
        }
    }

    /**
     * Set at the end of the first onResume; limits the offline prompt to that resume.
     */
    private boolean enterReported = false;

    public void setCallback(PremiumDialogHelper.PremiumCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives billing events from IabHelper. As a field initialiser it exists before
     * setupIabHelper passes it on; onDestroy nulls the field.
     */
    private IabPurchaseListener.Callback iabCallback = new IabPurchaseListener.Callback() {
        @Override
        public void onPurchaseFailed(int resultCode, IabResult result) {

            if (resultCode == 1) {
                showResultDialog(2);
            } else {
                showPurchaseError(resultCode);
            }

            PurchaseResultHandler.handle(getActivity(), resultCode);
            logPurchaseResult(resultCode);
            if (purchaseRequestCode == 12) {
                logTrialEvent(12, false, resultCode);
            } else if (purchaseRequestCode == 13) {
                logTrialEvent(13, false, resultCode);
            }
        }

        @Override
        public void onPurchaseStateChanged(BillingPurchase purchase, int resultCode, int requestCode) {
        }

        @Override
        public void onPurchaseCompleted(IabResult result, BillingPurchase purchase) {
            // Validation runs in the background and does not hold up the rest of this method.
            validateSubscription(purchase.getPackageName(), purchase.getSubscriptionToken());

            final String sku = purchase.getSku();
            // An empty SKU skips the source record and plan events, but the purchase is still
            // saved and success is still handled.
            if (!TextUtils.isEmpty(sku)) {
                AppPreferences.getInstance().setBecamePremiumSource(sourceType);
                // Monthly reports plan byte 0x1 and records plan 2; yearly reports 0x2 and records
                // plan 1. Each branch also sets its result flag and logs trial action 23 or 21.
                if (IabUtils.isMonthlySubscription(sku)) {
                    IabUtils.setIabPremiumMonthResult(4097);
                    logTrialEvent(13, true, 0);
                    if (getActivity() != null) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("sku", sku);
                        String priceString = IabUtils.getSkuPrice(sku);
                        params.put("af_revenue", priceString);
                    }

                    PremiumSourceRecorder.record(sourceType, 2, AppSource.current());

                    new GridPremiumActivityEvent((byte) 1, (byte) 0x1,
                            sku, (byte) 0,
                            (byte) AppPreferences.getInstance().getBecamePremiumSource()).reportAsync();
                    new PremiumActivityEvent((byte) 1, (byte) 0x1,
                            sku, (byte) 0,
                            (byte) AppPreferences.getInstance().getBecamePremiumSource()).reportAsync();
                    new VidoPremiumActivityEvent((byte) 1,
                            (byte) 0x1,
                            sku, (byte) 0,
                            (byte) AppPreferences.getInstance().getBecamePremiumSource()).reportAsync();
                } else if (IabUtils.isYearlySubscription(sku)) {
                    IabUtils.setIabPremiumYearResult(4097);
                    logTrialEvent(12, true, 0);
                    if (getActivity() != null) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("sku", sku);
                        params.put("af_revenue", IabUtils.getSkuPrice(sku));
                    }

                    PremiumSourceRecorder.record(sourceType, 1, AppSource.current());

                    new GridPremiumActivityEvent((byte) 1, (byte) 0x2,
                            sku, (byte) 0,
                            (byte) AppPreferences.getInstance().getBecamePremiumSource()).reportAsync();
                    new PremiumActivityEvent((byte) 1, (byte) 0x2,
                            sku, (byte) 0,
                            (byte) AppPreferences.getInstance().getBecamePremiumSource()).reportAsync();
                    new VidoPremiumActivityEvent((byte) 1,
                            (byte) 0x2,
                            sku, (byte) 0,
                            (byte) AppPreferences.getInstance().getBecamePremiumSource()).reportAsync();
                }
            }

            // The purchase is saved and role rules are set before onPurchaseSuccess posts the
            // change event; the refresh runs last.
            PremiumService.getInstance().savePurchase(purchase);
            IabUtils.setPremiumRoleRules();

            if (disableWatermark) {
                AppPreferences.getInstance().setWatermarkUuserOp(false);
            }

            onPurchaseSuccess();
            PurchaseManager.getInstance().refreshPurchase("buy new premium");
        }

        @Override
        public void onPurchaseVerified(IabResult result, BillingPurchase purchase, int requestCode, int errorCode) {
        }

        // Starts the price query. For splash entries with auto purchase type 1 or 2, the purchase
        // flow starts at once, without waiting for prices and without setting pendingDialogAction.
        // A failure-dialog click on that path therefore retries nothing.
        @Override
        public void onSetupFinished() {
            querySkuDetails();

            if (isSplashEntry()) {
                if (autoPurchaseType == 1) {
                    purchaseYearly();
                } else if (autoPurchaseType == 2) {
                    purchaseMonthly();
                }
            }

        }

        @Override
        public void onSetupFailed() {
            setNoNetworkHintVisibility(View.VISIBLE, "IabHelper setup error");

            showPurchaseError(-1015);
            logPurchaseResult(-1015);
        }

        @Override
        public void onPremiumChecked(boolean bRet) {
        }
    };

    public static class PremiumJsBridge {

        private PremiumJsListener listener;

        public PremiumJsBridge(PremiumJsListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public String getBindParams() {
            return listener.getBindParams2();
        }

        @JavascriptInterface
        public void notifyPurchaseResult(final int action) {
            Completable.create(c -> {
                if (null != listener) {
                    listener.onPurchaseResult(action);
                }
                c.onComplete();
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
        }

        @JavascriptInterface
        public void notifyOpenSubscriptionDetail(int action) {
            Completable.create(c -> {
                if (null != listener) {
                    listener.onOpenSubscriptionDetail();
                }
                c.onComplete();
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
        }

        @JavascriptInterface
        public void notifyJoinResult(String url) {
            Completable.create(c -> {
                if (null != listener) {
                    listener.onJoinResult(url);
                }
                c.onComplete();
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
        }

        /**
         * Implemented inline in initWebView.
         */
        public static interface PremiumJsListener {
            String getBindParams2();
            void onPurchaseResult(int result);

            void onJoinResult(String s);

            void onOpenSubscriptionDetail();
        }
    }

    /**
     * Built in onCreate and used for each completed purchase.
     */
    private SubscriptionValidator subscriptionValidator;

    /**
     * Validates the purchase token on an io thread and hands the response to
     * handleValidateResponse on the main thread; errors are only logged.
     */
    private void validateSubscription(String packageName, String subscriptionId) {
        subscriptionValidator.validate(packageName, subscriptionId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<IabValidateSubscribeResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(IabValidateSubscribeResponse s) {
                handleValidateResponse(s);
            }

            @Override
            public void onError(Throwable t) {
                AppLogger.logException(t);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void handleValidateResponse(IabValidateSubscribeResponse s) {
        if (null != s.getCode()) {
            s.getCode().intValue();
        }
    }

    /**
     * Matches every character that is not a digit, space, dot, comma or vertical bar.
     */
    private static final Pattern PRICE_DIGIT_PATTERN = Pattern.compile("[^0-9| \\.\\,]");

    // Removes the numeric part of a formatted price, leaving its currency mark.
    private String extractPriceFlag(String price) {
        // Example: "US$ 12.00" loses U, S and $, which leaves " 12.00", and removing that from the
        // original gives "US$". Likewise "4,99 €" leaves "4,99 " and returns "€". Empty or null
        // input returns an empty string.
        if (!TextUtils.isEmpty(price)) {
            Matcher pm = PRICE_DIGIT_PATTERN.matcher(price);
            String digits = pm.replaceAll("");
            return price.replace(digits, "");
        }
        return "";
    }

    /**
     * Plans 12, 13, 14, 51 and 52 map to the same action byte; any other value is sent as action
     * 0. Sources 3, 5, 9, 10, 11 and 34 send each reporter's current context, all others send -1
     * in its place. sourceType is narrowed to a byte, so a value such as 200 would be sent as -56.
     */
    private void logPaywallEvent(int plan) {
        final byte source = (byte) sourceType;
        byte action = (byte) 0;

        if (plan == 14) {
            action = 14;
        } else if (plan == 12) {
            action = 12;
        } else if (plan == 13) {
            action = 13;
        } else if (plan == 52) {
            action = 52;
        } else if (plan == 51) {
            action = 51;
        }

        final byte entry = (byte) entryCode;
        final String placement = this.placement;

        if (source == 3 || source == 5 || source == 34 ||
                source == 9 || source == 10 || source == 11) {

            GridPremiumPlanEvent.report(action, source, placement, entry,
                    AppSource.current(), yearlySkuId, monthlySkuId, (byte) 2);

            PremiumPlanEvent.sendWithLabels(action, source, placement, entry,
                    StatsContext.current(), yearlySkuId, monthlySkuId, (byte) 2);

            VidoPremiumPlanEvent.report(action, source, placement, entry,
                    StatsState.current(), yearlySkuId, monthlySkuId, (byte) 2);
        } else {
            GridPremiumPlanEvent.report(action, source, placement, entry,
                    (byte) -1, yearlySkuId, monthlySkuId, (byte) 2);

            PremiumPlanEvent.sendWithLabels(action, source, placement, entry,
                    (byte) -1, yearlySkuId, monthlySkuId, (byte) 2);

            VidoPremiumPlanEvent.report(action, source, placement, entry,
                    (byte) -1, yearlySkuId, monthlySkuId, (byte) 2);
        }
    }

    /**
     * Request code 12 gives action 21 on success and 22 on failure, 13 gives 23 and 24, and
     * anything else gives 0. Success also subscribes the device to the Firebase messaging topic
     * android_has_trial. The source rule from logPaywallEvent picks the context or -1, and
     * resultCode travels as the error code.
     */
    private void logTrialEvent(int rqCode, boolean purchaseSuc, int resultCode) {
        final byte source = (byte) sourceType;
        final byte entry = (byte) entryCode;
        final String placement = this.placement;

        byte action = 0;
        if (rqCode == 12 && purchaseSuc) {
            action = 21;
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("android_has_trial");
        } else if (rqCode == 12 && !purchaseSuc) {
            action = 22;
        } else if (rqCode == 13 && purchaseSuc) {
            action = 23;
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("android_has_trial");
        } else if (rqCode == 13 && !purchaseSuc) {
            action = 24;
        }

        if (source == 3 || source == 5 || source == 34 ||
                source == 9 || source == 10 || source == 11) {
            GridPremiumPlanEvent.report(action, source, placement, entry,
                    AppSource.current(), yearlySkuId, monthlySkuId, resultCode, (byte) 2);

            PremiumPlanEvent.sendWithErrorCode(action, source, placement, entry,
                    StatsContext.current(), yearlySkuId, monthlySkuId, resultCode, (byte) 2);

            VidoPremiumPlanEvent.report(action, source, placement, entry,
                    StatsState.current(), yearlySkuId, monthlySkuId, resultCode, (byte) 2);
        } else {
            GridPremiumPlanEvent.report(action, source, placement, entry,
                    (byte) -1, yearlySkuId, monthlySkuId, resultCode, (byte) 2);

            PremiumPlanEvent.sendWithErrorCode(action, source, placement, entry,
                    (byte) -1, yearlySkuId, monthlySkuId, resultCode, (byte) 2);

            VidoPremiumPlanEvent.report(action, source, placement, entry,
                    (byte) -1, yearlySkuId, monthlySkuId, resultCode, (byte) 2);
        }
    }

    /**
     * Always sends action 41 with the result code, for example -1014 from a failed SKU query; the
     * source rule matches logPaywallEvent.
     */
    private void logPurchaseResult(int resultCode) {
        final byte source = (byte) sourceType;
        final byte entry = (byte) entryCode;
        final String placement = this.placement;

        final byte action = 41;

        if (source == 3 || source == 5 || source == 34 ||
                source == 9 || source == 10 || source == 11) {
            GridPremiumPlanEvent.report(action, source, placement, entry,
                    AppSource.current(), yearlySkuId, monthlySkuId, resultCode, (byte) 2);

            PremiumPlanEvent.sendWithErrorCode(action, source, placement, entry,
                    StatsContext.current(), yearlySkuId, monthlySkuId, resultCode, (byte) 2);

            VidoPremiumPlanEvent.report(action, source, placement, entry,
                    StatsState.current(), yearlySkuId, monthlySkuId, resultCode, (byte) 2);
        } else {
            GridPremiumPlanEvent.report(action, source, placement, entry,
                    (byte) -1, yearlySkuId, monthlySkuId, resultCode, (byte) 2);

            PremiumPlanEvent.sendWithErrorCode(action, source, placement, entry,
                    (byte) -1, yearlySkuId, monthlySkuId, resultCode, (byte) 2);

            VidoPremiumPlanEvent.report(action, source, placement, entry,
                    (byte) -1, yearlySkuId, monthlySkuId, resultCode, (byte) 2);
        }
    }

    /**
     * Start time of the current visible stretch of a ready page; 0 when no stretch is open.
     */
    private long pageStartMillis = 0;

    /**
     * Last connectivity seen by onNetworkStateChanged. It starts as connected, and only a change
     * triggers any action.
     */
    private boolean networkConnected = true;
    private NetworkChangeReceiver networkReceiver = null;
    /**
     * Registered with a CONNECTIVITY_ACTION filter. Because that broadcast is sticky, each
     * registration also delivers the latest state at once to onNetworkStateChanged.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                onNetworkStateChanged();
            }
        }
    }
    /**
     * State of the URL the dialog last asked the WebView to load: 0 not started, 1 started, 2
     * loaded. Updates for any other URL are ignored, so a redirect to a different address never
     * reaches state 2 and the page counts as not ready. Duration and the reported flag belong to
     * this URL.
     */
    private class PageLoadState {
        private String currentUrl = "";
        private int loadState = 0;
        private boolean hasError = false;
        private long durationMillis = 0;
        private boolean pageReported;
        public PageLoadState(String url) {
            setUrl(url);
        }

        /**
         * Resets every field, so a newly loaded page is timed and reported from scratch.
         */
        public void setUrl(String url) {
            currentUrl = url;
            loadState = 0;
            hasError = false;
            durationMillis = 0;
            pageReported = false;
        }

        public String getUrl() {
            return currentUrl;
        }

        /**
         * Starting a load clears any earlier error for the same URL.
         */
        public void updateLoadState(String url, int newState) {
            if (currentUrl.equals(url)) {
                if (newState == 1) {
                    hasError = false;
                }
                loadState = newState;
            }
        }

        public void setErrorForUrl(String url, boolean error) {
            if (currentUrl.equals(url)) {
                hasError = error;
            }
        }

        public boolean isPageReady() {
            return (!hasError && loadState == 2);
        }

        /**
         * Zero or negative spans are ignored.
         */
        public void addDuration(long dura) {
            if (dura > 0) {
                durationMillis += dura;
            }
        }

        public long getDuration() {
            return durationMillis;
        }

        public void setReported(boolean reported) {
            pageReported = reported;
        }

        public boolean isReported() {
            return pageReported;
        }
    }

    /**
     * Needs network and a ready page; each call restarts timing, but the enter event goes out once
     * per URL. The yearly page sends action 41 with whole seconds since onCreate (3,700 ms gives
     * 3); the monthly page sends 43 without a time. Any other URL is neither reported nor marked.
     */
    private void reportPageEnter() {
        if (!DialogUtils.isNetworkAvailable()) {
            return;
        }

        if (null != pageState && pageState.isPageReady()) {
            pageStartMillis = System.currentTimeMillis();
            if (!pageState.isReported()) {
                String url = pageState.getUrl();
                if (url.equals(yearlyPageUrl)) {
                    pageState.setReported(true);
                    long duration = System.currentTimeMillis() - openTimeMillis;
                    int spentSeconds = (int) (duration / 1000);

                    GridPremiumPlanEvent.report((byte) 41, (byte) sourceType, placement, entryCode,
                            AppSource.current(), spentSeconds, yearlySkuId, monthlySkuId, (byte) 2);

                    PremiumPlanEvent.sendWithStayTime((byte) 41, (byte) sourceType, placement, entryCode,
                            StatsContext.current(), spentSeconds, yearlySkuId, monthlySkuId, (byte) 2);

                    VidoPremiumPlanEvent.report((byte) 41, (byte) sourceType, placement, entryCode,
                            StatsState.current(), spentSeconds, yearlySkuId, monthlySkuId, (byte) 2);
                } else if (url.equals(monthlyPageUrl)) {
                    pageState.setReported(true);
                    GridPremiumPlanEvent.report((byte) 43, (byte) sourceType, placement, entryCode,
                            AppSource.current(), yearlySkuId, monthlySkuId, (byte) 2);

                    PremiumPlanEvent.sendWithLabels((byte) 43, (byte) sourceType, placement, entryCode,
                            StatsContext.current(), yearlySkuId, monthlySkuId, (byte) 2);

                    VidoPremiumPlanEvent.report((byte) 43, (byte) sourceType, placement, entryCode,
                            StatsState.current(), yearlySkuId, monthlySkuId, (byte) 2);
                }
            }
        }
    }

    /**
     * Sends the stay time collected by onPause, in whole seconds, as action 42 for the yearly page
     * or 44 for the monthly page. Nothing is sent unless the page is ready and its enter event
     * went out. Only time already added by onPause is counted.
     */
    private void reportPageExit() {
        if (null != pageState && pageState.isPageReady() && pageState.isReported()) {
            String url = pageState.getUrl();
            long duration = pageState.getDuration();
            int spentSeconds = (int) (duration / 1000);

            if (url.equals(yearlyPageUrl)) {
                GridPremiumPlanEvent.report((byte) 42, (byte) sourceType, placement, entryCode,
                        AppSource.current(), spentSeconds, yearlySkuId, monthlySkuId, (byte) 2);

                PremiumPlanEvent.sendWithStayTime((byte) 42, (byte) sourceType, placement, entryCode,
                        StatsContext.current(), spentSeconds, yearlySkuId, monthlySkuId, (byte) 2);

                VidoPremiumPlanEvent.report((byte) 42, (byte) sourceType, placement, entryCode,
                        StatsState.current(), spentSeconds, yearlySkuId, monthlySkuId, (byte) 2);

            } else if (url.equals(monthlyPageUrl)) {
                GridPremiumPlanEvent.report((byte) 44, (byte) sourceType, placement, entryCode,
                        AppSource.current(), spentSeconds, yearlySkuId, monthlySkuId, (byte) 2);

                PremiumPlanEvent.sendWithStayTime((byte) 44, (byte) sourceType, placement, entryCode,
                        StatsContext.current(), spentSeconds, yearlySkuId, monthlySkuId, (byte) 2);

                VidoPremiumPlanEvent.report((byte) 44, (byte) sourceType, placement, entryCode,
                        StatsState.current(), spentSeconds, yearlySkuId, monthlySkuId, (byte) 2);
            }
        }
    }

    /**
     * Each dismissal through this method, including from dismissSafely, posts
     * PremiumDialogDismissedEvent after the dismiss.
     */
    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        EventBus.getDefault().post(new PremiumDialogDismissedEvent());
    }

    /**
     * Registers at most once while the field is set; the receiver is bound to the activity.
     */
    private void registerNetworkReceiver() {
        if (null == networkReceiver) {
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            Activity act = getActivity();
            if (null != act) {
                act.registerReceiver(networkReceiver, intentFilter);
            }
        }
    }

    /**
     * The field is cleared only when an activity was there to unregister from, so the next
     * onResume can register again.
     */
    private void unregisterNetworkReceiver() {
        if (null != networkReceiver) {
            Activity act = getActivity();
            if (null != act) {
                act.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        }
    }

    /**
     * Does nothing once onDestroyView has cleared the view.
     */
    private void setNoNetworkHintVisibility(int visibility, String logMessage) {
        if (null != noNetworkHintView) {
            noNetworkHintView.setVisibility(visibility);
        }
    }

    /**
     * Acts only on a change from the last seen state, and only while the page is not ready.
     * Regaining network hides the hint and retries the tracked URL through onSkuPageChanged;
     * losing it shows the hint.
     */
    private void onNetworkStateChanged() {
        boolean nwConn = DialogUtils.isNetworkAvailable();

        if (networkConnected != nwConn) {
            networkConnected = nwConn;

            if (null != pageState && !pageState.isPageReady()) {
                if (nwConn) {
                    setNoNetworkHintVisibility(View.GONE, "");
                    onSkuPageChanged(pageState.getUrl());
                } else {
                    setNoNetworkHintVisibility(View.VISIBLE, "no network");
                }
            }
        }
    }

    /**
     * Opens the link with ACTION_VIEW through the activity, and only while that activity is not
     * finishing.
     */
    private void openUrl(String url) {
        Activity act = getActivity();
        if (null != act && !act.isFinishing()) {
            Intent server = new Intent(Intent.ACTION_VIEW);
            server.setData(Uri.parse(url));
            act.startActivity(server);
        }
    }

    /**
     * For the yearly URL, it re-queries SKU details if any price is missing, which then loads the
     * page; otherwise it loads the page at once. The monthly URL reloads that page, and other URLs
     * do nothing.
     */
    private void onSkuPageChanged(String url) {
        if (yearlyPageUrl.equals(url)) {
            if (TextUtils.isEmpty(monthPriceText) || monthPrice == -1
                    || TextUtils.isEmpty(yearPriceText) || yearPrice == -1) {
                querySkuDetails();
            } else {
                loadYearlyPage();
            }
        } else if (monthlyPageUrl.equals(url)) {
            loadMonthlyPage();
        }
    }

    /**
     * Refuses to load until both plans have price text and amount, since the page reads them
     * through getBindParams. Then it shows the back icon and title, resets pageState to the yearly
     * URL and loads it.
     */
    private void loadYearlyPage() {
        if (TextUtils.isEmpty(monthPriceText) || monthPrice == -1
                || TextUtils.isEmpty(yearPriceText) || yearPrice == -1) {
            return;
        }

        if (null != backButton) {
            backButton.setText(R.string.iconfont_back);
        }
        if (null != titleLabel) {
            titleLabel.setVisibility(View.VISIBLE);
        }

        if (null != pageState) {
            pageState.setUrl(yearlyPageUrl);
            if (null != webView) {
                webView.loadUrl(pageState.getUrl());
            }
        }
    }

    /**
     * Type 1 shows the success dialog; type 2 shows the failure dialog with a retry button and
     * also reports action 61. Other types are logged and ignored.
     */
    private void showResultDialog(int resultType) {
        int title;
        int content;
        int ctaTextId;
        int imgResId;
        String tag;
        DialogInterface.OnClickListener clickListener;
        DialogInterface.OnCancelListener cancelListener;
        if (resultType == 1) {
            title = R.string.subscription_success_title;
            content = R.string.premium_description;
            imgResId = R.drawable.premium_dialogue_success;
            ctaTextId = R.string.ss_cta_gotit;
            tag = SUBSCRIBE_SUCCESS_TAG;

            clickListener = (dialog, which) -> onSuccessDialogClick(dialog, which);
            cancelListener = dialog -> onSuccessDialogDismiss(dialog);
        } else if (resultType == 2) {
            title = R.string.subscription_fail_title;
            content = R.string.subscription_fail_content;
            imgResId = R.drawable.premium_dialogue_detention;
            ctaTextId = R.string.splash_freetrial;
            tag = SUBSCRIBE_FAILURE_TAG;

            clickListener = (dialog, which) -> onFailDialogClick(dialog, which);
            cancelListener = dialog -> onFailDialogDismiss(dialog);
        } else {
            Logger.d("popupPremiumPromotion get unknown type = " + resultType);
            return;
        }

        new DialogTemplate02.Template02Builder().setTitle(title)
                .setContent(content)
                .setImage(imgResId)
                .setPositiveButton(ctaTextId, clickListener)
                .setButtonBackground(R.drawable.premium_gradient_cta_bg_r2dp)
                .setOnCancelListener(cancelListener)
                .showDialog(getFragmentManager(), tag);

        switch (resultType) {
            case 2:
                GridPremiumPlanEvent.report((byte) 61, (byte) sourceType, placement, entryCode,
                        AppSource.current(), yearlySkuId, monthlySkuId, (byte) 2);

                PremiumPlanEvent.sendWithLabels((byte) 61, (byte) sourceType, placement, entryCode,
                        StatsContext.current(), yearlySkuId, monthlySkuId, (byte) 2);

                VidoPremiumPlanEvent.report((byte) 61, (byte) sourceType, placement, entryCode,
                        StatsState.current(), yearlySkuId, monthlySkuId, (byte) 2);
                break;
            default:
        }
    }




    private void onSuccessDialogClick(DialogInterface dialog, int which) {
        if (null != callback) {
            callback.onError();
        }
    }

    private void onSuccessDialogDismiss(DialogInterface dialog) {
        if (null != callback) {
            callback.onError();
        }
    }

    /**
     * Reports action 62 and repeats the plan last chosen on the page: 1 monthly, 2 yearly, 0
     * nothing.
     */
    private void onFailDialogClick(DialogInterface dialog, int which) {
        GridPremiumPlanEvent.report((byte) 62, (byte) sourceType, placement, entryCode,
                AppSource.current(), yearlySkuId, monthlySkuId, (byte) 2);

        PremiumPlanEvent.sendWithLabels((byte) 62, (byte) sourceType, placement, entryCode,
                StatsContext.current(), yearlySkuId, monthlySkuId, (byte) 2);

        VidoPremiumPlanEvent.report((byte) 62, (byte) sourceType, placement, entryCode,
                StatsState.current(), yearlySkuId, monthlySkuId, (byte) 2);

        switch (pendingDialogAction) {
            case 0:
                break;
            case 1:
                purchaseMonthly();
                break;
            case 2:
                purchaseYearly();
                break;
            default:
        }
    }

    /**
     * Cancelling the failure dialog only reports action 63.
     */
    private void onFailDialogDismiss(DialogInterface dialog) {
        GridPremiumPlanEvent.report((byte) 63, (byte) sourceType, placement, entryCode,
                AppSource.current(), yearlySkuId, monthlySkuId, (byte) 2);

        PremiumPlanEvent.sendWithLabels((byte) 63, (byte) sourceType, placement, entryCode,
                StatsContext.current(), yearlySkuId, monthlySkuId, (byte) 2);

        VidoPremiumPlanEvent.report((byte) 63, (byte) sourceType, placement, entryCode,
                StatsState.current(), yearlySkuId, monthlySkuId, (byte) 2);
    }

    /**
     * Loads only when the monthly page is enabled and has a URL. It swaps the back icon for a
     * cancel icon and hides the title, then resets pageState to the monthly URL so that page's own
     * enter and exit events start fresh.
     */
    private void loadMonthlyPage() {
        if (!ProStatus.isMonthlyPageEnabled() || TextUtils.isEmpty(monthlyPageUrl)) {
            return;
        }
        if (null != backButton) {
            backButton.setText(R.string.iconfont_cancel);
        }
        if (null != titleLabel) {
            titleLabel.setVisibility(View.GONE);
        }

        if (null != pageState) {
            pageState.setUrl(monthlyPageUrl);
            if (null != webView) {
                webView.loadUrl(pageState.getUrl());
            }
        }
    }

    /**
     * Shared by the title back button and the back key: steps back in WebView history while
     * possible, then closes.
     */
    private void goBackOrDismiss() {
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            dismissSafely();
        }
    }


}
