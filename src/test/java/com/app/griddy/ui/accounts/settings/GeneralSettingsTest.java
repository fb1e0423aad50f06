/*
 * Checks that the auto-recharge amount on the general settings screen is range-checked before
 * saving and that an accepted value reaches the server. The test opens the screen from Settings,
 * waits for the stored amount to load, tries values just outside both ends, saves the upper bound
 * through the confirm dialog, then reads the member back through the data manager.
 */
package com.app.griddy.ui.accounts.settings;

import static com.app.griddy.AppDriver.PASSWORD;
import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.logIn;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.shown;
import static com.app.griddy.AppDriver.text;
import static com.app.griddy.AppDriver.type;
import static com.app.griddy.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.app.griddy.R;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Set the auto-recharge amount from Settings. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    @Test
    public void amountOutside49To25000IsRefusedAndAGoodOneIsSavedOnTheServer() {
        click(logIn("settings@example.com", PASSWORD), R.id.txtSetting);
        click(next(SettingsActivity.class), R.id.lblGeneral);
        GeneralSettings general = next(GeneralSettings.class);
        // Waits for the loaded amount of $50 so the values typed below replace the server's value
        // rather than race with it.
        waitFor("members/get", () -> text(general, R.id.edtRechargeAmount).equals("$50"));

        // 48 and 25001 sit one below and one above the accepted 49 to 25000; the amount is passed
        // as the assertion message so a failure names the value.
        for (String amount : new String[] {"48", "25001"}) {
            type(general, R.id.edtRechargeAmount, amount);
            click(general, R.id.btnSave);
            assertTrue(amount, shown(general, R.id.txtError));
        }
        type(general, R.id.edtRechargeAmount, "25000");
        click(general, R.id.btnSave);
        assertFalse(shown(general, R.id.txtError));
        // Saving raises a confirm dialog; only its positive button sends members/update, after
        // which the screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("members/update", general::isFinishing);

        // A one-element array lets the callback lambda hand the fetched member back to the test
        // thread, which polls until it is set.
        GDUser[] onServer = new GDUser[1];
        GDDataManager.get().getMemberByMemberId(GDDataManager.get().getMe().getMemberId(), up -> onServer[0] = (GDUser) up.data);
        waitFor("members/get", () -> onServer[0] != null);
        assertEquals("25000", onServer[0].getRechargeDollars());
    }
}
