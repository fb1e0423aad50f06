/*
 * Checks that logging in as the member makes the Iterable SDK's in-app manager load that member's
 * messages.
 */
package com.app.griddy.app;

import static org.junit.Assert.assertEquals;

import com.app.griddy.AppDriver;
import com.iterable.iterableapi.IterableApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IterableTest {

    @Test
    public void homeLoadsTheMembersInAppMessages() {
        AppDriver.logIn(AppDriver.MEMBER, AppDriver.PASSWORD);

        // The messages arrive asynchronously after home opens, so the test waits for the list to
        // be non-empty before reading the first one's inbox title.
        AppDriver.waitFor("the member's in-app messages", () -> !IterableApi.getInstance().getInAppManager().getMessages().isEmpty());
        assertEquals("Cold snap ahead", IterableApi.getInstance().getInAppManager().getMessages().get(0).getInboxMetadata().title);
    }
}
