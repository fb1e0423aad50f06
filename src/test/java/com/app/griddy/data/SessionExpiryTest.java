/*
 * Makes a members call with a stale access token, to show that the data layer refreshes the token
 * and replays the call, or logs out when the refresh is refused. `callWith` logs in, overwrites
 * the stored tokens, and then makes the call. The callback records in `fresh` whether a live,
 * successful answer came back. Each test starts from a fresh app state.
 */
package com.app.griddy.data;

import static com.app.griddy.AppDriver.MEMBER;
import static com.app.griddy.AppDriver.PASSWORD;
import static com.app.griddy.AppDriver.freshStart;
import static com.app.griddy.AppDriver.logIn;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.app.griddy.ui.shared.SplashActivity;
import com.app.griddy.utils.APrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An access token the server no longer takes is refreshed and the call replayed; a refused refresh logs out. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    @Before
    public void setUp() {
        freshStart();
    }

    private final APrefs prefs = new APrefs();
    /**
     * Stays null until the callback runs, so `waitFor` can tell "no answer yet" apart from a false
     * answer.
     */
    private Boolean fresh;

    private void callWith(String accessToken, String refreshToken) {
        logIn(MEMBER, PASSWORD);
        prefs.putNMToken(accessToken);
        // A null refresh token leaves the one stored at login in place, so that refresh is
        // expected to succeed.
        if (refreshToken != null) prefs.putNMRefreshToken(refreshToken);
        GDDataManager.get().clearApiManager();
        // Only a successful, uncached answer sets `fresh` to true. A cached copy of the members
        // therefore cannot pass as the replayed call's answer.
        GDDataManager.get().getAllMembers(prefs.getMember().getUserId(), false, update -> fresh = update.code == 0 && !update.fromCache);
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallReplayed() {
        callWith("at_expired", null);
        waitFor("the members", () -> fresh != null);
        assertTrue("the replayed call's own answer", fresh);
        assertNotEquals("at_expired", prefs.getNMToken());
        assertTrue(prefs.isLogin());
    }

    @Test
    public void refusedRefreshLogsOutToSplash() {
        callWith("at_expired", "rt_revoked");
        // A refused refresh ends the session, and the app goes back to the splash screen with the
        // login flag cleared.
        next(SplashActivity.class);
        assertFalse(prefs.isLogin());
    }
}
