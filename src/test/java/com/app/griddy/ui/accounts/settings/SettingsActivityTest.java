/*
 * Checks logging out from Settings: clicking the logout row shows a confirm dialog with the logout
 * detail text, and confirming opens the landing screen and clears the stored session.
 */
package com.app.griddy.ui.accounts.settings;

import static com.app.griddy.AppDriver.MEMBER;
import static com.app.griddy.AppDriver.PASSWORD;
import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.logIn;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.ui.shared.LandingActivity;
import com.app.griddy.utils.APrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Log out from Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void logOutAfterConfirmingClearsTheSessionAndOpensLanding() {
        logIn(MEMBER, PASSWORD);
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.lblLogout);

        // The confirm is a plain Dialog found as the latest shown, not an AlertDialog, so its text
        // and yes button are looked up by view id.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.dialog_logout_detail), ((TextView) confirm.findViewById(R.id.txtDetail)).getText().toString());
        confirm.findViewById(R.id.btnYes).performClick();

        next(LandingActivity.class);
        APrefs prefs = new APrefs();
        // After logout the login flag is false and the stored token is an empty string rather than
        // null.
        assertFalse(prefs.isLogin());
        assertEquals("", prefs.getNMToken());
    }
}
