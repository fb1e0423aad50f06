// Stand-in for Twitter Kit's core.TwitterException, written from the app's calls.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
