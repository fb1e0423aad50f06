// Stand-in for Firebase Performance's FirebasePerfUrlConnection, written from the app's calls: returns the connection unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
