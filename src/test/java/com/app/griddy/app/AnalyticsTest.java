/*
 * Drives the landing screen to sign-up and then logs in, checking each analytics service the app
 * reports to. Facebook app events are confirmed through the SDK's own log output, captured by
 * Robolectric. Mixpanel is confirmed by reading back the identity and super properties the app
 * set.
 */
package com.app.griddy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.griddy.AppDriver;
import com.app.griddy.R;
import com.app.griddy.ui.accounts.signUp.SignUpUserEmailActivity;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.shared.LandingActivity;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * True if any message logged under the tag contains the text. It reads Robolectric's captured
     * log, so it can only see lines that the SDK actually writes to the log.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void screensForwardEventsToMixpanelAndFacebook() throws Exception {
        AppDriver.startProviders();
        // Debug mode together with the APP_EVENTS logging behavior makes the Facebook SDK log the
        // events it sends, which is what `logged` then looks for.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        LandingActivity landing = AppDriver.open(LandingActivity.class);
        AppDriver.click(landing, R.id.btnNewToGriddy);
        AppDriver.click(landing, R.id.llSignUp);
        SignUpUserEmailActivity signUp = AppDriver.next(SignUpUserEmailActivity.class);
        assertTrue(AppDriver.shown(signUp, R.id.edtEmail));
        // Flushes the queued events now, so the sent event shows up in the log while `waitFor` is
        // polling.
        AppEventsLogger.newLogger(signUp).flush();
        AppDriver.waitFor("the Facebook event to be sent", () -> logged("FacebookSDK.AppEvents", "fb_mobile_initiated_checkout"));

        HomeActivity home = AppDriver.logIn(AppDriver.MEMBER, AppDriver.PASSWORD);
        assertTrue(AppDriver.shown(home, R.id.tabs));
        // `getInstance` returns the shared instance for a token. Using the app's token reads the
        // same instance the app identified the member on.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(RuntimeEnvironment.getApplication(), home.getString(R.string.mixpanel_token));
        // Expects the distinct id the app assigned for the logged-in member, plus a `versionCode`
        // super property attached to every event.
        assertEquals("u_1001", mixpanel.getDistinctId());
        assertTrue(mixpanel.getSuperProperties().has("versionCode"));
    }
}
