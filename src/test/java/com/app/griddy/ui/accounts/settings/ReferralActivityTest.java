/*
 * Checks that the referral page can be reached from three places: the prompt on the Price tab, the
 * referral row on the Account tab, and the referral row in Settings. The test first raises the
 * Remote Config price bound by reflection so the prompt appears, then visits each entry point in
 * turn, and each time assertReferralPage checks the web view client type and the exact URL loaded
 * for the logged-in member.
 */
package com.app.griddy.ui.accounts.settings;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.app.griddy.R;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.shared.CustomWebViewClient;
import com.app.griddy.utils.DialogManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/** The Price tab's prompt, the Account row and the Settings row open the member's referral page. */
@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest {

    @Test
    public void promptAccountRowAndSettingsRowOpenTheReferralPage() throws Exception {
        // Remote Config has no backend here: its price bound for the prompt is set above any price.
        Field defaults = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        // The defaults field is private, so it must be made accessible before the map can be read
        // and changed.
        defaults.setAccessible(true);
        ((Map<String, String>) defaults.get(FirebaseRemoteConfig.getInstance())).put("ReferralUpperPriceBound", "1000");

        HomeActivity home = logInMember(MEMBER);
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(HomeActivity.PRICE_TAB);
        // DialogManager may hold other dialogs, so the wait also requires the prompt's own button
        // before clicking it.
        waitFor("the referral prompt", () -> DialogManager.isDialogShowing() && DialogManager.dialog.findViewById(R.id.btnLetsgo) != null);
        DialogManager.dialog.findViewById(R.id.btnLetsgo).performClick();
        assertReferralPage(next(ReferralActivity.class));

        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(HomeActivity.ACCOUNT_TAB);
        // Idling the main looper lets the account tab finish its pending work so the referral row
        // is ready to be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(home, R.id.llReferral);
        assertReferralPage(next(ReferralActivity.class));

        click(home, R.id.txtSetting);
        SettingsActivity settings = next(SettingsActivity.class);
        click(settings, R.id.lblReferral);
        assertReferralPage(next(ReferralActivity.class));
    }

    /**
     * The URL is built from the member's id, email, first and last name and payment provider id;
     * the email's @ is percent-encoded and a missing provider id appears as NULL.
     */
    private static void assertReferralPage(ReferralActivity referral) {
        WebView page = referral.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getWebViewClient() instanceof CustomWebViewClient);
        assertEquals("https://app.referralsaasquatch.com/a/test_alias/widgets/mobilewidget?userId=u_1001&accountId=u_1001"
                + "&email=member%40example.com&firstName=Maria&lastName=Lopez&paymentProviderId=NULL", shadowOf(page).getLastLoadedUrl());
    }
}
