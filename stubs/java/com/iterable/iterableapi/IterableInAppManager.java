// Stand-in for Iterable's IterableInAppManager, written from the app's calls: holds the in-app messages loaded
// for the current user and offers each new one to the configured in-app handler.
package com.iterable.iterableapi;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class IterableInAppManager {
    private final List<IterableInAppMessage> messages = new ArrayList<>();

    public synchronized List<IterableInAppMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    void sync(final String email) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = Uri.parse("https://api.iterable.com/api/inApp/getMessages").buildUpon()
                            .appendQueryParameter("email", email).appendQueryParameter("count", "100")
                            .appendQueryParameter("platform", "Android").build().toString();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestProperty("Api-Key", IterableApi.getInstance().apiKey);
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                    in.close();
                    JSONArray list = new JSONObject(body.toString("UTF-8")).optJSONArray("inAppMessages");
                    final List<IterableInAppMessage> loaded = new ArrayList<>();
                    for (int i = 0; list != null && i < list.length(); i++) loaded.add(new IterableInAppMessage(list.getJSONObject(i)));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            update(loaded);
                        }
                    });
                } catch (Exception e) {
                    Log.e("IterableInAppManager", "in-app messages not loaded", e);
                }
            }
        }).start();
    }

    private void update(List<IterableInAppMessage> loaded) {
        List<String> known = new ArrayList<>();
        synchronized (this) {
            for (IterableInAppMessage message : messages) known.add(message.getMessageId());
            messages.clear();
            messages.addAll(loaded);
        }
        IterableConfig config = IterableApi.getInstance().config;
        for (IterableInAppMessage message : loaded) {
            if (!known.contains(message.getMessageId()) && config != null && config.inAppHandler != null) {
                // The handler's answer is only logged, while the Iterable SDK would show the
                // message when the handler returns SHOW.
                Log.i("IterableInAppManager", "in-app " + message.getMessageId() + ": " + config.inAppHandler.onNewInApp(message));
            }
        }
    }
}
