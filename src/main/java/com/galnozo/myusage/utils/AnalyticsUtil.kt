/*
 * Sends named Firebase Analytics events, each with a small Bundle of string parameters. It also
 * keeps two boolean flags, each in its own private SharedPreferences file, recording whether the
 * app was entered from a push or from a deep link. Each flag has a setter, a reader and a clearing
 * call, and all three must use the same file and key names. Readers default to false, so a cleared
 * flag and one never set read the same. Writes use apply(), which updates the in-memory
 * preferences at once and saves to disk in the background.
 */
package com.galnozo.myusage.utils

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsUtil {

    /**
     * Logs a fixed event whose only parameter is ws_name set to GetAccount; it takes no other
     * input.
     */
    @JvmStatic
    fun logGetAccountCall(firebaseAnalytics: FirebaseAnalytics) {
        val bundle = Bundle()
        bundle.putString("ws_name", "GetAccount")
        firebaseAnalytics.logEvent("get_account_call", bundle)
    }

    /**
     * The push and deep-link redirection events carry the same screen and utility keys; only the
     * event name differs.
     */
    @JvmStatic
    fun logPushRedirection(firebaseAnalytics: FirebaseAnalytics, redirectScreen: String, utility: String) {
        val bundle = Bundle()
        bundle.putString("screen", redirectScreen)
        bundle.putString("utility", utility)
        firebaseAnalytics.logEvent("push_redirection", bundle)
    }

    @JvmStatic
    fun logDeepLinkRedirection(firebaseAnalytics: FirebaseAnalytics, redirectScreen: String, utility: String) {
        val bundle = Bundle()
        bundle.putString("screen", redirectScreen)
        bundle.putString("utility", utility)
        firebaseAnalytics.logEvent("deep_link_redirection", bundle)
    }

    /**
     * The payment events record only a status string; the deep-link version below differs only in
     * event name.
     */
    @JvmStatic
    fun logPushRedirectionPayment(firebaseAnalytics: FirebaseAnalytics, status: String) {
        val bundle = Bundle()
        bundle.putString("status", status)
        firebaseAnalytics.logEvent("push_redirection_payment", bundle)
    }

    @JvmStatic
    fun logDeepLinkPayment(firebaseAnalytics: FirebaseAnalytics, status: String) {
        val bundle = Bundle()
        bundle.putString("status", status)
        firebaseAnalytics.logEvent("deep_link_payment", bundle)
    }

    /**
     * Overwrites just this key and leaves any other entries in the file untouched.
     */
    @JvmStatic
    fun setPushSource(context: Context, isPush: Boolean) {
        val sharedPreferences = context.getSharedPreferences("PUSH_SOURCE_PREF", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("push_source", isPush)
        editor.apply()
    }

    @JvmStatic
    fun setDeepLinkSource(context: Context, isDeepLink: Boolean) {
        val sharedPreferences = context.getSharedPreferences("DEEP_LINK_SOURCE_PREF", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("deep_link_source", isDeepLink)
        editor.apply()
    }

    @JvmStatic
    fun isPushSource(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences("PUSH_SOURCE_PREF", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean("push_source", false)
    }

    @JvmStatic
    fun isDeepLinkSource(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences("DEEP_LINK_SOURCE_PREF", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean("deep_link_source", false)
    }

    /**
     * Removing the key makes isPushSource fall back to its default, which is false.
     */
    @JvmStatic
    fun clearPushSource(context: Context) {
        val sharedPreferences = context.getSharedPreferences("PUSH_SOURCE_PREF", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.remove("push_source")
        editor.apply()
    }

    @JvmStatic
    fun clearDeepLinkSource(context: Context) {
        val sharedPreferences = context.getSharedPreferences("DEEP_LINK_SOURCE_PREF", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.remove("deep_link_source")
        editor.apply()
    }
}
