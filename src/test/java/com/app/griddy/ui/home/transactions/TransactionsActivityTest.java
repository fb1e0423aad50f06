/*
 * Opens the full transaction list from the home screen's see-all link and pages through it by
 * clicking the footer after each page. Rows are counted through the adapter the list wraps, so the
 * footer is left out of the count. The test checks the balance's dollar sign and the amount of the
 * row at position 1.
 */
package com.app.griddy.ui.home.transactions;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** All transactions, 25 a page; the footer loads the next page and hides after the last one. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsActivityTest {

    @Test
    public void footerPagesThroughAllDeposits() {
        HomeActivity home = logInMember("longtime@example.com");
        waitFor("recent payments", () -> shown(home, R.id.llRecentTransactions));
        click(home, R.id.txtSeeAllTransactions);
        TransactionsActivity screen = next(TransactionsActivity.class);
        ListView list = screen.findViewById(R.id.listViewTransactions);
        View footer = screen.findViewById(R.id.llTransactionsListFooter);
        // One page is 25 rows.
        waitFor("page 1", () -> rows(list) == 25);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertTrue(text(screen, R.id.txtAccountBalance).startsWith("$"));
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("$20.00", ((TextView) first.findViewById(R.id.txtAmount)).getText().toString());

        footer.performClick();
        waitFor("page 2", () -> rows(list) == 50);
        // Pages from 3 on are clicked until the footer hides. The cap of 20 ends the loop if it
        // never hides, and the GONE check below then fails.
        for (int page = 3; footer.getVisibility() == View.VISIBLE && page < 20; page++) {
            int before = rows(list);
            footer.performClick();
            // Comparing against the count taken before the click means each page must add at least
            // one row.
            waitFor("page " + page, () -> rows(list) > before);
        }
        assertEquals(View.GONE, footer.getVisibility());
        // More than 150 rows means at least seven pages of 25 were loaded.
        assertTrue(rows(list) > 150);
    }

    private static int rows(ListView list) {
        // The list wraps its adapter to add the footer, so counting the wrapped adapter leaves the
        // footer out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
