/*
 * Drives the add-card screen end to end: one test adds a card from the payment settings list and
 * reads it back, the other walks the card, name and ZIP error messages and then the offline toast.
 * Both tests reset app state through the driver's freshStart before running. The fill helper
 * writes the name and ZIP through the driver and sets the three Stripe card fields directly on the
 * widget's inner text views, so each save click is judged on exactly those five values.
 */
package com.app.griddy.ui.accounts.settings.paymentSettings;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.app.griddy.R;
import com.stripe.android.view.CardInputWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddCardTest {

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void addedPrimaryCardIsListedBackOnPaymentSettings() {
        // This account starts with two cards, so the wait below and the count of three after
        // saving measure one added card.
        logIn("addcard@example.com", PASSWORD);
        PaymentSettings payment = open(PaymentSettings.class);
        waitFor("cards", () -> payment.allCards.size() == 2);
        ListView list = payment.findViewById(R.id.expandableListPaymentCards);
        // Measuring and laying out by hand makes the list build its item views before the add-card
        // item is looked up and clicked; 4000 px of height leaves room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        click(payment, R.id.AddNewCardItem);
        AddCard add = next(AddCard.class);
        // Expiry "12/35" is typed with a two-digit year, which the saved card reports as 12/2035
        // in the last assertion.
        fill(add, "4242424242424242", "12/35", "123", "Maria Lopez", "77005");
        // The primary box is already ticked on arrival, so the save below adds the card as the
        // default without touching it.
        assertTrue(((CheckBox) add.findViewById(R.id.checkBoxAddCardAsPrimary)).isChecked());
        click(add, R.id.btnSaveCard);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the save dialog finishes the add screen and returns to payment settings,
        // which reloads its cards.
        PaymentSettings back = next(PaymentSettings.class);
        assertTrue(add.isFinishing());
        waitFor("new card listed", () -> back.allCards.size() == 3);
        // The new card is expected at index 0 with isDefault true, so a primary card is listed
        // first; all four fields are joined into one string so a mismatch shows them together.
        assertEquals("4242 12/2035 true", back.allCards.get(0).getLastFour() + " " + back.allCards.get(0).getExpirationMonth()
                + "/" + back.allCards.get(0).getExpirationYear() + " " + back.allCards.get(0).isDefault());
    }

    @Test
    public void badCardNameOrZipShowTheirMessagesAndOfflineSaysNoInternet() {
        // No login here, so everything checked is local validation and the connectivity check.
        open(PaymentSettings.class);
        AddCard add = open(AddCard.class);
        // Each field fails differently: the number differs from the good one only in its last
        // digit, the name holds the digit zero, and the ZIP has four digits.
        fill(add, "4242424242424241", "12/35", "123", "Maria L0pez", "7700");
        click(add, R.id.btnSaveCard);
        assertEquals(add.getString(R.string.error_payment_card), text(add, R.id.txtErrCard));
        assertEquals(add.getString(R.string.error_signup_name), text(add, R.id.txtErrorName));
        assertEquals(add.getString(R.string.error_signup_zipcode), text(add, R.id.txtErrorZip));

        // With the number fixed, a two-digit CVC moves the card error to the CVC message, and
        // blank name and ZIP switch those errors from the bad-format messages to the
        // required-field ones.
        fill(add, "4242424242424242", "12/35", "12", " ", "");
        click(add, R.id.btnSaveCard);
        assertEquals(add.getString(R.string.error_payment_cvc), text(add, R.id.txtErrCard));
        assertEquals(add.getString(R.string.error_payment_name), text(add, R.id.txtErrorName));
        assertEquals(add.getString(R.string.error_payment_zip), text(add, R.id.txtErrorZip));
        // With a valid CVC, the past expiry 01/20 is what the card error now reports.
        fill(add, "4242424242424242", "01/20", "123", " ", "");
        click(add, R.id.btnSaveCard);
        assertEquals(add.getString(R.string.error_payment_exp_year), text(add, R.id.txtErrCard));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device read as offline for the next save.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(add, R.id.btnSaveCard);
        // The form still holds the past expiry and blank fields; only the offline toast is
        // asserted here.
        assertEquals(add.getString(R.string.alert_no_internet), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Name and ZIP go through the driver's type; the card number, expiry and CVC are set on the
     * text views inside the Stripe widget, looked up by their ids.
     */
    private static void fill(AddCard add, String number, String expiry, String cvc, String name, String zip) {
        CardInputWidget widget = add.findViewById(R.id.card_input_widget);
        type(add, R.id.edtNameOnCard, name);
        type(add, R.id.edtBillingZip, zip);
        ((TextView) widget.findViewById(R.id.et_card_number)).setText(number);
        ((TextView) widget.findViewById(R.id.et_expiry_date)).setText(expiry);
        ((TextView) widget.findViewById(R.id.et_cvc_number)).setText(cvc);
    }
}
