/*
 * Checks adding funds: choosing or adding a card, the allowed amount range for residential and
 * business accounts, expired cards and meters still pending connection. The main test records the
 * Home balance, adds a card through the payment methods list, funds $25 with it, and waits for the
 * Account tab to show the higher balance and the deposit row. The helpers find the add-funds
 * confirm dialog among the shown dialogs, read text from a row view, and turn a displayed dollar
 * string into a number.
 */
package com.app.griddy.ui.accounts.settings.addFundsSettings;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.ui.accounts.settings.paymentSettings.AddCard;
import com.app.griddy.ui.dialog.UpdateSuccessDialog;
import com.app.griddy.ui.home.HomeActivity;
import com.stripe.android.view.CardInputWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddFundsActivityTest {

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void fundsFromANewlyAddedCardShowOnTheAccountTab() {
        HomeActivity home = logIn("funds@example.com", PASSWORD);
        waitFor("balance", () -> text(home, R.id.txtBalanceAmount).startsWith("$"));
        // The starting balance is kept so the later check can test the difference rather than a
        // fixed figure.
        double before = dollars(text(home, R.id.txtBalanceAmount));
        click(home, R.id.btnAddFunds);
        AddFundsActivity funds = next(AddFundsActivity.class);
        waitFor("default card", () -> text(funds, R.id.payment_method_card_label).endsWith("4242"));

        click(funds, R.id.payment_method_card_change);
        PaymentMethodsActivity methods = next(PaymentMethodsActivity.class);
        ListView list = methods.findViewById(R.id.listViewPaymentMethods);
        // Waits for the three list entries, then gives the list a size so its child views exist
        // before the add-card click.
        waitFor("cards", () -> list.getCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        click(methods, R.id.lblAddNewCard);
        AddCard add = next(AddCard.class);
        CardInputWidget widget = add.findViewById(R.id.card_input_widget);
        type(add, R.id.edtNameOnCard, "Maria Lopez");
        type(add, R.id.edtBillingZip, "77005");
        ((TextView) widget.findViewById(R.id.et_card_number)).setText("4000056655665556");
        ((TextView) widget.findViewById(R.id.et_expiry_date)).setText("10/35");
        ((TextView) widget.findViewById(R.id.et_cvc_number)).setText("321");
        ((CheckBox) add.findViewById(R.id.checkBoxAddCardAsPrimary)).setChecked(false);
        click(add, R.id.btnSaveCard);

        AddFundsActivity withNewCard = next(AddFundsActivity.class);
        waitFor("new card", () -> text(withNewCard, R.id.payment_method_card_label).endsWith("5556"));
        type(withNewCard, R.id.edtAddFunds, "25");
        // The amount field formats the typed 25 as $25.
        assertEquals("$25", text(withNewCard, R.id.edtAddFunds));
        click(withNewCard, R.id.btnSave);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        HomeActivity after = next(HomeActivity.class);
        assertEquals(HomeActivity.ACCOUNT_TAB, ((ViewPager) after.findViewById(R.id.container)).getCurrentItem());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateSuccessDialog && d.isShowing()));
        // The balance loads in the background, so the test waits; the 0.01 tolerance absorbs
        // floating-point error, for example 100.00 before and 125.00 after gives a difference of
        // 25.00.
        waitFor("new balance", () -> text(after, R.id.txtBalanceAmount).startsWith("$")
                && Math.abs(dollars(text(after, R.id.txtBalanceAmount)) - before - 25) < 0.01);
        View deposit = after.findViewById(R.id.firstRecentTransaction);
        assertEquals("Manual Deposit $25.00", rowText(deposit, R.id.txtDescription) + " " + rowText(deposit, R.id.txtAmount));
    }

    @Test
    public void residentialAmountMustBeFromOneTo500Dollars() {
        logIn("funds@example.com", PASSWORD);
        AddFundsActivity funds = open(AddFundsActivity.class);
        waitFor("card", () -> text(funds, R.id.payment_method_card_label).endsWith("4242"));
        // Before any input the error line already states the limit and ends with 500.
        assertTrue(text(funds, R.id.txtError).endsWith("500."));
        // 501 is one over the limit, 0 is below it, and the ten-digit value is far over; each
        // shows the error and no confirm dialog.
        for (String refused : new String[] {"501", "0", "9999999999"}) {
            type(funds, R.id.edtAddFunds, refused);
            click(funds, R.id.btnSave);
            assertTrue(refused, shown(funds, R.id.txtError));
            assertFalse(confirmShown(funds));
        }
        // 500 itself is accepted, which makes the upper bound inclusive.
        type(funds, R.id.edtAddFunds, "500");
        click(funds, R.id.btnSave);
        assertFalse(shown(funds, R.id.txtError));
        assertTrue(confirmShown(funds));
    }

    @Test
    public void businessAmountMayGoAbove500Dollars() {
        logIn("business.funds@example.com", PASSWORD);
        AddFundsActivity funds = open(AddFundsActivity.class);
        waitFor("card", () -> text(funds, R.id.payment_method_card_label).endsWith("4242"));
        // A business account may fund 6000, and confirming returns to Home.
        type(funds, R.id.edtAddFunds, "6000");
        click(funds, R.id.btnSave);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(HomeActivity.class);
    }

    @Test
    public void expiredCardIsRefusedAndCannotBePicked() {
        logIn("expired.card@example.com", PASSWORD);
        AddFundsActivity funds = open(AddFundsActivity.class);
        waitFor("card", () -> text(funds, R.id.payment_method_card_label).endsWith("4242"));
        // The expiry error shows for the default card, and saving with it raises no confirm.
        assertTrue(shown(funds, R.id.txtError_card_expriy));
        type(funds, R.id.edtAddFunds, "20");
        click(funds, R.id.btnSave);
        assertFalse(confirmShown(funds));

        click(funds, R.id.payment_method_card_change);
        PaymentMethodsActivity methods = next(PaymentMethodsActivity.class);
        ListView list = methods.findViewById(R.id.listViewPaymentMethods);
        waitFor("cards", () -> list.getCount() == 3);
        // Clicking the first and the last list positions starts no activity; position 1 opens the
        // funds screen with a different card and no expiry error.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, list.getCount() - 1, 0);
        assertEquals(null, shadowOf(methods).getNextStartedActivity());
        list.performItemClick(null, 1, 0);
        AddFundsActivity other = next(AddFundsActivity.class);
        waitFor("other card", () -> text(other, R.id.payment_method_card_label).endsWith("4444"));
        assertFalse(shown(other, R.id.txtError_card_expriy));
    }

    @Test
    public void meterPendingConnectionCannotBeFunded() {
        logIn("pending.meter@example.com", PASSWORD);
        AddFundsActivity funds = open(AddFundsActivity.class);
        // With a pending meter the screen shows the pending description and keeps Save disabled.
        assertTrue(shown(funds, R.id.pending_connection_description));
        assertFalse(funds.findViewById(R.id.btnSave).isEnabled());
    }

    private static boolean confirmShown(AddFundsActivity funds) {
        // Looks through all shown dialogs, not just the latest, for a showing AlertDialog whose
        // title is the add-funds confirm text.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof AlertDialog
                && funds.getString(R.string.confirm_adding_funds).equals(shadowOf((AlertDialog) d).getTitle().toString()));
    }

    private static String rowText(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static double dollars(String s) {
        // Removes dollar signs and commas before parsing, so "$1,234.50" becomes 1234.5; any other
        // non-numeric text makes parseDouble throw.
        return Double.parseDouble(s.replaceAll("[$,]", ""));
    }
}
