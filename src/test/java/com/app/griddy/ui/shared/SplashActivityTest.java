/*
 * Opens the splash screen twice in one app run. With no session it must lead to LandingActivity,
 * and after AppDriver.logIn with the test member the same launch must go straight to HomeActivity.
 */
package com.app.griddy.ui.shared;

import static com.app.griddy.AppDriver.MEMBER;
import static com.app.griddy.AppDriver.PASSWORD;
import static com.app.griddy.AppDriver.logIn;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.open;

import com.app.griddy.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launch, and resume the session after a log-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void freshInstallGoesToLandingAndAfterLogInStraightHome() {
        open(SplashActivity.class);
        next(LandingActivity.class);

        logIn(MEMBER, PASSWORD);
        open(SplashActivity.class);
        next(HomeActivity.class);
    }
}
