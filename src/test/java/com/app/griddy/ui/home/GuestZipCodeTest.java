/*
 * Checks the zip-code prompts for a new guest: first the Price tab dialog, then
 * ChangeZipCodeActivity opened from the Account tab. enter types a zip, presses the button and
 * returns the inline error, or null when it is not shown. tap clicks a view and runs the main
 * looper so the result of the click is visible.
 */
package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.dialogWith;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.ui.accounts.settings.accountSettings.ChangeZipCodeActivity;
import com.app.griddy.ui.accounts.signUp.ContinueAsGuestTest;
import com.app.griddy.utils.APrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GuestZipCodeTest {

    /**
     * A new guest is asked for a zip on the Price tab (short zip refused, a zip outside the area gets the
     * not-in-area dialog, an area zip is saved), then changes it on ChangeZipCodeActivity from the Account tab.
     */
    @Test
    public void guestSetsZipOnPriceTabThenChangesIt() {
        HomeActivity home = ContinueAsGuestTest.signUp(true, "guest-" + UUID.randomUUID() + "@example.com", HomeActivity.class);
        // A new guest has no zip, so the home screen opens the zip dialog straight away.
        Dialog ask = dialogWith(R.id.btnEnter);
        // A four-digit zip is refused with the signup zip error.
        assertEquals(home.getString(R.string.error_signup_zipcode), enter(ask, R.id.btnEnter, "7700"));

        // A zip outside the area brings up the not-in-area dialog; its different-zip option
        // reopens the zip dialog.
        enter(ask, R.id.btnEnter, "90025");
        tap(dialogWith(R.id.txtEnterDifferentZip), R.id.txtEnterDifferentZip);
        ask = dialogWith(R.id.btnEnter);
        // The reopened dialog keeps the zip refused earlier in its field.
        assertEquals("90025", ((TextView) ask.findViewById(R.id.edtBillingZip)).getText().toString());
        enter(ask, R.id.btnEnter, "77019");
        // The lambda needs an effectively final variable, and ask was reassigned above.
        Dialog asked = ask;
        waitFor("zip saved", () -> !asked.isShowing());
        // Once the zip is saved, the blur over the home screen is hidden.
        assertFalse(HomeActivity.blurView.isShown());
        assertEquals("77019", new APrefs().getCurrentMember().getGuestZipCode());

        ContinueAsGuestTest.tab(home, 4);
        assertEquals("77019", ((TextView) ContinueAsGuestTest.view(home, AccountFragment.class, R.id.txtZipCode)).getText().toString());
        ContinueAsGuestTest.view(home, AccountFragment.class, R.id.llGuestZipCode).performClick();
        ChangeZipCodeActivity change = next(ChangeZipCodeActivity.class);
        assertEquals("77019", ((TextView) change.findViewById(R.id.edtBillingZip)).getText().toString());
        ((TextView) change.findViewById(R.id.edtBillingZip)).setText("");
        change.findViewById(R.id.btnSaveChanges).performClick();
        // An empty field gives the inline empty-zip error, and the screen stays open.
        assertEquals(change.getString(R.string.error_signup_zipcode_empty), ((TextView) change.findViewById(R.id.txtErrorZipCode)).getText().toString());
        ((TextView) change.findViewById(R.id.edtBillingZip)).setText("90025");
        change.findViewById(R.id.btnSaveChanges).performClick();
        // The dialog for the out-of-area zip still lets the user continue, and continuing finishes
        // the screen.
        tap(dialogWith(R.id.btnContinue), R.id.btnContinue);
        assertTrue(change.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The returned zip is "77002" even though "90025" was entered.
        assertEquals("77002", shadowOf(change).getResultIntent().getStringExtra("ZIP_UPDATED"));
    }

    /** Types a zip into a dialog and presses its button; returns the error shown, if any. */
    private static String enter(Dialog dialog, int button, String zip) {
        ((TextView) dialog.findViewById(R.id.edtBillingZip)).setText(zip);
        tap(dialog, button);
        TextView error = dialog.findViewById(R.id.txtErrorZipCode);
        // isShown is false for a hidden error, so a refused zip is told apart from an accepted
        // one.
        return error.isShown() ? error.getText().toString() : null;
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
