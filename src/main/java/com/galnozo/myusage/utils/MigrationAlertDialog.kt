/*
 * Builds and shows a non-cancelable dialog that asks the user to move to another app, with text
 * and buttons chosen from the constructor flags and the isMigrated argument. showMigrationDialog
 * inflates the layout, fills the lateinit button fields, wires the companion click handlers and
 * colors the buttons once the dialog shows. Each handler dismisses the dialog first. A handler
 * then does one of four things: launch the other app, open the store URL in a browser, record a
 * skip time, or restart LoginActivity with the migration extras.
 */
package com.galnozo.myusage.utils

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galnozo.myusage.LoginActivity
import com.galnozo.myusage.MigrationBroadcastReceiver
import com.galnozo.myusage.R
import java.util.Calendar
import java.util.Date
import timber.log.Timber

class MigrationAlertDialog(
    private val migrationMessage: String,
    private val migrationIconUrl: String,
    private val migrationAppName: String,
    private val successMigrationMessage: String,
    private val successLogoutMigrationMessage: String,
    private val migrationPlayStoreUrl: String,
    private val isTestMode: Boolean,
    private val loginSelectedItem: String?,
    private val stackUrl: String?,
    private val isInstalled: Boolean,
    private val allowMigrateSkip: Boolean,
    private val isMultipleLoginExists: Boolean,
    private val activity: Activity,
    private val isAccountLoggedIn:Boolean,

) {



    /**
     * Stays null until the user presses skip; only onSkipClick sets it, and outside code can only
     * read it.
     */
    var dismissDate: Date? = null
        private set
    private var migrationReceiver: MigrationBroadcastReceiver? = null
    /**
     * Both buttons are assigned in showMigrationDialog, and applyButtonColors reads them, so it
     * must only run after that layout is inflated.
     */
    private lateinit var downloadButton   :TextView
    private lateinit var skipButton:TextView

    /**
     * Registers at most one receiver per dialog object, for the com.galnozo.AppMigration action.
     * On Android 13 and later it is registered with RECEIVER_EXPORTED, so broadcasts from other
     * apps can reach it.
     */
    private fun registerMigrationReceiver(context: Context) {
        if (migrationReceiver != null) return
        migrationReceiver = MigrationBroadcastReceiver()
        val intentFilter = IntentFilter("com.galnozo.AppMigration")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(migrationReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        else
            @Suppress("UnspecifiedRegisterReceiverFlag")
            context.registerReceiver(migrationReceiver, intentFilter)

    }


    companion object {


        /**
         * Only a migrated user with the app installed tries to launch it; every other case, and a
         * failed launch, registers the receiver and opens the store URL. If the account is not
         * logged in, a migrated click also clears the activation prefs first.
         */
        private fun onDownloadClick(
            dialog: Dialog,
            isMigrated: Boolean,
            owner: MigrationAlertDialog,
            context: Context,
            view: View
        ) {
            dialog.dismiss()
            if (isMigrated) {
                if (!owner.isAccountLoggedIn)
                    StringUtils.clearUserActivatePrefs(context)
                if (owner.isInstalled) {
                    try {
                        // Attempt to start the migrated app
                        val existingIntent = owner.activity.applicationContext.packageManager.getLaunchIntentForPackage("com.galnozo.jeamyway") // Starting the AppPackage's given activity
                        // NEW_TASK lets startActivity launch from a non-Activity context. A null
                        // launch intent becomes ActivityNotFoundException, so it reaches the same
                        // browser fallback.
                        existingIntent?.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(existingIntent ?: throw ActivityNotFoundException())

                    } catch (e: ActivityNotFoundException) {
                        Timber.e("Riverbend Connect Activity not found")
                        owner.registerMigrationReceiver(context)
                        FileUtils.openUrlInBrowser(owner.migrationPlayStoreUrl, context)
                    }
                } else {
                    owner.registerMigrationReceiver(context)
                    FileUtils.openUrlInBrowser(owner.migrationPlayStoreUrl, context)
                }
            } else {
                owner.registerMigrationReceiver(context)
                FileUtils.openUrlInBrowser(owner.migrationPlayStoreUrl, context)
            }
        }

        private fun onSkipClick(
            dialog: Dialog,
            owner: MigrationAlertDialog,
            view: View
        ) {
            dialog.dismiss()
            owner.dismissDate = Calendar.getInstance().time
        }

        /**
         * finishAffinity closes this activity and those below it in its task before LoginActivity
         * starts, so back can't return to the old session.
         */
        private fun onLoginClick(
            context: Context,
            dialog: Dialog,
            owner: MigrationAlertDialog,
            view: View
        ) {
            StringUtils.clearUserActivatePrefs(context)
            dialog.dismiss()
            owner.activity.finishAffinity()

            val loginActivityIntent = Intent(context, LoginActivity::class.java)
            loginActivityIntent.putExtra("isTest_Mode", owner.isTestMode)
            loginActivityIntent.putExtra("activeMigratedLogin", owner.loginSelectedItem)
            loginActivityIntent.putExtra("migratedLoginStackUrl", owner.stackUrl)
            context.startActivity(loginActivityIntent)
        }

        /**
         * Unlike onLoginClick, this keeps the task: CLEAR_TOP with SINGLE_TOP reuses a
         * LoginActivity already in the back stack, removes the activities above it and delivers
         * the extras through onNewIntent.
         */
        private fun onRelaunchLoginClick(
            context: Context,
            dialog: Dialog,
            owner: MigrationAlertDialog,
            view: View
        ) {
            StringUtils.clearUserActivatePrefs(context)
            dialog.dismiss()
            val loginActivityIntent = Intent(context, LoginActivity::class.java)
            loginActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            loginActivityIntent.putExtra("isTest_Mode", owner.isTestMode)
            loginActivityIntent.putExtra("activeMigratedLogin", owner.loginSelectedItem)
            loginActivityIntent.putExtra("migratedLoginStackUrl", owner.stackUrl)
            context.startActivity(loginActivityIntent)

        }

        /**
         * Chooses the dark or light text color from DisplayUtil.isDarkThemeActive and applies the
         * same color to both buttons.
         */
        private fun applyButtonColors(context: Context, owner: MigrationAlertDialog, di: DialogInterface) {
            val isDarkMode = DisplayUtil.isDarkThemeActive(context)

            if (isDarkMode) {
                owner.downloadButton.setTextColor(context.resources.getColor(R.color.text_color_dark))
                owner.skipButton.setTextColor(context.resources.getColor(R.color.text_color_dark))
            } else {
                owner.downloadButton.setTextColor(context.resources.getColor(R.color.text_color_light))
                owner.skipButton.setTextColor(context.resources.getColor(R.color.text_color_light))
            }
        }



    }

    fun showMigrationDialog(context: Context?, isMigrated: Boolean): Dialog {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.alert_popup_migration_and_other)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        downloadButton = dialog.findViewById<TextView>(R.id.downloadButton)
        val header = dialog.findViewById<TextView>(R.id.TextView_header)
        val message = dialog.findViewById<TextView>(R.id.TextView_message)
        skipButton = dialog.findViewById<TextView>(R.id.laterButton)
        val iconImageView = dialog.findViewById<ImageView>(R.id.imageView_migration_logo)

        header.text = migrationMessage
        GlideHelper.loadImage(context, migrationIconUrl,iconImageView)


        // In the migrated case the download button names the app as a launch action only when it
        // is installed, and the header and message switch to the success text.
        if (isMigrated) {
            if (isInstalled) {
                downloadButton.text = context.resources.getString(R.string.dashboard_migration_launch_button_text, migrationAppName)
            }
            if (!isAccountLoggedIn)
                StringUtils.clearUserActivatePrefs(context)
            header.text = successMigrationMessage
            message.text = context.resources.getString(R.string.dashboard_migration_popup_message)
            skipButton.visibility = View.GONE
        }

        downloadButton.setOnClickListener { onDownloadClick(dialog, isMigrated, this, context, it) }
        skipButton.setOnClickListener { onSkipClick(dialog, this, it) }

        // Traced skip visibility: when not migrated, skip shows only if allowMigrateSkip. Migrated
        // without multiple logins keeps it hidden; for example, logged in with
        // isMultipleLoginExists false stays hidden from the earlier block. Migrated with multiple
        // logins shows it and replaces the skip listener: logout-and-switch when logged in,
        // relaunch login otherwise.
        if (!isMigrated) {
            if (allowMigrateSkip) {
                skipButton.visibility = View.VISIBLE
            } else {
                skipButton.visibility = View.GONE
            }
        } else {
            if (!isMultipleLoginExists && !isAccountLoggedIn ) {
                skipButton.visibility = View.GONE
            }

            if (isMultipleLoginExists) {
                skipButton.visibility = View.VISIBLE
                if ( isAccountLoggedIn) {
                    skipButton.text = context.resources.getString(R.string.dashboard_migration_logout_switch_account_button_text)
                    header.text = successLogoutMigrationMessage
                    skipButton.setOnClickListener { onLoginClick(context, dialog, this,it)}
                } else {
                    skipButton.text = context.resources.getString(R.string.dashboard_migration_login_button_text)
                    header.text = successMigrationMessage
                    skipButton.setOnClickListener {  onRelaunchLoginClick(context, dialog, this, it)}
                }
            }
        }

        // Runs once dialog.show() below displays the dialog, by which time both lateinit buttons
        // are set.
        dialog.setOnShowListener { di -> applyButtonColors(context, this, di) }

        dialog.show()
        return dialog
    }

}
