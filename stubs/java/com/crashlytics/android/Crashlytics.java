// Stand-in for the Crashlytics kit, written from the app's calls (passed to Fabric.with): crash reports are not sent.
package com.crashlytics.android;

public class Crashlytics {
}
