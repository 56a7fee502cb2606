/*
 * Turns each incoming Firebase Cloud Messaging data message into a system notification.
 * onMessageReceived copies payload values into fields, and createChannelAndNotify makes sure the
 * NotificationManager exists and, from Android 8.0, the channel too. showNotification then builds
 * and posts the notification from those fields. The fields are the only hand-off between these
 * steps, so they must be filled before showNotification runs.
 */
package com.galnozo.myusage.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.galnozo.myusage.MyUsageApp;
import com.galnozo.myusage.PushRedirectionActivity;
import com.galnozo.myusage.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class FCMListenerService extends FirebaseMessagingService {

    private boolean isSignedIn, isActive;
    private NotificationManager notificationManager;
    /**
     * Per-message payload values set by onMessageReceived; a key missing from the payload leaves
     * its field null.
     */
    private String title, message, appState, mobileScreen, accountId, meterId, serviceType;

    private void showNotification() { // while showing the notification, check the preconditions if requires.
        isSignedIn = MyUsageApp.isInBackground();
        isActive = MyUsageApp.isInForeground();
        appState = MyUsageApp.getCurrentAccount();

        // Set sound
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        // Serves as the notification id, the PendingIntent request code and the intent action, so
        // each message gets its own notification and PendingIntents instead of replacing the last
        // one; e.g. an uptime of 123456 ms gives id 123456 and action "123456".
        int rand = (int) SystemClock.uptimeMillis();

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID);

        // To return control to app when in background
        Intent intentToLaunch = getPackageManager()
                .getLaunchIntentForPackage(getApplicationContext().getPackageName());
        if (intentToLaunch != null) {
            intentToLaunch.putExtra("notif_clicked", true);
            intentToLaunch.putExtra("screenTag", mobileScreen);
            intentToLaunch.putExtra("accountID", accountId);
            intentToLaunch.putExtra("meterID", meterId);
            intentToLaunch.putExtra("serviceType", serviceType);
            // A unique action keeps this intent from matching an earlier one, because intent
            // matching ignores extras.
            intentToLaunch.setAction(String.valueOf(rand));
        }
        // FLAG_UPDATE_CURRENT refreshes the extras if an equal PendingIntent already exists;
        // FLAG_IMMUTABLE stops the receiving side from altering the wrapped intent.
        PendingIntent fcmPendingIntent = PendingIntent.getActivity(getApplicationContext(), rand, intentToLaunch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // To return control to app on Notification only
        Intent notifyintent = new Intent(this, PushRedirectionActivity.class);
        notifyintent.putExtra("notif_clicked", true);
        notifyintent.putExtra("screenTag", mobileScreen);
        notifyintent.putExtra("accountID", accountId);
        notifyintent.putExtra("meterID", meterId);
        notifyintent.putExtra("serviceType", serviceType);
        if( appState.equals("Login")){
            notifyintent.putExtra("fromSplash", true);
        }
        // setFlags replaces every flag already set, so it must come before addFlags or
        // NO_ANIMATION would be lost.
        notifyintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyintent.setAction(Intent.ACTION_MAIN);
        notifyintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        notifyintent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, rand, notifyintent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        // Priority, sound and vibration set here apply only before Android 8.0; from then on the
        // channel's settings govern them.
        builder.setSmallIcon(R.drawable.ic_stat_ic_notification).setContentTitle(title).setContentText(message).setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL).setSound(soundUri).setAutoCancel(true).setColor(getResources().getColor(R.color.extra_light_blue)).setPriority(NotificationCompat.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_ALL).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}).setStyle(new NotificationCompat.BigTextStyle().bigText(message));


        // Tap target: when MyUsageApp reports neither foreground nor background, the package
        // launch intent is used. Otherwise PushRedirectionActivity is used, but only if both a
        // screen and an account id arrived. In any other case no content intent is set and a tap
        // opens nothing.
        if (!isActive && !isSignedIn)
            builder.setContentIntent(fcmPendingIntent);
        else if (mobileScreen != null && accountId != null) {
            builder.setContentIntent(pendingIntent);
        }

        Notification notification = builder.build();
        notificationManager.notify(rand, notification);
    }

    private void createChannelAndNotify(String fcmMessage) // creates the notification channel if needed, then shows the notification
    {
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        // check if it is already created
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Channels exist only from Android 8.0. The channel is created just once, so later edits
        // to these settings reach only installs where it does not yet exist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && Objects.requireNonNull(notificationManager).getNotificationChannel(CHANNEL_ID) == null) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "MyUsage Alert", importance);
            notificationChannel.setDescription("Push Alerts channel for MyUsage");
            notificationChannel.enableVibration(true);
            // Raises the importance given to the constructor to high before registration, so the
            // channel is registered as high.
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);

        }

        showNotification();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Each value is read by key, and all fields are overwritten on every message before the
        // notification is shown.
        if (remoteMessage.getData() != null) {
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
            mobileScreen = remoteMessage.getData().get("mobile_screen");
            accountId = remoteMessage.getData().get("account_id");
            meterId = remoteMessage.getData().get("meter_id");
            serviceType = remoteMessage.getData().get("service_type");
            createChannelAndNotify(remoteMessage + "");
        }

    }

    @Override
    public void onNewToken(@NonNull String s) {
        // Only delegates to the base class; the new token is not stored or sent anywhere here.
        super.onNewToken(s);
    }


}
