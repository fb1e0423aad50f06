/*
 * Logs in, moves to the Price tab and checks the news card's title. It then opens the
 * notifications screen twice, first from the card and then from the inbox button. Finally it
 * checks the inbox list's size and the titles at its first and last positions.
 */
package com.app.griddy.ui.home.notifications;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Price tab's news card shows the newest in-app message; the inbox lists them all, newest first. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    @Test
    public void priceTabShowsNewestMessageAndInboxListsAll() {
        HomeActivity home = logInMember(MEMBER);
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(HomeActivity.PRICE_TAB);
        // Idling lets the tab's fragment lay out the news card before its title is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Cold snap ahead", text(home, R.id.txtNewsCardTitle));
        ((ViewGroup) home.findViewById(R.id.llNewsCard)).getChildAt(0).performClick();
        // Clicking the card's first child must start the notifications screen, and next confirms
        // which activity started.
        next(NotificationsActivity.class);

        click(home, R.id.imgButtonNotificationInbox);
        NotificationsActivity inbox = next(NotificationsActivity.class);
        ListView list = inbox.findViewById(R.id.listNotifications);
        // Three messages are expected, so position 2 is the last and oldest.
        assertEquals(3, list.getCount());
        assertEquals("Cold snap ahead", title(list, 0));
        assertEquals("Bring a friend", title(list, 2));
    }

    private static String title(ListView list, int position) {
        // getView gets no view to reuse, so each call builds a fresh row from the adapter without
        // the list laying it out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtNewsCardTitle)).getText().toString();
    }
}
