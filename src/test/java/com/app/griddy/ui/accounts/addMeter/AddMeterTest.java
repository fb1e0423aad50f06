/*
 * Drives the add-meter flow end to end under Robolectric: from Settings or the Home meter
 * drop-down, through address entry, meter lookup, the moving question, start date, the business
 * step, payment summary and card payment, to the success screen and back to Home. Each step clicks
 * a control and then asks next for the activity class expected to open, so the clicks must follow
 * the app's screen order. The two helpers at the bottom read shared app state that waitFor
 * conditions poll: metersStored counts stored members that have a meter, and title gives the title
 * of the latest alert dialog only while it is showing.
 */
package com.app.griddy.ui.accounts.addMeter;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.ui.accounts.settings.SettingsActivity;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.utils.APrefs;
import com.stripe.android.view.CardInputWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddMeterTest {

    /**
     * Runs freshStart before every test so each one begins its login from the same starting point
     * rather than from the screens and prefs a previous test left behind.
     */
    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void smallBusinessMeterAddedFromSettingsIsTheSecondMeterOnTheAccountTab() {
        HomeActivity home = logIn("addmeter@example.com", PASSWORD);
        click(home, R.id.txtSetting);
        SettingsActivity settings = next(SettingsActivity.class);
        click(settings, R.id.lblAddMeter);
        AddAdditionalMeterActivity start = next(AddAdditionalMeterActivity.class);
        click(start, R.id.next);
        EnterMeterAddressActivity address = next(EnterMeterAddressActivity.class);
        type(address, R.id.edtBillingAddress1, "777 Ledger St");
        type(address, R.id.edtBillingZip, "77002");
        click(address, R.id.btnNext);
        ConfirmMeterAddressActivity confirm = next(ConfirmMeterAddressActivity.class);
        // The lookup for the typed address must return exactly one meter. The row view is built
        // from the adapter because the list has not been laid out, and performItemClick needs a
        // view for the selected row.
        ListView meters = confirm.findViewById(R.id.metersFromMeterLookup);
        assertEquals(1, meters.getCount());
        meters.performItemClick(meters.getAdapter().getView(0, null, meters), 0, 0);
        click(confirm, R.id.btnNext);
        AreYouMovingActivity moving = next(AreYouMovingActivity.class);
        // The moving screen shows the meter picked on the confirm screen, so this checks that the
        // selection carried over.
        assertEquals("ESI# 1008901000140000000777", text(moving, R.id.txtBottom));
        click(moving, R.id.llNoHolder);
        click(moving, R.id.btnAddressConfirmedNext);
        StartDateActivity date = next(StartDateActivity.class);
        click(date, R.id.llFirstDateSelectionHolder);
        click(date, R.id.btnFutureActivationNext);
        BusinessMeterActivity business = next(BusinessMeterActivity.class);
        click(business, R.id.btnNext);
        PaymentSummaryActivity summary = next(PaymentSummaryActivity.class);
        click(summary, R.id.btnNext);
        SecurePaymentActivity pay = next(SecurePaymentActivity.class);
        CardInputWidget widget = pay.findViewById(R.id.card_input_widget);
        type(pay, R.id.edtNameOnCard, "Kim Park");
        type(pay, R.id.edtBillingZip, "77002");
        ((TextView) widget.findViewById(R.id.et_card_number)).setText("4242424242424242");
        ((TextView) widget.findViewById(R.id.et_expiry_date)).setText("09/35");
        ((TextView) widget.findViewById(R.id.et_cvc_number)).setText("123");
        click(pay, R.id.btnPayment);
        // turn is applied to the success screen before its explore button is clicked.
        MeterAddSuccessActivity success = turn(next(MeterAddSuccessActivity.class));
        click(success, R.id.btnExplore);
        HomeActivity after = next(HomeActivity.class);
        // After the success screen, Home must open on the account tab rather than its default tab.
        assertEquals(HomeActivity.ACCOUNT_TAB, ((ViewPager) after.findViewById(R.id.container)).getCurrentItem());
        // The meter fields are filled in after Home opens, so the test waits for the new meter's
        // ESI instead of reading it at once; the new meter becomes the selected one, labelled as
        // the second.
        waitFor("new meter shown", () -> text(after, R.id.txtMeterESI).startsWith("ESI# 1008901000140000000777"));
        assertEquals("Meter 2", text(after, R.id.txtMeterSelected));
        // openMeterList is asked for a list of two entries; clicking position 0 switches to the
        // first meter, which shows a toast and brings back the first meter's label and ESI.
        ListView both = openMeterList(after, 2);
        both.performItemClick(null, 0, 0);
        assertEquals(after.getString(R.string.meter_switched), ShadowToast.getTextOfLatestToast());
        assertEquals("Meter 1", text(after, R.id.txtMeterSelected));
        assertTrue(text(after, R.id.txtMeterESI).startsWith("ESI# 1008901023801112220100"));
    }

    @Test
    public void cancelFromTheAccountDropDownFlowReturnsHomeAndFromSettingsToSettings() {
        HomeActivity home = logIn("twometers@example.com", PASSWORD);
        // Logging into a two-meter account raises an alert prompt, and the members load in the
        // background. The test waits for both, then dismisses the prompt with its negative button
        // so the meter drop-down can be reached.
        waitFor("the set-recharge prompt and the members", () -> title() != null && metersStored() == 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("meter drop-down", () -> shown(home, R.id.meterSelectionLinearLayout));
        click(home, R.id.meterSelectionLinearLayout);
        click(home, R.id.addMeterLL);
        AddAdditionalMeterActivity start = next(AddAdditionalMeterActivity.class);
        click(start, R.id.next);
        EnterMeterAddressActivity address = next(EnterMeterAddressActivity.class);
        // Cancelling from the address screen must return to Home, the screen the flow was started
        // from.
        click(address, R.id.actionCancel);
        next(HomeActivity.class);

        // The same flow started from Settings must return to Settings on cancel, so the return
        // target depends on where the flow began.
        click(home, R.id.txtSetting);
        click(next(SettingsActivity.class), R.id.lblAddMeter);
        click(next(AddAdditionalMeterActivity.class), R.id.next);
        click(next(EnterMeterAddressActivity.class), R.id.actionCancel);
        next(SettingsActivity.class);
    }

    @Test
    public void streetZipOutOfAreaAndLargeBusinessPremiseAreRefused() {
        logIn("addmeter@example.com", PASSWORD);
        click(open(AddAdditionalMeterActivity.class), R.id.next);
        EnterMeterAddressActivity address = next(EnterMeterAddressActivity.class);
        // A street of only "12" and an empty zip are both refused on one click, each with its own
        // message.
        type(address, R.id.edtBillingAddress1, "12");
        click(address, R.id.btnNext);
        assertEquals(address.getString(R.string.error_signup_street_address), text(address, R.id.txtErrorAddress));
        assertEquals(address.getString(R.string.error_signup_zipcode_empty), text(address, R.id.txtErrorZipCode));
        // A four-digit zip gets the general zip error rather than the empty-zip error.
        type(address, R.id.edtBillingZip, "7700");
        click(address, R.id.btnNext);
        assertEquals(address.getString(R.string.error_signup_zipcode), text(address, R.id.txtErrorZipCode));

        // This address passes both field checks, so no field error shows, but the lookup answers
        // with the out-of-area dialog instead of opening the confirm screen.
        type(address, R.id.edtBillingAddress1, "100 Ocean Ave");
        type(address, R.id.edtBillingZip, "90025");
        click(address, R.id.btnNext);
        assertFalse(shown(address, R.id.txtErrorAddress) || shown(address, R.id.txtErrorZipCode));
        waitFor("out-of-area dialog", () -> address.getString(R.string.address_not_in_area_head).equals(title()));

        // This address resolves to a premise that the confirm screen refuses with the
        // large-commercial dialog after the first meter is picked.
        type(address, R.id.edtBillingAddress1, "4400 Post Oak Pkwy");
        type(address, R.id.edtBillingZip, "77056");
        click(address, R.id.btnNext);
        ConfirmMeterAddressActivity confirm = next(ConfirmMeterAddressActivity.class);
        ListView meters = confirm.findViewById(R.id.metersFromMeterLookup);
        meters.performItemClick(meters.getAdapter().getView(0, null, meters), 0, 0);
        click(confirm, R.id.btnNext);
        waitFor("large business dialog", () -> confirm.getString(R.string.address_meter_large_commercial_titile).equals(title()));
    }

    /** The app keeps the members in its prefs; the tabs reload them in the background after Home opens. */
    private static long metersStored() {
        // Members whose meter is null are not counted, so the wait in the second test only ends
        // once both members carry a meter.
        return new APrefs().getAllMembers().stream().filter(m -> m.getMeter() != null).count();
    }

    private static String title() {
        // Returns null when there is no dialog or it has been dismissed, so a wait on a title
        // cannot be satisfied by a dialog that is no longer on screen. The cast assumes the latest
        // dialog is an AlertDialog.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? shadowOf(d).getTitle().toString() : null;
    }
}
