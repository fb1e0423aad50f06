/*
 * Registers a resolve entry for the market link of the app's own package, so that view intent can
 * be resolved. The test then logs a member in, opens the Statement tab, and expects the rating
 * dialog to show. A thumbs up followed by the alert's positive button must start a view intent for
 * the same link and set RATING_NEVER_SHOW in preferences.
 */
package com.app.griddy.ui.shared;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.app.griddy.R;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.DialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A member of more than 180 days opens the Statement tab; thumbs up, then "Yes, Rate" opens the store. */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    @Test
    public void thumbsUpLeadsToTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store.example";
        storeApp.activityInfo.name = "Store";
        // The entry lets the package manager resolve this exact market intent during the test.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);

        // The member opened the referral page today, so the Price tab's referral prompt stays away.
        new APrefs().setString("REFERRAL_WIDGET_LAST_SHOWN_DATE", AUtils.getFormattedTodaysDate());
        HomeActivity home = logInMember(MEMBER);
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(HomeActivity.STATEMENT_TAB);
        // Idling lets the Statement tab's fragment run and show its dialog before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DialogManager.dialog.isShowing());
        DialogManager.dialog.findViewById(R.id.imgBtnThumbsUp).performClick();
        assertEquals("Enjoying the App?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened;
        // Started activities are taken in order, and those that are not view intents are skipped.
        // If none is found, opened stays null and the next line throws.
        do opened = shadowOf(app).getNextStartedActivity(); while (opened != null && !Intent.ACTION_VIEW.equals(opened.getAction()));
        assertEquals(store.getData(), opened.getData());
        // The flag is read with a default of false, so true shows that the rating step stored it.
        assertTrue(new APrefs().get("RATING_NEVER_SHOW", false));
    }
}
