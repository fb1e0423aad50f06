/*
 * Walks a member through the Statement tab and checks last month's statement against the billing
 * reply cached for that month. The test waits for the current month's breakdown, picks last month
 * from the billing-date list, and compares the shown total, the group count and the wholesale line
 * items with the cache. It also checks the intent started by the export button, and that the
 * wholesale group's subtitle opens a tooltip dialog. The two helpers read a text view inside the
 * breakdown list and find a month row by its label.
 */
package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatementFragmentTest {

    @Test
    public void memberPicksLastMonthReadsItsBreakdownAndExportsIt() {
        HomeActivity home = logIn(MEMBER, PASSWORD);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(HomeActivity.STATEMENT_TAB).select();
        ExpandableListView list = home.findViewById(R.id.expandableListCostBreakDown);
        // The breakdown list has an adapter only once a statement has loaded, so this wait comes
        // before the month is picked.
        waitFor("this month's statement", () -> list.getExpandableListAdapter() != null);

        Calendar last = Calendar.getInstance();
        // Calendar.add also rolls the year back: in January it gives December of the year before,
        // so the label and the key below stay right.
        last.add(Calendar.MONTH, -1);
        // The label is the full month name and year in the default locale, which is the text row()
        // compares against.
        String month = new SimpleDateFormat("MMMM yyyy").format(last.getTime());
        click(home, R.id.datesFilterLayout);
        row(home.findViewById(R.id.listBillingDates), month).performClick();
        // The statement's date must equal the whole label, while the drop-down checked below shows
        // only the month word.
        waitFor("last month's statement", () -> shown(list, R.id.txtDate).equals(month));

        // Calendar months count from zero, hence the +1: a March statement uses 3. The key ends
        // with the member id.
        String key = "getBillingInfo-" + (last.get(Calendar.MONTH) + 1) + "-" + last.get(Calendar.YEAR) + "-" + new APrefs().getMember().getMemberId();
        JsonObject bill = (JsonObject) new APrefs().getDataUpdate(key).data;
        // split keeps the word before the first space, so the drop-down must show the month name
        // alone.
        assertEquals(month.split(" ")[0], text(home, R.id.txtBillDropDown));
        click(home, R.id.exportBtn);
        // The started intent's data must carry the member id, the year, the month number without
        // padding and the current token.
        assertEquals("https://app.powerco.example/sup/" + new APrefs().getMember().getMemberId() + "/" + last.get(Calendar.YEAR) + "-"
                + (last.get(Calendar.MONTH) + 1) + "?token=" + new APrefs().getNMToken(), shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals(AUtils.formatFloatingPointNumbersWithCommasAndDollarSign(bill.get("total_amount").getAsString()), shown(list, R.id.txtDefaultAmount));
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Four groups are expected, and the first of them is checked below to be the wholesale
        // energy group.
        assertEquals(4, groups.getGroupCount());
        JsonObject wholesale = bill.getAsJsonArray("group_items").get(0).getAsJsonObject();
        assertEquals("wholesale_energy_cost", wholesale.get("type").getAsString());
        assertEquals(wholesale.getAsJsonArray("line_items").size(), groups.getChildrenCount(0));

        // open the wholesale group and its tooltip
        list.performItemClick(list.getChildAt(1), 1, 0);
        // A short idle lets the click's expansion and redraw run before child 1 is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView title = list.getChildAt(1).findViewById(R.id.txtTitle);
        assertEquals(wholesale.get("name").getAsString(), title.getText().toString());
        list.getChildAt(1).findViewById(R.id.txtSubTitle).performClick();
        // The tip is read from the latest dialog, so no other dialog may open between the subtitle
        // click and this line.
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle);
        assertEquals(home.getString(R.string.wholesale_electricity), tip.getText().toString());
    }

    /**
     * ViewGroup.findViewById returns the first match in the list's view tree, so when several rows
     * hold the id this reads the first of them.
     */
    private static String shown(ExpandableListView list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    /**
     * Only rows currently laid out as children are scanned, so a month row off screen is not found
     * and the AssertionError ends the test.
     */
    private static View row(RecyclerView months, String month) {
        for (int i = 0; i < months.getChildCount(); i++) {
            TextView label = months.getChildAt(i).findViewById(R.id.simple_text);
            if (label != null && label.getText().toString().equals(month)) return months.getChildAt(i);
        }
        throw new AssertionError("no month " + month);
    }
}
