/*
 * Feeds messages to the Firebase messaging service directly and checks the notifications it posts.
 * It covers the channel, title and text, the tab that tapping opens, and that a ghost push posts
 * nothing. The member is logged in first. `push` builds the intent that Firebase would deliver and
 * runs the service's start command with it.
 */
package com.app.griddy.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.app.griddy.AppDriver;
import com.app.griddy.R;
import com.app.griddy.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Takes alternating keys and values as message data. An odd count throws on the missing last
     * value.
     */
    private static void push(String... keyValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        // Creates the service and delivers the intent through one start command, with flags 0 and
        // start id 1, as the system would for a message event.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushPostsOnItsChannelAndOpensTheTabItNames() {
        AppDriver.logIn(AppDriver.MEMBER, AppDriver.PASSWORD);
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        push("from", "sender", "header", "Price alert", "title", "Prices are low now", "l", "app://savings");

        // The channel exists once the first push has been handled, so it is created on demand
        // before posting.
        assertNotNull(manager.getNotificationChannel("price_alert_notification_channel"));
        // `getNotification(0)` looks up the notification posted with id 0.
        Notification notification = notifications.getNotification(0);
        assertEquals("price_alert_notification_channel", notification.getChannelId());
        assertEquals("Price alert", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Prices are low now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Gets the intent wrapped in the notification's pending intent. Starting `HomeActivity`
        // with it shows which tab a tap selects, here the savings tab for the savings link.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        assertEquals(HomeActivity.ACTUAL_SAVINGS_TAB, ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());

        // A later push opens its own tab, not the one of the push before it.
        push("header", "Usage", "title", "See your usage", "l", "app://usage");
        // The second push is also posted under id 0 and replaces the first. Its intent must carry
        // the usage tab, not the extras left over from the earlier push.
        assertEquals("usage", shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent()
                .getStringExtra("OPEN_TAB_FROM_NOTIFICATION"));

        push("header", "Ghost", "title", "silent", "itbl", "{\"isGhostPush\":true}");
        // A ghost push is not posted, so the usage notification is still the only one.
        assertEquals(1, notifications.size());
        assertEquals("Usage", notifications.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
