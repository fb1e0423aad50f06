/*
 * Resets a forgotten password from two entry points, the login screen and the recover link on
 * sign-up's already-registered error. It also checks the errors for an unknown email and a
 * malformed email. The server's log lets the tests count the reset mails actually sent.
 * `clickLink` fires a clickable span by its covered text, because both links live inside styled
 * text views. Each test starts from a fresh app state.
 */
package com.app.griddy.ui.accounts;

import static com.app.griddy.AppDriver.MEMBER;
import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.freshStart;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.open;
import static com.app.griddy.AppDriver.shown;
import static com.app.griddy.AppDriver.text;
import static com.app.griddy.AppDriver.type;
import static com.app.griddy.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.ui.accounts.signUp.SignUpUserEmailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Before
    public void setUp() {
        freshStart();
    }

    /** Password resets the server has recorded for the member (it logs each reset link it mails). */
    private static long resets() throws IOException {
        // Counts the lines the test server logs for this member's resets, so the count grows by
        // one for each reset it performs.
        return Files.readAllLines(Paths.get("target/server/server.log")).stream().filter(l -> l.contains("password reset for " + MEMBER)).count();
    }

    /** Sends the form and, on the success dialog, taps its log-in button. */
    private static void sendAndReturnToLogin(ForgotPasswordActivity forgot) throws IOException {
        // Taking the count before the tap lets the check after the dialog appears show that
        // exactly one reset was made.
        long before = resets();
        click(forgot, R.id.btnSend);
        waitFor("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The success message ends with the member's email.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(MEMBER));
        assertEquals(before + 1, resets());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button opens login with the email filled in through the `email`
        // extra.
        assertEquals(MEMBER, next(LoginActivity.class).getIntent().getStringExtra("email"));
        // Clears the recorded dialog, so the next call's wait cannot match the dialog already
        // handled.
        ShadowAlertDialog.reset();
    }

    /**
     * Finds the clickable span whose covered text equals `link` exactly and calls its `onClick`
     * with the view. It fails the test if no span matches.
     */
    private static void clickLink(TextView view, String link) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
                span.onClick(view);
                return;
            }
        }
        throw new AssertionError("no link " + link);
    }

    @Test
    public void resetFromLoginAndFromTheSignUpRecoverLink() throws IOException {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.txtForgotPwd);
        ForgotPasswordActivity forgot = next(ForgotPasswordActivity.class);
        type(forgot, R.id.edtEmail, MEMBER);
        sendAndReturnToLogin(forgot);

        SignUpUserEmailActivity signUp = open(SignUpUserEmailActivity.class);
        type(signUp, R.id.edtEmail, MEMBER);
        type(signUp, R.id.edtPassword, "Another1Pass");
        click(signUp, R.id.btnNext);
        // Signing up with the member's existing email makes the server report it as registered,
        // which shows the error holding the recover link.
        waitFor("the already-registered error", () -> shown(signUp, R.id.txtErrorAlreadyRegistered));
        clickLink(signUp.findViewById(R.id.txtErrorAlreadyRegistered), "recover your password");
        sendAndReturnToLogin(next(ForgotPasswordActivity.class));
    }

    @Test
    public void unknownEmailOffersMailAndMalformedEmailIsRefused() {
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class);
        type(forgot, R.id.edtEmail, "nobody@example.com");
        click(forgot, R.id.btnSend);
        // An unknown email gets the no-account error, whose text links to a support mail address.
        waitFor("the no-account error", () -> text(forgot, R.id.txtError).equals(forgot.getString(R.string.error_forgot_no_account)));
        clickLink(forgot.findViewById(R.id.txtError), "support@company.example");
        // The mail link opens a chooser, not a mail app directly.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());

        // An address with no top-level domain is refused as soon as Send is tapped. The assertions
        // follow the click with no wait.
        type(forgot, R.id.edtEmail, "nobody@example");
        click(forgot, R.id.btnSend);
        assertEquals(forgot.getString(R.string.invalid_email_address), text(forgot, R.id.txtError));
        assertTrue(shown(forgot, R.id.txtError));
    }
}
