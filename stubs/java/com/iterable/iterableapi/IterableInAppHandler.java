// Stand-in for Iterable's in-app handler interface, written from the app's calls (CustomIterableInAppHandler).
package com.iterable.iterableapi;

public interface IterableInAppHandler {
    enum InAppResponse { SHOW, SKIP }

    InAppResponse onNewInApp(IterableInAppMessage message);
}
