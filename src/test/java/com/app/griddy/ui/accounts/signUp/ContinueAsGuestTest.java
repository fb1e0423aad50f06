/*
 * Signs up through the landing screen's guest path and checks that Home opens in guest mode, with
 * the guest banner on the first tab and both the banner and the guest profile on the Account tab.
 * The three public static helpers are reused by other sign-up tests: signUp walks landing and the
 * email form, tab selects a Home tab and drains the main looper, and view finds a view inside the
 * attached fragment of a given class.
 */
package com.app.griddy.ui.accounts.signUp;

import static com.app.griddy.AppDriver.PASSWORD;
import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.open;
import static com.app.griddy.AppDriver.text;
import static com.app.griddy.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.ui.home.AccountFragment;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.home.InsightFragment;
import com.app.griddy.ui.shared.LandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ContinueAsGuestTest {

    /** Landing's guest choice, the email screen, users/signup and griddyguest/create open Home as a guest. */
    @Test
    public void continueAsGuestOpensHomeInGuestMode() {
        // A random address makes each run sign up a new account.
        HomeActivity home = signUp(true, "guest-" + UUID.randomUUID() + "@example.com", HomeActivity.class);
        assertTrue(App.isUserAGuest());
        assertTrue(view(home, InsightFragment.class, R.id.llGriddyGuestBanner).isShown());

        tab(home, 4);
        assertTrue(view(home, AccountFragment.class, R.id.llGriddyGuestBanner).isShown());
        assertTrue(view(home, AccountFragment.class, R.id.scGuestProfile).isShown());
    }

    /** Landing's choice, then the email screen's form; returns the screen the app opens next. */
    public static <T extends Activity> T signUp(boolean guest, String email, Class<T> then) {
        LandingActivity landing = open(LandingActivity.class);
        click(landing, R.id.btnNewToGriddy);
        // The flag chooses between the guest entry and the member sign-up entry; it also decides
        // which label the email screen's button must show.
        click(landing, guest ? R.id.llCreateGuest : R.id.llSignUp);
        SignUpUserEmailActivity screen = next(SignUpUserEmailActivity.class);
        assertEquals(screen.getString(guest ? R.string.explore_the_app : R.string.next), text(screen, R.id.btnNext));
        type(screen, R.id.edtEmail, email);
        type(screen, R.id.edtPassword, PASSWORD);
        click(screen, R.id.btnNext);
        return next(then);
    }

    /** Taps a tab of Home (0 Savings, 1 Usage, 2 Price, 3 Statement, 4 Account). */
    public static void tab(HomeActivity home, int index) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(index).select();
        // Running the main looper's pending work lets the tab change attach its fragment before
        // any view in it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the tab fragment of the given class. */
    public static View view(HomeActivity home, Class<? extends Fragment> tab, int id) {
        // Only the first attached fragment of the class is searched; if none is attached the test
        // fails with its class name.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(id);
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }
}
