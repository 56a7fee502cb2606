/*
 * Saves the migrationJSON extra of a received broadcast under migrationData in a private
 * preferences file, and apply writes it to disk in the background.
 */
package com.galnozo.myusage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

class JEABroadCastReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context?,
        intent: Intent?,
    ) {
        try {
            val migrationJSON = intent?.getStringExtra("migrationJSON")

            // A missing extra stores null, which the preferences editor treats as removing the
            // key; any exception, such as one from a null context, goes to MyUsageApp.reportError.
            val sharedPreferences: SharedPreferences = context!!.getSharedPreferences("JEA_MIGRATION_DATA", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            editor.putString("migrationData", migrationJSON)
            editor.apply()
        } catch (e: Exception) {
            MyUsageApp.reportError("JEA Data Migration Failed", e)
        }
    }
}
