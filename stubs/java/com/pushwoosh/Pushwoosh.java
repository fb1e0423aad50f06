// Stand-in for the Pushwoosh 5 SDK entry point, written from the app's calls. The hardware id and the push token
// are made on this device once and kept in preferences; tags are logged.
package com.pushwoosh;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pushwoosh.exception.RegisterForPushNotificationsException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.platform.AndroidPlatformModule;
import com.pushwoosh.tags.Tags;

import java.util.UUID;

public class Pushwoosh {
    private static final Pushwoosh INSTANCE = new Pushwoosh();

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AndroidPlatformModule.getApplicationContext().getSharedPreferences("pushwoosh", Context.MODE_PRIVATE);
    }

    private static synchronized String made(String key) {
        String value = prefs().getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(key, value).apply();
        }
        return value;
    }

    public String getHwid() {
        return made("hwid");
    }

    /**
     * The token is a random id kept in preferences, while Pushwoosh gets its token from the push
     * service.
     */
    public void registerForPushNotifications(final Callback<String, RegisterForPushNotificationsException> callback) {
        final String token = made("push_token");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.process(new Result<String, RegisterForPushNotificationsException>(token, null));
            }
        });
    }

    /**
     * Tags are only logged, while Pushwoosh sends them to its servers.
     */
    public void sendTags(Tags tags) {
        Log.i("Pushwoosh", "tags " + tags.toJson());
    }
}
