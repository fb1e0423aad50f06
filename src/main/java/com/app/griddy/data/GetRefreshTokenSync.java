/*
 * Exchanges the stored refresh token for a new access token through a blocking HTTP request and
 * saves the result in APrefs. getRefreshTokenSync gets a connection from HttpConnectionFactory,
 * writes a JSON body holding the token, then branches on the response code. A 200 stores the
 * access_token field, 401 or 403 logs the user out through forceLogout, and any other code logs
 * the error body through readErrorStream and shows a connectivity message. Network exceptions are
 * logged, and most of them also show that message.
 */
package com.app.griddy.data;

import android.content.Intent;
import android.util.Log;

import com.app.griddy.app.App;
import com.app.griddy.app.ApplicationStates;
import com.app.griddy.ui.shared.SplashActivity;
import com.app.griddy.utils.APrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class GetRefreshTokenSync {

  private static final String TAG = "GetRefreshTokenSync";

  public static void getRefreshTokenSync(){
    String refreshToken = new APrefs().getNMRefreshToken();
    // An empty refresh token leaves nothing to renew, so the user is logged out without any
    // network call.
    if(refreshToken.equals("")){
      forceLogout();
      return;
    }
    HttpURLConnection httpURLConnection = null;
    try {
      httpURLConnection = HttpConnectionFactory.getHttpUrlConnection("https://app.energy-service.example/api/v1/users/token/refresh",false);
      JSONObject p = new JSONObject();
      p.put("token",refreshToken);
      // Asking for the output stream sends the request, and because the factory set doOutput it
      // goes out as a POST.
      OutputStream outputStream = httpURLConnection.getOutputStream();
      outputStream.write(p.toString().getBytes());
      outputStream.flush();
      // This blocks until the server answers. Timeouts and connection failures are thrown here as
      // the exceptions caught below.
      int responseCode = httpURLConnection.getResponseCode();
      if(responseCode==HttpURLConnection.HTTP_OK){
        //success
        BufferedReader in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

        String inputLine;
        StringBuilder sb = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
          // The lines are joined back together so the whole body can be parsed as one JSON object.
          sb.append(inputLine).append("\n");
        }
        JsonParser jsonParser= new JsonParser();
        JsonObject jsonObject = jsonParser.parse(sb.toString()).getAsJsonObject();
        // Only access_token is read. If that field is missing, get returns null and the
        // NullPointerException is caught below without a user message.
        String access_token = jsonObject.get("access_token").getAsString();
        new APrefs().putNMToken(access_token);
        in.close();
      }
      else if(responseCode==403||responseCode==401){
        // The error body is only logged. The rejected token itself ends the session.
        readErrorStream(httpURLConnection);
        //force logout necessary here
        forceLogout();
      }
      else
      {
        readErrorStream(httpURLConnection);
        // Other failure codes keep the session and only show a connectivity message.
        ConnectivityStatus.errorMessageHelper();
      }
    }
    catch (SSLHandshakeException ssl){
      Log.e(TAG,"Exception msg:"+ssl.getMessage());
      ssl.printStackTrace();
      ConnectivityStatus.errorMessageHelper();
    }
    catch (SocketTimeoutException timeout){
      Log.e(TAG,"Exception msg:"+timeout.getMessage());
      timeout.printStackTrace();
      ConnectivityStatus.errorMessageHelper();
    }
    catch (ConnectException connect){
      Log.e(TAG,"Exception msg:"+connect.getMessage());
      connect.printStackTrace();
      ConnectivityStatus.errorMessageHelper();
    }
    catch (UnknownHostException host){
      Log.e(TAG,"Exception msg:"+host.getMessage());
      host.printStackTrace();
      ConnectivityStatus.errorMessageHelper();
    }
    catch (NullPointerException n){
      Log.e(TAG,"Exception msg:"+n.getMessage());
      n.printStackTrace();
    }
    catch (NoRouteToHostException noroute) {
      Log.e(TAG,"Exception msg:"+noroute.getMessage());
      noroute.printStackTrace();
      ConnectivityStatus.errorMessageHelper();
    }
    catch (Exception e){
      Log.e(TAG,"Exception msg:"+e.getMessage());
      e.printStackTrace();
    }
    finally {
      // Make sure to close the connection after use.
      if (httpURLConnection != null) {
        try {
          httpURLConnection.disconnect();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Posts SESSION_EXPIRED_ERROR to the app-wide handler, clears the session data with
   * GDDataManager.logout, then reopens SplashActivity. NEW_TASK is required because the activity
   * is started from the application context rather than from an activity.
   */
  private static void forceLogout(){
    Log.i(TAG,"forceLogout(), SESSION_EXPIRED_ERROR");
    App.errorMessageHandler.obtainMessage(ApplicationStates.SESSION_EXPIRED_ERROR.ordinal())
        .sendToTarget();
    GDDataManager.get().logout();
    Intent intent = new Intent(App.getAppContext(), SplashActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    App.getAppContext().startActivity(intent);
  }

  private static void readErrorStream(HttpURLConnection httpURLConnection){
    try {
      // getErrorStream returns null when the server sent no error body, so that case ends early.
      if (httpURLConnection.getErrorStream() == null) {
        Log.e(TAG,"readErrorStream(): no error body");
        return;
      }
      BufferedReader inE = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream()));
      String inputLineE;
      StringBuilder sbE = new StringBuilder();
      while ((inputLineE = inE.readLine()) != null) {
        sbE.append(inputLineE).append("\n");
      }
      Log.e(TAG,"readErrorStream():"+sbE.toString());
      inE.close();
    }
    catch (IOException io){
      io.printStackTrace();
      Log.e(TAG,"readErrorStream():"+io.getMessage());
    }
  }
}
