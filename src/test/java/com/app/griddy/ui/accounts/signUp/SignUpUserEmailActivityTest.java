package com.app.griddy.ui.accounts.signUp;

import static com.app.griddy.AppDriver.PASSWORD;
import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.open;
import static com.app.griddy.AppDriver.text;
import static com.app.griddy.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.shared.LandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ContinueAsGuestTest {

    /**
     * J5 for an account that signed up but never enrolled: users/signup refuses the email, users/signin
     * finds it available, and griddyguest/create opens Home as a guest.
     */
    @Test
    public void guestChoiceWithAnUnenrolledAccountOpensHome() {
        String email = "unenrolled-" + UUID.randomUUID() + "@example.com";
        signUp(false, email, SignUpUserAddress.class);
        signUp(true, email, HomeActivity.class);
        assertTrue(App.isUserAGuest());
    }

    /** Landing's choice, then the email screen's form; returns the screen the app opens next. */
    static <T extends Activity> T signUp(boolean guest, String email, Class<T> then) {
        LandingActivity landing = open(LandingActivity.class);
        click(landing, R.id.btnNewToGriddy);
        click(landing, guest ? R.id.llCreateGuest : R.id.llSignUp);
        SignUpUserEmailActivity screen = next(SignUpUserEmailActivity.class);
        assertEquals(screen.getString(guest ? R.string.explore_the_app : R.string.next), text(screen, R.id.btnNext));
        type(screen, R.id.edtEmail, email);
        type(screen, R.id.edtPassword, PASSWORD);
        click(screen, R.id.btnNext);
        return next(then);
    }
}
