/*
 * Checks the sign-up type screen under Robolectric. Choosing email leads through the member
 * agreement to the name step. Choosing Facebook starts its login activity, while Twitter only logs
 * a failure and leaves the screen where it is. Agreement state is read back from the registering
 * user kept in APrefs.
 */
package com.app.griddy.ui.accounts.signUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.griddy.AppDriver;
import com.app.griddy.R;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.accounts.MemberAgreementActivity;
import com.app.griddy.utils.APrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTypeActivityTest {

    @Before
    public void startProviders() throws Exception {
        AppDriver.startProviders();
    }

    @Test
    public void emailSignUpGoesThroughTheMemberAgreementToTheNameStep() {
        SignUpTypeActivity type = AppDriver.open(SignUpTypeActivity.class);
        AppDriver.click(type, R.id.llSignUpEmail);
        // Choosing email finishes the type screen, so pressing back from the agreement does not
        // return to it.
        assertTrue(type.isFinishing());

        MemberAgreementActivity agreement = AppDriver.next(MemberAgreementActivity.class);
        // The user handed to the agreement screen carries login type 0 for the email route.
        assertEquals(0, ((GDUser) agreement.getIntent().getParcelableExtra("userObject")).getLoginType());
        AppDriver.click(agreement, R.id.btnContinue);
        // Pressing continue before all the boxes are ticked neither leaves the screen nor marks
        // the stored user as agreed.
        assertFalse(agreement.isFinishing());
        assertFalse(new APrefs().getRegisteringUserFromAppPresAndReturn().isAgreed());
        // All three boxes are ticked before continue is pressed a second time.
        AppDriver.click(agreement, R.id.cbAgreement);
        AppDriver.click(agreement, R.id.cbAgreement2);
        AppDriver.click(agreement, R.id.cbAgreement3);
        AppDriver.click(agreement, R.id.btnContinue);
        AppDriver.next(SignUpUserNameActivity.class);
        // The agreed flag is saved to the registering user only after continue succeeds with every
        // box ticked.
        assertTrue(new APrefs().getRegisteringUserFromAppPresAndReturn().isAgreed());
    }

    @Test
    public void facebookOpensItsLoginAndTwitterFailsQuietly() {
        SignUpTypeActivity type = AppDriver.open(SignUpTypeActivity.class);

        AppDriver.click(type, R.id.llSignUpFb);
        // Robolectric records the intent instead of launching it, so the started Facebook activity
        // is checked by its class name.
        Intent login = shadowOf(type).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());

        AppDriver.click(type, R.id.llSignUpTwitter);
        // A Twitter failure is visible only in the log under the activity's tag; no activity is
        // started and the screen stays open.
        assertTrue(ShadowLog.getLogsForTag("SignUpTypeActivity").stream().anyMatch(l -> l.msg.equals("Failed login with twitter")));
        assertNull(shadowOf(type).getNextStartedActivity());
        assertFalse(type.isFinishing());
    }
}
