// Stand-in for Twitter Kit's core.TwitterSession, written from the app's calls (a type argument only).
package com.twitter.sdk.android.core;

public class TwitterSession {
}
