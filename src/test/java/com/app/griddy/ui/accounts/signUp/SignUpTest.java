/*
 * Drives a brand-new member through the whole sign-up wizard with Robolectric, from the landing
 * screen to the home screen, and then logs in again with the same credentials. The test method
 * walks the first screens itself and hands off to enrol for the address, start-date,
 * personal-details, payment and card steps. enrol returns the success screen so that the caller
 * can continue from it. openPicker and tap keep the main looper and the fragment manager in step
 * with each click, so that the next lookup finds what the click produced.
 */
package com.app.griddy.ui.accounts.signUp;

import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.dialogWith;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.open;
import static com.app.griddy.AppDriver.text;
import static com.app.griddy.AppDriver.type;
import static com.app.griddy.AppDriver.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.app.griddy.AppDriver;
import com.app.griddy.R;
import com.app.griddy.ui.accounts.AddCreditCardActivity;
import com.app.griddy.ui.accounts.LoginActivity;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.shared.LandingActivity;
import com.app.griddy.utils.APrefs;
import com.stripe.android.view.CardInputWidget;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void startProviders() throws Exception {
        AppDriver.startProviders();
    }

    @Test
    public void newMemberSignsUpFromLandingThenLogsInAgain() {
        // The timestamp makes the email new on every run, so the sign-up is not refused as an
        // already existing user.
        String email = "jane" + System.currentTimeMillis() + "@example.com";
        LandingActivity landing = open(LandingActivity.class);
        click(landing, R.id.btnNewToGriddy);
        click(landing, R.id.llSignUp);

        SignUpUserEmailActivity emailStep = next(SignUpUserEmailActivity.class);
        type(emailStep, R.id.edtEmail, email);
        type(emailStep, R.id.edtPassword, "Passw0rd1");
        click(emailStep, R.id.btnNext);

        // The false argument keeps the specific start date, so the success screen is expected to
        // show that date rather than the first-available text.
        SignUpSuccessFullyRegisteredActivity success = enrol("500 Crawford St", "77002", false);
        // Finishing enrolment must already have stored the session in APrefs, before anything on
        // the success screen is pressed.
        assertTrue(new APrefs().isLogin());
        click(success, R.id.btnExplore);
        HomeActivity home = next(HomeActivity.class);
        // The balance is filled in after the screen opens, so the check waits for the exact
        // charged amount rather than asserting at once.
        waitFor("the $100 picked is charged", () -> text(home, R.id.txtBalanceAmount).equals("$100.00"));

        // A fresh landing screen checks that the account just created can log in with the same
        // email and password.
        LandingActivity again = open(LandingActivity.class);
        click(again, R.id.btnLogIn);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, "Passw0rd1");
        click(login, R.id.btnLogIn);
        next(HomeActivity.class);
    }

    /**
     * From the address step to the success screen at a small business premise, so the business
     * membership step comes too: a date ten days on or later, then first-available if asked; a $100 recharge.
     */
    static SignUpSuccessFullyRegisteredActivity enrol(String street, String zip, boolean firstAvailable) {
        // Each step is reached through next, which returns the activity that the previous click
        // started.
        SignUpUserAddress address = next(SignUpUserAddress.class);
        type(address, R.id.edtBillingAddress1, street);
        type(address, R.id.edtBillingZip, zip);
        click(address, R.id.btnNext);

        ConfirmAddressListActivity list = next(ConfirmAddressListActivity.class);
        ListView meters = list.findViewById(R.id.metersFromMeterLookup);
        // This selects the first meter the lookup returned, so the address must match at least one
        // meter.
        meters.performItemClick(meters.getAdapter().getView(0, null, meters), 0, 0);
        click(list, R.id.btnNext);

        ConfirmAddressActivity confirm = next(ConfirmAddressActivity.class);
        // Choosing the no-holder option is what lets the next button continue to the start-date
        // step.
        click(confirm, R.id.llNoHolder);
        click(confirm, R.id.btnAddressConfirmedNext);

        SignUpFutureActivation start = next(SignUpFutureActivation.class);
        click(start, R.id.llSpecificDateSelectionHolder);
        // The date field has to be clicked before the picker fragment exists, so the picker is
        // fetched only after the specific-date option is chosen.
        DatePickerDialog picker = openPicker(start);
        // The search starts ten days from today and moves forward one day at a time until the
        // picker accepts the date. For example, if today plus ten days is disabled, the day after
        // is tried next.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        while (picker.isOutOfRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The day is set through the picker's own callback rather than by touching the calendar
        // grid, and then OK confirms it.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(picker.getDialog().findViewById(R.id.mdtp_ok));
        // When first-available is wanted, it is chosen after a date was already confirmed, so the
        // expected text switches to within_seven_days.
        if (firstAvailable) click(start, R.id.llFirstDateSelectionHolder);
        click(start, R.id.btnFutureActivationNext);

        SignUpUserNameActivity name = next(SignUpUserNameActivity.class);
        type(name, R.id.edtFirstName, "Jane");
        type(name, R.id.edtLastName, "O'Neil");
        click(name, R.id.btnNext);

        SignUpUserBirthdayActivity birthday = next(SignUpUserBirthdayActivity.class);
        type(birthday, R.id.edtBirthday, "04151990");
        click(birthday, R.id.btnNext);

        SignUpUserPhoneActivity phone = next(SignUpUserPhoneActivity.class);
        type(phone, R.id.edtPhone, "7135550123");
        click(phone, R.id.btnNext);

        // The business-membership step appears because the address is a small business premise,
        // and it needs only its next button.
        click(next(SignUpBusinessMembershipActivity.class), R.id.btnNext);

        SignUpHowMuchPayingActivity paying = next(SignUpHowMuchPayingActivity.class);
        click(paying, R.id.txtDefaultAmount);
        // The amount picker opens in its own dialog, so the dialog is found by the picker it
        // contains and not through the activity.
        Dialog amount = dialogWith(R.id.npWeight);
        ((NumberPicker) amount.findViewById(R.id.npWeight)).setValue(10);
        amount.findViewById(R.id.ibDone).performClick();
        click(paying, R.id.checkBoxRep);
        click(paying, R.id.btnNext);

        AddCreditCardActivity card = next(AddCreditCardActivity.class);
        type(card, R.id.edtNameOnCard, "Jane O'Neil");
        CardInputWidget widget = card.findViewById(R.id.card_input_widget);
        // The card widget is filled through its setters, because its fields are not reached by
        // view id like the other inputs.
        widget.setCardNumber("4242424242424242");
        widget.setExpiryDate(12, 2030);
        widget.setCvcCode("123");
        type(card, R.id.edtBillingZip, "77002");
        click(card, R.id.btnPayment);

        SignUpSuccessFullyRegisteredActivity success = next(SignUpSuccessFullyRegisteredActivity.class);
        // Calendar.MONTH counts from zero, so one is added. For example, the 5th of March 2026 is
        // expected as "03/05/2026".
        String shown = firstAvailable ? success.getString(R.string.within_seven_days)
                : String.format("%02d/%02d/%d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.YEAR));
        // The shown text doubles as the failure message, so a mismatch reports what the screen
        // actually says.
        assertTrue(text(success, R.id.txtStartDate), text(success, R.id.txtStartDate).contains(shown));
        return success;
    }

    /**
     * The click adds the date picker as a fragment, and it is then looked up under the tag it was
     * added with.
     */
    private static DatePickerDialog openPicker(Activity screen) {
        click(screen, R.id.edtSignInDay);
        // Without running the pending transactions, the fragment just added would not yet be found
        // by its tag.
        screen.getFragmentManager().executePendingTransactions();
        return (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
    }

    private static void tap(android.view.View view) {
        view.performClick();
        // Idling the main looper runs whatever the click posted before the test reads the screen
        // again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
