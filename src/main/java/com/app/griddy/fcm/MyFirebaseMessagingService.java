/*
 * Receives Firebase Cloud Messaging messages and turns their data payloads into a local
 * notification that opens HomeActivity on a chosen tab. onMessageReceived logs the message and
 * reads header, title and the deep link from the data map. It then asks isGoshtPushFromIterable
 * whether to skip the message; otherwise it calls sendNotification with the tab taken from the
 * link. Exceptions from a bad payload are printed rather than thrown.
 */
package com.app.griddy.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.app.griddy.R;
import com.app.griddy.ui.home.HomeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {

            Log.d(TAG, "From: " + remoteMessage.getFrom());

            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            }

            if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }

            // Missing keys become empty strings. The title value becomes the notification body,
            // and the "l" value is the deep link.
            String header = remoteMessage.getData().get("header") != null ? remoteMessage.getData().get("header").toString() : "";
            String deepLink = remoteMessage.getData().get("l") != null ? remoteMessage.getData().get("l").toString() : "";
            String title = remoteMessage.getData().get("title") != null ? remoteMessage.getData().get("title").toString() : "";

            if (!isGoshtPushFromIterable(remoteMessage)) {
                sendNotification(header, title, getTabNameFromDeepLink(deepLink));
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String header, String body, String tabName) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("OPEN_TAB_FROM_NOTIFICATION", tabName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extra,
        // so a tap opens the tab from the latest message; FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8.0 and later a notification needs a channel, and this id must match the one
        // given to the builder below. On those versions the channel's vibration pattern applies
        // instead of the builder's setVibrate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "price_alert_notification_channel";
            CharSequence name = "My Notifications";
            String description = "Channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = new NotificationCompat.Builder(this, "price_alert_notification_channel")
                .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentTitle(header)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.pink)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent)
                .build();

        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify( /*notification id*/0, notification);
    }

    private String getTabNameFromDeepLink(String deepLink) {
        try {
            if (!deepLink.isEmpty()) {
                return deepLink.split("://")[1];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Parses the "itbl" entry as JSON and returns its isGhostPush flag. A missing entry makes new
     * JSONObject("") throw, and a missing key makes getBoolean throw; both cases return false, so
     * the message is shown.
     */
    private boolean isGoshtPushFromIterable(RemoteMessage remoteMessage) {
        try {
            String itbl = remoteMessage.getData().get("itbl") != null ? remoteMessage.getData().get("itbl").toString() : "";
            JSONObject notification = new JSONObject(itbl);
            return notification.getBoolean("isGhostPush");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
