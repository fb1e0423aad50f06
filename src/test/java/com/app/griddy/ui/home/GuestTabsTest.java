/*
 * Logs in the seeded guest and moves through the price, usage, statement and savings tabs. Each
 * check compares the screen with the data that the app cached in APrefs under the key it used, or
 * with the guest-specific text and URL.
 */
package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.components.WrapContentViewPager;
import com.app.griddy.R;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A guest (seed account with a zip code and a home size) follows the price, usage, statement and savings tabs. */
@RunWith(RobolectricTestRunner.class)
public class GuestTabsTest {

    @Test
    public void guestSeesEachTabForTheirZipCode() {
        // This seed guest already has a zip code and a home size, so no guest dialogs block the
        // tabs.
        HomeActivity home = logIn("guest@example.com", PASSWORD);
        TabLayout tabs = home.findViewById(R.id.tabs);
        APrefs prefs = new APrefs();
        // "-.--" is the placeholder text before a price arrives.
        waitFor("the price", () -> !text(home, R.id.txtPriceAmount).equals("-.--"));
        // The cached insight data is keyed by the meter's settlement point, so the expected price
        // comes from the same response the screen used.
        JsonObject insight = (JsonObject) prefs.getDataUpdate("getInsightInfo-" + prefs.getMeter().getSettlementPoint()).data;
        assertEquals(AUtils.formatEnergyPrice(insight.getAsJsonObject("now").get("price_ckwh").getAsString()), text(home, R.id.txtPriceAmount));
        // A general error toast would mean one of the price requests failed.
        assertNotEquals(home.getString(R.string.error_general), ShadowToast.getTextOfLatestToast());

        tabs.getTabAt(HomeActivity.USAGE_TAB).select();
        WebView usage = home.findViewById(R.id.webview);
        waitFor("the usage page", () -> shadowOf(usage).getLastLoadedUrl() != null);
        // The meter id appears between "&" separators in the usage URL, which shows that the
        // guest's meter is sent.
        assertTrue(shadowOf(usage).getLastLoadedUrl().contains("&meterID=" + prefs.getMeter().getId() + "&"));
        assertTrue(shadowOf(usage).getLastLoadedUrl().contains("&isGuest=true"));

        tabs.getTabAt(HomeActivity.STATEMENT_TAB).select();
        waitFor("the statement", () -> text(home, R.id.txtBillDropDown).length() > 0);
        // Guests do not get the export button on the statement.
        assertFalse(shown(home, R.id.exportBtn));
        RecyclerView months = home.findViewById(R.id.listBillingDates);
        // The newest months come first, so scrolling to the last row should bring the oldest month
        // into view.
        months.scrollToPosition(months.getAdapter().getItemCount() - 1);
        waitFor("the oldest month", () -> {
            TextView oldest = months.getChildAt(months.getChildCount() - 1).findViewById(R.id.simple_text);
            // The last child on screen has to be laid out and show "October 2017" before the wait
            // ends.
            return oldest != null && oldest.getText().toString().equals("October 2017");
        });

        tabs.getTabAt(HomeActivity.ACTUAL_SAVINGS_TAB).select();
        WrapContentViewPager cards = home.findViewById(R.id.viewPagerSavingsCards);
        waitFor("the savings cards", () -> cards.getAdapter() != null);
        JsonObject savings = (JsonObject) prefs.getDataUpdate("getSavings-" + prefs.getCurrentMember().getMemberID()).data;
        // There is one savings card for each entry in the cached monthly array.
        assertEquals(savings.getAsJsonArray("monthly").size(), cards.getAdapter().getCount());
        assertEquals(home.getString(R.string.guest_savings_msg), text(home, R.id.txtTotalSavingsSince));
    }
}
