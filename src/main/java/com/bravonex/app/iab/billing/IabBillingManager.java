/*
 * Wraps the Google Play Billing Library client behind the IabClient callback interfaces.
 * startSetup connects a lazily built BillingClient, and inventory queries, consumption and
 * purchase flows run only once it is ready. Queries and consumes are RxJava observables subscribed
 * on the io scheduler, with results delivered to listeners on the main thread. Their subscriptions
 * are tracked in a disposable map so that dispose and disposeWhenIdle can end the connection.
 * Purchase flows report back through onPurchasesUpdated, which matches results to the single
 * pending listener and sku type stored by launchFlow. Every owned or new purchase is checked
 * against the constructor's public key before it is reported.
 */
package com.bravonex.app.iab.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bravonex.app.iab.IabEvent;
import com.bravonex.app.iab.IabReporter;
import com.bravonex.app.iab.IabResult;
import com.bravonex.app.iab.IabRuntimeException;
import com.bravonex.app.iab.Inventory;
import com.bravonex.app.iab.Security;
import com.bravonex.app.iab.exception.IabException;
import com.bravonex.app.iab.helper.IabClient;
import com.bravonex.app.iab.helper.IabHelperCallbacks;
import com.bravonex.app.iab.helper.IabHelperListener;
import com.bravonex.app.iab.model.BillingPurchase;
import com.bravonex.app.iab.model.ConsumeFinishedListener;
import com.bravonex.app.iab.model.ConsumeMultiFinishedListener;
import com.bravonex.app.iab.model.IabSkuDetails;
import com.bravonex.app.iab.model.InventoryListener;
import com.bravonex.app.iab.model.PurchaseFinishedListener;
import com.bravonex.app.iab.model.SetupFinishedListener;
import com.bravonex.baselib.ObserverAdapter;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.config.DurationParser;

import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Iab Billing Manager, 承接Google Play Billing Library.
 */
public class IabBillingManager implements PurchasesUpdatedListener, IabHelperListener, IabHelperCallbacks, IabClient {

    /**
     * Built once in startSetup with this object as its PurchasesUpdatedListener, and reused across
     * reconnects; every public operation first checks that it exists and isReady.
     */
    private BillingClient billingClient;
    private Context context;
    /**
     * Key used by verifyPurchase; while it still contains the marker text it starts with, every
     * verification throws instead of returning.
     */
    private String publicKey = "CONSTRUCT_YOUR";
    private String lastPayload = "";
    /**
     * Created only by disposeWhenIdle when requests are still running; each finished query or
     * consume pushes true into it to trigger a delayed idle check.
     */
    private volatile PublishSubject<Boolean> disposeSubject;
    /**
     * Set when a dispose is asked for while setup is still connecting, so that
     * onBillingSetupFinished ends the connection instead of reporting success.
     */
    private volatile boolean disposeRequested;
    /**
     * Guards startSetup against overlapping connection attempts; cleared by every outcome of the
     * connection callback or by a thrown exception.
     */
    private volatile boolean setupRunning;
    /**
     * Listener of the one purchase flow in progress; non-null means a flow is pending, and
     * launchFlow rejects a second flow until onPurchasesUpdated or a launch failure clears it.
     */
    private volatile PurchaseFinishedListener purchaseListener;
    /**
     * Sku type of the pending flow, attached to every purchase that onPurchasesUpdated reports,
     * because the update callback itself carries no type.
     */
    private volatile String purchaseSkuType;
    /**
     * Used as a concurrent set of running subscriptions, with each key mapped to itself, so the
     * idle check and disposeAll can iterate while io threads add entries.
     */
    private ConcurrentHashMap<Disposable, Disposable> disposables = new ConcurrentHashMap<>();

    /**
     * The argument becomes the signature verification key; the context is taken from the
     * application so the billing client does not hold an activity.
     */
    public IabBillingManager(String constructor) {
        publicKey = constructor;
        context = TheApplication.getAppContext();
    }

    @Override
    public void setSetupRequired(boolean isSetupRequired) {
        //do nothing
    }

    /**
     * A call made while a connection attempt is running returns at once without ever calling its
     * listener, so only the first caller's listener hears the setup result.
     */
    @Override
    public void startSetup(final SetupFinishedListener listener) {
        if (setupRunning) {
            return;
        }
        // The client is registered with this object as purchase listener, so all purchase results
        // arrive in onPurchasesUpdated.
        if (billingClient == null)
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .build();

        IabReporter.INSTANCE.reportEvent(new IabEvent.IabInit(0));

        try {
            // Set before startConnection so that a second startSetup arriving before the callback
            // sees the attempt as running.
            setupRunning = true;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponse) {
                    // A dispose requested during connection is honoured here: the fresh connection
                    // is closed and the listener is not called at all.
                    if (disposeRequested) {
                        if (billingClient != null)
                            billingClient.endConnection();
                        setupRunning = false;
                        IabReporter.INSTANCE.reportEvent(new IabEvent.IabDisconnect(0));
                        return;
                    }
                    // Response 0 is success; any other code is passed through unchanged, both to
                    // the reporter and as the IabResult code for the listener.
                    if (billingResponse == 0) {
                        IabReporter.INSTANCE.reportEvent(new IabEvent.IabConnect(0));
                        if (listener != null)
                            listener.onIabSetupFinished(new IabResult(0, ""));
                    } else {
                        IabReporter.INSTANCE.reportEvent(new IabEvent.IabConnect(billingResponse));
                        if (listener != null)
                            listener.onIabSetupFinished(new IabResult(billingResponse, ""));
                    }
                    setupRunning = false;
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // After a disconnect, setupRunning is false, so a later startSetup call can
                    // reconnect with the same client.
                    setupRunning = false;
                    IabReporter.INSTANCE.reportEvent(new IabEvent.IabDisconnect(0));
                }
            });
        } catch (Exception e) {
            // startConnection threw, so no callback will come; the flag is reset here and the
            // listener receives -1001.
            setupRunning = false;
            IabReporter.INSTANCE.reportEvent(new IabEvent.IabError(1, e));
            if (listener != null)
                listener.onIabSetupFinished(new IabResult(-1001, "service exception"));
        }
    }

    /**
     * With a ready client, this cancels all tracked subscriptions before ending the connection, so
     * no pending Rx chain delivers after the close. Failures are swallowed.
     */
    public void dispose() throws IabException {
        if (billingClient != null && billingClient.isReady()) {
            try {
                disposeAll();
                billingClient.endConnection();
            } catch (Exception exception) {
                //do nothing
            }
        } else {
            // With no ready client, this only acts while setup is running, deferring the close to
            // onBillingSetupFinished; otherwise it does nothing.
            if (setupRunning)
                disposeRequested = true;
        }
    }

    /**
     * Ends the connection immediately if nothing tracked is running; otherwise it waits until the
     * requests in flight have finished before disposing.
     */
    @Override
    public void disposeWhenIdle() {
        if (billingClient != null && billingClient.isReady()) {
            // noActiveSubscriptions returns true when no tracked subscription is still undisposed,
            // so true here means idle.
            final boolean active = noActiveSubscriptions();
            if (active) {
                try {
                    billingClient.endConnection();
                } catch (Exception exception) {
                    //do nothing
                }
            }else {
                // re-check shortly after each finished request and dispose once nothing is running
                disposeSubject = PublishSubject.create();
                // The 50 ms delay on the io scheduler lets the finishing subscription reach its
                // disposed state before the check runs back on the main thread; each push re-runs
                // the check.
                disposeSubject.observeOn(Schedulers.io())
                        .delay(50, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<Object, Boolean>() {
                            @Override
                            public Boolean apply(Object o) throws Exception {
                                return noActiveSubscriptions();
                            }
                        })
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean active) {
                                // True means nothing is running, so dispose tears everything down
                                // and the subject is completed to stop further checks.
                                if (active) {
                                    try {
                                        dispose();
                                        disposeSubject.onComplete();
                                    } catch (Exception exception) {
                                        //do nothing
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        } else {
            // As in dispose, an unready client only defers the close when a connection attempt is
            // in progress.
            if (setupRunning)
                disposeRequested = true;
        }
    }

    /**
     * Returns false as soon as one tracked disposable is not yet disposed; an empty map counts as
     * idle and returns true.
     */
    private boolean noActiveSubscriptions() {
        for (Disposable key: disposables.keySet()) {
            if (key != null && !key.isDisposed()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isSubscriptionSupported() {
        // Only a ready client is asked; 0 from isFeatureSupported is the library's OK code, and
        // any other code, or no client, gives false.
        if (billingClient != null && billingClient.isReady()) {
            int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            return responseCode == 0;
        }
        return false;
    }

    /**
     * Disposes every tracked subscription still running but leaves the entries in the map.
     */
    private void disposeAll() {

        for (Disposable key: disposables.keySet()) {
            if (key != null && !key.isDisposed()) {
                key.dispose();
            }
        }
    }

    /**
     * Purchase results come through the billing client's listener rather than onActivityResult, so
     * no result is handled here.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String extraData)
            throws IabException {
        // The cast picks the List overload of launchFlow for the null oldSkus argument.
        launchFlow(act, sku, (List<String>)null, requestCode,  BillingClient.SkuType.INAPP, listener, extraData);
    }

    @Override
    public void launchSubscriptionFlow(Activity activity, String sku, List<String> oldSkus, int requestCode, PurchaseFinishedListener listener, String extraData) throws IabException {
        launchFlow(activity, sku, oldSkus, requestCode,  BillingClient.SkuType.SUBS, listener, extraData);
    }

    /**
     * Queries the inventory on a background thread and blocks until it is assembled.
     * @return Inventory
     *         null if the billing client is not ready or an exception occurs
     *
     * @exception IabRuntimeException if in main thread
     */
    @Override
    public Inventory queryInventorySync(boolean queryDetails, List<String> moreSkuInapp,
                                        List<String> moreSkuSubs) {

        if (billingClient == null || !billingClient.isReady())
            return null;

        // queryInventoryRx blocks on billing calls and blockingFirst would freeze the UI thread,
        // so main-thread callers get an IabRuntimeException instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            //should not in main thread
            throw new IabRuntimeException(new IabResult(-1012, "sync should not in main thread"));
        }

        Observable<Inventory> observable = queryInventoryRx(queryDetails, moreSkuInapp, moreSkuSubs)
                .subscribeOn(Schedulers.io());
        try {
            // Waits for the single Inventory emitted by the chain; any error in the chain, such as
            // a failed purchase query, becomes null rather than an exception.
            return observable.blockingFirst();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The listener gets code 2 and a null inventory when the client is not ready, 0 with the
     * inventory on success, and -1001 with null on any error; success and failure are both
     * delivered on the main thread.
     */
    @Override
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkuInapp, List<String> moreSkuSubs,
                                    final InventoryListener listener) throws IabException {
        if (billingClient == null || !billingClient.isReady()) {
            if (listener != null)
                listener.onQueryInventoryFinished(new IabResult(2, ""), null);
            return;
        }

        Disposable disposable = queryInventoryRx(querySkuDetails, moreSkuInapp, moreSkuSubs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ObserverAdapter<Inventory>() {
                    @Override
                    public void onNext(Inventory inventory) {
                        deliverInventory(inventory);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null)
                            listener.onQueryInventoryFinished(new IabResult( -1001, ""), null);
                    }

                    @Override
                    public void onComplete() {
                        // Completion of this request triggers the idle check that disposeWhenIdle
                        // may have armed.
                        if (disposeSubject != null)
                            disposeSubject.onNext(true);
                    }

                    private void deliverInventory(Inventory inventory) {
                        if (listener != null)
                            listener.onQueryInventoryFinished(new IabResult(0, ""), inventory);
                    }
                });
        // The subscription is tracked so dispose can cancel it and noActiveSubscriptions counts it
        // while it runs.
        disposables.put(disposable, disposable);
    }

    /**
     * Builds an inventory in two stages: owned purchases are fetched first, then their skus feed
     * two detail queries that run alongside them.
     */
    private Observable<Inventory> queryInventoryRx(final boolean querySkuDetails,
                                          final List<String> moreSkuInapp,
                                          final List<String> moreSkuSubs) {

        // Owned purchases are needed before the detail queries, because each query adds the skus
        // of owned purchases of its own type to the requested list.
        final Function<List<BillingPurchase>, Observable<Inventory>> combineInventory = new Function<List<BillingPurchase>, Observable<Inventory>>() {
            @Override
            public Observable<Inventory> apply(final List<BillingPurchase> purchases) throws Exception {
                //significant code for combine Inventory
                return Observable.zip(
                        Observable.<List<BillingPurchase>>just(purchases),
                        queryPurchasesRx(querySkuDetails, moreSkuInapp, BillingClient.SkuType.INAPP, purchases),
                        queryPurchasesRx(querySkuDetails, moreSkuSubs, BillingClient.SkuType.SUBS, purchases),
                        (List<BillingPurchase> billingPurchases, List<IabSkuDetails> inappDetails, List<IabSkuDetails> subsDetails) -> {
                            // Zip waits for one emission from each of the three sources and builds
                            // one Inventory: in-app details, then subscription details, then
                            // purchases.
                            Inventory mInventory = new Inventory();
                            if (inappDetails != null) {
                                for (IabSkuDetails detail: inappDetails) {
                                    mInventory.addSkuDetails(detail);
                                }
                            }

                            if (subsDetails != null) {
                                for (IabSkuDetails detail: subsDetails) {
                                    mInventory.addSkuDetails(detail);
                                }
                            }

                            if (billingPurchases != null) {
                                for (BillingPurchase purchase: billingPurchases) {
                                    mInventory.addPurchase(purchase);
                                }
                            }
                            return mInventory;
                        });
            }
        };
        // The chain emits a single Inventory or an error; applyInventory is applied as a final map
        // step.
        return fetchPurchasesAndDetails()
                .flatMap(combineInventory)
                .map(new Function<Inventory, Inventory>() {
                    @Override
                    public Inventory apply(Inventory inventory) throws Exception {
                        // applyInventory returns its argument unchanged.
                        return applyInventory(inventory);
                    }
                });
    }

    private Observable<List<BillingPurchase>> fetchPurchasesAndDetails() {
        // Nothing is queried until subscription, so the calls run on whatever scheduler the caller
        // subscribes on, the io scheduler in both query methods.
        return Observable.create((ObservableOnSubscribe<List<BillingPurchase>>) emitter -> queryOwnedPurchases(emitter));
    }

    private void queryOwnedPurchases(ObservableEmitter<List<BillingPurchase>> emitter) throws Exception {
        try {
            // These queryPurchases calls are synchronous on the client, which is why this runs off
            // the main thread.
            Purchase.PurchasesResult inAppResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            Purchase.PurchasesResult subResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            // toPurchaseList drops purchases whose signature fails and returns null when the
            // result holds no list; both null cases are skipped below.
            List<BillingPurchase> inAppPurchases = toPurchaseList(BillingClient.SkuType.INAPP, inAppResult.getPurchasesList());
            List<BillingPurchase> subPurchases = toPurchaseList(BillingClient.SkuType.SUBS, subResult.getPurchasesList());

            List<BillingPurchase> purchases = new ArrayList<>();

            if (inAppPurchases != null) {
                purchases.addAll(inAppPurchases);
            }

            if (subPurchases != null) {
                purchases.addAll(subPurchases);
            }

            // The list holds the in-app purchases first, then subscriptions, each tagged with its
            // type.
            emitter.onNext(purchases);
            emitter.onComplete();
        } catch (Exception e) {
            // Any failure, including the RuntimeException verifyPurchase throws for an unset key,
            // becomes a single error with code -1, which the callers turn into -1001 or null.
            emitter.onError(new IabRuntimeException(new IabResult(-1, "service error")));
        }
    }

    /**
     * Query sku details from google play by list
     * @param querySkuDetails control if query details; when false an empty list is emitted.
     */
    private Observable<List<IabSkuDetails>> queryPurchasesRx(final boolean querySkuDetails,
                                                    final List<String> moreSkusOfType,
                                                    final String skuType,
                                                    final List<BillingPurchase> purchases) {
        return Observable.create((ObservableOnSubscribe<List<IabSkuDetails>>) emitter ->
                queryPurchasesByType(querySkuDetails, moreSkusOfType, purchases, skuType, emitter));
    }

    /**
     * Emits exactly one list of details per subscription: empty when details are not wanted,
     * otherwise whatever the library returns for the built sku list.
     */
    private void queryPurchasesByType(boolean querySkuDetails,
                                      List moreSkusOfType,
                                      List<BillingPurchase> purchases,
                                      String skuType,
                                      final ObservableEmitter<List<IabSkuDetails>> emitter)
            throws Exception {


        // Without this early emission, zip in queryInventoryRx would wait on a source that never
        // emits.
        if (!querySkuDetails) {
            emitter.onNext(new ArrayList<IabSkuDetails>());
            emitter.onComplete();
            return;
        }

        // Example: extra skus ["a"] with owned in-app "b" and subscription "c" give ["a", "b"] for
        // INAPP and ["c"] for SUBS when the same extra list applies; a sku in both sources appears
        // twice.
        List<String> skuList = new ArrayList<>();
        if (moreSkusOfType != null) {
            skuList.addAll(moreSkusOfType);
        }

        if (purchases != null) {
            for (BillingPurchase purchase: purchases) {
                if (purchase.getItemType().equals(skuType)) {
                    skuList.add(purchase.getSku());
                }
            }
        }


        // The type restricts the query to one sku type; the other type's skus were filtered out
        // above.
        SkuDetailsParams.Builder getDetailsBuilder = SkuDetailsParams.newBuilder();
        getDetailsBuilder.setSkusList(skuList).setType(skuType);

        billingClient.querySkuDetailsAsync(getDetailsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // The response code is not examined: a failed query yields an empty or converted
                // list rather than an error, so the inventory still builds.
                List<IabSkuDetails> details = toSkuDetailsList(skuDetailsList);
                emitter.onNext(details);
                emitter.onComplete();
            }
        });
    }

    /**
     * Queries the owned items without sku details; the result is delivered asynchronously.
     *
     * @param listener         Listener to notify when the refresh operation completes.
     */
    @Override
    public void queryInventory(final InventoryListener listener) throws IabException {
        // Same as queryInventoryAsync with no extra skus and details switched off, so the
        // inventory holds purchases only.
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * A null list from the library becomes an empty list so callers can always iterate it.
     */
    private List<IabSkuDetails> toSkuDetailsList(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList == null) {
            return new ArrayList<>();
        }
        List<IabSkuDetails> details = new ArrayList<>();
        for (SkuDetails detail: skuDetailsList) {
            details.add(new SkuDetailsAdapter(detail));
        }
        return details;
    }

    /**
     * Exposes a library SkuDetails through IabSkuDetails, mostly by delegation.
     */
    class SkuDetailsAdapter implements IabSkuDetails {
        private SkuDetails details;
        public SkuDetailsAdapter(SkuDetails skuDetails) {
            details = skuDetails;
        }

        @Override
        public String getSku() {
            return details.getSku();
        }

        public String getType() {
            return details.getType();
        }

        @Override
        public String getPrice() {
            return details.getPrice();
        }

        @Override
        public long getPriceAmountMicros() {
            return details.getPriceAmountMicros();
        }

        public String getPriceCurrencyCode() {
            return details.getPriceCurrencyCode();
        }

        public String getTitle() {
            return details.getTitle();
        }

        public String getDescription() {
            return details.getDescription();
        }

        public String getFreeTrialPeriod() {
            return details.getFreeTrialPeriod();
        }

        /**
         * Returns -1 for no trial or unparseable text, otherwise a day count derived from the ISO
         * 8601 period string.
         */
        @Override
        public int getFreeTrialDays() {
            if (TextUtils.isEmpty(details.getFreeTrialPeriod())) {
                return -1;
            }
            try{
                // On API 26 and up, java.time parses the period; getDays returns only the day
                // field, so "P3D" gives 3, "P1W" gives 7 because weeks are stored as days, and
                // "P1M" gives 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Period period = Period.parse(details.getFreeTrialPeriod());
                    return period.getDays();
                }

                // Older devices try DurationParser first, and its result is used when it is zero
                // or more.
                int exactlyDays = DurationParser.parseDays(details.getFreeTrialPeriod());
                if(exactlyDays >= 0) {
                    return exactlyDays;
                }
                // Last fallback keeps only the digits: "P3D" gives 3, but "P1W" gives 1 because
                // the unit is dropped.
                return Integer.parseInt(details.getFreeTrialPeriod().replaceAll("[\\D]", ""));
            }catch (Exception e) {
                // Any parse failure, such as a string with no digits, yields -1.
                return -1;
            }
        }

        @Override
        public String getOriginalPrice() {
           return details.getIntroductoryPrice();
        }

        @Override
        public long getOriginalPriceAmountMicros() {
            // Reports the introductory price in micros, boxed and unboxed back to long.
            return Long.valueOf(details.getIntroductoryPriceAmountMicros());
        }

        public boolean isRewarded() {
            return details.isRewarded();
        }

        public String getSubscriptionPeriod() {
            return details.getSubscriptionPeriod();
        }

        @Override
        public String toString() {
            // Debug text listing every delegated field, including the computed trial days.
            String builder = "SkuDetail V3" +
                    ",Sku " +
                    getSku() +
                    ",Type " +
                    getType() +
                    ",Price " +
                    getPrice() +
                    ",PriceAmountMicros " +
                    getPriceAmountMicros() +
                    ",PriceCurrencyCode " +
                    getPriceCurrencyCode() +
                    ",Title " +
                    getTitle() +
                    ",Description " +
                    getDescription() +
                    ",FreeTrialPeriod " +
                    getFreeTrialPeriod() +
                    ",FreeTrialDay " +
                    getFreeTrialDays() +
                    ",SubscriptionPeriod " +
                    getSubscriptionPeriod() +
                    ",isRewarded " +
                    isRewarded();
            return builder;
        }
    }

    /**
     * Consumes the given purchase. The result is delivered to the listener on the main thread.
     * @param itemInfo The purchase to consume.
     */
    @Override
    public void consume(final BillingPurchase itemInfo, final ConsumeFinishedListener listener)
            throws IabException {

        // Not ready: the listener gets code 2 immediately, on the calling thread, and no request
        // is made.
        if (billingClient == null || !billingClient.isReady()) {
            if (listener != null)
                listener.onConsumeFinished(itemInfo, new IabResult(2, ""));
            return;
        }

        // A one-element list reuses consumeRx, which emits the results in input order, so
        // results.get(0) in the observer is this purchase's result.
        List<BillingPurchase> purchases = new ArrayList<>();
        purchases.add(itemInfo);
        Disposable disposable = consumeRx(purchases)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ObserverAdapter<List<IabResult>>() {
                    @Override
                    public void onNext(List<IabResult> results) {
                        deliverConsumeResult(results);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null)
                            listener.onConsumeFinished(itemInfo, new IabResult(-1001, ""));
                    }

                    private void deliverConsumeResult(List<IabResult> results) {
                        if (listener != null) {
                            listener.onConsumeFinished(itemInfo, results.get(0));
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (disposeSubject != null)
                            disposeSubject.onNext(true);
                    }
                });
        disposables.put(disposable, disposable);
    }

    /**
     * Asynchronous wrapper to item consumption. Works like {@link IabBillingManager#consume}, but
     * consumes several purchases and notifies completion through the provided listener.
     * This method is safe to call from a UI thread.
     *
     * @param purchases The purchases to be consumed.
     * @param listener    The listener to notify when the consumption operation finishes.
     */
    @Override
    public void consumeAsync(final List<BillingPurchase> purchases,
                             final ConsumeMultiFinishedListener listener)
            throws IabException {
        // Not ready: the listener receives one code 2 result regardless of how many purchases were
        // passed, so results do not line up with purchases here.
        if (billingClient == null || !billingClient.isReady()) {
            if (listener != null) {
                List<IabResult> results = new ArrayList<>();
                results.add(new IabResult(2, ""));
                listener.onConsumeMultiFinished(purchases, results);
            }
            return;
        }
        Disposable disposable = consumeRx(purchases)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ObserverAdapter<List<IabResult>>() {
                    @Override
                    public void onNext(List<IabResult> results) {
                        deliverConsumeMulti(results);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // An error also yields a single -1001 result, not one per purchase.
                            List<IabResult> results = new ArrayList<>();
                            results.add(new IabResult(-1001, ""));
                            listener.onConsumeMultiFinished(purchases, results);
                        }
                    }

                    private void deliverConsumeMulti(List<IabResult> results) {
                        if (listener != null)
                            listener.onConsumeMultiFinished(purchases, results);
                    }

                    @Override
                    public void onComplete() {
                        if (disposeSubject != null)
                            disposeSubject.onNext(true);
                    }
                });
        disposables.put(disposable, disposable);
    }

    /**
     * concatMap consumes purchases one at a time in list order, and toList gathers one IabResult
     * per purchase in that order; an empty input emits an empty list.
     */
    private Observable<List<IabResult>> consumeRx(final List<BillingPurchase> purchases) {

        return Observable.fromIterable(purchases)
                .concatMap(new Function<BillingPurchase, Observable<IabResult>>() {
                    @Override
                    public Observable apply(BillingPurchase itemInfo) throws Exception {
                        // Each purchase becomes an observable that emits one result and completes,
                        // which concatMap needs before it moves on to the next purchase.
                        return consumeRxSingle(itemInfo);
                    }
                })
                .toList()
                .toObservable();
    }

    private Observable consumeRxSingle(BillingPurchase itemInfo) throws Exception {
        return consumeObservable(itemInfo);
    }

    private Observable<IabResult> consumeObservable(final BillingPurchase itemInfo) {
        Observable<IabResult> observable = Observable.create((ObservableOnSubscribe<IabResult>) emitter -> consumePurchase(itemInfo, emitter));
        return observable;
    }

    /**
     * Consumption is keyed on the purchase token; the callback emits the library response code as
     * the result.
     */
    private void consumePurchase(BillingPurchase itemInfo , final ObservableEmitter<IabResult> emitter) throws Exception{
        billingClient.consumeAsync(itemInfo.getToken(),
                (responseCode, purchaseToken) -> onConsumeResult(emitter, responseCode, purchaseToken));
    }

    /**
     * The returned token is not used; the result message is always empty and the code is passed
     * through.
     */
    private void onConsumeResult(ObservableEmitter<IabResult> emitter, int responseCode, String purchaseToken) {
        emitter.onNext(new IabResult(responseCode, ""));
        emitter.onComplete();
    }
    /**
     * The listener is called once with code 2 when the client is not ready and with code 6 when
     * another flow is pending or launching throws; otherwise the outcome arrives later in
     * onPurchasesUpdated.
     */
    private void launchFlow(final Activity act, String skuId, List<String> oldSkusString,
                            int requestCode , String skuType,
                            PurchaseFinishedListener listener, String extraData)
            throws IabException {
        if (billingClient == null || !billingClient.isReady()) {
            if (listener != null){
                listener.onPurchaseFinished(new IabResult(2, ""), null);
            }
            return;
        }

        // Only one flow may be pending, because purchaseListener and purchaseSkuType hold a single
        // flow's state.
        if (purchaseListener != null) {
            if (listener != null) {
                listener.onPurchaseFinished(new IabResult(6,""), null);
            }
            return;
        }

        // Stored before launching so onPurchasesUpdated can find the listener even if the update
        // arrives immediately.
        purchaseListener = listener;
        purchaseSkuType = skuType;

        try {
            ArrayList<String> oldSkus = new ArrayList<>();
            // Old skus are copied into an ArrayList, and setOldSkus is called only when at least
            // one exists, so a plain purchase carries no replacement list.
            if (oldSkusString != null && oldSkusString.size() > 0)
                oldSkus.addAll(oldSkusString);

            BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
            params.setSku(skuId).setType(skuType);
            if (oldSkus.size() > 0)
                params.setOldSkus(oldSkus);

            BillingFlowParams flowParams = params.build();
            billingClient.launchBillingFlow(act, flowParams);
        } catch (Exception exception) {
            if (listener != null){
                listener.onPurchaseFinished(new IabResult(6, ""), null);
            }
            // Cleared so a new flow can start; purchaseSkuType keeps its value until the next
            // launch overwrites it.
            purchaseListener = null;
        }
    }


    /**
     * Updates with no pending listener are dropped, so purchases not started by launchFlow are not
     * reported here.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (purchaseListener == null) {
            return;
        }
        // Each purchase in a successful update triggers its own listener call, so an update
        // holding two purchases calls the listener twice; code 0 with a null list falls through to
        // the call with code 0 and no purchase below.
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase: purchases) {
                // Verification uses the purchase JSON exactly as returned, together with its
                // Base64 signature; failing purchases are reported with -1003 and no purchase.
                String signatureData = purchase.getOriginalJson();
                String signatureBase64 = purchase.getSignature();
                if (!verifyPurchase(signatureData, signatureBase64)) {
                    purchaseListener.onPurchaseFinished(new IabResult(-1003, ""),
                            null);
                } else {
                    // Every purchase in the update is tagged with the sku type stored at launch.
                    PurchaseAdapter adapter = new PurchaseAdapter(purchaseSkuType, purchase);
                    purchaseListener.onPurchaseFinished(new IabResult(0, ""), adapter);
                }
            }
            // Clearing the listener ends the pending flow, so later updates are ignored until the
            // next launch.
            purchaseListener = null;
            return;
        }

        // Code 1 is the user canceling, reported with that message; every other code is passed
        // through unchanged.
        if (responseCode == 1) {
            purchaseListener.onPurchaseFinished(new IabResult(1, "user cancel"), null);
        }else {
            purchaseListener.onPurchaseFinished(new IabResult(responseCode, ""), null);
        }
        purchaseListener = null;
    }

    /**
     * Returns false when Security.verifySignature throws; the only exception that escapes is the
     * key check's RuntimeException.
     */
    private boolean verifyPurchase(String signatureData, String signatureBase64) {
        // Throws on every call until the constructor is given a key without this marker, which
        // also fails queryOwnedPurchases and onPurchasesUpdated.
        if (publicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException(
                    "Please update your app's public key at: BASE_64_ENCODED_PUBLIC_KEY");
        }
        try {
            return Security.verifySignature(publicKey, signatureData, signatureBase64);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null for a null input and otherwise only the purchases that pass verification, each
     * tagged with the given type.
     */
    private List<BillingPurchase> toPurchaseList(String purchaseType, List<Purchase> products) {
        if (products == null)
            return null;

        List<BillingPurchase> purchases = new ArrayList<>();
        for (Purchase product: products) {
            if (verifyPurchase(product.getOriginalJson(), product.getSignature()))
                purchases.add(new PurchaseAdapter(purchaseType, product));
        }

        return purchases;
    }

    /**
     * Exposes a library Purchase through BillingPurchase, adding the item type supplied by its
     * creator and the payload read from the JSON.
     */
    class PurchaseAdapter implements BillingPurchase {
        private Purchase purchase;
        private String type;//inapp , subs
        private String payload;
        public PurchaseAdapter(String skuType, Purchase purchase) {
            this.purchase = purchase;
            this.type = skuType;
            try {
                JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                // optString returns an empty string when the field is absent; if the JSON cannot
                // be parsed, payload stays null.
                this.payload = jsonObject.optString("developerPayload");
            }catch (Exception e) {
                //do nothing
            }
        }

        @Override
        public String getItemType() {
            return type;
        }

        @Override
        public String getOrderId() {
            return purchase.getOrderId();
        }

        /**
         * product id of payment
         */
        @Override
        public String getSku() {
            return purchase.getSku();
        }

        @Override
        public int getPurchaseState() {
            // Returns 0 for every purchase, without reading the wrapped Purchase.
            return 0;
        }

        @Override
        public long getPurchaseTime() {
            return purchase.getPurchaseTime();
        }

        /**
         * developer payload read from the purchase json
         */
        @Override
        public String getDeveloperPayload() {
            return payload;
        }

        @Override
        public String getToken() {
            return purchase.getPurchaseToken();
        }

        /**
         * single detail json store in purchase.
         */
        @Override
        public String getOriginalJson() {
            return purchase.getOriginalJson();
        }

        @Override
        public String getSignature() {
            return purchase.getSignature();
        }

        @Override
        public boolean isAutoRenewing() {
            return purchase.isAutoRenewing();
        }
    }

    /**
     * Returns the inventory unchanged as the final step of queryInventoryRx.
     */
    private Inventory applyInventory(Inventory inventory) throws Exception {
        return inventory;
    }
}
