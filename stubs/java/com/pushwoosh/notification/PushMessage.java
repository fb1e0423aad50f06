// Stand-in for Pushwoosh 5's PushMessage, written from the app's calls: built from a push's Bundle
// ("header" is the title, "title" the message text).
package com.pushwoosh.notification;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    private final Bundle bundle;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getHeader() {
        return bundle.getString("header");
    }

    public String getMessage() {
        return bundle.getString("title");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException ignored) {
            }
        }
        return json;
    }
}
