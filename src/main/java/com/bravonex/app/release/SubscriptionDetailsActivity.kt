/*
 * Shows the subscription terms screen, whose back button closes it and whose manage button opens
 * Google Play's subscription page for this app. Other screens open it through the static start,
 * which does nothing for a null activity.
 */
package com.bravonex.app.release

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bravonex.app.R

/**
 * Explains the premium subscription's terms and opens Google Play's page for managing it.
 */
class SubscriptionDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_details)
        findViewById<View>(R.id.subscription_details_back).setOnClickListener { finish() }
        findViewById<View>(R.id.subscription_details_manage).setOnClickListener { openManagePage() }
    }

    /**
     * The package name is appended to the URL so the page shows this app's subscription; if no app
     * can handle the view intent, the error is only logged.
     */
    private fun openManagePage() {
        val uri = Uri.parse(MANAGE_URL + packageName)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val MANAGE_URL = "https://play.google.com/store/account/subscriptions?package="

        /**
         * JvmStatic lets Java callers call start directly on the class.
         */
        @JvmStatic
        fun start(activity: Activity?) {
            activity ?: return
            activity.startActivity(Intent(activity, SubscriptionDetailsActivity::class.java))
        }
    }
}
