/*
 * Takes a new guest into the enrolment flow: from the Price tab banner's button and from the Go
 * Griddy entry in Settings, both reaching ContinueGuestEnrollment, whose next button leads to the
 * address step. The second test signs up a guest, logs that account in again from landing, and
 * finishes enrolling through SignUpTest.enrol. Before each test the driver's freshStart and
 * startProviders run; the latter may throw a checked exception, hence the throws clause.
 */
package com.app.griddy.ui.accounts.signUp;

import static com.app.griddy.AppDriver.PASSWORD;
import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.open;
import static com.app.griddy.AppDriver.shown;
import static com.app.griddy.AppDriver.text;
import static com.app.griddy.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.griddy.AppDriver;
import com.app.griddy.R;
import com.app.griddy.ui.accounts.LoginActivity;
import com.app.griddy.ui.accounts.settings.SettingsActivity;
import com.app.griddy.ui.home.AccountFragment;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.home.InsightFragment;
import com.app.griddy.ui.shared.LandingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ContinueGuestEnrollmentTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.startProviders();
    }

    /** A guest reaches the sign-up steps from the Price tab's banner and from Settings. */
    @Test
    public void guestFinishesEnrollingFromBannerAndSettings() {
        HomeActivity home = ContinueAsGuestTest.signUp(true, "guest-" + UUID.randomUUID() + "@example.com", HomeActivity.class);

        // Home is still the screen behind the sign-up, so its Insight fragment's button can be
        // clicked directly.
        ContinueAsGuestTest.view(home, InsightFragment.class, R.id.btnGoGriddy).performClick();
        ContinueGuestEnrollment ready = next(ContinueGuestEnrollment.class);
        assertEquals(ready.getString(R.string.ready_to_go_griddy), text(ready, R.id.toolbarTitle));
        click(ready, R.id.next);
        next(SignUpUserAddress.class);

        // The same Home instance is reused after the first flow, switching to the Account tab to
        // reach Settings.
        ContinueAsGuestTest.tab(home, 4);
        ContinueAsGuestTest.view(home, AccountFragment.class, R.id.txtSetting).performClick();
        SettingsActivity settings = next(SettingsActivity.class);
        // The Go Griddy label must be visible in Settings for a guest.
        assertTrue(shown(settings, R.id.lblGoGriddy));
        click(settings, R.id.lblGoGriddy);
        next(ContinueGuestEnrollment.class);
    }

    /** A guest who logs in (a new one, as the seed guest stays a guest) finishes enrolling; first-available stands though a date was picked first. */
    @Test
    public void loggedInGuestFinishesEnrolling() {
        // The address is kept so the same guest account can log in below.
        String email = "guest-" + UUID.randomUUID() + "@example.com";
        ContinueAsGuestTest.signUp(true, email, HomeActivity.class);
        click(open(LandingActivity.class), R.id.btnLogIn);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, PASSWORD);
        click(login, R.id.btnLogIn);
        ContinueAsGuestTest.view(next(HomeActivity.class), InsightFragment.class, R.id.btnGoGriddy).performClick();
        click(next(ContinueGuestEnrollment.class), R.id.next);
        // The remaining steps, with an address and a ZIP code, are run by SignUpTest.enrol.
        SignUpTest.enrol("5015 Westheimer Rd", "77056", true);
    }
}
