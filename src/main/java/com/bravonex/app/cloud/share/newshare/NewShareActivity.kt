/*
 * Hosts the share screen as a fullscreen activity and passes its lifecycle events, clicks, back
 * presses, new intents and activity results to a lazily built NewShareController. The companion
 * object offers two ways to start it for a result, and both put a serialized ShareInfo under
 * "share_info". After a successful start, either launcher bumps a save-page counter in default
 * shared preferences, but only when that counter is enabled.
 */
package com.bravonex.app.cloud.share.newshare

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.bravonex.ad.ads.InterstitialAdManager
import com.bravonex.app.common.AppState
import com.bravonex.app.release.ImageSelectorBase
import com.bravonex.app.release.ParentActivity
import com.bravonex.baselib.analytics.grid.ShareBundleReader
import com.bravonex.baselib.config.ProStatus
import com.bravonex.baselib.settings.AppPreferences
import java.io.File

class NewShareActivity : ParentActivity(), View.OnClickListener {


    /**
     * The controller is built on first access, which is the init() call in onCreate after
     * super.onCreate has run.
     */
    private val mController: AbsNewShareController by lazy {
        NewShareController(this)
    }

    /**
     * The selected order is passed straight to the controller's finishWithCode.
     */
    fun selectItem(selectOrder: Int) {
        mController.finishWithCode(selectOrder)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        mController.init()
        AppPreferences.getInstance().markHasMakingPhotoOrVideo()
        InterstitialAdManager.preloadLeaveResultAd()
        if (AppState.flag != 0) {
        }
    }

    override fun onPause() {
        super.onPause()
        // Pause calls the controller's onRefresh, resume calls onShow and destroy calls onHide.
        mController.onRefresh()
    }

    override fun onResume() {
        super.onResume()
        mController.onShow()
        logScreenView(this.javaClass)
    }

    override fun onDestroy() {
        super.onDestroy()
        mController.onHide()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        mController.handleNewIntent(intent)
    }

    override fun onClick(v: View) {
        mController.onClick(v)
    }

    override fun onBackPressed() {
        // super.onBackPressed is never called, so the activity closes on back only if the
        // controller finishes it.
        mController.onBack()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mController.onActivityResult(requestCode, resultCode, data)
    }

    interface IntentListener {
        fun onIntent(intent: Intent)
    }

    companion object {

        @JvmStatic
        fun launchShare(activity: Activity, info: ShareInfo?, entry: String) {
            // A null info, an empty path or a path with no file on disk starts nothing and leaves
            // the counter unchanged.
            if (info == null || info.path.isEmpty() || !File(info.path).exists()) {
                return
            }
            val intent = Intent(activity, NewShareActivity::class.java)
            // With SINGLE_TOP, an instance already at the top receives the intent in onNewIntent,
            // which hands it to controller.handleNewIntent.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            val bundle = Bundle()
            bundle.putSerializable("share_info", info)
            intent.putExtras(bundle)
            intent.putExtra("entry", entry)
            // The request code is fixed, so callers tell this result apart by 44241.
            activity.startActivityForResult(intent, 44241)
            incrementSavePageCount(activity.applicationContext)
        }

        //need startActivityForResult
        fun startShareForResult(activity: Activity,
                                requestCode: Int,
                                outputFile: String?,
                                type: Int,
                                    isMultipleMode: Boolean,
                                    selectOrder: Int,
                                    intent: Bundle?,
                                    isSavingOneOfMultipleMode: Boolean) {


            val extraPhotoNumber = ShareBundleReader.readPhotoNumber(intent)
            val extraAiGenerate = ShareBundleReader.readAiGenerate(intent)
            val senceState = ShareBundleReader.readSceneState(intent)
            // template is true only for type 10 with scene state 2 or 4. For example, type 10 with
            // state 4 gives true, while type 10 with state 3, or type 9 with state 2, gives false.
            val template = type == 10 && (senceState == 2.toByte()
                    || senceState == 4.toByte())
            // A null or empty outputFile starts nothing and does not count.
            if (!TextUtils.isEmpty(outputFile)) {
                val shareInfo = ShareInfo(outputFile, type, template,
                        isMultipleMode, selectOrder, extraPhotoNumber, extraAiGenerate, isSavingOneOfMultipleMode)
                val intent = Intent(activity, NewShareActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("share_info", shareInfo)
                intent.putExtras(bundle)
                // The caller's selection mode is carried over. It falls back to
                // SELECT_FOR_ALL_ITEMS when the extra is absent or of another type.
                val currentSelectMode = activity.intent.getSerializableExtra("item_selection_mode")
                        as? ImageSelectorBase.SelectMode ?: ImageSelectorBase.SelectMode.SELECT_FOR_ALL_ITEMS
                intent.putExtra("item_selection_mode", currentSelectMode)
                //水印标记位传过去
                intent.putExtra("extra_open_watermark", activity.intent.getBooleanExtra("extra_open_watermark", false))
                try {
                    // If starting throws, the exception is dropped and the counter is not
                    // incremented.
                    activity.startActivityForResult(intent, requestCode)
                    incrementSavePageCount(activity.applicationContext)
                }catch (error : Exception){
                }
            }
        }

        /**
         * Both keys carry the ProStatus prefix. The count rises only when the show flag is true
         * and the count already exists (it reads -1 when missing). For example, with the flag on
         * and a stored count of 3, the count becomes 4; a missing count stays missing.
         */
        fun incrementSavePageCount(context: Context) {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val prefix = ProStatus.getKeyPrefix()
            val show = prefix + "_show_update_by_save_page_count"
            val saveCount = prefix + "_show_update_save_page_count"
            var inc = pref.getInt(saveCount, -1)
            val isShow = pref.getBoolean(show, false)
            if (isShow && inc != -1) {
                pref.edit().putInt(saveCount, ++inc).apply()
            }
        }

    }
}
