/*
 * Checks sign-up validation rules screen by screen: the email screen's password checks, email
 * format and member agreement; the birthday screen's month, day and age limits; and the
 * future-activation date picker's allowed range. After each refused step the test asserts that no
 * activity was started, so any new screen would fail it. The two private helpers open the date
 * picker fragment and ask it whether a day counted from today is out of range.
 */
package com.app.griddy.ui.accounts.signUp;

import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.open;
import static com.app.griddy.AppDriver.shown;
import static com.app.griddy.AppDriver.text;
import static com.app.griddy.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.utils.APrefs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SignUpRulesTest {

    @Test
    public void passwordNeedsEightToTwentyCharsUpperLowerAndDigit_emailAndAgreementChecked() {
        SignUpUserEmailActivity screen = open(SignUpUserEmailActivity.class);
        type(screen, R.id.edtEmail, "jane@example.com");
        int red = ContextCompat.getColor(screen, R.color.cherry);
        // Each row breaks one rule and names the check that must turn red: 7 characters, 21
        // characters, no uppercase, no lowercase, no digit; "Passw0rd1" afterwards meets all of
        // them.
        Object[][] weak = {{"Pass0rd", R.id.txtCharacterCheck}, {"Passw0rd1Passw0rd1Pas", R.id.txtCharacterCheck},
                {"passw0rd1", R.id.txtUpperCaseCheck}, {"PASSW0RD1", R.id.txtLowerCaseCheck}, {"Password", R.id.txtNumberCheck}};
        for (Object[] c : weak) {
            type(screen, R.id.edtPassword, (String) c[0]);
            click(screen, R.id.btnNext);
            assertEquals((String) c[0], red, ((TextView) screen.findViewById((Integer) c[1])).getCurrentTextColor());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        type(screen, R.id.edtPassword, "Passw0rd1");
        // An address without a dot after the @ shows the email error.
        type(screen, R.id.edtEmail, "jane@example");
        click(screen, R.id.btnNext);
        assertTrue(shown(screen, R.id.txtError));
        type(screen, R.id.edtEmail, "jane@example.com");
        // With the email fixed its error hides, but after this click the agreement error is shown
        // and still nothing opens.
        click(screen, R.id.checkBoxMemberAgreement);
        click(screen, R.id.btnNext);
        assertFalse(shown(screen, R.id.txtError));
        assertTrue(shown(screen, R.id.txtErrorCheckboxMemberAgreement));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void birthdayMustGiveAnAgeFrom18To110() {
        SignUpUserBirthdayActivity screen = open(SignUpUserBirthdayActivity.class);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Month and day are checked as the date is typed, the age on Next.
        Object[][] cases = {{"13011990", R.string.error_signup_birthday_month}, {"01321990", R.string.error_signup_birthday_day},
                {"0101" + (year - 17), R.string.error_signup_birthday_under}, {"0101" + (year - 111), R.string.error_signup_birthay}};
        for (Object[] c : cases) {
            type(screen, R.id.edtBirthday, (String) c[0]);
            // Only the two age cases are dated 0101, and only they need Next, since age is checked
            // there.
            if (((String) c[0]).startsWith("0101")) {
                click(screen, R.id.btnNext);
            }
            assertEquals((String) c[0], screen.getString((Integer) c[1]), text(screen, R.id.txtError));
            assertTrue(shown(screen, R.id.txtError));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        // A bad month typed over a good date leaves no date behind.
        type(screen, R.id.edtBirthday, "0101" + (year - 30));
        type(screen, R.id.edtBirthday, "13011990");
        click(screen, R.id.btnNext);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A date 30 years back passes with no error and opens the phone step.
        type(screen, R.id.edtBirthday, "0101" + (year - 30));
        click(screen, R.id.btnNext);
        assertFalse(shown(screen, R.id.txtError));
        next(SignUpUserPhoneActivity.class);
    }

    @Test
    public void startDateWithinNinetyDaysSkipsSundaysAndBlackoutDates() {
        // The move-in flag makes a start date required, so Next with no date shows the error.
        new APrefs().setBoolean("enrollModeMoveIn", true);
        SignUpFutureActivation screen = open(SignUpFutureActivation.class);
        click(screen, R.id.btnFutureActivationNext);
        assertTrue("moving in needs a date", shown(screen, R.id.txtError));

        DatePickerDialog picker = openPicker(screen);
        Calendar day = Calendar.getInstance();
        String blackout = App.mFirebaseRemoteConfig.getString("blackoutDates");
        // Today is out of range if it is 15:00 or later, a Sunday, or listed in the remote
        // blackoutDates string as yyyy-MM-dd; the match is a substring test.
        assertEquals(day.get(Calendar.HOUR_OF_DAY) >= 15 || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                || blackout.contains(String.format("%tF", day)), outOfRange(picker, day, 0));
        assertTrue("yesterday", outOfRange(picker, day, -1));
        assertTrue("91 days on", outOfRange(picker, day, 91));
        // Days 1 to 90 are allowed except Sundays and blackout dates; for example, if today is a
        // Monday, day 6 must be refused.
        for (int i = 1; i <= 90; i++) {
            Calendar d = (Calendar) day.clone();
            d.add(Calendar.DAY_OF_MONTH, i);
            boolean sunday = d.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
            assertEquals(String.format("%tF", d), sunday || blackout.contains(String.format("%tF", d)), outOfRange(picker, day, i));
        }
    }

    /**
     * The calendar is cloned so the shared today value stays unchanged across calls.
     */
    private static boolean outOfRange(DatePickerDialog picker, Calendar today, int days) {
        Calendar d = (Calendar) today.clone();
        d.add(Calendar.DAY_OF_MONTH, days);
        return picker.isOutOfRange(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
    }

    private static DatePickerDialog openPicker(Activity screen) {
        // Clicking the day field shows the picker as a fragment; running pending transactions
        // makes it findable by its tag at once.
        click(screen, R.id.edtSignInDay);
        screen.getFragmentManager().executePendingTransactions();
        return (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
    }
}
