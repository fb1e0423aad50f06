// Stand-in for Iterable's IterableApi, written from the app's calls. setEmail loads the user's in-app messages
// from the Iterable API (GET https://api.iterable.com/api/inApp/getMessages, header Api-Key) into the in-app
// manager; registerForPush has no push token to send on this host and only logs.
package com.iterable.iterableapi;

import android.content.Context;
import android.util.Log;

public class IterableApi {
    private static final IterableApi INSTANCE = new IterableApi();
    private final IterableInAppManager inAppManager = new IterableInAppManager();
    String apiKey;
    IterableConfig config;
    private String email;

    public static void initialize(Context context, String apiKey, IterableConfig config) {
        INSTANCE.apiKey = apiKey;
        INSTANCE.config = config;
    }

    public static IterableApi getInstance() {
        return INSTANCE;
    }

    public void setEmail(String email) {
        this.email = email;
        if (email != null) inAppManager.sync(email);
    }

    public void registerForPush() {
        Log.i("IterableApi", "registerForPush for " + email + ": no push token on this host");
    }

    public IterableInAppManager getInAppManager() {
        return inAppManager;
    }
}
