/*
 * Adds two ways to unlock a paid resource in a detail dialog: a store purchase and a rewarded
 * video ad. onCreate starts an IabPurchaseListener wired to iabCallback. Once billing setup
 * succeeds, a locked product resource's inventory is queried off the main thread to fill in its
 * local price, lock state and shown status. A download request either has the server validate the
 * last premium purchase or opens the store purchase flow; a completed purchase is reported to
 * analytics and then validated, which stores the archive URL and runs startFreeDownload. onDestroy
 * releases the controller and the ad callback and cancels the coroutines launched in the dialog's
 * own scope.
 */
package com.bravonex.app.store.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.google.android.gms.ads.rewarded.RewardItem
import com.bravonex.ad.callback.AdStateCallback
import com.bravonex.ad.data.AdmobRewardedDataHandle
import com.bravonex.ad.loader.RewardedAdmobAdLoader
import com.bravonex.app.iab.IabResult
import com.bravonex.app.iab.Inventory
import com.bravonex.app.iab.PremiumService
import com.bravonex.app.iab.billing.IabEvents
import com.bravonex.app.iab.billing.IabErrorHelper
import com.bravonex.app.iab.billing.IabPurchaseListener
import com.bravonex.app.iab.factory.BillingClientBuilder
import com.bravonex.app.iab.model.BillingPurchase
import com.bravonex.app.iab.model.SkuDetails
import com.bravonex.app.iab.services.IabPgService
import com.bravonex.app.release.PremiumDialogHelper
import com.bravonex.app.resources.PurchaseManager
import com.bravonex.baselib.analytics.event.MaterialStatsEvent
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent
import com.bravonex.baselib.analytics.grid.Metrics
import com.bravonex.baselib.analytics.base.PurchaseTypeHelper
import com.bravonex.baselib.analytics.vido.VidoMaterialEvent
import com.bravonex.baselib.common.PurchaseVerifier
import com.bravonex.baselib.resources.BaseResourcesInfo
import com.bravonex.baselib.resources.ResourcePurchaseUtils
import com.bravonex.baselib.resources.ResourceUtils
import com.bravonex.baselib.sns.data.response.iab.IabValidateProductResponse
import com.bravonex.baselib.config.AppLogger
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import kotlin.coroutines.CoroutineContext

/**
 * Subclasses supply loadArguments, whose result is used as the ad position id. The class registers
 * itself as its own DownloadActionListener and serves as the coroutine scope for the inventory
 * query and for ad failure handling.
 */
abstract class BasePGDetailDialog<T : BaseResourcesInfo> : BaseDetailDialog<T>(),
  BaseDetailDialog.DownloadActionListener,
  CoroutineScope {

  /**
   * Created in onCreate and nulled in onDestroy. While it is null, onStartDownload does nothing
   * and queryInventory returns before launching.
   */
  private var iabController: IabPurchaseListener? = null
  /**
   * Set from outside through setAdManager. With none set, startWatchVideo sets up the downloader
   * without showing an ad.
   */
  private var adManager: RewardedAdmobAdLoader? = null
  /**
   * Built only on first use, by handlePurchase through iabService, so a dialog that never
   * validates a purchase never creates it.
   */
  private val iabServiceLazy by lazy {
    BillingClientBuilder().createPgService(context)
  }
  /**
   * Set when a reward is granted while the dialog is stopped; the next onStart then runs
   * initDownloader and startFreeDownload once.
   */
  private var reloadPending = false

  /**
   * A null or empty result makes startWatchVideo return without showing an ad or changing the
   * status.
   */
  protected abstract fun loadArguments(): String?

  init {
    // Routes the base dialog's download, premium and ad actions back into this class.
    setActionListener(this)
  }

  fun setAdManager(adManager: RewardedAdmobAdLoader?) {
    this.adManager = adManager
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The listener is started immediately, and its onSetupSuccess callback is what triggers the
    // inventory query.
    iabController = IabPurchaseListener(activity, iabCallback, PurchaseVerifier()).apply { start() }
  }

  override fun onStart() {
    super.onStart()
    // The flag is cleared before the deferred unlock runs, so later restarts do not repeat it.
    if (reloadPending) {
      reloadPending = false
      initDownloader()
      startFreeDownload()
    }
  }

  override fun onPremiumAction(source: Byte) {
    if (isFragmentInvalid()) return
    toStatsSource(source)
  }

  /**
   * Does nothing unless the host activity is a FragmentActivity, because the premium dialog needs
   * its fragment manager. Accepting starts the free download, while cancel and error leave the
   * dialog as it is.
   */
  fun toStatsSource(source: Byte) {
    (activity as? FragmentActivity)?.apply {
      PremiumDialogHelper.showPremiumDialog(
        source,
        statsSource.toByte(),
        this@BasePGDetailDialog.resource?.id.orEmpty(),
        object : PremiumDialogHelper.PremiumCallback {
          override fun onAccept() {
            if (isFragmentInvalid()) return;
            startFreeDownload()
          }

          override fun onCancel() {
          }

          override fun onError() {

          }
        },
        false,
        supportFragmentManager
      )
      // Reported right after the premium dialog is shown, whatever the user later picks.
      GridPremiumPlanEvent.report(
        11,
        source,
        resource?.id.orEmpty(),
        statsSource.toByte()
      )
    }
  }

  override fun onStartDownload() {
    if (iabController == null) {
      return
    }

    // Disabled to block repeated taps while a purchase or validation runs; the failure callbacks
    // and handlePurchase turn it back on.
    downloadButton?.isClickable = false

    PremiumService.getIns().premiumPayInfo.let { premiumPayInfo ->
      if (premiumPayInfo.isPremium() && premiumPayInfo.isBillingReady()) {
        handlePurchase(
          resource?.materialType ?: 0,
          PremiumService.getIns().lastPurchase
        )
      } else {

        iabController?.purchaseSku(
          resource?.product_id
        );
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Forwards the store flow's result so the listener can finish the purchase and fire
    // iabCallback.
    iabController?.handleActivityResult(requestCode, resultCode, data)
  }

  /**
   * Validation runs on an io thread and its answer is handled on the main thread. A null purchase
   * sends a null json and signature, and a missing product id is sent as an empty string.
   */
  private fun handlePurchase(materialType: Int, purchase: BillingPurchase?) {
    iabService
      .validate(
        materialType,
        purchase?.originalJson,
        purchase?.signature,
        resource?.product_id ?: ""
      )
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : Observer<IabValidateProductResponse> {
        override fun onNext(response: IabValidateProductResponse) {
          // Only code 0 counts as success; any other code, or a null one, just re-enables the
          // button.
          if (response.code != null && response.code == 0) {
            val url = response.data.url
            // The URL is stored on the resource before the validity check, so it is kept even when
            // the dialog is already gone.
            resource?.apply { archivesUrl = url }

            if (isFragmentInvalid()) return

            startFreeDownload()
            return
          }

          downloadButton?.isClickable = true
        }

        override fun onError(throwable: Throwable) {
          downloadButton?.isClickable = true
          AppLogger.logError(throwable)
        }

        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
        }
      })
    downloadButton?.isClickable = true
  }

  private val iabCallback: IabEvents.PurchaseCallback = object : IabEvents.PurchaseCallback {
    override fun onSetupSuccess() {
      // Queries only for a live dialog whose resource containsResource does not report, that is
      // still locked and that is a product resource.
      resource?.also { resourceInfo ->
        if (!isFragmentInvalid() &&
          !containsResource(resourceInfo) &&
          ResourcePurchaseUtils.isLocked(resourceInfo) && ResourceUtils.isProductResource(resourceInfo)
        ) {
          queryInventory(
            (resourceInfo as? BaseResourcesInfo)?.product_id.orEmpty()
          )
        }
      }
    }


    override fun onPurchased(
      result: IabResult,
      purchase: BillingPurchase
    ) {
      if (isFragmentInvalid()) return
      val materialType = resource?.materialType ?: 0


      resource?.also {
        Metrics.reportSuccess(
          statsSource, source.toInt(), it.id, PurchaseTypeHelper.getBuyType(it).toByte(),
          PurchaseTypeHelper.getMaterialType(it), detailTag
        )
        MaterialStatsEvent.reportMaterialPurchase(
          statsSource, source.toInt(), it.id, PurchaseTypeHelper.getBuyType(it).toByte(),
          PurchaseTypeHelper.getMaterialType(it), detailTag
        )
        VidoMaterialEvent.reportExtra(
          statsSource, source.toInt(), it.id, PurchaseTypeHelper.getBuyType(it).toByte(),
          PurchaseTypeHelper.getMaterialType(it), detailTag
        )

        // A resource with archieveState 3 goes to resourceListener with action 0 instead of being
        // validated.
        if (it.archieveState == 3) {
          if (it.archieveState == 3) {
            resourceListener?.onResourceAction(it, "", 0)
          }
        } else {
          handlePurchase(materialType, purchase)
        }

        PurchaseManager.getInstance().refreshPurchase("buy from money or premium dialog.")
      } ?: run {
        // With no resource, resourceListener receives a null resource and action 10.
        resourceListener?.onResourceAction(null, "", 10)
      }
    }

    // This follows onPurchased, but without the PurchaseManager notification.
    override fun onPurchaseStateChanged(
      purchase: BillingPurchase,
      materialId: Int,
      materialType: Int
    ) {
      if (isFragmentInvalid()) return

      resource?.also {
        Metrics.reportSuccess(
          statsSource, source.toInt(), it.id, PurchaseTypeHelper.getBuyType(it).toByte(),
          PurchaseTypeHelper.getMaterialType(it), detailTag
        )
        MaterialStatsEvent.reportMaterialPurchase(
          statsSource, source.toInt(), it.id, PurchaseTypeHelper.getBuyType(it).toByte(),
          PurchaseTypeHelper.getMaterialType(it), detailTag
        )
        VidoMaterialEvent.reportExtra(
          statsSource, source.toInt(), it.id, PurchaseTypeHelper.getBuyType(it).toByte(),
          PurchaseTypeHelper.getMaterialType(it), detailTag
        )

        // The materialType passed in by the callback is used for validation, not the resource's
        // own.
        if (it.archieveState == 3) {
          resourceListener?.onResourceAction(it, "", 0)
        } else {
          handlePurchase(materialType, purchase)
        }

      } ?: run {
        resourceListener?.onResourceAction(null, "", 10)
      }
    }

    override fun onPurchaseResult(code: Int, result: IabResult) {
      // Shows the store error for the code and re-enables the button so the user can try again.
      IabErrorHelper.showError(activity, code)
      downloadButton?.isClickable = true
    }

    override fun onPurchaseFailed(result: IabResult, purchase: BillingPurchase?, what: Int, failCode: Int) {
      // Failures take the same path as onPurchaseResult, with failCode as the error code.
      onPurchaseResult(failCode, result)
    }

    override fun onSetupError() {

    }

    override fun onConnectionChanged(success: Boolean) {
    }
  }

  private val iabService: IabPgService
    get() = iabServiceLazy

  private fun queryInventory(skuId: String?) {
    // A null or empty sku id means no query.
    if (TextUtils.isEmpty(skuId)) {
      return
    }

    val ids: MutableList<String> = ArrayList()
    // The !! cannot fail, because the empty check above also rejects null.
    ids.add(skuId!!)
    // The store query blocks: it runs on the io dispatcher, the answer is handled on the main one.
    val controller = iabController ?: return
    // After the answer arrives, the resource, its product type and the dialog are checked again,
    // since any of them may have changed while the query ran.
    launch {
      val inventory: Inventory? = withContext(Dispatchers.IO) { controller.queryInventory(ids, null) }
      run {
        if (inventory != null && resource != null) {
          if (!ResourceUtils.isProductResource(resource)) {
            return@launch
          }

          if (isFragmentInvalid()) return@launch

          PremiumService.getIns().setInventory(inventory)

          if (inventory.hasDetails(resource?.product_id)) {
            val skuDetail: SkuDetails? = inventory.getSkuDetails(resource?.product_id)
            // Only a non-empty store price replaces localPrice.
            if (skuDetail != null && !TextUtils.isEmpty(skuDetail.price)) {
              resource?.localPrice = skuDetail.price
            }
          }

          val purchase: BillingPurchase? = inventory.getPurchase(resource?.product_id)
          if (purchase != null) {
            // A purchase with state 0 sets lockState 5 whatever the billing state. Any other
            // purchase, or no purchase, sets lockState 9 only when billing is ready and otherwise
            // leaves lockState unchanged.
            if (purchase.purchaseState == 0) {
              resource?.lockState = 5
            } else {
              val premiumPayInfo = PremiumService.getIns().premiumPayInfo
              if (premiumPayInfo.isBillingReady()) {
                resource?.lockState = 9
              }
            }
          } else {
            val premiumPayInfo = PremiumService.getIns().premiumPayInfo
            if (premiumPayInfo.isBillingReady()) {
              resource?.lockState = 9
            }
          }


          // The status is derived from the lock state after the updates above.
          setStatus(
            if (ResourcePurchaseUtils.isLocked(resource))
              ResourceStatus.STATUS_UNPAY
            else ResourceStatus.STATUS_PAYED
          )
        }
      }
    }
  }

  /**
   * An empty position id shows no ad and leaves the status unchanged. With no ad available, the
   * downloader is set up at once (status free), as a granted reward sets it up.
   */
  override fun startWatchVideo() {
    val posid = loadArguments()
    if (TextUtils.isEmpty(posid)) {
      return
    }

    // When takeAd gives no ad, the run branch below only sets up the downloader.
    adManager?.takeAd()?.apply {
      val rewardCallback = object : RewardEventCallback {

        override fun onRewarded(data: AdmobRewardedDataHandle, reward: RewardItem) {
          // Granting a reward sets the status to free and starts the download at once, from within
          // the reward callback, or at the next onStart when the dialog is stopped.
          if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            initDownloader()
            startFreeDownload()
          } else {
            reloadPending = true
          }
        }

        override fun onRewardFailed(code: Int) {
          // Runs on the main thread inside the dialog's scope, so it is dropped once onDestroy has
          // cancelled the job.
          launch(Dispatchers.Main) {
            initDownloader()
          }
        }
      }
      // The earlier empty check makes posid!! hold, and a missing resource id is passed as an
      // empty string.
      setCallback(
        RewardListener(
          rewardCallback,
          posid!!,
          source,
          resource?.id ?: ""
        )
      )
      showAd(activity)
    } ?: run {
      initDownloader()
    }
  }

  /**
   * Subclasses may override this to prepare more than the free status.
   */
  protected open fun initDownloader() {
    setStatus(ResourceStatus.STATUS_FREE)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Clears the ad callback so the loader stops calling back into this dialog.
    adManager?.callback = null
    adManager = null
    iabController?.release()
    iabController = null
    // Cancels the inventory query and any pending ad failure work launched in this scope.
    job.cancel()
  }

  /**
   * Narrowed ad callback the dialog implements, covering only a granted reward and a failed show.
   */
  interface RewardEventCallback {

    fun onRewarded(data: AdmobRewardedDataHandle, reward: RewardItem)

    fun onRewardFailed(code: Int)
  }

  /**
   * Adapts AdStateCallback to RewardEventCallback, forwarding only rewards and show failures.
   * Load, loaded, shown and dismissed events are ignored.
   */
  class RewardListener(
    private val callback: RewardEventCallback,
    private val posid: String,
    private val type: Byte,
    private val maId: String
  ) : AdStateCallback {

    override fun onRewarded(data: AdmobRewardedDataHandle, reward: RewardItem) {
      callback.onRewarded(data, reward)

    }

    override fun onShowFailed(code: Int) {
      callback.onRewardFailed(code)
    }

    override fun onLoadFailed(code: Int) {
    }

    override fun onLoaded(data: AdmobRewardedDataHandle) {
    }

    override fun onShown(data: AdmobRewardedDataHandle) {
    }

    override fun onDismissed(data: AdmobRewardedDataHandle) {
    }
  }

  private val job = Job()
  /**
   * Main.immediate runs launched work at once when already on the main thread, and the shared job
   * ties every launched coroutine to the dialog's lifetime.
   */
  override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate + job;

}
