/*
 * Checks the password step, which either creates the account or sends an existing email to log in.
 * signUp sets the shared static registering user in APrefs before opening the step, and the second
 * attempt reuses that same object.
 */
package com.app.griddy.ui.accounts.signUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.griddy.AppDriver;
import com.app.griddy.R;
import com.app.griddy.ui.accounts.LoginActivity;
import com.app.griddy.utils.APrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpUserPasswordActivityTest {

    private static SignUpUserPasswordActivity signUp(String email, String password) {
        // The step expects a user who has accepted the agreement and has an email, so both are set
        // on the static user first.
        APrefs.registeringUser.setAgreed(true);
        APrefs.registeringUser.setEmail(email);
        SignUpUserPasswordActivity step = AppDriver.open(SignUpUserPasswordActivity.class);
        AppDriver.type(step, R.id.edtPassword, password);
        AppDriver.click(step, R.id.btnNext);
        return step;
    }

    @Test
    public void passwordStepSignsUpOrSendsAnExistingUserToLogIn() {
        // An existing member's email leads to the login screen with the already-exists toast.
        SignUpUserPasswordActivity step = signUp(AppDriver.MEMBER, "Secret123");
        AppDriver.next(LoginActivity.class);
        assertEquals(step.getString(R.string.error_user_already_exists), ShadowToast.getTextOfLatestToast());

        signUp("first.timer@example.com", "Secret123");
        AppDriver.next(SignUpUserAddress.class);
        // A successful sign-up gives the registering user an id before the address step opens.
        assertTrue(APrefs.registeringUser.getUserId() != null);
    }
}
