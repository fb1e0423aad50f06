/*
 * Checks rules that the home screen depends on: the title, labels that are not cut off, the
 * statement month list and the price gauge. It also checks that an app below the minimum version
 * shows the update dialog only once. setBillingFilterMonthYear is given a start and an end date
 * built by date, and the list is checked by its rows and header positions. range builds the price
 * data that the gauge draws from.
 */
package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.model.GDPriceRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

/** The rules the home tabs rest on: the title, whole tab labels, the statement's month list and the price gauge. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void titleWholeTabLabelsAndStatementMonthsNewestFirst() {
        // The billing date list is read later, after each call to setBillingFilterMonthYear.
        HomeActivity home = open(HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.listBillingDates);
        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle());
        // Running the main looper lets the tab labels lay out before their ellipsis counts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // The label is taken to be the second child of each tab view.
            TextView label = (TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1);
            assertEquals(label.getText() + " is cut", 0, label.getLayout().getEllipsisCount(0));
        }

        // The call returns the newest month, and the rows list the newest year header first, then
        // its months, then the next year.
        assertEquals("March 2026", home.setBillingFilterMonthYear(date(2025, 11, 10), date(2026, 3, 15)));
        assertRows(list, "2026", "March 2026", "February 2026", "January 2026", "2025", "December 2025", "November 2025");

        home.setBillingFilterMonthYear(date(2024, 2, 1), date(2026, 3, 15));
        // February 2024 to March 2026 gives 3 + 12 + 11 = 26 months plus 3 year headers, which is
        // 29 rows. The headers sit at 0, at 0 + 1 + 3 = 4, and at 4 + 1 + 12 = 17.
        assertHeaders(list, 3 + 12 + 11 + 3, 0, 4, 17);

        home.setBillingFilterMonthYear(date(2026, 3, 4), date(2026, 3, 20));
        // Two dates in the same month give one year header and one month.
        assertRows(list, "2026", "March 2026");
    }

    @Test
    public void gaugeBandsAndPriceText() {
        open(HomeActivity.class);
        InsightFragment price = InsightFragment.getCurrentInstance();
        ImageView pointer = price.getView().findViewById(R.id.imgMeterPointer);
        // Each band is tested at both of its edges: 25/26, 50/51 and 75/76 are where the dial
        // colour changes.
        int[][] bands = {{0, R.drawable.dial_dark_green}, {25, R.drawable.dial_dark_green}, {26, R.drawable.dial_light_green},
                {50, R.drawable.dial_light_green}, {51, R.drawable.dial_light_red}, {75, R.drawable.dial_light_red},
                {76, R.drawable.dial_dark_red}, {100, R.drawable.dial_dark_red}};
        for (int[] band : bands) {
            price.setMeterData(range("2.44", band[0]));
            assertEquals("score " + band[0], band[1], shadowOf(pointer.getDrawable()).getCreatedFromResId());
        }
        // Amounts under 100 are shown in cents with one decimal, such as "2.4¢". From 100 up they
        // are shown in dollars, so 245.6 becomes "$2.46". A minus sign goes in front in both
        // forms.
        String[][] prices = {{"2.44", "2.4¢"}, {"99.9", "99.9¢"}, {"100", "$1.00"}, {"245.6", "$2.46"}, {"-150", "-$1.50"}, {"-3.2", "-3.2¢"}};
        for (String[] p : prices) {
            price.setMeterData(range(p[0], 40));
            assertEquals(p[1], ((TextView) price.getView().findViewById(R.id.txtPriceAmount)).getText().toString());
        }
    }

    @Test
    public void anAppBelowTheMinimumVersionAsksOnceToUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        // Version code 0 puts the installed app below any positive minimum version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        HomeActivity home = open(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        int asked = 0;
        // Only showing alert dialogs with the force-update title are counted, so exactly one means
        // the prompt was not stacked.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && home.getString(R.string.force_update_title).equals(shadowOf((AlertDialog) d).getTitle().toString())) asked++;
        }
        assertEquals(1, asked);
    }

    private static GDPriceRange range(String cents, int score) {
        GDPriceRange range = new GDPriceRange();
        range.setAmount(cents);
        range.setValue_score(String.valueOf(score));
        return range;
    }

    private static Date date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar months count from zero, and noon keeps a time-zone shift from changing the day.
        c.set(year, month - 1, day, 12, 0, 0);
        return c.getTime();
    }

    /** The drawer shows these rows from the top: year headers and months. */
    private static void assertRows(RecyclerView list, String... rows) {
        // The RecyclerView creates child views only after measure and layout, and a 5000-pixel
        // height gives room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            // Month rows carry simple_text and year headers carry section_text, so whichever one
            // exists gives the row's text.
            TextView month = list.getChildAt(i).findViewById(R.id.simple_text), year = list.getChildAt(i).findViewById(R.id.section_text);
            assertEquals(rows[i], (month != null ? month : year).getText().toString());
        }
    }

    /** The list holds count rows, headers (view type 0) exactly at the given positions. */
    private static void assertHeaders(RecyclerView list, int count, int... headers) {
        RecyclerView.Adapter rows = list.getAdapter();
        assertEquals(count, rows.getItemCount());
        int found = 0;
        for (int i = 0; i < count; i++) {
            boolean header = rows.getItemViewType(i) == 0;
            // Headers must appear in the same order as listed, and any header beyond the listed
            // ones fails the check below.
            if (header) assertEquals("header at " + i, headers[found++], i);
        }
        assertEquals(headers.length, found);
    }
}
