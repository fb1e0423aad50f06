// Stand-in for Pushwoosh 5's tags.Tags, written from the app's calls.
package com.pushwoosh.tags;

import org.json.JSONException;
import org.json.JSONObject;

public class Tags {
    private final JSONObject json = new JSONObject();

    public static Tags stringTag(String key, String value) {
        Tags tags = new Tags();
        try {
            tags.json.put(key, value);
        } catch (JSONException ignored) {
        }
        return tags;
    }

    public JSONObject toJson() {
        return json;
    }
}
