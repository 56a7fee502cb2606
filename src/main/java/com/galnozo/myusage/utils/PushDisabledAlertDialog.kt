/*
 * Shows an indefinite snackbar with a custom layout that asks the user to open the app's system
 * settings page, and handles that prompt's follow-up dialogs and stored choices. Tapping the
 * snackbar's button opens settings. Tapping its close icon opens a non-cancelable dialog: the
 * positive choice stores a remind-later timestamp, the negative choice stores a never-show-again
 * flag, and both dismiss the snackbar. The instance keeps the latest snackbar and close-icon
 * dialog in fields, so dismissSnackbar and dismissDialog act on whatever showSnackbar last created
 * and do nothing before that. A companion helper pads a ListView while a snackbar is visible.
 */
package com.galnozo.myusage.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galnozo.myusage.R
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

class PushDisabledAlertDialog {

    /**
     * Written only by the positive button of showAlertDialog, as the same timestamp that is stored
     * in REMIND_LATER_TIME_PREF.
     */
    private var lastRemindTime: Long = 0
    /**
     * Null until the close icon is tapped; holds that dialog so dismissDialog can close it.
     */
    private var dialog: android.app.AlertDialog? = null
    private var snackbar: Snackbar? = null
    /**
     * Set to true by openAppSettings and never reset by this class.
     */
    private var openedSettings = false

    /**
     * Replaces the stored snackbar reference on every call without dismissing an earlier one, and
     * returns the same instance it keeps. activityContext must be an Activity, because the close
     * icon passes it to showAlertDialog.
     */
    fun showSnackbar(
        applicationContext: Context, layout: View, bgColor: Int, bgColorDark: Int,
        anchorView: View, isNavView: Boolean, customLayout: Int,
        imgViewID: Int, btnViewID: Int,
        activityContext: Context, messageId: Int,
        positiveTextId: Int, negativeTextId: Int): Snackbar {

        snackbar = Snackbar.make(layout, "", Snackbar.LENGTH_INDEFINITE)
        val inflater = LayoutInflater.from(applicationContext)

        // Inflated with no parent and attached later with addView.
        val view = inflater.inflate(customLayout, null)
        val layoutSnackBar = snackbar!!.view as Snackbar.SnackbarLayout
        // The colour rules below apply to this TextView inside the custom layout, not to the
        // snackbar's built-in text.
        val snackbarText = view.findViewById<TextView>(R.id.snackbar_text)
        // Inside this branch only DisplayUtil.isDarkMode decides: true gives bgColorDark and black text,
        // false gives bgColor and light text. Otherwise only DisplayUtil.isDarkThemeActive picks the background,
        // and the text colour stays as inflated.
        if (DisplayUtil.hasDisplayModePreference(applicationContext)) {
            if (DisplayUtil.isDarkThemeActive(applicationContext) && !DisplayUtil.isDarkMode(applicationContext)) { //Light theme
                snackbar!!.view.setBackgroundColor(bgColor)
                snackbarText.setTextColor(applicationContext.resources.getColor(R.color.light_color_text))
            } else if (!DisplayUtil.isDarkThemeActive(applicationContext) && DisplayUtil.isDarkMode(applicationContext)) { //DARK THEME
                snackbar!!.view.setBackgroundColor(bgColorDark)
                snackbarText.setTextColor(applicationContext.resources.getColor(R.color.black_color_text))
            } else if (DisplayUtil.isDarkThemeActive(applicationContext) && DisplayUtil.isDarkMode(applicationContext)) { //DARK THEME
                snackbar!!.view.setBackgroundColor(bgColorDark)
                snackbarText.setTextColor(applicationContext.resources.getColor(R.color.black_color_text))
            } else if (!DisplayUtil.isDarkThemeActive(applicationContext) && !DisplayUtil.isDarkMode(applicationContext)) { //Light theme
                snackbar!!.view.setBackgroundColor(bgColor)
                snackbarText.setTextColor(applicationContext.resources.getColor(R.color.light_color_text))
            }
        } else {
            // With no display-mode preference, only the background changes and the text keeps its
            // inflated colour.
            if (DisplayUtil.isDarkThemeActive(applicationContext)) {
                snackbar!!.view.setBackgroundColor(bgColorDark)
            } else if (!DisplayUtil.isDarkThemeActive(applicationContext)) {
                snackbar!!.view.setBackgroundColor(bgColor)
            }
        }
        // Index 0 places the custom view before the snackbar's own content views.
        layoutSnackBar.addView(view, 0)
        val closeImageView = view.findViewById<ImageView>(imgViewID)
        val buttonSnackBarAuthorize = view.findViewById<Button>(btnViewID)
        // Each tap builds a new dialog and overwrites the stored one.
        closeImageView.setOnClickListener {
            dialog = showAlertDialog(
                activityContext,
                snackbar!!,
                messageId,
                positiveTextId,
                negativeTextId
            )
        }
        // openAppSettings adds FLAG_ACTIVITY_NEW_TASK, so starting settings from the application
        // context works here.
        buttonSnackBarAuthorize.setOnClickListener {
            openAppSettings(
                applicationContext
            )
        }
        // Anchoring to anchorView keeps the snackbar above that view instead of over it.
        if (isNavView) {
            snackbar!!.setAnchorView(anchorView)
        }
        snackbar!!.show()
        return snackbar!!
    }

    /**
     * context must be an Activity, or the cast before show throws ClassCastException. The dialog
     * is built but not shown when the activity is finishing, and it is still returned. Button
     * handlers act on the stored snackbar field, not on the snackbar parameter.
     */
    fun showAlertDialog(
        context: Context,
        snackbar: Snackbar,
        messageId: Int,
        positiveTextId: Int,
        negativeTextId: Int
    )
            : android.app.AlertDialog {
        // set alert dialog text
        val title = ""
        val dialogMessage = context.getString(messageId)
        val dialogPositive = context.getString(positiveTextId)
        val dialogNegative = context.getString(negativeTextId)
        // Builder of alert dialog
        val builder = android.app.AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(dialogMessage)
        builder.setCancelable(false)
        // Remind later: saves the current time and the remindLaterClicked flag, replacing
        // everything else in that preferences file.
        builder.setPositiveButton(dialogPositive) { _: DialogInterface?, _: Int ->
            lastRemindTime = System.currentTimeMillis()
            saveRemindLaterTime(context, lastRemindTime)
            dismissSnackbar()
        }
        // Never show again: wipes the remind-later file and sets neverShowAgain in
        // NEVER_SHOW_PREF.
        builder.setNegativeButton(dialogNegative) { _: DialogInterface?, _: Int ->
            dismissSnackbar()
            clearRemindLater(context)
        }
        val dialog = builder.create()
        // show alertdialog
        if (!(context as Activity).isFinishing) {
            dialog.show()
        }
        return dialog
    }

    /**
     * Same non-cancelable pattern as showAlertDialog, but the result is not stored in the dialog
     * field, so dismissDialog does not affect it.
     */
    fun showTitledAlertDialog(
        context: Context,
        titleId: Int,
        messageId: Int,
        positiveTextId: Int,
        negativeTextId: Int,
        applicationContext: Context
    ): android.app.AlertDialog {
        // set alert dialog text
        val dialogMessage = context.getString(messageId)
        val dialogPositive = context.getString(positiveTextId)
        val dialogNegative = context.getString(negativeTextId)
        val title = context.getString(titleId)
        // Builder of alert dialog
        val builder = android.app.AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(dialogMessage)
        builder.setCancelable(false)
        builder.setPositiveButton(dialogPositive) { _: DialogInterface?, _: Int ->
            openAppSettings(
                applicationContext
            )
        }
        // The empty handler still closes the dialog, because the dialog dismisses itself after a
        // button click.
        builder.setNegativeButton(dialogNegative) { _: DialogInterface?, _: Int ->
        }
        val dialog = builder.create()
        // show alertdialog
        if (!(context as Activity).isFinishing) {
            dialog.show()
        }
        return dialog
    }

    fun dismissSnackbar() {
        snackbar?.dismiss()
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * The action string targets the app-details screen, and the package URI selects this app's
     * page. FLAG_ACTIVITY_NEW_TASK is needed because the caller passes a non-Activity context.
     */
    fun openAppSettings(applicationContext: Context) {
        // Open the app's details page in the system settings
        openedSettings = true
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.fromParts("package", applicationContext.packageName, null)
        ContextCompat.startActivity(applicationContext, intent, null)
    }

    private fun clearRemindLater(context: Context) {
        val remindLaterTimePref = context.getSharedPreferences("REMIND_LATER_TIME_PREF", Context.MODE_PRIVATE)
        val remindLaterTimeEditor = remindLaterTimePref.edit()
        // clear() removes every key in the file, including remindLaterTime and remindLaterClicked,
        // and apply() writes asynchronously.
        remindLaterTimeEditor.clear()
        remindLaterTimeEditor.apply()
        val neverShowAgainPref =
            context.getSharedPreferences("NEVER_SHOW_PREF", Context.MODE_PRIVATE)
        val neverShowAgainEditor = neverShowAgainPref.edit()
        neverShowAgainEditor.clear()
        // Put after clear(), so NEVER_SHOW_PREF ends up holding only this key.
        neverShowAgainEditor.putBoolean("neverShowAgain", true)
        neverShowAgainEditor.apply()
    }

    private fun saveRemindLaterTime(context: Context, time: Long) {
        val remindLaterTimePref = context.getSharedPreferences("REMIND_LATER_TIME_PREF", Context.MODE_PRIVATE)
        val remindLaterTimeEditor = remindLaterTimePref.edit()
        // Clearing first leaves the file with exactly the two keys written below.
        remindLaterTimeEditor.clear()
        remindLaterTimeEditor.putLong("remindLaterTime", time)
        remindLaterTimeEditor.putBoolean("remindLaterClicked", true)
        remindLaterTimeEditor.apply()
    }

    companion object {
        //In order for the user to be able to scroll the whole list
        //we need a method that resize the list view when the snackbar is showed
        //and set back its size when the snackbar is dismissed.
        @JvmStatic
        fun adjustListViewForSnackbar(listView: ListView, snackbar: Snackbar, layoutInflater: LayoutInflater,
                           snackbarLayoutRes: Int) {
            //set the correct padding for the listview
            val v = layoutInflater.inflate(snackbarLayoutRes, null)
            // UNSPECIFIED specs give the layout's natural height, not the height of the snackbar
            // on screen.
            v!!.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val heightV = v.measuredHeight
            // Bottom padding equal to that height lets the last rows scroll clear of the snackbar.
            listView.setPadding(listView.paddingLeft, listView.paddingTop,
                    listView.paddingRight, heightV)
            snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar?>() {
                override fun onDismissed(snackbar: Snackbar?, event: Int) {
                    // On any dismissal event the bottom padding is set to 0, whatever it was
                    // before the call.
                    listView.setPadding(listView.paddingLeft, listView.paddingTop,
                            listView.paddingRight, 0)
                }
            })
        }
    }
}
