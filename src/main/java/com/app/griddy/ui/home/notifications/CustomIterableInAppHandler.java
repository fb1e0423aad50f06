package com.app.griddy.ui.home.notifications;

import com.iterable.iterableapi.IterableInAppHandler;
import com.iterable.iterableapi.IterableInAppMessage;

/**
 * In-app messages are shown as the news card on the Price tab and in the inbox, so none pops up
 * on arrival.
 */
public class CustomIterableInAppHandler implements IterableInAppHandler {

    @Override
    public InAppResponse onNewInApp(IterableInAppMessage message) {
        return InAppResponse.SKIP;
    }
}
