// Stand-in for Pushwoosh 5's PushwooshInApp, written from the app's calls (getInstance only).
package com.pushwoosh.inapp;

public class PushwooshInApp {
    private static final PushwooshInApp INSTANCE = new PushwooshInApp();

    public static PushwooshInApp getInstance() {
        return INSTANCE;
    }
}
