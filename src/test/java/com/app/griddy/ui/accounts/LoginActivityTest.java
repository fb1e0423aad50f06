/*
 * Drives the login screen against the test server. A good login reaches home with the member's
 * name, and the wrong-password, unknown-email and malformed-email cases each show their own error.
 * Accounts with no member or no meter are sent to finish registration, and a guest account lands
 * in guest mode. Each test starts from a fresh app state, so the login flag is clear at the start.
 */
package com.app.griddy.ui.accounts;

import static com.app.griddy.AppDriver.MEMBER;
import static com.app.griddy.AppDriver.PASSWORD;
import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.freshStart;
import static com.app.griddy.AppDriver.logIn;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.open;
import static com.app.griddy.AppDriver.shown;
import static com.app.griddy.AppDriver.text;
import static com.app.griddy.AppDriver.type;
import static com.app.griddy.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.ui.accounts.signUp.GuestSignUp;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.shared.LandingActivity;
import com.app.griddy.utils.APrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in with email and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void logInFromLandingOpensHomeShowingTheMember() {
        LandingActivity landing = open(LandingActivity.class);
        click(landing, R.id.btnLogIn);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.edtEmail, MEMBER);
        type(login, R.id.edtPassword, PASSWORD);
        click(login, R.id.btnLogIn);

        HomeActivity home = next(HomeActivity.class);
        // The name is filled in after home opens, so the wait ends only once it is shown and
        // starts with the member's first name.
        waitFor("the member's name", () -> shown(home, R.id.txtName) && text(home, R.id.txtName).startsWith("Maria"));
        assertTrue(new APrefs().isLogin());
    }

    @Test
    public void wrongPasswordUnknownEmailAndMalformedEmailShowTheirErrors() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edtEmail, MEMBER);
        type(login, R.id.edtPassword, "Wrong0pass");
        click(login, R.id.btnLogIn);
        waitFor("the mismatch error", () -> text(login, R.id.txtErrorPwd).equals(login.getString(R.string.error_login_match)));

        // The same login screen is reused. Only the email changes, and the wrong password from the
        // first case stays typed in.
        type(login, R.id.edtEmail, "nobody@example.com");
        click(login, R.id.btnLogIn);
        waitFor("the no-account error", () -> text(login, R.id.txtErrorPwd).equals(login.getString(R.string.error_login_no_account)));

        // The malformed email is caught before any call is made, so its error is checked right
        // after the click. It must not be reported as a lost connection.
        type(login, R.id.edtEmail, "member.example.com");
        click(login, R.id.btnLogIn);
        assertTrue(shown(login, R.id.txtErrorEmail));
        assertNotEquals(login.getString(R.string.alert_no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(new APrefs().isLogin());
    }

    @Test
    public void accountsWithoutMemberOrMeterAreSentToCompleteRegistration() {
        // Both accounts go through the same dialog and sign-up path. Each passes only while the
        // login flag stays false.
        for (String email : new String[]{"newuser@example.com", "nometer@example.com"}) {
            LoginActivity login = open(LoginActivity.class);
            type(login, R.id.edtEmail, email);
            type(login, R.id.edtPassword, PASSWORD);
            click(login, R.id.btnLogIn);
            waitFor("the complete-registration dialog for " + email, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(login.getString(R.string.complete_registration_msg), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            next(GuestSignUp.class);
            assertFalse(new APrefs().isLogin());
            // Forgets this account's dialog, so the wait for the next account cannot match it.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void guestAccountLogsInToHomeInGuestMode() {
        // `logIn` goes all the way to home, after which the app reports the user as a guest.
        logIn("guest@example.com", PASSWORD);
        assertTrue(App.isUserAGuest());
    }
}
