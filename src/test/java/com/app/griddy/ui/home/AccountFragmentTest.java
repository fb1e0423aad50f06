/*
 * Logs in the seeded member and checks what the Account tab shows in the active state.
 */
package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;

import com.app.griddy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Account tab shows the balance, the estimated recharge date and the two latest payments. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    @Test
    public void memberSeesBalanceRechargeDateAndRecentPayments() {
        HomeActivity home = logInMember(MEMBER);
        // The recent payments load after the screen opens, so the other checks run only once that
        // section is shown.
        waitFor("recent payments", () -> shown(home, R.id.llRecentTransactions));
        // The balance pattern accepts text such as "$1,234.56": a dollar sign, digits with commas,
        // and exactly two decimals.
        assertTrue(text(home, R.id.txtBalanceAmount).matches("\\$[\\d,]+\\.\\d\\d"));
        // The date pattern expects text such as "Tuesday, March 17".
        assertTrue(text(home, R.id.txtEstimatedDateFooter).matches("\\w+day, \\w+ \\d+"));
        assertTrue(shown(home, R.id.txtEstimatedDateFooter) && shown(home, R.id.btnAddFunds));
        assertEquals("Add Funds", text(home, R.id.btnAddFunds));
        // In the active state neither the pending bar nor the not-active bar may show.
        assertFalse(shown(home, R.id.transactionPendingRecLL) || shown(home, R.id.accountNotActiveLL));
        assertTrue(shown(home, R.id.firstRecentTransaction) && shown(home, R.id.secondRecentTransaction));
        assertEquals("Maria Lopez", text(home, R.id.txtName));
        assertTrue(text(home, R.id.txtAddress).startsWith("2410 Rice Blvd"));
    }
}
