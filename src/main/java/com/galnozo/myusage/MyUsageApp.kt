/*
 * Sets up the application process and holds process-wide helpers. onCreate runs after Hilt's
 * injection in super.onCreate. It applies the night mode and registers this object on the process
 * lifecycle, then sets up analytics, locale following, network monitoring, the push token, remote
 * config and the notification channel. The lifecycle callbacks at the bottom write the companion's
 * foreground and background flags, which callers read through static getters. The companion also
 * wraps small SharedPreferences reads and writes and routes its three error helpers to
 * Crashlytics.
 */
package com.galnozo.myusage

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.galnozo.myusage.domain.PushSyncManager
import com.galnozo.myusage.utils.DisplayUtil
import com.galnozo.myusage.data.NetworkUtil
import com.galnozo.myusage.utils.NotificationUtil
import com.galnozo.myusage.utils.RemoteConfigUtils
import com.galnozo.myusage.utils.StringUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.yariksoffice.lingver.Lingver
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import timber.log.Timber

@HiltAndroidApp
open class MyUsageApp : Hilt_MyUsageApp(), LifecycleObserver {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var deviceLocale: String

    /**
     * True only for ConnectionResult.SUCCESS; any other status, such as missing or outdated Play
     * Services, counts as unavailable.
     */
    private fun isPlayServicesAvailable(): Boolean {
        val status = GoogleApiAvailability.getInstance()
        val statusCode = status.isGooglePlayServicesAvailable(this)
        return statusCode == ConnectionResult.SUCCESS
    }

    private fun applyNightMode() {
        // A stored preference forces dark or light; without one the app follows the system
        // setting.
        if (DisplayUtil.hasDisplayModePreference(this)) {
            val isDarkMode = DisplayUtil.isDarkMode(this)
            AppCompatDelegate.setDefaultNightMode(
                if (isDarkMode)
                    AppCompatDelegate.MODE_NIGHT_YES
                else
                    AppCompatDelegate.MODE_NIGHT_NO
            )
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    override fun onCreate() {
        super.onCreate()
        applyNightMode()
        // A bare read of the injected field: Hilt fills it during super.onCreate, so this read
        // only runs the lateinit check and throws if injection did not happen.
        pushSyncManager
        // Registers the annotated onApp* methods below; from here on the process lifecycle drives
        // the static flags.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The language code of the device's system configuration, for example "en", regardless of
        // any locale the app has applied to its own resources.
        deviceLocale = Resources.getSystem().configuration.locale.language
        Lingver.init(this, deviceLocale)
        Lingver.getInstance().setFollowSystemLocale(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkUtil(this).init()
        }

        if (isPlayServicesAvailable()) {
            // The token arrives asynchronously and is stored only on success; there is no failure
            // listener, so a failed fetch saves nothing.
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                StringUtils.saveFcmToken(this, token)
            }
        }

        RemoteConfigUtils.init(this)

        NotificationUtil.createNotificationChannel(this)
    }

    @Inject
    lateinit var pushSyncManager: PushSyncManager

    override fun onTerminate() {
        super.onTerminate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkUtil(this).cleanUp()
        }
    }

    companion object {

        private var created = false
        /**
         * Written only by the lifecycle callbacks below; the getter is public and the setter
         * private.
         */
        var inBackground = false
            private set
        var inForeground = false
            private set
        private var currentAccount = ""

        /**
         * Exposes the same value as inBackground as a static getter for Java callers.
         */
        @JvmStatic
        val isInBackground: Boolean
            get() = inBackground

        @JvmStatic
        val isInForeground: Boolean
            get() = inForeground

        @JvmStatic
        fun getCurrentAccount(): String {
            return currentAccount
        }

        @JvmStatic
        fun setCurrentAccount(currentAccount: String) {
            Companion.currentAccount = currentAccount
        }

        @JvmStatic
        fun clearActivityState(context: Context) {
            // Clears the whole ActivityStatePref file, which also resets the back-press flag to
            // its default of false.
            val sharedPreferences = context.getSharedPreferences("ActivityStatePref", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.clear()
            editor.apply()
        }

        @JvmStatic
        fun recordAccountCallTime(context: Context) {
            val sharedPreferences = context.getSharedPreferences("GET_ACCOUNT_TIME_PREF", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            val currentTime = System.currentTimeMillis()
            // The file is wiped first, so it holds only this one timestamp, in milliseconds since
            // the epoch.
            editor.clear()
            editor.putLong("getAccount_Last_Call", currentTime)
            editor.apply()
        }

        @JvmStatic
        fun hasCameFromBackPress(context: Context): Boolean {
            val sharedPreferences = context.getSharedPreferences("ActivityStatePref", Context.MODE_PRIVATE)
            return sharedPreferences.getBoolean("cameFromBackPress", false)
        }

        @JvmStatic
        fun markCameFromBackPress(context: Context) {
            val sharedPreferences = context.getSharedPreferences("ActivityStatePref", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("cameFromBackPress", true)
            editor.apply()
        }

        @JvmStatic
        fun areNotificationsEnabled(context: Context): Boolean {
            val managerCompat = NotificationManagerCompat.from(context)
            // Reflects the app-level notification switch in the system settings.
            return managerCompat.areNotificationsEnabled()
        }

        @JvmStatic
        fun setUserProperty(firebaseAnalytics: FirebaseAnalytics, propertyKey: String, propertyValue: String?) {
            // A null propertyValue clears the property in Firebase Analytics.
            firebaseAnalytics.setUserProperty(propertyKey, propertyValue)
        }

        @JvmStatic
        fun applyLocale(context: Context) {
            Lingver.getInstance().setFollowSystemLocale(context)
        }

        @JvmStatic
        fun reportError(message: String?, exception: Exception) {
            // A null message is logged as the text "null", because Kotlin's toString on a null
            // receiver returns that string.
            FirebaseCrashlytics.getInstance().log(message.toString())
            FirebaseCrashlytics.getInstance().recordException(exception)
        }

        @JvmStatic
        fun logError(message: String?, exception: Exception) = reportError(message, exception)

        @JvmStatic
        fun logException(message: String?, exception: Exception) = reportError(message, exception)
    }

    /**
     * ProcessLifecycleOwner dispatches ON_CREATE only once per process, and ON_STOP sets created
     * back to false.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onAppCreate() {
        created = true
    }

    /**
     * ProcessLifecycleOwner sends ON_PAUSE and ON_STOP after the last activity pauses or stops,
     * after a short delay, so both mark the app as backgrounded.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppPause() {
        inBackground = true
        inForeground = false
        Timber.e("App in background")
    }

    /**
     * ON_START and ON_RESUME both set the foreground flags, so either one alone leaves them
     * consistent.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResumed() {
        inBackground = false
        inForeground = true
        Timber.e("App in foreground")

        // The mode is set again only when it is already follow-system; an explicit dark or light
        // choice from applyNightMode is left untouched.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStart() {
        inBackground = false
        inForeground = true
        Timber.e("App in foreground")

        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    /**
     * Also drops created, which ON_CREATE does not raise again within the same process.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStop() {
        inBackground = true
        inForeground = false
        created = false
        Timber.e("App in background")
    }
}
