package com.bravonex.cloudlib

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import com.base.infoc.InfocReporter

/**
 * The cloud library's link to the login dialogs and account notices: it reports the login dialog
 * funnel (show, click, cancel), shows the account notices, and holds the edit config.
 */
class CloudLibManager private constructor() {

    @Volatile
    private var editConfig: CloudEditConfig? = null

    fun setCloudEditConfig(config: CloudEditConfig?) {
        editConfig = config
    }

    fun cloudEditConfig(): CloudEditConfig? = editConfig

    /** The edit config, or one without a client when none is set. */
    fun getEditConfig(): CloudEditConfig = editConfig ?: CloudEditConfig(null)

    fun getPlayServices(): CloudLibManager = this

    private val configs = java.util.concurrent.ConcurrentHashMap<String, Any>()

    /** Registers a module's config (e.g. a FlickrConfig under "Flickr"). */
    fun registerConfig(name: String, config: Any) {
        configs[name] = config
    }

    fun getConfigFrom(name: String): Any? = configs[name]

    /** Sends a row to the report table; the cloud-photo screens report their errors with it. */
    fun reportLogToInfoc(table: String, values: ContentValues?, force: Boolean?) {
        InfocReporter.report(table, values ?: ContentValues(), force ?: false)
    }

    /** The picker, where the cloud sources are chosen. */
    fun getCloudListActivityClass(): Class<*> = com.bravonex.app.release.ImageSelector::class.java

    /** The tree has no album-photo screen: a picked album opens the picker. */
    fun getGooglePhotoSelectorActivityClass(): Class<*> = com.bravonex.app.release.ImageSelector::class.java

    fun getHomeActivityClass(): Class<*> = com.bravonex.app.MainPage::class.java

    fun isNewProcess(savedState: android.os.Bundle?): Boolean = com.bravonex.baselib.common.ProcessUtils.isNewProcess(savedState)

    fun isGooglePlayServiceAvailable(context: Context): Boolean {
        return (editConfig ?: CloudEditConfig(null)).isGooglePlayServiceAvailable(context)
    }

    fun showLoginDialog(scene: Int) {
        reportLoginDialog(scene, ACTION_SHOW, 0)
    }

    fun clickLoginDialog(scene: Int, code: Int) {
        reportLoginDialog(scene, ACTION_CLICK, code)
    }

    fun cancelLoginDialog(scene: Int, errorCode: Int) {
        reportLoginDialog(scene, ACTION_CANCEL, errorCode)
    }

    fun showUserForbiddenDialog(activity: Activity?, cancelable: Boolean, listener: DialogInterface.OnDismissListener?) {
        showNotice(activity, R.string.cloudlib_user_forbidden, cancelable, listener)
    }

    fun showUserAccountRemovedDialog(activity: Activity?, cancelable: Boolean, listener: DialogInterface.OnDismissListener?) {
        showNotice(activity, R.string.cloudlib_user_account_removed, cancelable, listener)
    }

    private fun showNotice(activity: Activity?, messageId: Int, cancelable: Boolean, listener: DialogInterface.OnDismissListener?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val dialog = AlertDialog.Builder(activity)
            .setMessage(messageId)
            .setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok, null)
            .create()
        dialog.setOnDismissListener(listener)
        dialog.show()
    }

    private fun reportLoginDialog(scene: Int, action: Int, code: Int) {
        val values = ContentValues()
        values.put("scene", scene.toString())
        values.put("action", action.toString())
        values.put("code", code.toString())
        InfocReporter.report(TABLE_LOGIN_DIALOG, values, true)
    }

    companion object {
        private const val TABLE_LOGIN_DIALOG = "grid_login_dialog"
        private const val ACTION_SHOW = 1
        private const val ACTION_CLICK = 2
        private const val ACTION_CANCEL = 3

        @JvmField
        val INSTANCE = CloudLibManager()

        /** The manager under the name the template dialog reads it by. */
        @JvmField
        val last = INSTANCE

        @JvmStatic
        fun getInstance(): CloudLibManager = INSTANCE

        fun getManager(): CloudLibManager = INSTANCE

        @JvmStatic
        fun getCloudEditConfig(): CloudEditConfig? = INSTANCE.editConfig
    }
}
