/*
 * Checks the Savings tab for two members against the replies cached by the app. For a member with
 * monthly data, it checks the total, one card per month with the latest in front, and chart
 * entries whose gap equals each month's savings. For a member without a full month, it checks the
 * total from getTotalSavings, the tip and status texts, and a hidden chart. freshStart runs before
 * each of the two tests.
 */
package com.app.griddy.ui.home.savings;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.app.components.WrapContentViewPager;
import com.app.griddy.R;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavingsFragmentTest {

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void memberSeesMonthlySavingsCardsAndChart() {
        HomeActivity home = logIn(MEMBER, PASSWORD);
        // The tab is opened only once the current member has a meter stored.
        waitFor("the member's meter", () -> new APrefs().getCurrentMember().getMeter() != null);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(HomeActivity.ACTUAL_SAVINGS_TAB).select();
        WrapContentViewPager cards = home.findViewById(R.id.viewPagerSavingsCards);
        waitFor("the savings cards", () -> cards.getAdapter() != null);

        // The savings cache key ends with the member id.
        JsonObject savings = (JsonObject) new APrefs().getDataUpdate("getSavings-" + new APrefs().getMember().getMemberId()).data;
        JsonArray monthly = savings.getAsJsonArray("monthly");
        int n = monthly.size();
        // %,.2f groups thousands and keeps two decimals, so 1234.5 shows as "1,234.50".
        assertEquals(String.format("%,.2f", savings.getAsJsonObject("totals").get("savings").getAsFloat()), text(home, R.id.txtTotalSavingsAmount));
        assertEquals(n, cards.getAdapter().getCount());
        // The pager must start on the last index. With 12 months, that is item 11.
        assertEquals(n - 1, cards.getCurrentItem());

        // the chart has one point per month at x 1..n, padded at 0 and n+1; the lines lie apart by the month's savings
        SavingsFragment tab = (SavingsFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SavingsFragment).findFirst().get();
        List<Entry> average = tab.getDataEntries(SavingsFragment.DATASET_TX_AVG), member = tab.getDataEntries(SavingsFragment.DATASET_GRIDDY);
        // With 12 months, the set holds 14 entries: one per month plus the two padding points.
        assertEquals(n + 2, member.size());
        for (int i = 0; i < n; i++) {
            JsonObject month = monthly.get(i).getAsJsonObject();
            // Month i sits at list index i + 1 with x equal to i + 1, so month 0 lies at x 1, just
            // past the padding at index 0.
            assertEquals(i + 1, member.get(i + 1).getX(), 0);
            // The 0.01 tolerance absorbs float rounding in the subtraction.
            assertEquals(month.get("eia_costs").getAsFloat() - month.get("griddy_all_in_costs").getAsFloat(),
                    average.get(i + 1).getY() - member.get(i + 1).getY(), 0.01);
        }

        // the card in front is the latest month's
        JsonObject latest = monthly.get(n - 1).getAsJsonObject();
        // The card is found among the tab's child fragments by its period argument, not by pager
        // position.
        View card = tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> latest.get("period").getAsString().equals(f.getArguments().getString("period"))).findFirst().get().getView();
        // The card's amount must equal the month's savings as formatDollarAmount renders it.
        assertEquals(AUtils.formatDollarAmount(latest.get("savings").getAsString()),
                ((TextView) card.findViewById(R.id.txtSavingAmount)).getText().toString());
    }

    @Test
    public void withoutAFullMonthTheCompanysTotalAndATipShow() {
        HomeActivity home = logIn("newmeter@example.com", PASSWORD);
        waitFor("the member's meter", () -> new APrefs().getCurrentMember().getMeter() != null);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(HomeActivity.ACTUAL_SAVINGS_TAB).select();
        // A filled tip text is the sign that the tab has finished loading for this member.
        waitFor("the tip", () -> text(home, R.id.txtTipMessage).length() > 0);

        JsonObject total = (JsonObject) new APrefs().getDataUpdate("getTotalSavings").data;
        // The total here is the residential savings of the getTotalSavings cache entry, with
        // commas added.
        assertEquals(AUtils.formatNumberWithCommas(total.getAsJsonObject("residential").get("savings").getAsString()), text(home, R.id.txtTotalSavingsAmount));
        assertEquals(home.getString(R.string.total_member_savings), text(home, R.id.txtTotalSavingsSince));
        assertEquals(home.getString(R.string.tip_1), text(home, R.id.txtTipMessage));
        TextView bar = home.findViewById(R.id.residentialStatusBarLL).findViewById(R.id.txtStatusBar);
        assertEquals(home.getString(R.string.savings_will_appear), bar.getText().toString());
        // The chart is expected to be hidden, since there is no month to plot.
        assertFalse(shown(home, R.id.chart));
    }
}
