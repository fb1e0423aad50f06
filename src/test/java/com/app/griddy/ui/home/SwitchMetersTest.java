/*
 * Logs in a member with two meters, picks position 1 in the meter list and follows the change
 * across tabs. The toast, the meter label, the address and the ESI are read right after the click,
 * and the balance is waited for. The Usage tab's page must load with the second meter's id, and
 * the Price tab's strip must show the first forecast price cached under LZ_NORTH.
 */
package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A member with two meters picks the other one in the Account tab's drop-down; the tabs follow it. */
@RunWith(RobolectricTestRunner.class)
public class SwitchMetersTest {

    @Test
    public void pickingTheOtherMeterShowsThatMembersAccount() {
        HomeActivity home = logInMember("twometers@example.com");
        assertTrue(text(home, R.id.txtAddress).startsWith("1800 W Gray St"));
        String firstBalance = text(home, R.id.txtBalanceAmount);
        // The drop-down must be visible before its list is opened.
        assertTrue(shown(home, R.id.meterSelectionLinearLayout));

        // openMeterList is given the expected count of two, and the click below picks position 1,
        // the second meter.
        ListView meters = openMeterList(home, 2);
        meters.performItemClick(null, 1, 1);

        assertEquals("Meter switched.", ShadowToast.getTextOfLatestToast());
        assertEquals("Meter 2", text(home, R.id.txtMeterSelected));
        assertTrue(text(home, R.id.txtAddress).startsWith("3300 Mckinney Ave"));
        assertTrue(text(home, R.id.txtMeterESI).contains("1044372000075204001204"));
        // The new balance comes from a later load, so it is waited for, while the toast and labels
        // above are checked at once.
        waitFor("the other balance", () -> !text(home, R.id.txtBalanceAmount).equals(firstBalance));

        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(HomeActivity.USAGE_TAB);
        // Idling the main looper lets the page change and the usage page's load run before the URL
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The trailing & ensures the id matches whole and not as the start of a longer id.
        assertTrue(shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl().contains("meterID=prof_3003&"));

        // the price tab's hourly strip follows the other meter's load zone
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(HomeActivity.PRICE_TAB);
        APrefs prefs = new APrefs();
        // The wait ends once the cached entry for that zone reports code 0.
        waitFor("LZ_NORTH's prices", () -> prefs.getDataUpdate("getInsightInfo-LZ_NORTH").code == 0);
        JsonObject next = ((JsonObject) prefs.getDataUpdate("getInsightInfo-LZ_NORTH").data).getAsJsonArray("forecast").get(0).getAsJsonObject();
        RecyclerView strip = home.findViewById(R.id.recyclerPlan);
        // The strip must have a child first, because getChildAt returns null otherwise. Child 0
        // must then show forecast entry 0's price as formatEnergyPrice renders it.
        waitFor("LZ_NORTH's next hour in the strip", () -> strip.getChildCount() > 0 && AUtils.formatEnergyPrice(next.get("price_ckwh").getAsString())
                .equals(((TextView) strip.getChildAt(0).findViewById(R.id.txtInsideCost)).getText().toString()));
    }
}
