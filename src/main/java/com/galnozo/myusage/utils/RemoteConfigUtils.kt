/*
 * Wraps Firebase Remote Config: init creates the config with local defaults and starts a fetch,
 * and each successful fetch copies the force-update values and the environment JSON into
 * SharedPreferences. The preference getters read those saved copies. The getRemote and isRemote
 * getters read the live config instead, so init must run first. applyEnvForEmail and loadAlertUrl
 * both parse the saved environment JSON through StringUtils and push the chosen environment's URLs
 * into Constants or GlobalConstants and back into preferences.
 */
package com.galnozo.myusage.utils

import android.annotation.SuppressLint
import android.content.Context
import com.galnozo.myusage.Constants
import com.galnozo.myusage.GlobalConstants
import com.galnozo.myusage.models.entity.DevEnv
import com.galnozo.myusage.models.entity.DevEnvList
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import timber.log.Timber

object RemoteConfigUtils {
    /**
     * Assigned only by init; calling any getRemote or isRemote getter before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var remoteConfig: FirebaseRemoteConfig
    private val envNames = ArrayList<String>()
    private var authUrl: String? = null
    private var activeDevEnv: String? = null
    private var alertUrlMap: HashMap<String, String?>? = null
    private var devEnvList: DevEnvList? = null

    @JvmStatic
    fun getCachedVersion(context: Context): String? {
        // These preference getters return the values saved by the last successful fetch, or "" or
        // false if no fetch has succeeded yet.
        val prefs = context.getSharedPreferences("FORCE_UPDATE_PREF", Context.MODE_PRIVATE)
        return prefs.getString("current_version", "")
    }

    @JvmStatic
    fun getDevEnvJson(context: Context): String? {
        val prefs = context.getSharedPreferences("DEV_ENV_PREF", Context.MODE_PRIVATE)
        return prefs.getString("dev_env_json_data", "")
    }

    @JvmStatic
    fun isFeatureRequired(context: Context): Boolean {
        val prefs = context.getSharedPreferences("FORCE_UPDATE_PREF", Context.MODE_PRIVATE)
        return prefs.getBoolean("feature_required", false)
    }

    @JvmStatic
    fun getForceMessage(context: Context): String? {
        val prefs = context.getSharedPreferences("FORCE_UPDATE_PREF", Context.MODE_PRIVATE)
        return prefs.getString("force_message", "")
    }

    @JvmStatic
    fun isForceRequired(context: Context): Boolean {
        val prefs = context.getSharedPreferences("FORCE_UPDATE_PREF", Context.MODE_PRIVATE)
        return prefs.getBoolean("force_required", false)
    }

    @JvmStatic
    fun getRemoteCurrentVersion(): String {
        return remoteConfig.getString("myusage_current_version_android")
    }

    @JvmStatic
    fun getRemoteDevEnvData(): String {
        return remoteConfig.getString("dev_env_data")
    }

    @JvmStatic
    fun isRemoteFeatureUpdateRequired(): Boolean {
        return remoteConfig.getBoolean("feature_update_required_android")
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    private fun createRemoteConfig(context: Context): FirebaseRemoteConfig {
        val current = StringUtils.getAppVersionName(context)
        // The defaults give the getters values before any fetch succeeds: the version defaults to
        // the installed version name, and the environment JSON holds an empty environments map.
        val defaultData = hashMapOf<String, Any>(
            "dev_env_data" to "{\"data\":{\"environments\":{}}}",
            "myusage_current_version_android" to current,
            "force_update_required_android" to false,
            "feature_update_required_android" to false,
            "force_update_message_android" to ""
        )
        val config = Firebase.remoteConfig
        config.setDefaultsAsync(defaultData)
        // The fetch is asynchronous, so config is returned before any preferences are written;
        // onFetchComplete runs later.
        config.fetchAndActivate()
            .addOnCompleteListener { task ->
                onFetchComplete(context, task)
            }
        return config
    }

    private fun onFetchComplete(context: Context, task: Task<Boolean>) {
        // Only a successful fetch refreshes the saved copies; after a failure the previously saved
        // preferences stay as they were.
        if (task.isSuccessful) {
            saveForceUpdatePrefs(context)
            saveDevEnvPref(context)
        } else {
            Timber.d("Remote Config Fetch Failed")
        }
    }

    @JvmStatic
    fun getRemoteForceMessage(): String {
        return remoteConfig.getString("force_update_message_android")
    }

    @JvmStatic
    fun isRemoteForceUpdateRequired(): Boolean {
        return remoteConfig.getBoolean("force_update_required_android")
    }

    @JvmStatic
    fun init(context: Context) {
        remoteConfig = createRemoteConfig(context)
    }

    /**
     * Sets the three test URLs in Constants, then persists them through saveDevEnvUrls, which
     * replaces its whole preference file.
     */
    private fun applyEnvUrls(context: Context, env: DevEnv) {
        Constants.testApiUrl = env.envAuthURL
        Constants.testResetUrl = env.forgotPasswordURL
        Constants.testRegisterUrl = env.registerURL

        StringUtils.saveDevEnvUrls(
            context,
            Constants.testApiUrl,
            Constants.testRegisterUrl,
            Constants.testResetUrl
        )
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun saveDevEnvPref(context: Context) {
        val prefs = context.getSharedPreferences("DEV_ENV_PREF", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Clearing first leaves only the latest fetched JSON in the file.
        editor.clear()
        editor.putString("dev_env_json_data", getRemoteDevEnvData())
        editor.apply()
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun saveForceUpdatePrefs(context: Context) {
        val prefs = context.getSharedPreferences("FORCE_UPDATE_PREF", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.clear()
        editor.putString("current_version", getRemoteCurrentVersion())
        editor.putBoolean("force_required", isRemoteForceUpdateRequired())
        editor.putBoolean("feature_required", isRemoteFeatureUpdateRequired())
        editor.putString("force_message", getRemoteForceMessage())
        editor.apply()
    }

    @JvmStatic
    fun applyEnvForEmail(context: Context, userEmail: String): Boolean {
        val devEnvListJson = getDevEnvJson(context).toString()
        devEnvList = StringUtils.parseDevEnvList(devEnvListJson)

        devEnvList?.data?.envData?.forEach { env ->
            env.value.emailExtensions
                ?.forEach { suffix ->
                    if (userEmail.endsWith(suffix, ignoreCase = true)) {
                        // Apply Auth, Register, Forgot URLs
                        applyEnvUrls(context, env.value)
                        return true
                    }
                }
        }
        return false
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun loadAlertUrl(context: Context, utilityCode: String) {
        activeDevEnv = StringUtils.getActiveDevEnv(context)
        val devEnvListJson = getDevEnvJson(context).toString()

        devEnvList = StringUtils.parseDevEnvList(devEnvListJson)
        // Needs parsed environment data with an environments map; a null list or missing envData
        // adds no names here.
        devEnvList?.data?.envData?.keys?.let { envNames.addAll(it) }
        for (i in envNames.indices) {
            val env = envNames[i]
            // Only the environment whose name equals the saved active name is applied; if none
            // matches, ALERTS_DEV_URL and the saved alert URL are left untouched.
            if (activeDevEnv == envNames[i]) {
                authUrl = devEnvList?.data?.envData?.get(env)?.envAuthURL
                val urlMap: Map<String, String>? =
                    devEnvList?.data?.envData?.get(env)?.alertURL
                urlMap?.let {
                    alertUrlMap = HashMap()
                    alertUrlMap!!.putAll(urlMap)
                    // Example: given alertURL {"A1": u1, "__DEFAULT__": u0}, utility code "A1"
                    // picks u1 and "B2" picks u0. Without a "__DEFAULT__" entry the lookup yields
                    // null.
                    if (alertUrlMap!!.containsKey(utilityCode)) {
                        GlobalConstants.ALERTS_DEV_URL = alertUrlMap!![utilityCode]
                    } else {
                        // Fall back to the default alert URL when the utility code has no entry
                        GlobalConstants.ALERTS_DEV_URL = alertUrlMap!!["__DEFAULT__"]
                    }

                    // Stored under the same file and key that StringUtils.loadAlertsUrl reads back
                    // into GlobalConstants.
                    StringUtils.saveAlertsUrl(context, GlobalConstants.ALERTS_DEV_URL)
                }
            }
        }
    }
}
