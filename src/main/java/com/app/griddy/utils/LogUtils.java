package com.app.griddy.utils;

import android.util.Log;

/**
 * android.util.Log that also takes a null message.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
