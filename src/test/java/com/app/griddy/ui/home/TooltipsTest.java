/*
 * Visits each of the five home tabs through the view pager and clicks the fragment's info button
 * on each. Each visit checks that the dialog held in DialogManager's static field is showing,
 * carries the expected header, and closes from its close button. The tabs are visited in order,
 * and each visit reads the dialog left by its own click.
 */
package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.ui.home.savings.SavingsFragment;
import com.app.griddy.utils.DialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tooltip of each tab opens with its own text and closes. */
@RunWith(RobolectricTestRunner.class)
public class TooltipsTest {

    @Test
    public void eachTabsTooltipOpensAndCloses() {
        HomeActivity home = logInMember(MEMBER);
        tooltip(home, HomeActivity.ACCOUNT_TAB, AccountFragment.class, R.id.imgAccountTooltip, "Automatic Recharge");
        tooltip(home, HomeActivity.PRICE_TAB, InsightFragment.class, R.id.imgTooltipInfo, "Price");
        tooltip(home, HomeActivity.STATEMENT_TAB, StatementFragment.class, R.id.imgButtonToolTip, "Statement");
        // Several tabs share the button id, so the fragment found for the tab decides which button
        // is clicked.
        tooltip(home, HomeActivity.USAGE_TAB, UsageFragment.class, R.id.imgButtonToolTip, "How Is Usage Calculated?");
        tooltip(home, HomeActivity.ACTUAL_SAVINGS_TAB, SavingsFragment.class, R.id.imgButtonToolTip, "Savings");
    }

    private static void tooltip(HomeActivity home, int tab, Class<? extends Fragment> screen, int button, String header) {
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(tab);
        // Idling lets the pager create and attach the tab's fragment before its view is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = null;
        // The loop keeps the last match. If no fragment of the class is attached, fragment stays
        // null and the click below throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (screen.isInstance(f)) fragment = f;
        fragment.getView().findViewById(button).performClick();
        Dialog dialog = DialogManager.dialog;
        // The header doubles as the failure message, so a failing check names its tab.
        assertTrue(header, dialog.isShowing());
        assertEquals(header, ((TextView) dialog.findViewById(R.id.txtHeader)).getText().toString());
        dialog.findViewById(R.id.closeButton).performClick();
        assertFalse(header, dialog.isShowing());
    }
}
