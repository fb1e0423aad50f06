/*
 * Sends a JSON object to a URL with POST or PUT and does not report the result to the caller. The
 * request is queued on OkHttp's dispatcher through the Firebase Performance wrapper, so the call
 * returns before any network traffic. Failures are only printed, and responses are closed without
 * being read.
 */
package com.app.griddy.data;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ExternalHttpManager {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void sendJson(String url, String method, JSONObject json) {
        // A new client is built on every call, so no connection pool or configuration is shared
        // between sends.
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(
                JSON, json.toString());

        Request.Builder builder = new Request.Builder()
                .url(url);

        // Matching is case-sensitive: "post" or "GET" falls to default and nothing is sent.
        switch (method) {
            case "POST":
                builder.post(body);
                break;
            case "PUT":
                builder.put(body);
                break;
            default:
                // only POST and PUT are sent
                return;
        }

        Request request = builder.build();

        Call mCall = client.newCall(request);

        // Callbacks run on an OkHttp worker thread, not the caller's thread.
        FirebasePerfOkHttpClient.enqueue(mCall, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing releases the connection; the status and body are discarded, so server
                // errors go unnoticed.
                response.close();
            }
        });

    }

}
