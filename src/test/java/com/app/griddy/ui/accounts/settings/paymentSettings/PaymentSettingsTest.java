/*
 * Covers the payment settings list and the edit-card screen: one long test reaches the list
 * through Home and Settings, makes the second card primary, deletes the old primary, edits the
 * remaining card's expiry and ZIP, and reopens the list to read the saved values. The other test
 * starts EditCard directly with a card passed as JSON and checks that a past expiry or a ZIP of
 * the wrong length shows an error and disables saving. cardButton expands one card's group and
 * finds a button by id and by the card-position tag, and confirm presses the positive button of
 * the latest alert; both must run after the action that shows their target.
 */
package com.app.griddy.ui.accounts.settings.paymentSettings;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;

import com.app.griddy.R;
import com.app.griddy.ui.accounts.settings.SettingsActivity;
import com.app.griddy.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PaymentSettingsTest {

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void listSetPrimaryDeleteAndEditChangeWhatTheServerLists() {
        // This account starts with exactly two cards, 4242 first and 4444 second.
        HomeActivity home = logIn("cards@example.com", PASSWORD);
        click(home, R.id.txtSetting);
        SettingsActivity settings = next(SettingsActivity.class);
        click(settings, R.id.lblPayment);
        PaymentSettings payment = next(PaymentSettings.class);
        ExpandableListView list = payment.findViewById(R.id.expandableListPaymentCards);
        waitFor("cards", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("4242", payment.allCards.get(0).getLastFour());

        // Making group 1 (4444) the default and confirming moves it to index 0, which the wait
        // checks; the list is ordered primary first.
        cardButton(list, 1, R.id.btnMakeDefault).performClick();
        confirm();
        waitFor("4444 primary", () -> payment.allCards.get(0).getLastFour().equals("4444"));

        // After the reorder group 1 is 4242, so this deletes the old primary and leaves one card.
        cardButton(list, 1, R.id.deleteCardButton).performClick();
        confirm();
        waitFor("4242 removed", () -> payment.allCards.size() == 1);

        cardButton(list, 0, R.id.btnEditCardDefault).performClick();
        EditCard edit = next(EditCard.class);
        assertEquals("11/31", text(edit, R.id.edtExpiration));
        // The expiry holder opens a picker dialog with separate year and month pickers.
        click(edit, R.id.expiryHolder);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.npYear)).setValue(2);
        ((NumberPicker) picker.findViewById(R.id.npMonth)).setValue(4);
        picker.findViewById(R.id.ibDone).performClick();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        assertEquals("05/" + (year - 2000), text(edit, R.id.edtExpiration));
        type(edit, R.id.edtBillingZip, "77019");
        click(edit, R.id.btnSaveChanges);
        confirm();
        // Saving is confirmed by a dialog and then runs against the server, so the test waits
        // until the edit screen finishes.
        waitFor("card updated", edit::isFinishing);
        // The edit screen's result has to be delivered to payment settings by hand; it then shows
        // the success alert checked below.
        returnResult(payment, edit);
        assertEquals(payment.getString(R.string.edit_card_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A fresh PaymentSettings reloads from the server; the month comes back without a leading
        // zero and the year in full, e.g. "5/2027 77019".
        PaymentSettings again = open(PaymentSettings.class);
        waitFor("cards", () -> again.allCards.size() == 1);
        assertEquals("5/" + year + " 77019", again.allCards.get(0).getExpirationMonth() + "/"
                + again.allCards.get(0).getExpirationYear() + " " + again.allCards.get(0).getAddress().getPostalCode());
    }

    @Test
    public void editCardRefusesAPastExpiryAndAZipOtherThanFiveDigits() {
        // The card reaches EditCard as a JSON string under the "CARD" extra, with expiry month 8
        // of 2029 and ZIP 77005.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCard.class).putExtra("CARD",
                "{\"cardID\": \"card_1\", \"cardType\": \"Visa\", \"lastFour\": \"4242\", \"expirationMonth\": \"8\","
                        + " \"expirationYear\": \"2029\", \"address\": {\"postal_code\": \"77005\"}}");
        EditCard edit = Robolectric.buildActivity(EditCard.class, intent).setup().get();
        // A past expiry shows the expiry error and disables save; a future one clears both.
        type(edit, R.id.edtExpiration, "01/20");
        assertTrue(shown(edit, R.id.txtErrorExpire));
        assertFalse(edit.findViewById(R.id.btnSaveChanges).isEnabled());
        type(edit, R.id.edtExpiration, "08/35");
        assertFalse(shown(edit, R.id.txtErrorExpire));
        assertTrue(edit.findViewById(R.id.btnSaveChanges).isEnabled());

        type(edit, R.id.edtBillingZip, "7700");
        assertTrue(shown(edit, R.id.txtErrorZip));
        assertFalse(edit.findViewById(R.id.btnSaveChanges).isEnabled());
        // A six-digit ZIP is cut to its first five digits, so the field cannot hold more than five
        // characters and no error shows.
        type(edit, R.id.edtBillingZip, "770051");
        assertEquals("77005", text(edit, R.id.edtBillingZip));
        assertFalse(shown(edit, R.id.txtErrorZip));
    }

    /**
     * Every expanded card row holds buttons with the same ids, so the card-position tag, compared
     * with the boxed group index, picks this card's button.
     */
    private static View cardButton(ExpandableListView list, int group, int id) {
        list.expandGroup(group);
        waitFor("card details", () -> {
            // Expanding only adds child rows after layout, so each poll measures and lays the list
            // out again before searching.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View b = list.getChildAt(i).findViewById(id);
                if (b != null && b.getTag(R.string.adapter_key_card_position).equals(group)) return true;
            }
            return false;
        });
        // The loop has no bound and relies on the wait above having found the button among the
        // laid-out children.
        for (int i = 0; ; i++) {
            View b = list.getChildAt(i).findViewById(id);
            if (b != null && b.getTag(R.string.adapter_key_card_position).equals(group)) return b;
        }
    }

    /**
     * Presses OK on whichever alert dialog was shown last, so it must follow the click that opens
     * the confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
