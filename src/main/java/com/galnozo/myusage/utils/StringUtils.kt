/*
 * Collects static helpers used across the app: device-name formatting, 12- and 24-hour time
 * conversions, dotted version comparison, JSON conversion with Moshi and Gson, URL encoding, and
 * small SharedPreferences readers and writers. Most writers clear their preference file before
 * writing, so each file holds only the keys written last. Several helpers serve RemoteConfigUtils.
 * getAppVersionName supplies its default version and parseDevEnvList decodes the saved environment
 * JSON. getActiveDevEnv, saveDevEnvUrls and saveAlertsUrl read or store the chosen environment's
 * settings, and ensureAlertUrl calls back into RemoteConfigUtils.loadAlertUrl.
 */
package com.galnozo.myusage.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.galnozo.myusage.GlobalConstants
import com.galnozo.myusage.MyUsageApp
import com.galnozo.myusage.models.entity.AccountV3
import com.galnozo.myusage.models.entity.DevEnvList
import com.galnozo.myusage.models.entity.LocationData
import com.galnozo.myusage.models.entity.MigrationData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import timber.log.Timber
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Objects
import kotlin.math.max

object StringUtils {

    /**
     * Same name as the preference file that saveFcmToken writes.
     */
    const val FCM_TOKEN_PREF = "FCM_TOKEN"
    const val REMIND_LATER_TIMER = "REMIND_LATER_TIME_PREF"
    const val REMIND_NEVER_TIMER = "NEVER_SHOW_PREF"

    @JvmStatic
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The check is case-sensitive. With manufacturer "Google" and model "Pixel 7" the result
        // is "Google Pixel 7"; a model that already contains the manufacturer text is used alone.
        if (model.contains(manufacturer)) {
            return capitalizeWords(model)
        }
        return capitalizeWords(manufacturer) + " " + model
    }

    private fun capitalizeWords(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return str
        }
        val arr = str.toCharArray()
        // Upper-cases the first letter at the start and after whitespace. Non-letters such as
        // digits leave the flag set, so "pixel 7a" becomes "Pixel 7A".
        var capitalizeNext = true
        var phrase = ""
        for (c in arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c)
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase += c
        }
        return phrase
    }

    @JvmStatic
    fun ensureAlertUrl(context: Context) {
        // Loads only while no alert URL is set. The utility code comes from the testUtility key
        // and defaults to "", which falls back to the "__DEFAULT__" entry unless the map has an
        // empty key.
        if (GlobalConstants.ALERTS_DEV_URL.isEmpty()) {
            val prefs = context.getSharedPreferences("AUTH_TOKEN_V2", Context.MODE_PRIVATE)
            val utilityCode = prefs.getString("testUtility", "")!!
            RemoteConfigUtils.loadAlertUrl(context, utilityCode)
        }
    }

    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    fun toAmPm(time: String): String {
        // Returns only the AM/PM marker of a 12-hour time, so "02:30 PM" gives "PM" (markers
        // follow the default locale). A parse failure is only logged, leaving date null, and the
        // format call then throws.
        var date: Date? = null
        val outputTimeFormat = SimpleDateFormat("aa")
        val inputTimeFormat = SimpleDateFormat("hh:mm aa")
        try {
            date = inputTimeFormat.parse(time)
        } catch (e: Exception) {
            Timber.tag("myUsage").d(e, "exception")
        }

        return outputTimeFormat.format(date!!)
    }

    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    fun toTwentyFourHour(time: String): String {
        // "02:30 PM" becomes "14:30"; unparseable input is logged, then requireNonNull throws.
        var date: Date? = null
        val outputTimeFormat = SimpleDateFormat("HH:mm")
        val inputTimeFormat = SimpleDateFormat("hh:mm a")
        try {
            date = inputTimeFormat.parse(time)
        } catch (e: Exception) {
            Timber.tag("myUsage").d(e, "exception")
        }

        return outputTimeFormat.format(Objects.requireNonNull(date))
    }

    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    fun toTwelveHour(time: String): String {
        // "14:30" becomes "02:30 PM", with the hour kept zero-padded by the hh pattern.
        var date: Date? = null
        val outputTimeFormat = SimpleDateFormat("hh:mm a")
        val inputTimeFormat = SimpleDateFormat("HH:mm")
        try {
            date = inputTimeFormat.parse(time)
        } catch (e: Exception) {
            Timber.tag("myUsage").d(e, "exception")
        }

        return outputTimeFormat.format(Objects.requireNonNull(date))
    }

    /*
    Compare Versions
     */
    @JvmStatic
    fun compareVersions(version1: String, version2: String): Int {
        // Compares numerically part by part, treating missing trailing parts as zero. "1.10" vs
        // "1.9" gives 1, "1.2" vs "1.2.0" gives 0, and "1.2" vs "1.2.1" gives -1. Every part must
        // parse as an Int, otherwise toInt throws NumberFormatException.
        val arr1 = version1.split("\\.".toRegex()).toTypedArray()
        val arr2 = version2.split("\\.".toRegex()).toTypedArray()
        var i = 0
        val length = max(arr1.size, arr2.size)
        while (i < length) {
            if (i < arr1.size && i < arr2.size) {
                if (arr1[i].toInt() < arr2[i].toInt()) return -1
                else if (arr1[i].toInt() > arr2[i].toInt()) return 1
            } else if (i < arr1.size) {
                if (arr1[i].toInt() != 0) return 1
            } else if (i < arr2.size) {
                if (arr2[i].toInt() != 0) return -1
            }
            i++
        }
        return 0
    }

    @JvmStatic
    fun getAppVersionName(context: Context): String {
        val pInfo: PackageInfo
        var versionName = ""
        try {
            pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionName = "${pInfo.versionName}"
            // Strips letters and hyphens, so "2.5.1-beta" becomes "2.5.1", and a null versionName
            // (rendered "null") becomes empty.
            versionName = versionName.replace("[a-zA-Z]|-".toRegex(), "")
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e)
        }
        // If the package lookup fails, the error is logged and "" is returned.
        return versionName
    }

    @JvmStatic
    fun migrationDataToJson(list: ArrayList<MigrationData>): String {
        val moshi = Moshi.Builder().build()
        val listType = Types.newParameterizedType(List::class.java, MigrationData::class.java)
        val jsonAdapter: JsonAdapter<List<MigrationData>> = moshi.adapter(listType)
        return jsonAdapter.toJson(list)
    }

    @JvmStatic
    fun toLocationJson(lat: String, long: String): String {
        val locationData = LocationData(lat, long)
        val moshi: Moshi = Moshi.Builder().build()
        val jsonAdapter: JsonAdapter<LocationData> =
            moshi.adapter(LocationData::class.java)
        return jsonAdapter.toJson(locationData)
    }

    @JvmStatic
    fun parseDevEnvList(json: String): DevEnvList? {
        var devEnvList: DevEnvList? = null
        // Blank input, such as the empty default from getDevEnvJson, returns null without parsing;
        // malformed JSON is passed to MyUsageApp.logException and also yields null.
        if (json.isBlank()) {
            return null
        }
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter: JsonAdapter<DevEnvList> =
            moshi.adapter(DevEnvList::class.java)
        try {
            devEnvList = jsonAdapter.fromJson(json)
        } catch (ex: Exception) {
            MyUsageApp.logException(ex.message, ex)
        }
        return devEnvList
    }

    @JvmStatic
    fun urlEncode(username: String): String {
        var output = ""
        try {
            // Form-style encoding, so "a b@c" becomes "a+b%40c". UTF-8 is a required charset, so
            // the catch only rethrows the checked exception unchecked.
            output = URLEncoder.encode(username, "utf-8")
        } catch (ex: UnsupportedEncodingException) {
            throw RuntimeException(ex)
        }
        return output
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun clearUserActivatePrefs(context: Context) {
        val prefs = context.getSharedPreferences("USER_ACTIVATE_PREF", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.clear()
        editor.apply()
    }

    /*
    Sort Accounts
     */
    @JvmStatic
    fun sortPrimaryFirst(list: List<AccountV3>): List<AccountV3> {
        // sortedWith is stable, so accounts with equal isPrimary keep their input order;
        // compareValues orders a null key before any value.
        return list.sortedWith { p1, p2 ->
            val p1Value = p1.isPrimary
            val p2Value = p2.isPrimary
            compareValues(p1Value, p2Value)
        }.toList()
    }

    /*
    Save V3 Data
     */
    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun saveAccountV3DataList(context: Context, accountV3DataList: List<AccountV3>){
        val prefs = context.getSharedPreferences("ACCOUNT_V3_DATA_PREF", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        // The whole list is stored as one JSON string and replaces any earlier list.
        val gson = Gson()
        val json: String = gson.toJson(accountV3DataList)
        editor.clear()
        editor.putString("accountV3List", json)
        editor.apply()
    }

    @Suppress("UNCHECKED_CAST")
    @SuppressLint("CommitPrefEdits")
    fun fetchAccountV3DataListPref(context: Context): List<AccountV3>{
        val prefs = context.getSharedPreferences("ACCOUNT_V3_DATA_PREF", Context.MODE_PRIVATE)
        val gson = Gson()
        // Expects a list saved by saveAccountV3DataList. With nothing stored, Gson returns null
        // and an empty list is returned.
        val json = prefs.getString("accountV3List", null)
        // The TypeToken keeps the generic element type, so Gson builds AccountV3 objects rather
        // than maps.
        val type = object : TypeToken<List<AccountV3?>?>() {}.type
        return (gson.fromJson<Any?>(json, type) ?: emptyList<AccountV3>()) as List<AccountV3>
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun saveSpinnerPosition(context: Context, position: Int){
        val prefs = context.getSharedPreferences("ACCOUNT_V3_SPINNER_PREF", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Only spinnerPosition remains in the file; getSpinnerPosition returns 0 when nothing is
        // stored.
        editor.clear()
        editor.putInt("spinnerPosition", position)
        editor.apply()
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun getSpinnerPosition(context: Context): Int{
        val prefs = context.getSharedPreferences("ACCOUNT_V3_SPINNER_PREF", Context.MODE_PRIVATE)
        return prefs.getInt("spinnerPosition", 0)
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun getActiveDevEnv(context: Context): String?{
        val prefs = context.getSharedPreferences("ACTIVE_DEV_ENV_PREF", Context.MODE_PRIVATE)
        // Returns "" when no environment has been chosen, which matches no environment name in
        // loadAlertUrl unless a key is empty.
        return prefs.getString("devEnv", "")
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun saveAlertsUrl(context: Context, alertUrl: String?) {
        val prefs = context.getSharedPreferences("DEV_ENV_ALERT_URL_PREF", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.clear()
        editor.putString("alertsURL", alertUrl)
        editor.apply()
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun loadAlertsUrl(context: Context) {
        val prefs = context.getSharedPreferences("DEV_ENV_ALERT_URL_PREF", Context.MODE_PRIVATE)
        // Restores the value written by saveAlertsUrl. With nothing saved the global becomes "",
        // so ensureAlertUrl will load it again.
        GlobalConstants.ALERTS_DEV_URL = prefs.getString("alertsURL", "")
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun saveDevEnvUrls(context: Context, authUrl: String, registerUrl: String, forgotUrl: String){
        val prefs = context.getSharedPreferences("DEV_ENV_URL_PREF", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Clearing first means all three URLs are replaced together.
        editor.clear()

        editor.putString("authURL", authUrl)
        editor.putString("registerURL", registerUrl)
        editor.putString("forgotURL", forgotUrl)
        editor.apply()
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun getAlertToken(context: Context): String{
        val prefs = context.getSharedPreferences("AUTH_TOKEN_V2", Context.MODE_PRIVATE)
        // Empty when no alert token is stored.
        return prefs.getString("alertTokenV2", "").toString()
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun saveFcmToken(context: Context, fcmToken: String?){
        val prefs = context.getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE)
        // This writer does not clear its file, so any other keys in FCM_TOKEN are kept.
        val editor = prefs.edit()
        editor.putString("REG_ID", fcmToken)
        editor.apply()
    }
}
