/*
 * Provides UI helpers: alert dialogs, window-inset listeners that keep views clear of system bars,
 * and readers and writers for display and prompt preferences. In the redirect dialog, the Switch
 * button calls startPushLogout, which wipes the activation preferences and reopens LoginActivity
 * with the push target as extras. The Dismiss button may finish the calling activity instead. Dark
 * mode appears in two forms: a stored choice in DISPLAY_MODE_PREF and the system night flag that
 * isDarkThemeActive reads and buildThemedUrl uses. The dialog helpers cast the Context to
 * Activity, so they expect an Activity context.
 */
package com.galnozo.myusage.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.galnozo.myusage.LoginActivity
import com.galnozo.myusage.R

import java.util.Locale

import kotlin.math.max

object DisplayUtil {

    /**
     * Builds a dialog whose message holds an HTML link; because it is not cancelable, back and
     * outside touches are ignored and only Cancel closes it.
     */
    @JvmStatic
    fun showNoBrowserDialog(context: Context, activity: Activity) {
        // Create the spanned text with a clickable link
        val message = "Download Here: " + "<a href=\"https://play.google.com/store/apps/details?id=com.android.chrome\">Google Chrome</a>"
        val spannedMessage = Html.fromHtml(message)

        // Build the AlertDialog
        val builder = AlertDialog.Builder(context)
            .setTitle("No Browser App Installed")
            .setMessage(spannedMessage)
            .setCancelable(false)
            .setNegativeButton("Cancel") { dialog, which -> doNothing(dialog, which) }

        // Create and show the dialog
        val alert = builder.create()

        // Show the alert only if the activity is not finishing
        if (!(context as Activity).isFinishing) {
            // Skipping show() on a finishing activity avoids attaching a window to an activity
            // that is going away.
            alert.show()
        }

        // Make the link in the message clickable
        val alertDialogMessage = alert.findViewById<TextView>(android.R.id.message)
        alertDialogMessage?.movementMethod = LinkMovementMethod.getInstance()
    }

    // A function that does nothing for Cancel button
    private fun doNothing(dialog: DialogInterface, which: Int) {
        // Empty function to handle Cancel button
    }

    /**
     * Clears the activation preferences first, then starts LoginActivity with isPushLogout = true
     * and the push target fields as extras.
     */
    @JvmStatic
    fun startPushLogout(context: Context, isTest_Mode: Boolean, pushScreenTag:String, pushAccountID:String, pushMeterID:String, pushServiceType:String,
                        pushLoginAccount:String, isDeepLinkRedirect : Boolean) {
        StringUtils.clearUserActivatePrefs(context)

        val mIntent = Intent(context, LoginActivity::class.java)
        mIntent.putExtra("isTest_Mode", isTest_Mode)
        mIntent.putExtra("isPushLogout", true)
        mIntent.putExtra("pushScreenTag", pushScreenTag)
        mIntent.putExtra("pushAccountID", pushAccountID)
        mIntent.putExtra("pushMeterID", pushMeterID)
        mIntent.putExtra("pushServiceType", pushServiceType)
        mIntent.putExtra("pushLogin", pushLoginAccount)
        // The extra is added only when true, so a reader with a false default sees the same result
        // when it is absent.
        if (isDeepLinkRedirect) {
            mIntent.putExtra("isDeepLinkRedirect", true)
        }
        // CLEAR_TOP finishes any activities above an existing LoginActivity in the task instead of
        // leaving them on the back stack.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        ContextCompat.startActivity(context, mIntent, null)
    }

    /**
     * The error code itself becomes the extra key, with value true; for example, errorCode
     * "expired" arrives as a boolean extra named expired.
     */
    @JvmStatic
    fun startLoginWithError(errorCode: String, context: Context) {
        val mIntent = Intent(context, LoginActivity::class.java)
        mIntent.putExtra(errorCode, true)
        ContextCompat.startActivity(context, mIntent, null)
    }

    /**
     * Removing the key makes hasDisplayModePreference return false, which is how an unset choice
     * is told apart from a stored false.
     */
    @JvmStatic
    fun clearDisplayMode(context: Context) {
        val sharedPreferences = context.getSharedPreferences("DISPLAY_MODE_PREF", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.remove("isDarkMode")
        editor.apply()
    }

    @JvmStatic
    fun setDarkMode(context: Context, isDarkMode: Boolean) {
        val sharedPreferences = context.getSharedPreferences("DISPLAY_MODE_PREF", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // clear() wipes every key in DISPLAY_MODE_PREF before writing, so afterwards the file
        // holds only isDarkMode.
        editor.clear()
        editor.putBoolean("isDarkMode", isDarkMode)
        editor.apply()
    }

    @JvmStatic
    fun showRedirectDialog(
        context: Context,
        isTest_Mode: Boolean,
        pushScreenTag: String,
        pushAccountID: String,
        pushMeterID: String,
        pushServiceType: String,
        pushLoginAccount: String,
        activity: Activity,
        isRedirectActivity: Boolean,
        themeID: Int,
        message: String,
        switchText: String,
        dismissText: String,
        isDeepLinkRedirect: Boolean) {

        // The dialog is not cancelable, so the user must press Switch or Dismiss, and either
        // button closes the dialog.
        val builder = AlertDialog.Builder(context, themeID)
            .setTitle("")
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(switchText) { dialog, which ->
                onSwitchClicked(context, isTest_Mode, pushScreenTag, pushAccountID,
                    pushMeterID, pushServiceType, pushLoginAccount, isDeepLinkRedirect, dialog, which)
            }
            .setNegativeButton(dismissText) { dialog, which ->
                onDismissClicked(activity, isRedirectActivity, context, dialog, which)
            }

        val alert = builder.create()
        // Show the alert only if the activity is not finishing
        if (!(context as Activity).isFinishing) {
            alert.show()
        }
    }

    // Handler for Switch button
    private fun onSwitchClicked(
        context: Context,
        isTest_Mode: Boolean,
        pushScreenTag: String,
        pushAccountID: String,
        pushMeterID: String,
        pushServiceType: String,
        pushLoginAccount: String,
        isDeepLinkRedirect : Boolean,
        dialog: DialogInterface,
        which: Int
    ) {
        // Passes every push field, including the deep-link flag, unchanged to startPushLogout.
        startPushLogout(context, isTest_Mode, pushScreenTag, pushAccountID, pushMeterID, pushServiceType, pushLoginAccount, isDeepLinkRedirect)
    }

    // Handler for Dismiss button
    private fun onDismissClicked(
        activity: Activity,
        isRedirectActivity: Boolean,
        context: Context,
        dialog: DialogInterface,
        which: Int
    ) {
        // Finishes the activity only when isRedirectActivity is true; otherwise only the dialog
        // closes.
        finishRedirectActivity(activity, isRedirectActivity, context)
    }

    @JvmStatic
    fun applyWindowInsets(view: View, topViewId: Int) {
        // Pads only the top view, because bottomViewId keeps its -1 default.
        applyWindowInsetsToViews(view, topViewId)
    }

    @JvmStatic
    fun applyWindowInsetsToViews(view: View, topViewId: Int, bottomViewId: Int = -1) {
        // Looks up the views under the view that holds the listener, where -1 or an id that is not
        // found skips that edge. It sets the status-bar height as top padding and the
        // navigation-bar height as bottom padding, and keeps the other padding sides.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            val statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())

            if (topViewId != -1) {
                val topView = v.findViewById<View>(topViewId)
                if (topView != null) {
                    topView.setPadding(
                        topView.paddingLeft,
                        statusBarInsets.top,
                        topView.paddingRight,
                        topView.paddingBottom
                    )
                }
            }

            if (bottomViewId != -1) {
                val bottomView = v.findViewById<View>(bottomViewId)
                if (bottomView != null) {
                    bottomView.setPadding(
                        bottomView.paddingLeft,
                        bottomView.paddingTop,
                        bottomView.paddingRight,
                        windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                    )
                }
            }

            // CONSUMED stops the insets from reaching child views, so descendants do not pad for
            // the bars again.
            WindowInsetsCompat.CONSUMED
        }
    }

    @JvmStatic
    fun applyBottomMarginInsets(view: View) {
        // Sets the bottom margin to the larger of two bottom insets: the status bars' one and the
        // combined navigation-bar and keyboard one. For example, with a 48 px navigation bar and a
        // 300 px open keyboard, the combined mask gives 300; when the keyboard closes, it falls
        // back to 48.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            val statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.ime())
            val bottomInset = max(statusBarInsets.bottom, navigationBarInsets.bottom)

            // Apply the bottom inset as a margin
            val layoutParams = v.layoutParams as MarginLayoutParams
            // The layout params must be MarginLayoutParams for the cast above; assigning them back
            // requests a new layout so the margin takes effect.
            layoutParams.bottomMargin = bottomInset
            v.layoutParams = layoutParams

            // Return the insets if further propagation is needed
            windowInsets
        }
    }

    // Apply bottom padding insets
    @JvmStatic
    fun applyBottomPaddingInsets(view: View) {
        if (view is ViewGroup) {
            // Lets scrolling children draw into the padding, so the last item can scroll above the
            // navigation bar instead of being clipped.
            view.clipToPadding = false // Ensures scrolling content fits within padding
        }
        // Bottom padding follows only the navigation-bar height, and the insets pass on
        // unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            val statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val bottomPadding = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomPadding)
            windowInsets
        }
    }

    // Apply top padding insets
    @JvmStatic
    fun applyTopPaddingInsets(view: View) {
        // Uses the status-bar height as top padding, then consumes the insets so children do not
        // get them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            val statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val topPadding = statusBarInsets.top
            v.setPadding(v.paddingLeft, topPadding, v.paddingRight, v.paddingBottom)
            WindowInsetsCompat.CONSUMED
        }
    }

    @JvmStatic
    fun isDarkThemeActive(context: Context): Boolean {
        // Reads the system night bits from the current configuration, not the stored choice from
        // setDarkMode.
        return (context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    @JvmStatic
    fun buildThemedUrl(url: String, webView: WebView, context: Context): String {
        // Appends the mode as a query, for example page becomes page?displayMode=skin-dark; only
        // the dark case also sets the WebView background.
        return if (isDarkThemeActive(context)) {
            webView.setBackgroundColor(context.resources.getColor(R.color.greyB))
            "$url?displayMode=skin-dark"
        } else {
            "$url?displayMode=skin-default"
        }
    }

    /**
     * overridePendingTransition(0, 0) removes the close animation, so the finish looks instant.
     */
    private fun finishRedirectActivity(activity: Activity, isRedirectActivity: Boolean, context: Context) {
        if(isRedirectActivity) {
            activity.finish()
            (context as Activity).overridePendingTransition(0, 0)
        }
    }

    /**
     * These readers never write, and they return false or 0 when nothing was stored.
     */
    @JvmStatic
    fun isNeverShowAgain(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences("NEVER_SHOW_PREF", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean("neverShowAgain", false)
    }

    @JvmStatic
    fun isRemindLaterClicked(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences("REMIND_LATER_TIME_PREF", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean("remindLaterClicked", false)
    }

    @JvmStatic
    fun getRemindLaterTime(context: Context): Long {
        val sharedPreferences = context.getSharedPreferences("REMIND_LATER_TIME_PREF", Context.MODE_PRIVATE)
        return sharedPreferences.getLong("remindLaterTime", 0)
    }

    @JvmStatic
    fun isDarkMode(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences("DISPLAY_MODE_PREF", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean("isDarkMode", false)
    }

    /**
     * isDarkMode cannot tell an unset value from false, so this checks for the key itself.
     */
    @JvmStatic
    fun hasDisplayModePreference(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences("DISPLAY_MODE_PREF", Context.MODE_PRIVATE)

        // Check if the key exists in SharedPreferences
        return sharedPreferences.all.containsKey("isDarkMode")
    }

    @JvmStatic
    fun isSpanish(): Boolean {
        // Compares only the language part of the current default locale, so es_MX also counts.
        return Locale.getDefault().language.equals("es")
    }

}
