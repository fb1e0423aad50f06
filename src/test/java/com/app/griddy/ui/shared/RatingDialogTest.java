/*
 * Drives RatingDialog against saved preferences and a Robolectric activity, and detects a prompt
 * by whether DialogManager.dialog became a new dialog holding the thumbs-up view. The first test
 * changes one condition at a time and restores it before the next, so each false result has a
 * single cause and the final check shows the prompt is still reachable.
 */
package com.app.griddy.ui.shared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.app.griddy.AppDriver;
import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.model.Member;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.DialogManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The rating prompt's conditions: a member of 180 days or more, not asked in 180 days, nor offered a referral within a day, no guest, no other dialog. */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    private final APrefs prefs = new APrefs();
    private Activity activity;

    @Before
    public void setUp() {
        AppDriver.freshStart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // DialogManager.dialog is static and carries over between tests, so it is cleared before
        // prompted() compares against its previous value.
        DialogManager.dialog = null;
        // A 200-day member makes the prompt eligible by default, so the thumbs-down test needs no
        // further setup.
        memberFor(200);
    }

    @Test
    public void promptsOnlyWhenEveryConditionHolds() {
        memberFor(179);
        assertFalse(prompted());
        memberFor(180);
        assertTrue(prompted());
        // The prompt just shown is expected to record today's date, so an immediate second check
        // must be refused.
        assertFalse("asked today", prompted());
        // Moving the last-shown date back 180 days reopens that window, so only the referral date
        // decides the next assertion.
        prefs.setString("RATING_LAST_SHOWN_DATE", daysAgo(180));
        prefs.setString("REFERRAL_DIALOG_LAST_SHOWN_DATE", daysAgo(1));
        assertFalse("referral offered a day ago", prompted());
        // Two days back clears the one-day referral limit before the guest case.
        prefs.setString("REFERRAL_DIALOG_LAST_SHOWN_DATE", daysAgo(2));
        App.setGuestMode(true);
        assertFalse("guest", prompted());
        App.setGuestMode(false);
        DialogManager.dialog = new Dialog(activity);
        DialogManager.dialog.show();
        assertFalse("another dialog showing", prompted());
        DialogManager.dialog.dismiss();
        prefs.setBoolean("RATING_NEVER_SHOW", true);
        assertFalse("rated already", prompted());
        prefs.setBoolean("RATING_NEVER_SHOW", false);
        assertTrue(prompted());
    }

    @Test
    public void thumbsDownOffersAFeedbackMail() {
        new RatingDialog(activity, "Usage").checkToShowRatingDialog();
        DialogManager.dialog.findViewById(R.id.imgBtnThumbsDown).performClick();
        DialogManager.dialog.findViewById(R.id.btnShareFeedback).performClick();

        // The app starts a chooser, so the mail intent is read from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(DialogManager.dialog.isShowing());
    }

    private boolean prompted() {
        Dialog before = DialogManager.dialog;
        new RatingDialog(activity, "Usage").checkToShowRatingDialog();
        Dialog prompt = DialogManager.dialog;
        // No new dialog, or a new one without the thumbs-up view, means no prompt. A prompt that
        // did appear is dismissed so it does not count as another dialog showing on the next call.
        if (prompt == before || prompt.findViewById(R.id.imgBtnThumbsUp) == null) return false;
        prompt.dismiss();
        return true;
    }

    private void memberFor(int days) {
        // Gson builds the member from JSON, so only memberID and created_date are set.
        prefs.putCurrentMember(new Gson().fromJson("{\"memberID\":\"m_1\",\"created_date\":\"" + daysAgo(days) + "\"}", Member.class));
    }

    private static String daysAgo(int days) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The extra minute pushes the date past the boundary even after the second-precision
        // format drops the milliseconds. For example, daysAgo(180) is now minus 15,552,000,000 ms
        // minus 60,000 ms.
        return utc.format(new Date(System.currentTimeMillis() - days * 86_400_000L - 60_000));
    }
}
