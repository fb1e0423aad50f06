/*
 * Checks how a new guest sets their home size, both in the Usage tab's dialog and on
 * ChangeHomeSizeActivity. The test first tries saving on the change screen with nothing picked,
 * then picks a size in the Usage dialog, and finally changes the size from the Account tab. The
 * stored guest home type in APrefs is checked after each save. tap clicks a Usage view and runs
 * the main looper.
 */
package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.app.griddy.R;
import com.app.griddy.ui.accounts.settings.accountSettings.ChangeHomeSizeActivity;
import com.app.griddy.ui.accounts.signUp.ContinueAsGuestTest;
import com.app.griddy.utils.APrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GuestHomeSizeTest {

    /**
     * A new guest must pick a home size in the Usage tab's dialog (no pick: error), the pick is saved
     * and the tab reloads; ChangeHomeSizeActivity changes it later and refuses a save with nothing chosen.
     */
    @Test
    public void guestPicksHomeSizeOnUsageTabThenChangesIt() {
        HomeActivity home = ContinueAsGuestTest.signUp(true, "guest-" + UUID.randomUUID() + "@example.com", HomeActivity.class);
        ContinueAsGuestTest.tab(home, 4);
        ContinueAsGuestTest.view(home, AccountFragment.class, R.id.llGuestHomeSize).performClick();
        ChangeHomeSizeActivity change = next(ChangeHomeSizeActivity.class);
        // With nothing chosen, save shows the general error toast and the screen stays open.
        click(change, R.id.btnSaveChanges);
        waitFor("error toast", () -> change.getString(R.string.error_general).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        // Tab position 1 is the Usage tab, where a guest without a home size gets the home-type
        // dialog.
        ContinueAsGuestTest.tab(home, 1);
        View dialog = ContinueAsGuestTest.view(home, UsageFragment.class, R.id.llHomeTypeDialog);
        assertTrue(dialog.isShown());
        tap(home, R.id.btnSelect);
        // Pressing select before choosing a type shows the inline error.
        assertTrue(ContinueAsGuestTest.view(home, UsageFragment.class, R.id.txtError).isShown());
        RecyclerView types = (RecyclerView) ContinueAsGuestTest.view(home, UsageFragment.class, R.id.rcHomeTypes);
        // The row at position 2 is scrolled into view and laid out before it is clicked; otherwise
        // findViewHolderForAdapterPosition could return null. That row is the one stored as
        // "large".
        types.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        types.findViewHolderForAdapterPosition(2).itemView.performClick();
        tap(home, R.id.btnSelect);
        waitFor("home size saved", () -> !dialog.isShown());
        assertEquals("large", new APrefs().getCurrentMember().getGuestHomeType());
        WebView usage = (WebView) ContinueAsGuestTest.view(home, UsageFragment.class, R.id.webview);
        // Saving reloads the usage page, and its address marks the request as coming from a guest.
        assertTrue(shadowOf(usage).getLastLoadedUrl().contains("isGuest=true"));
        ContinueAsGuestTest.tab(home, 3);
        // Once a size is saved, the Statement tab does not show the home-type dialog.
        assertFalse(ContinueAsGuestTest.view(home, StatementFragment.class, R.id.llHomeTypeDialog).isShown());

        ContinueAsGuestTest.tab(home, 4);
        ContinueAsGuestTest.view(home, AccountFragment.class, R.id.llGuestHomeSize).performClick();
        ChangeHomeSizeActivity again = next(ChangeHomeSizeActivity.class);
        // Choosing apartment and saving finishes the screen with RESULT_OK.
        click(again, R.id.llApartment);
        click(again, R.id.btnSaveChanges);
        waitFor("home size changed", again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // The result extra carries the label "Apartment/Condo", while the stored type is "small".
        assertEquals("Apartment/Condo", shadowOf(again).getResultIntent().getStringExtra("HOME_SIZE_UPDATED"));
        assertEquals("small", new APrefs().getCurrentMember().getGuestHomeType());
    }

    private static void tap(HomeActivity home, int id) {
        // These views belong to UsageFragment, so they are looked up through
        // ContinueAsGuestTest.view rather than on the activity.
        ContinueAsGuestTest.view(home, UsageFragment.class, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
