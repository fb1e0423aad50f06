// Stand-in for Pushwoosh's AndroidPlatformModule, written from the app's calls: the running application's context.
package com.pushwoosh.internal.platform;

import android.content.Context;

public class AndroidPlatformModule {
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
