/*
 * Simulates losing and regaining the device network while home is open. It checks that
 * `ConnectivityStatus` tracks the health check and that the usage tab switches between an offline
 * page and the live page. `network` changes what the connectivity manager reports and broadcasts
 * the change. `usageTab` finds the usage fragment's view, so the banner and web view can be
 * inspected.
 */
package com.app.griddy.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.app.griddy.AppDriver;
import com.app.griddy.R;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.home.UsageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityStatusTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's network goes down or comes back, and Android tells the app. */
    private void network(NetworkInfo info) {
        // The shadow's active network is set before the broadcast, so any receiver that queries
        // the manager while handling the broadcast already sees the new state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns the view of the first `UsageFragment` the fragment manager holds. It fails the test
     * if that fragment has not been added yet, so the tab must be selected first.
     */
    private static View usageTab(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UsageFragment) return fragment.getView();
        }
        throw new AssertionError("no usage tab");
    }

    @Test
    public void failedHealthCheckStopsCallsAndUsageTabShowsOfflineBannerUntilRetry() {
        HomeActivity home = AppDriver.logIn(AppDriver.MEMBER, AppDriver.PASSWORD);
        AppDriver.waitFor("the health check to pass", () -> ConnectivityStatus.isNetworkAndInternetAvailable(app));
        // Keeps the connected `NetworkInfo` so the same one can be restored when the network comes
        // back.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        // A Wi-Fi network (subtype 0, marked available) whose state is disconnected, which is what
        // Android reports when the connection drops.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AppDriver.waitFor("the health check to fail", () -> !ConnectivityStatus.isActiveConnection);
        assertFalse(ConnectivityStatus.isNetworkAndInternetAvailable(app));
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(HomeActivity.USAGE_TAB).select();
        View tab = usageTab(home);
        AppDriver.waitFor("the offline banner", () -> tab.findViewById(R.id.llOfflineBanner).isShown());
        WebView usage = tab.findViewById(R.id.webview);
        tab.findViewById(R.id.llOfflineBanner).performClick();
        // Runs main-thread work posted by the banner tap, including anything delayed by up to a
        // second, before waiting on the web view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While offline, tapping the banner loads the bundled offline page from the app's assets,
        // and the banner stays shown.
        AppDriver.waitFor("the offline page", () -> "file:///android_asset/offline-usage/index.html".equals(shadowOf(usage).getLastLoadedUrl()));
        assertTrue(tab.findViewById(R.id.llOfflineBanner).isShown());

        network(online);
        AppDriver.waitFor("the health check to pass again", () -> ConnectivityStatus.isNetworkAndInternetAvailable(app));
        tab.findViewById(R.id.llOfflineBanner).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the health check passes again, the same tap loads the live usage page and the
        // banner is removed from layout, not just hidden.
        AppDriver.waitFor("the usage page", () -> shadowOf(usage).getLastLoadedUrl().contains("/usage_v2?"));
        assertTrue(tab.findViewById(R.id.llOfflineBanner).getVisibility() == View.GONE);
    }
}
