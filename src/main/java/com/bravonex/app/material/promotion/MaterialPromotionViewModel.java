/*
 * Loads one promotion off the main thread and publishes it through three LiveData. The first is a
 * ResourceResult stream for loading, success and error. The second is a PromotionData stream with
 * the same data after purchase state is merged into its resource lists. The third is an event
 * stream fed by postEvent. The purchase checker must be set before loadPromotion for merging to
 * happen, and starting a new load or clearing the view model disposes the previous request.
 */
package com.bravonex.app.material.promotion;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.bravonex.app.iab.billing.IabPurchaseListener;
import com.bravonex.app.material.promotion.data.PromotionData;
import com.bravonex.app.material.promotion.event.PromotionEvent;
import com.bravonex.app.material.promotion.request.PromotionRequest;
import com.bravonex.app.resources.bg.BackgroundSetter;
import com.bravonex.app.resources.sticker.StickerList;
import com.bravonex.baselib.resources.BaseResourcesInfo;
import com.bravonex.baselib.resources.ResourceUtils;
import com.bravonex.baselib.result.ResourceResult;
import com.bravonex.imagelib.resources.filter.FilterResourceGroup;

import java.util.List;

public class MaterialPromotionViewModel extends ViewModel {
    private MutableLiveData<ResourceResult<PromotionData>> resultLiveData = new MutableLiveData<>();
    private MutableLiveData<PromotionData> promotionLiveData = new MutableLiveData<>();
    private MutableLiveData<PromotionEvent> eventLiveData = new MutableLiveData<>();

    private Disposable templateRequest;
    private IabPurchaseListener purchaseChecker;

    public MutableLiveData<ResourceResult<PromotionData>> getResultLiveData() {
        return resultLiveData;
    }

    public MutableLiveData<PromotionData> getPromotionLiveData() {
        return promotionLiveData;
    }

    public void setPurchaseChecker(IabPurchaseListener purchaseChecker) {
        this.purchaseChecker = purchaseChecker;
    }

    /**
     * Must be called on the main thread, since the loading state uses setValue. No observeOn is
     * applied, so every consumer runs on the io scheduler, which is why results use postValue.
     */
    public void loadPromotion(int promoteId) {
        resultLiveData.setValue(ResourceResult.loading());

        // Disposing the earlier request keeps an older load from posting after a newer one has
        // started.
        if (templateRequest != null && !templateRequest.isDisposed()) {
            templateRequest.dispose();
            templateRequest = null;
        }
        MaterialPromotionViewModel self = this;
        templateRequest = new PromotionRequest().load(promoteId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(new Consumer<PromotionData>() {
                           @Override
                           public void accept(PromotionData promotionData) throws Exception {
                               onLoaded(promotionData);
                           }

                           public void onLoaded(PromotionData promotionData) throws Exception {
                               // SUCCESS is posted before attachResources, so the list is first
                               // drawn with the lists as loaded. An exception in attachResources
                               // reaches onLoadError, so ERROR can follow an already posted
                               // SUCCESS.
                               resultLiveData.postValue(ResourceResult.success(promotionData));
                           }
                       })
                .doOnNext(new Consumer<PromotionData>() {
                           @Override
                           public void accept(PromotionData promotionData) throws Exception {
                               self.attachResources(promotionData);
                           }
                       })
                .subscribe(new Consumer<PromotionData>() {
                           @Override
                           public void accept(PromotionData promotionData) throws Exception {
                               // Runs only after attachResources has finished, so
                               // promotionLiveData carries the merged lists.
                               self.onPromotionLoaded(promotionData);
                           }
                       },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                self.onLoadError(throwable);
                            }
                        },
                        MaterialPromotionViewModel::onComplete);
    }

    /**
     * Replaces each list with its purchase-merged version. The casts give back the concrete list
     * types that the setters take.
     */
    private void attachResources(PromotionData promotionData) throws Exception {
        promotionData.setStickers((StickerList) resolveResources(promotionData.getStickers(), 100000));
        promotionData.setBackgrounds((BackgroundSetter) resolveResources(promotionData.getBackgrounds(), 100001));
        promotionData.setFilters((FilterResourceGroup) resolveResources(promotionData.getFilters(), 100002));
        promotionData.setTemplates((List) resolveResources(promotionData.getTemplates(), -1));
    }

    private void onPromotionLoaded(PromotionData promotionData) throws Exception {
        promotionLiveData.postValue(promotionData);
    }
    private static void onComplete() throws Exception {
    }

    private void onLoadError(Throwable throwable) throws Exception {
        resultLiveData.postValue(ResourceResult.error(throwable));
    }

    /**
     * Returns the list unchanged when it is null or empty, when no purchase checker is set, or
     * when no product ids come back. Otherwise the ids are checked for purchase and the result is
     * merged into the list.
     */
    private List<? extends BaseResourcesInfo> resolveResources(List<? extends BaseResourcesInfo> list, int resourceType) {
        if (list == null || list.size() == 0 || purchaseChecker == null) {
            return list;
        }
        List downloaded = ResourceUtils.getProductIds(list);
        if (downloaded == null) {
            return list;
        }
        downloaded = purchaseChecker.checkPurchased(downloaded, null);
        list = ResourceUtils.mergePurchaseState(downloaded, null, list);
        return list;
    }

    /**
     * Uses setValue, so it must be called on the main thread. LiveData keeps only the latest
     * event.
     */
    public void postEvent(PromotionEvent event) {
        eventLiveData.setValue(event);
    }

    public MutableLiveData<PromotionEvent> getEventLiveData() {
        return eventLiveData;
    }

    @Override
    protected void onCleared() {
        // Stops a load that is still running, so nothing is posted after the view model is
        // cleared.
        if (templateRequest != null && !templateRequest.isDisposed()) {
            templateRequest.dispose();
            templateRequest = null;
        }
        super.onCleared();
    }

}
