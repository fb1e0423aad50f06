// Stand-in for Fabric's entry point, written from the app's calls: the kits are logged.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "kits " + Arrays.toString(kits));
    }
}
