/*
 * Decides whether the app can reach its backend by combining the system's active-network state,
 * the airplane-mode setting and the result of an HTTPS health-check probe. checkActiveConnection
 * runs the probe on a background AsyncTask and stores the outcome in the shared static
 * isActiveConnection flag. isNetworkAndInternetAvailable reads that flag, so its answer reflects
 * the last finished probe. errorMessageHelper uses the combined check to tell the app-wide handler
 * whether a failure was a server error or a connection error.
 */
package com.app.griddy.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.app.griddy.app.App;
import com.app.griddy.app.ApplicationStates;
import com.app.griddy.ui.home.InsightFragment;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

public class ConnectivityStatus extends ContextWrapper {
    /**
     * Shared by every static method and reassigned on each call, including from the background
     * probe thread.
     */
    private static ConnectivityManager mConMgr;
    /**
     * Starts true so checks pass before any probe finishes; volatile because the probe's catch
     * blocks write it on a background thread while other code reads it elsewhere.
     */
    public static volatile boolean isActiveConnection = true;

    private static final String TAG = "ConnectivityStatus";


    public ConnectivityStatus(Context base) {
        super(base);
    }


    /**
     * Returns true only when the context is non-null, a ConnectivityManager exists, the active
     * network is available and connected, the last probe succeeded and airplane mode is off; every
     * other path returns false.
     */
    public static boolean isNetworkAndInternetAvailable(Context context) {


        if (context != null) {
            mConMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // A missing setting reads as 0, which counts as airplane mode off.
            boolean isAirPlaneModeOn = Settings.Global.getInt(
                    context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON,
                    0) != 0;

            if (mConMgr != null) {
                mConMgr.getActiveNetworkInfo();
            }
            //check mConMgr
            if (mConMgr == null) {
                return false;
            }
            // check active network info for null
            if (mConMgr.getActiveNetworkInfo() == null) {
                return false;
            }
            try {
                return (mConMgr != null
                        && mConMgr.getActiveNetworkInfo() != null
                        && mConMgr.getActiveNetworkInfo().isAvailable()
                        && mConMgr.getActiveNetworkInfo().isConnected()) && (isActiveConnection && !isAirPlaneModeOn);
            } catch (Exception ex) {
                // Any exception, for example the active network dropping between the repeated
                // lookups, is reported as unavailable.
                ex.printStackTrace();
                return false;
            }

        }

        return false;
    }

    /**
     * Narrower than isNetworkAndInternetAvailable: it ignores airplane mode and the probe flag. A
     * null context throws inside the try and yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // if no network is available networkInfo will be null, otherwise check if we are connected
            if (networkInfo != null && networkInfo.isConnected()) {
                isNetworkAvailable = true;
            }
        } catch (Exception ex) {

        }
        return isNetworkAvailable;
    }

    /**
     * Fire-and-forget: returns at once, and isActiveConnection changes only after the probe
     * finishes. A null context starts no probe and leaves the flag unchanged.
     */
    public static void checkActiveConnection(Context context) {

        Log.i(TAG, "checkActiveConnection");

        if (context != null) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean isConnected = false;
                    try {
                        boolean isAirPlaneModeOn = Settings.Global.getInt(
                                context.getContentResolver(),
                                Settings.Global.AIRPLANE_MODE_ON,
                                0) != 0;

                        mConMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                        if (mConMgr != null
                                && mConMgr.getActiveNetworkInfo() != null
                                && mConMgr.getActiveNetworkInfo().isAvailable()
                                && mConMgr.getActiveNetworkInfo().isConnected() && (!isAirPlaneModeOn)) {

                            // Reached only when the system reports a connected network with
                            // airplane mode off; otherwise isConnected stays false without any
                            // request.
                            URL url = new URL("https://app.energy-provider.example/api/v1/users/healthcheck");
                            HttpURLConnection urlc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                            try {
                                urlc.connect();

                                // Only an exact 200 counts as connected; redirects and error
                                // statuses leave isConnected false.
                                if(urlc.getResponseCode() == 200)
                                {
                                    //Connected
                                    isConnected = true;
                                }
                            } finally {
                                // Runs in finally so the connection is released even when
                                // connect() or getResponseCode() throws.
                                urlc.disconnect();
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }  catch (SSLHandshakeException ex)
                    {
                        ex.printStackTrace();
                        // The flag is cleared right away on the background thread; onPostExecute
                        // later writes the returned value, which is false on every exception path.
                        isActiveConnection = false;
                    } catch (SocketException ex)
                    {
                        ex.printStackTrace();
                        isActiveConnection = false;
                    } catch (UnknownHostException ex)
                    {
                        ex.printStackTrace();
                        isActiveConnection = false;
                    }catch (IOException ex)
                    {
                        ex.printStackTrace();
                        isActiveConnection = false;
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                        isActiveConnection = false;
                    }
                    return isConnected;
                }

                @Override
                protected void onPostExecute(Boolean isConnected) {
                    // Runs on the main thread and overwrites the flag with the probe result, so a
                    // successful probe restores it to true after earlier failures.
                    isActiveConnection = isConnected;
                    if(isActiveConnection) {
                        if (InsightFragment.connectionActivityHandler != null) {
                            // Message code 1 is posted only on success and only if the fragment
                            // has registered its handler; failures send nothing here.
                            InsightFragment.connectionActivityHandler.obtainMessage(1).sendToTarget();
                        }
                    }
                }
            }.execute();
        }
    }


    /**
     * Message codes are enum ordinals, so the receiving handler must compare against ordinal() and
     * reordering ApplicationStates would change them. Network-and-probe OK maps to SERVER_ERROR;
     * anything else maps to CONNECTION_ERROR.
     */
    public static void errorMessageHelper()
    {
        boolean isAvailable = isNetworkAndInternetAvailable(App.getAppContext());
        if(isAvailable)
        {
            App.errorMessageHandler.obtainMessage((ApplicationStates.SERVER_ERROR.ordinal())).sendToTarget();
        }
        else
        {
            App.errorMessageHandler.obtainMessage((ApplicationStates.CONNECTION_ERROR.ordinal())).sendToTarget();
        }

    }
}
