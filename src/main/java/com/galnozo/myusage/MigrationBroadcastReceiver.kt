/*
 * On any broadcast, reads the JSON stored under migrationJSON in the private MIGRATION_DATA
 * preferences and broadcasts it again with the ShareMigrationData action, only to receivers
 * holding the SHARE_MIGRATION_DATA permission.
 */
package com.galnozo.myusage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MigrationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            // A null context throws here and is caught and reported like any other failure.
            val prefs = context!!.getSharedPreferences("MIGRATION_DATA", Context.MODE_PRIVATE)
            val migrationData = prefs.getString("migrationJSON", "").toString()
            val migrationIntent = Intent()
            migrationIntent.action = "com.galnozo.ShareMigrationData"
            migrationIntent.putExtra("migrationJSON", migrationData)
            context.sendBroadcast(migrationIntent, "com.galnozo.permission.SHARE_MIGRATION_DATA")
        } catch (ex: Exception) {
            MyUsageApp.reportError("MyUsage Data Migration Failed", ex)
        }
    }
}
