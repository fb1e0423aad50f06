/*
 * Checks that turning the refill switch off is stored both in prefs and on the server while the
 * price-alert switch stays on. The test opens the screen from Settings, waits for both switches to
 * load as on, flips one, waits for prefs to change, then fetches the member back through the data
 * manager.
 */
package com.app.griddy.ui.accounts.settings;

import static com.app.griddy.AppDriver.PASSWORD;
import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.logIn;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.app.griddy.R;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;
import com.app.griddy.utils.APrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The refill and price-alert switches are saved through members/update and kept in prefs. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    @Test
    public void switchingRefillOffIsSavedOnTheServerAndInPrefs() {
        click(logIn("settings@example.com", PASSWORD), R.id.txtSetting);
        click(next(SettingsActivity.class), R.id.lblNotifications);
        NotificationSettings screen = next(NotificationSettings.class);
        Switch refill = screen.findViewById(R.id.switchRefillNotification);
        Switch priceAlert = screen.findViewById(R.id.switchPriceAlertNotification);
        // Both switches start on after members/get, so the test waits for that before clicking.
        waitFor("members/get", () -> refill.isChecked() && priceAlert.isChecked());

        click(screen, R.id.switchRefillNotification);
        // Prefs change only after the update completes, so waiting on the stored member shows the
        // save went through; the switch is checked afterwards.
        waitFor("members/update", () -> !new APrefs().getMember().isRefillNotification());
        assertFalse(refill.isChecked());
        assertTrue(priceAlert.isChecked());

        // The one-element array carries the callback's member back to the test, which polls until
        // it is filled.
        GDUser[] onServer = new GDUser[1];
        GDDataManager.get().getMemberByMemberId(GDDataManager.get().getMe().getMemberId(), up -> onServer[0] = (GDUser) up.data);
        waitFor("members/get", () -> onServer[0] != null);
        assertFalse(onServer[0].isRefillNotification());
        assertTrue(onServer[0].isPriceAlertNotification());
    }
}
