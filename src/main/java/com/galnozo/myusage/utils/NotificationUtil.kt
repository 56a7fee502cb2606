/*
 * Sets up one high-importance notification channel and posts notifications on it that open a
 * downloaded PDF when tapped. Both methods take the channel id from the push_alert_channel_id
 * string resource. On Android 8.0 and later, createNotificationChannel must run before
 * showDownloadCompleteNotification for the notification to appear.
 */
package com.galnozo.myusage.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.galnozo.myusage.R

object NotificationUtil {
    fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel (only required for Android 8.0 and higher)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Despite the variable name, this string is the channel id the builder below also
            // uses, while name is the label users see.
            val channelName = context.getString(R.string.push_alert_channel_id)

             val name = "MyUsage Alert"
             val descriptionText = "Push Alerts channel for MyUsage"
             val importance = NotificationManager.IMPORTANCE_HIGH
             val channel = NotificationChannel(channelName, name, importance).apply {
              description = descriptionText
              enableVibration(true)
              // Alternating off and on durations in milliseconds, starting with a delay.
              vibrationPattern = longArrayOf(
                  100, 200, 300, 400, 500,
                  400, 300, 200, 400        )
             }
             // Register the channel with the system
             val notificationManager: NotificationManager =
             context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
             notificationManager.createNotificationChannel(channel)
        }
    }

    fun showDownloadCompleteNotification(context: Context, fileUri: Uri, fileName: String) {
        // Create an intent to open the file
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(fileUri, "application/pdf")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE here. The data URI differs
        // per file, so each file gets its own PendingIntent even with request code 0.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Build the notification
        val notification = NotificationCompat.Builder(context, context.getString(R.string.push_alert_channel_id))
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(fileName)
            .setContentText("Download complete")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // Show the notification
        with(NotificationManagerCompat.from(context)) {
            // The id is the hash of the name, so a later download with the same name replaces the
            // earlier notification, while different names normally stack.
            notify(fileName.hashCode(), notification)
        }
    }
}
