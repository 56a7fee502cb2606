/*
 * Posts a notification that shows a bitmap in big-picture style and, when tapped, opens the given
 * URI as a PNG in a viewer activity. On Android O and later it first creates the default
 * notification channel if it does not exist yet. The notification is then built with the supplied
 * title and posted under an id taken from system uptime.
 */
package com.galnozo.myusage.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.galnozo.myusage.R
import java.util.Objects

class PushNotificationUtil {
    companion object {
        @JvmStatic
        fun showPictureNotification(uri: Uri?, activityContext: Context,
                                bitmap: Bitmap, title: String ) {
                // When the notification is clicked, the image is opened in a viewer
                val gmailIntent = Intent(Intent.ACTION_VIEW)
                gmailIntent.setDataAndType(uri, "image/png")

                gmailIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                // Lets the receiving viewer read a content URI without holding its own permission.
                gmailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching pending intent from
                // an earlier call before creating a new one. FLAG_IMMUTABLE stops receivers from
                // altering it.
                val gmailPendingIntent = PendingIntent.getActivity(
                    activityContext,
                    0,
                    gmailIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
                )
                val channelId = activityContext.getString(R.string.default_notification_channel_id)
                val notificationManager: NotificationManager = activityContext
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Since android Oreo notification channel is needed.
                      Objects.requireNonNull(notificationManager)
                    // Created only when absent; once a channel exists, the system keeps its
                    // importance and vibration settings, so changes here will not reach existing
                    // installs.
                    if (notificationManager.getNotificationChannel(channelId) == null) {
                        val channel = NotificationChannel(
                                channelId,
                                "MyUsage Alert",
                                NotificationManager.IMPORTANCE_DEFAULT)
                                channel.description = "Push Alerts channel for MyUsage"
                channel.enableVibration(true)
                channel.importance = NotificationManager.IMPORTANCE_HIGH
                channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                notificationManager.createNotificationChannel(channel)
                    }
                }
                    val notification: Notification = NotificationCompat.Builder(activityContext, channelId)
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setContentText(activityContext.getString(R.string.notification_text_title))
                        .setContentTitle(title)
                        .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                        .setContentIntent(gmailPendingIntent)
                        .build()
                    notification.flags = notification.flags or 0x4000010

                    // Uptime millis truncated to Int usually differs between calls, so each call
                    // posts a separate notification rather than replacing the previous one.
                    val notificationId = SystemClock.uptimeMillis().toInt()
                    val mNotificationManager: NotificationManager = activityContext
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    Objects.requireNonNull(mNotificationManager)
                    mNotificationManager.notify(notificationId, notification)
            }
    }
}
