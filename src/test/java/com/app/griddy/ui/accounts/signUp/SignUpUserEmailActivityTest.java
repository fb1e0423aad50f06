package com.app.griddy.ui.accounts.signUp;

import static org.junit.Assert.assertTrue;

import com.app.griddy.app.App;
import com.app.griddy.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SignUpUserEmailActivityTest {

    /**
     * Continuing as a guest for an account that signed up but never enrolled: users/signup refuses the email, users/signin
     * finds it available, and griddyguest/create opens Home as a guest.
     */
    @Test
    public void guestChoiceWithAnUnenrolledAccountOpensHome() {
        String email = "unenrolled-" + UUID.randomUUID() + "@example.com";
        ContinueAsGuestTest.signUp(false, email, SignUpUserAddress.class);
        ContinueAsGuestTest.signUp(true, email, HomeActivity.class);
        assertTrue(App.isUserAGuest());
    }
}
