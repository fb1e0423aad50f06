/*
 * Loads the Pushwoosh notification extension named in the manifest and feeds it pushes before and
 * after login. Before login, a tapped push opens landing. After login, a message is shown with the
 * member's first name filled in, and a tapped push opens home on the price tab. Device
 * registration is counted from the lines the test server writes to its log, to check that home
 * registers the device exactly once.
 */
package com.app.griddy.pushNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.app.griddy.AppDriver;
import com.app.griddy.R;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.shared.LandingActivity;
import com.app.griddy.utils.APrefs;
import com.pushwoosh.notification.NotificationServiceExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GriddyNotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The extension the manifest names, as the Pushwoosh service would load it. */
    private NotificationServiceExtension extension() throws Exception {
        // Reads the application's manifest meta-data, where the extension's class name is stored
        // under the Pushwoosh key.
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // A new instance is created for each call, as the Pushwoosh service would load it. No
        // state is kept between calls in this test.
        return (NotificationServiceExtension) Class.forName(meta.getString("com.pushwoosh.notification_service_extension")).newInstance();
    }

    private static Bundle push(String title) {
        Bundle push = new Bundle();
        push.putString("header", "Your bill");
        push.putString("title", title);
        return push;
    }

    private static long registrations() throws Exception {
        // Counts successful register-device calls the test server has logged so far. Comparing
        // counts taken before and after gives the calls this test made.
        return Files.readAllLines(Paths.get("target/server/server.log")).stream().filter(l -> l.contains("users/registerdevice -> 200")).count();
    }

    @Test
    public void homeRegistersOnceAndPushesGreetTheMemberAndOpenHomeOrLanding() throws Exception {
        // With no one logged in, tapping a push starts the landing screen.
        extension().handleNotification(push("Prices are up"));
        assertEquals(LandingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        long before = registrations();
        AppDriver.logIn(AppDriver.MEMBER, AppDriver.PASSWORD);
        AppDriver.waitFor("device registration", () -> new APrefs().get("DEVICE_HARDWAREID_REGISTERED", false));

        // The `[FNAME]` placeholder in the title is replaced with the logged-in member's first
        // name in the posted notification's text.
        extension().handleMessage(push("[FNAME], your statement is ready"));
        // Reads the notification posted with id 1.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Maria, your statement is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        extension().handleNotification(push("Prices are up"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("PUSH_RECEIVE_EVENT", false));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, opened).setup().get();
        assertEquals(HomeActivity.PRICE_TAB, ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());
        // Waits three real seconds, so a registration from a second resume of home would have time
        // to reach the server log before the count is checked.
        long end = System.currentTimeMillis() + 3000;
        AppDriver.waitFor("a second resume to settle", () -> System.currentTimeMillis() > end);
        assertEquals(1, registrations() - before);
    }
}
