// Stand-in for Pushwoosh 5's PushwooshNotificationFactory base, written from the app's calls.
package com.pushwoosh.notification;

import android.app.Notification;
import android.content.Context;

import com.pushwoosh.internal.platform.AndroidPlatformModule;

public abstract class PushwooshNotificationFactory {
    public abstract Notification onGenerateNotification(PushMessage pushMessage);

    public Context getApplicationContext() {
        return AndroidPlatformModule.getApplicationContext();
    }
}
