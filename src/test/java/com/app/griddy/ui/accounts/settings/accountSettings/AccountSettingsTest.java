/*
 * Checks the profile screen under Settings and the screens that change email, phone and password.
 * The profile helper logs in, opens the profile from Settings and waits for the user data to load.
 * The change tests each enter bad input first, then good input, wait for the change screen to
 * finish, pass its result back to the profile with returnResult, and then prove the change
 * persisted by logging in again or reopening the profile.
 */
package com.app.griddy.ui.accounts.settings.accountSettings;

import static com.app.griddy.AppDriver.PASSWORD;
import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.freshStart;
import static com.app.griddy.AppDriver.logIn;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.open;
import static com.app.griddy.AppDriver.returnResult;
import static com.app.griddy.AppDriver.shown;
import static com.app.griddy.AppDriver.text;
import static com.app.griddy.AppDriver.type;
import static com.app.griddy.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.ui.accounts.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Profile, email, phone number and password, each reached from Settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Before
    public void setUp() {
        freshStart();
    }

    /**
     * User data arrives after the profile opens, so the helper waits until the email field is
     * filled before any test reads the screen.
     */
    private static AccountSettings profile(String email, String password) {
        click(logIn(email, password), R.id.txtSetting);
        click(next(SettingsActivity.class), R.id.lblMyAccount);
        AccountSettings profile = next(AccountSettings.class);
        waitFor("users", () -> !text(profile, R.id.txtEmail).isEmpty());
        return profile;
    }

    @Test
    public void profileShowsTheMemberAndItsRowsOpenTheirScreens() {
        AccountSettings profile = profile("settings@example.com", PASSWORD);
        assertEquals("Pat Morgan", text(profile, R.id.txtName));
        assertEquals("settings@example.com", text(profile, R.id.txtEmail));
        assertEquals("2410 Rice Blvd", text(profile, R.id.txtAddressTop).trim());
        assertTrue(text(profile, R.id.txtAddressBottom).endsWith(", TX"));
        // A member with a full profile has no zip row; the guest test below shows the opposite.
        assertFalse(shown(profile, R.id.rlZipCode));

        // The profile stays open underneath, so each row is clicked on the same profile after the
        // previous screen has been checked.
        click(profile, R.id.txtEmail);
        next(ChangeEmail.class);
        click(profile, R.id.txtMobilePhone);
        next(ChangeNumber.class);
        click(profile, R.id.txtPassword);
        next(ChangePassword.class);
        click(profile, R.id.rtlAddressChange);
        next(ChangeAddress.class);
    }

    @Test
    public void guestProfileShowsZipAndHomeSizeRowsThatOpenTheirScreens() {
        AccountSettings profile = profile("guest@example.com", PASSWORD);
        // A guest account has no full-name row but shows the zip and home-size rows.
        assertFalse(shown(profile, R.id.rlFullName));
        assertEquals("77056", text(profile, R.id.txtZipCode));
        click(profile, R.id.rlZipCode);
        next(ChangeZipCodeActivity.class);
        click(profile, R.id.rlHomeSize);
        next(ChangeHomeSizeActivity.class);
    }

    @Test
    public void changedEmailIsCheckedSavedAndLogsIn() {
        AccountSettings profile = profile("email.change@example.com", PASSWORD);
        click(profile, R.id.txtEmail);
        ChangeEmail change = next(ChangeEmail.class);
        // An address with no top-level domain part after the @ is refused on the screen, before
        // any request is sent.
        type(change, R.id.edtEmail, "new.address@example");
        click(change, R.id.btnSaveChanges);
        assertTrue(shown(change, R.id.txtError));

        type(change, R.id.edtEmail, "email.changed@example.com");
        click(change, R.id.btnSaveChanges);
        assertFalse(shown(change, R.id.txtError));
        // The screen finishes only after users/update answers. returnResult then delivers its
        // result to the profile, which shows the new address, and a fresh login with the new
        // address shows the change is stored.
        waitFor("users/update", change::isFinishing);
        returnResult(profile, change);
        assertEquals("email.changed@example.com", text(profile, R.id.txtEmail));
        assertEquals("email.changed@example.com", text(profile("email.changed@example.com", PASSWORD), R.id.txtEmail));
    }

    @Test
    public void changedPhoneNumberIsCheckedSavedAndShown() {
        AccountSettings profile = profile("settings@example.com", PASSWORD);
        click(profile, R.id.txtMobilePhone);
        ChangeNumber change = next(ChangeNumber.class);
        // Six digits are refused; ten digits are formatted as they are typed into the (214)
        // 555-0177 pattern.
        type(change, R.id.edtPhone, "713555");
        click(change, R.id.btnSaveChanges);
        assertTrue(shown(change, R.id.txtError));

        type(change, R.id.edtPhone, "2145550177");
        assertEquals("(214) 555-0177", text(change, R.id.edtPhone));
        click(change, R.id.btnSaveChanges);
        waitFor("users/update", change::isFinishing);
        returnResult(profile, change);
        assertEquals("(214) 555-0177", text(profile, R.id.txtMobilePhone));
        // Reopening the profile reloads from users, so the formatted number must come back from
        // the server.
        AccountSettings reopened = open(AccountSettings.class);
        waitFor("users", () -> text(reopened, R.id.txtMobilePhone).equals("(214) 555-0177"));
    }

    @Test
    public void changedPasswordIsCheckedSavedAndLogsIn() {
        AccountSettings profile = profile("password.change@example.com", PASSWORD);
        click(profile, R.id.txtPassword);
        ChangePassword change = next(ChangePassword.class);
        // Three faults at once: the current password is too short, the new one lacks a digit and
        // an uppercase letter, so both checks turn cherry, and the re-entry does not match.
        type(change, R.id.edtCurrentPassword, "short");
        type(change, R.id.edtNewPassword, "password");
        type(change, R.id.edtReEnterPassword, "Passw0rd3");
        click(change, R.id.btnSaveChanges);
        assertTrue(shown(change, R.id.txtErrorCurrentPassword));
        assertTrue(shown(change, R.id.txtErrorReEnterPassword));
        int cherry = change.getColor(R.color.cherry);
        assertEquals(cherry, ((TextView) change.findViewById(R.id.txtNumberCheck)).getCurrentTextColor());
        assertEquals(cherry, ((TextView) change.findViewById(R.id.txtUpperCaseCheck)).getCurrentTextColor());

        type(change, R.id.edtNewPassword, "Passw0rd2");

        // This input passes every local check, but the server refuses the wrong current password;
        // the app shows the general error toast and the screen stays open.
        type(change, R.id.edtCurrentPassword, "Wrongpass1");
        type(change, R.id.edtReEnterPassword, "Passw0rd2");
        click(change, R.id.btnSaveChanges);
        waitFor("the refusal", () -> change.getString(R.string.error_general).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        type(change, R.id.edtCurrentPassword, PASSWORD);
        click(change, R.id.btnSaveChanges);
        waitFor("users/update", change::isFinishing);
        // Logging in again with the new password shows the change reached the server.
        profile("password.change@example.com", "Passw0rd2");
    }
}
