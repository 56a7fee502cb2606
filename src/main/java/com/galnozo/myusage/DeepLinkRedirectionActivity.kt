/*
 * Receives an app link, reads its ucode and AccountID query parameters, logs the redirection to
 * analytics and marks the deep-link source. It then passes both values to PushRedirectionActivity
 * and finishes without showing a layout. A missing parameter is passed on as an empty string.
 */
package com.galnozo.myusage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galnozo.myusage.utils.AnalyticsUtil
import com.google.firebase.analytics.FirebaseAnalytics

class DeepLinkRedirectionActivity : Activity() {
    private lateinit var deepLinkUtility: String
    private lateinit var deepLinkAccountID: String
    private lateinit var appLinkURI: Uri
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        handleDeepLink(intent!!)
    }

    private fun handleDeepLink(intent: Intent) {
        // Without link data nothing is logged or started, and the activity still finishes below.
        if (intent.data != null) {
            appLinkURI = intent.data!!
            deepLinkUtility = appLinkURI.getQueryParameter("ucode") ?: ""
            deepLinkAccountID = appLinkURI.getQueryParameter("AccountID") ?: ""

            AnalyticsUtil.logDeepLinkRedirection(firebaseAnalytics, "AddFundsV2", deepLinkUtility)
            AnalyticsUtil.setDeepLinkSource(this, true)

            val iLogin = Intent(this, PushRedirectionActivity::class.java)
            iLogin.putExtra("deepLinkUtility", deepLinkUtility)
            iLogin.putExtra("deepLinkAccountID", deepLinkAccountID)
            // CLEAR_TOP with SINGLE_TOP brings an existing PushRedirectionActivity forward and
            // drops the activities above it, instead of stacking a new one.
            iLogin.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            iLogin.action = Intent.ACTION_MAIN
            iLogin.addCategory(Intent.CATEGORY_LAUNCHER)
            startActivity(iLogin)
        }
        finish()
    }
}
