/*
 * Opens an HttpURLConnection to the given URL, wrapped by Firebase Performance so the request is
 * measured, and presets it for an uncached, non-interactive request with a body. If flagGoogle is
 * false, the access token stored in APrefs is added as a Bearer Authorization header. On a
 * malformed URL or an IOException the method logs the problem and returns null. An IOException
 * also posts SERVER_ERROR when the network is available, or CONNECTION_ERROR when it is not.
 */
package com.app.griddy.data;

import android.util.Log;

import com.app.griddy.app.App;
import com.app.griddy.app.ApplicationStates;
import com.app.griddy.utils.APrefs;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpConnectionFactory {

  private static final String TAG = "HttpConnectionFactory";

  public static HttpURLConnection getHttpUrlConnection(String url, boolean flagGoogle) {
    HttpURLConnection httpURLConnection = null;
    try {
      URL u = new URL(url);
      httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
      httpURLConnection.setUseCaches(false);
      httpURLConnection.setAllowUserInteraction(false);
      httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

      if (!flagGoogle) {
        // The token is read when the connection is opened, so a token saved by a refresh applies
        // to every connection opened afterwards.
        httpURLConnection.setRequestProperty("Authorization", "Bearer " + new APrefs().getNMToken());
      }
      httpURLConnection.setDoOutput(true);
    } catch (MalformedURLException e) {
      Log.e(TAG,"Exception msg:"+e.getMessage());
      e.printStackTrace();
    } catch (IOException io) {
      Log.e(TAG,"Exception msg:"+io.getMessage());
      io.printStackTrace();
      // Separates a server or transport failure, where the device is online, from the device
      // having no connectivity at all.
      if(ConnectivityStatus.isNetworkAndInternetAvailable(App.getAppContext()))
        App.errorMessageHandler.obtainMessage(ApplicationStates.SERVER_ERROR.ordinal())
        .sendToTarget();
      else
        App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal())
        .sendToTarget();
    } finally {
      if (httpURLConnection != null) {
        try {
          httpURLConnection.disconnect();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return httpURLConnection;
  }

}
