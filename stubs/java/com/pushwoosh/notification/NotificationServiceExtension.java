// Stand-in for Pushwoosh 5's NotificationServiceExtension base, written from the app's calls. handleMessage(Bundle)
// takes an arriving push: unless onMessageReceived consumes it, the factory named by the manifest meta-data
// "com.pushwoosh.notification_factory" builds the notification, which is posted. handleNotification(Bundle) takes
// a tap on it and calls startActivityForPushMessage.
package com.pushwoosh.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pushwoosh.internal.platform.AndroidPlatformModule;

public class NotificationServiceExtension {
    public final boolean handleMessage(Bundle pushBundle) {
        PushMessage message = new PushMessage(pushBundle);
        if (onMessageReceived(message)) return true;
        try {
            Context context = getApplicationContext();
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String factory = meta == null ? null : meta.getString("com.pushwoosh.notification_factory");
            Notification notification = factory == null ? null : ((PushwooshNotificationFactory) Class.forName(factory).newInstance()).onGenerateNotification(message);
            if (notification != null) ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
        } catch (Exception e) {
            android.util.Log.e("Pushwoosh", "notification not shown", e);
        }
        return false;
    }

    public final void handleNotification(Bundle pushBundle) {
        startActivityForPushMessage(new PushMessage(pushBundle));
    }

    public boolean onMessageReceived(PushMessage message) {
        return false;
    }

    protected void startActivityForPushMessage(PushMessage message) {
        Context context = getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public Context getApplicationContext() {
        return AndroidPlatformModule.getApplicationContext();
    }
}
