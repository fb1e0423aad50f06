/*
 * Checks the smaller Settings pages: meter summary, membership tier and fee, contact us, terms and
 * member agreement. The settings helper logs in with a given account and opens Settings, and each
 * test follows one or two rows from there, reading the opened screen, the started intent or the
 * URL the web view loaded.
 */
package com.app.griddy.ui.accounts.settings;

import static com.app.griddy.AppDriver.PASSWORD;
import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.freshStart;
import static com.app.griddy.AppDriver.logIn;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.shown;
import static com.app.griddy.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.app.griddy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Meter summary, membership tier, contact us, terms and member agreement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @Before
    public void setUp() {
        freshStart();
    }

    /**
     * Logs in with the given account, clicks the settings control on Home and returns the Settings
     * screen that opened.
     */
    private static SettingsActivity settings(String email) {
        click(logIn(email, PASSWORD), R.id.txtSetting);
        return next(SettingsActivity.class);
    }

    @Test
    public void meterSummaryListsBothMetersOfATwoMeterAccount() {
        // The meter summary row is shown for a two-meter account, and its list has one entry per
        // meter.
        SettingsActivity settings = settings("twometers@example.com");
        assertTrue(shown(settings, R.id.lblMeterSummary));
        click(settings, R.id.lblMeterSummary);
        ListView meters = next(MeterSummaryActivity.class).findViewById(R.id.meterListView);
        assertEquals(2, meters.getAdapter().getCount());
    }

    @Test
    public void membershipShowsTheResidentialFeeAndContactUsWritesToSupport() {
        SettingsActivity settings = settings("settings@example.com");
        // For a residential account the membership screen shows the residential fee and hides the
        // business section.
        click(settings, R.id.lblBusiness);
        BusinessSettingsActivity membership = next(BusinessSettingsActivity.class);
        assertEquals("$9.99", text(membership, R.id.txtGriddyMembership));
        assertFalse(shown(membership, R.id.businessLL));

        // Contact us starts a chooser; the real mail intent is the chooser's EXTRA_INTENT, a
        // SENDTO with a bare mailto: and the support address as the only recipient.
        click(settings, R.id.lblContactUs);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {"support@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void membershipShowsABusinessMetersTierAndFee() {
        click(settings("business.funds@example.com"), R.id.lblBusiness);
        BusinessSettingsActivity membership = next(BusinessSettingsActivity.class);
        // A business account shows its tier and fee instead; the tier text is trimmed because it
        // carries surrounding whitespace.
        assertEquals("Tier 1", text(membership, R.id.txtBusinessTier).trim());
        assertEquals("$20", text(membership, R.id.txtGriddyMembership));
    }

    @Test
    public void termsAndMemberAgreementLoadTheirPages() {
        SettingsActivity settings = settings("settings@example.com");
        click(settings, R.id.lblTermsNConditions);
        // Both pages reuse the same web view id, and each must load its own legal page.
        WebView terms = next(TermAndConditions.class).findViewById(R.id.webTermAndCondition);
        assertEquals("https://www.terms.example/legal", shadowOf(terms).getLastLoadedUrl());
        click(settings, R.id.lblMemberAgreement);
        WebView agreement = next(MembersAgreement.class).findViewById(R.id.webTermAndCondition);
        assertEquals("https://www.voltora.example/legal", shadowOf(agreement).getLastLoadedUrl());
    }
}
