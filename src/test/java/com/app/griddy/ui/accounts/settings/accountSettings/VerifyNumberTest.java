/*
 * Checks the phone verification screen on its own, started directly with the expected code and the
 * new number as intent extras: a wrong code is refused, and the matching code finishes the screen
 * with RESULT_OK and the new number in the result.
 */
package com.app.griddy.ui.accounts.settings.accountSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.griddy.AppDriver;
import com.app.griddy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifyNumberTest {

    @Test
    public void wrongCodeIsRefusedAndTheSentCodeConfirmsTheNewPhone() {
        // The typed code is compared against the CODE extra, and NEW_PHONE is shown on screen and
        // returned once the code matches.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyNumber.class)
                .putExtra("CODE", "4821").putExtra("NEW_PHONE", "(713) 555-0199");
        VerifyNumber verify = Robolectric.buildActivity(VerifyNumber.class, intent).setup().get();
        assertEquals("(713) 555-0199", AppDriver.text(verify, R.id.lblNewPhone));

        AppDriver.type(verify, R.id.edtVerificationCode, "1111");
        AppDriver.click(verify, R.id.btnVerify);
        // A wrong code shows the error and disables the verify button.
        assertTrue(AppDriver.shown(verify, R.id.txtError));
        assertFalse(verify.findViewById(R.id.btnVerify).isEnabled());

        // Typing again clears the error, so the button can be used with the right code.
        AppDriver.type(verify, R.id.edtVerificationCode, "4821");
        assertFalse(AppDriver.shown(verify, R.id.txtError));
        AppDriver.click(verify, R.id.btnVerify);
        assertTrue(verify.isFinishing());
        // The new number comes back under PHONE_UPDATED so the caller can display it.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals("(713) 555-0199", shadowOf(verify).getResultIntent().getStringExtra("PHONE_UPDATED"));
    }
}
