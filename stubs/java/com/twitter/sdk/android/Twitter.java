// Stand-in for Twitter Kit's Twitter entry point, written from the app's calls. The sign-in service can't be
// reached here: see TwitterAuthClient.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterApiClient;

public class Twitter {
    public static TwitterApiClient getApiClient() {
        return new TwitterApiClient();
    }
}
