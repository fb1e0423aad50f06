/*
 * Follows the member-agreement link on the sign-up email screen. It checks that the agreement page
 * loads, that Continue is enabled only after the agreement box is checked, and that continuing
 * goes on to the name step.
 */
package com.app.griddy.ui.accounts;

import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.ui.accounts.signUp.SignUpUserEmailActivity;
import com.app.griddy.ui.accounts.signUp.SignUpUserNameActivity;
import com.app.griddy.utils.APrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberAgreementDetailActivityTest {

    @Test
    public void agreementLinkOpensTheAgreementAndAcceptingGoesOnToTheName() {
        SignUpUserEmailActivity email = open(SignUpUserEmailActivity.class);
        TextView link = email.findViewById(R.id.txtMemberAgreement);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);

        MemberAgreementDetailActivity agreement = next(MemberAgreementDetailActivity.class);
        WebView page = agreement.findViewById(R.id.webTermAndCondition);
        assertEquals("https://www.voltmart.example/legal", shadowOf(page).getLastLoadedUrl());
        // Continue starts disabled. Checking the box enables it and stores the agreement on the
        // user being registered, which is read back from preferences.
        assertFalse(agreement.findViewById(R.id.btnContinue).isEnabled());
        click(agreement, R.id.txtCheckAgreement);
        assertTrue(agreement.findViewById(R.id.btnContinue).isEnabled());
        assertTrue(new APrefs().getRegisteringUserFromAppPresAndReturn().isAgreed());
        click(agreement, R.id.btnContinue);
        // Continue moves on to the name step of sign-up.
        next(SignUpUserNameActivity.class);
    }
}
