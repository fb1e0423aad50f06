/*
 * Sends app events to Mixpanel through one process-wide instance of this class. init creates that
 * instance from a Context, and get returns it. The Mixpanel client is not created until the first
 * tracking call needs it, by mixpanel(), which uses the stored Context. Every event name is sent
 * with the prefix "Android - ".
 */
package com.app.griddy.utils.analytics;

import android.content.Context;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
    private static final String TAG = "Analytics";
    private Context context = null;
    private MixpanelAPI mixpanelApi = null;

    // /////////////////////////////////////////////////////////
    // MARK: Singleton
    // /////////////////////////////////////////////////////////
    private static Analytics instance = null;

    /**
     * Only the first call creates the instance; later calls log and keep the Context given the
     * first time.
     */
    public static void init(Context context) {
        Log.d("Analytics", "initializing");
        if (instance == null) {
            instance = new Analytics(context);
        }

    }

    /**
     * Returns null until init has run, so callers check for null before use.
     */
    public synchronized static Analytics get() {
        return instance;
    }

    // /////////////////////////////////////////////////////////
    // MARK: Constructors
    // /////////////////////////////////////////////////////////

    public Analytics(Context context) {
        this.context = context;
    }

    // /////////////////////////////////////////////////////////
    // MARK: API: Global
    // /////////////////////////////////////////////////////////

    public void track(String event, JSONObject properties) {
        Log.d("Analytics", "tracking" + event);
        // The prefix keeps event names from this platform apart, e.g. "Login" is sent as "Android
        // - Login".
        String val = "Android - " + event;
        mixpanel().track(val, properties);
    }

    public void track(String event) {
        Log.d("Analytics", "tracking" + event);
        String val = "Android - " + event;
        mixpanel().track(val);
    }

    public void appStart() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("App", "Android");
            // Registers the super property before tracking App Start, so "App": "Android" goes
            // with that event and with every later event from this client.
            mixpanel().registerSuperProperties(properties);
            this.track("App Start");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void identify(String uniqueID) {
        mixpanel().identify(uniqueID);
    }

    public void alias(String alias) {
        // Links the alias to the current distinct id.
        mixpanel().alias(alias, null);
        // Points the People profile at the current distinct id, so later setUserProperty calls
        // update that profile.
        mixpanel().getPeople().identify(mixpanel().getDistinctId());
    }

    public void setUserProperty(JSONObject properties) {
        mixpanel().getPeople().set(properties);
    }

    public void pageView(String page) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("Page", page);
            this.track("Page View", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void flush() {
        mixpanel().flush();
    }

    // /////////////////////////////////////////////////////////
    // MARK: Implementation
    // /////////////////////////////////////////////////////////

    private MixpanelAPI mixpanel() {
        // Builds the client on first use from the Context passed to the constructor.
        if (mixpanelApi == null) {
            mixpanelApi = MixpanelAPI.getInstance(this.context, "YOUR_MIXPANEL_TOKEN");
        }
        return mixpanelApi;
    }
    
}
