package com.app.griddy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.griddy.AppDriver;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableInAppMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IterableTest {

    @Test
    public void homeSetsTheMembersEmailAndTheAppsHandlerSkipsNewInAppMessages() {
        AppDriver.logIn(AppDriver.MEMBER, AppDriver.PASSWORD);

        AppDriver.waitFor("the member's in-app messages", () -> !IterableApi.getInstance().getInAppManager().getMessages().isEmpty());
        List<IterableInAppMessage> messages = IterableApi.getInstance().getInAppManager().getMessages();
        assertEquals("Cold snap ahead", messages.get(0).getInboxMetadata().title);
        assertTrue(ShadowLog.getLogsForTag("IterableInAppManager").stream().anyMatch(l -> l.msg.equals("in-app " + messages.get(0).getMessageId() + ": SKIP")));
        assertTrue(ShadowLog.getLogsForTag("IterableApi").stream().anyMatch(l -> l.msg.startsWith("registerForPush for " + AppDriver.MEMBER)));
    }
}
