/*
 * Leaves a member sign-up unfinished at the address step, then logs in with that account: the app
 * asks to complete registration, and confirming opens a member-or-guest choice. From that one
 * choice screen, the member button leads to the address step and the guest button to Home with
 * both guest and demo mode set and the guest banner shown.
 */
package com.app.griddy.ui.accounts.signUp;

import static com.app.griddy.AppDriver.PASSWORD;
import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.open;
import static com.app.griddy.AppDriver.shown;
import static com.app.griddy.AppDriver.text;
import static com.app.griddy.AppDriver.type;
import static com.app.griddy.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.ui.accounts.LoginActivity;
import com.app.griddy.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GuestSignUpTest {

    /** Logging in after an incomplete enrolment offers the sign-up steps or guest mode. */
    @Test
    public void incompleteEnrolmentChoosesMemberOrGuest() {
        String email = "incomplete-" + UUID.randomUUID() + "@example.com";
        // Stopping at the address step leaves the enrolment incomplete, which is what the login
        // below reacts to.
        ContinueAsGuestTest.signUp(false, email, SignUpUserAddress.class);

        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, PASSWORD);
        click(login, R.id.btnLogIn);
        // Login answers asynchronously, so the test polls until the complete-registration dialog
        // exists.
        waitFor("complete-registration dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GuestSignUp choice = next(GuestSignUp.class);
        assertEquals(choice.getString(R.string.member_or_guest), text(choice, R.id.toolbarTitle));

        click(choice, R.id.btnGetPoweredByGriddy);
        next(SignUpUserAddress.class);

        // The choice screen is still alive after the member path, so its guest button can be
        // clicked without reopening it.
        click(choice, R.id.btnContinueAsGuest);
        HomeActivity home = next(HomeActivity.class);
        assertTrue(App.isUserAGuest() && App.isUserInDemoMode());
        assertTrue(shown(home, R.id.llGriddyGuestBanner));
    }
}
