/*
 * Checks the contract-end reminder dialog that a guest opens from the Account tab. open clicks the
 * field and returns the dialog found by its button. remindMe sets both spinners, presses the
 * button and runs the main looper, so the result can be checked straight after.
 */
package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.dialogWith;
import static com.app.griddy.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.ui.accounts.signUp.ContinueAsGuestTest;
import com.app.griddy.utils.APrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ContractEndReminderTest {

    /** On the Account tab a guest's contract end in the current month is refused; a later one is saved and shown. */
    @Test
    public void pastDateRefusedFutureDateSavedAndShown() {
        // ContinueAsGuestTest.signUp with true creates a new guest and returns the home screen.
        HomeActivity home = ContinueAsGuestTest.signUp(true, "guest-" + UUID.randomUUID() + "@example.com", HomeActivity.class);
        ContinueAsGuestTest.tab(home, 4);
        Dialog dialog = open(home);
        // The current month at year position 0 counts as not in the future; the toast appears and
        // the dialog stays open.
        remindMe(dialog, Calendar.getInstance().get(Calendar.MONTH), 0);
        assertEquals(home.getString(R.string.error_date_future), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Month position 2 with year position 1 is expected to be March of next year, as both
        // checks below show.
        remindMe(dialog, 2, 1);
        waitFor("reminder saved", () -> !dialog.isShowing());
        // The end date is saved as year-month-day, for example "2027-03-01", with the first day of
        // the chosen month.
        assertEquals(year + "-03-01", new APrefs().getCurrentMember().getGuestContractEndDate());
        TextView shown = (TextView) ContinueAsGuestTest.view(home, AccountFragment.class, R.id.txtContractEndDate);
        assertTrue(shown.isShown());
        assertEquals(home.getString(R.string.we_will_remind_you) + "March " + year, shown.getText().toString());
    }

    private static Dialog open(HomeActivity home) {
        ContinueAsGuestTest.view(home, AccountFragment.class, R.id.txtSelectContractEndDate).performClick();
        // The dialog is found by its remind button, since it does not belong to the activity's
        // view tree.
        return dialogWith(R.id.btnRemindMe);
    }

    private static void remindMe(Dialog dialog, int month, int year) {
        ((Spinner) dialog.findViewById(R.id.spinnerMonth)).setSelection(month);
        ((Spinner) dialog.findViewById(R.id.spinnerYear)).setSelection(year);
        dialog.findViewById(R.id.btnRemindMe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
