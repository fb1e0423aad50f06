/*
 * Checks changing the service address: a place search sends the chosen place's zip back to the
 * change screen, a date is picked, and the update shows a success dialog on the profile. A second
 * test calls the place-details request directly with a reference the details do not find.
 */
package com.app.griddy.ui.accounts.settings.accountSettings;

import static com.app.griddy.AppDriver.PASSWORD;
import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.freshStart;
import static com.app.griddy.AppDriver.logIn;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.returnResult;
import static com.app.griddy.AppDriver.text;
import static com.app.griddy.AppDriver.type;
import static com.app.griddy.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.ui.accounts.settings.SettingsActivity;
import com.app.griddy.ui.dialog.UpdateSuccessDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Change the service address through Places autocomplete and details, then a date. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAddressTest {

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void pickedAddressAndDateReturnToTheProfileWithTheSuccessDialog() {
        click(logIn("settings@example.com", PASSWORD), R.id.txtSetting);
        click(next(SettingsActivity.class), R.id.lblMyAccount);
        AccountSettings profile = next(AccountSettings.class);
        click(profile, R.id.rtlAddressChange);
        ChangeAddress change = next(ChangeAddress.class);
        // Update stays disabled until both an address and a date are set.
        assertFalse(change.findViewById(R.id.btnUpdate).isEnabled());

        click(change, R.id.txtNewAddressHint);
        ChangeAddressNewAddress search = next(ChangeAddressNewAddress.class);
        type(search, R.id.edtAddress, "3614 gram");
        ListView places = search.findViewById(R.id.lvPlaces);
        // Typing the partial street starts place/autocomplete; the test waits for exactly one
        // suggestion before clicking it.
        waitFor("place/autocomplete", () -> places.getAdapter().getCount() == 1);
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        // Picking the suggestion fetches place/details, and the search screen finishes with the
        // zip in the zip_code_obj extra.
        waitFor("place/details", search::isFinishing);
        assertEquals("77005", shadowOf(search).getResultIntent().getStringExtra("zip_code_obj"));

        returnResult(change, search);
        assertEquals("3614 Gramercy St", text(change, R.id.txtTop));
        // The bottom line keeps the leading spaces around the city and state exactly as asserted.
        assertEquals(" Houston,  TX", text(change, R.id.txtBottom));
        click(change, R.id.edtDateChange);
        // The date dialog's done button writes the date, which together with the address enables
        // Update.
        ShadowDialog.getLatestDialog().findViewById(R.id.ibDone).performClick();
        assertFalse(text(change, R.id.edtDateChange).isEmpty());
        assertTrue(change.findViewById(R.id.btnUpdate).isEnabled());

        click(change, R.id.btnUpdate);
        // The change screen's result goes back to the profile, which then shows the update success
        // dialog with the address message.
        returnResult(profile, change);
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof UpdateSuccessDialog);
        assertEquals(profile.getString(R.string.settings_update_address), ((TextView) success.findViewById(R.id.txtUpdate)).getText().toString());
    }

    @Test
    public void aPlaceTheDetailsNoLongerFindGivesAnEmptyPostalCode() {
        DataUpdate[] answer = new DataUpdate[1];
        // A one-element array carries the callback's answer to the test. For an unknown place the
        // request still answers with code 0 and data as an empty string rather than null.
        GDDataManager.get().getApiClient().getZip("ref_gone", "key", update -> answer[0] = update);
        waitFor("place/details", () -> answer[0] != null);
        assertEquals(0, answer[0].code);
        assertEquals("", answer[0].data);
    }
}
