package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.app.griddy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The balance bar's states beside the active one: a disconnected meter shows "account not active"
 * and a balance left negative still offers to pay the rest; a meter not started yet, with no funds
 * yet, shows "transaction pending" without the add-funds button.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStatesTest {

    @Test
    public void disconnectedMeterWithDebtThenPendingMeter() {
        HomeActivity home = logInMember("moving@example.com");
        waitFor("the old home's balance", () -> text(home, R.id.txtBalanceAmount).startsWith("-"));
        waitFor("the old home's meter", () -> shown(home, R.id.accountNotActiveLL));
        assertFalse(shown(home, R.id.transactionPendingRecLL) || shown(home, R.id.txtEstimatedDateFooter));
        assertTrue(shown(home, R.id.btnAddFunds));
        assertEquals("Pay Remaining Balance", text(home, R.id.btnAddFunds));

        ListView meters = openMeterList(home, 2);
        meters.performItemClick(null, 1, 1);
        waitFor("the new home's balance", () -> shown(home, R.id.transactionPendingRecLL));
        assertEquals("$0.00", text(home, R.id.txtBalanceAmount));
        assertFalse(shown(home, R.id.accountNotActiveLL) || shown(home, R.id.txtEstimatedDateFooter) || shown(home, R.id.btnAddFunds));
    }
}
