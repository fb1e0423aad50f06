/*
 * Turns ConnectivityStatus's network check into an int code, 1 when available and 0 when not.
 */
package com.app.griddy.utils;

import android.content.Context;

import com.app.griddy.data.ConnectivityStatus;

public class NetworkUtil {

    /**
     * 0 when no network is connected, 1 otherwise.
     */
    public static int getConnectivityStatus(Context context) {
        return ConnectivityStatus.isNetworkAvailable(context) ? 1 : 0;
    }
}
