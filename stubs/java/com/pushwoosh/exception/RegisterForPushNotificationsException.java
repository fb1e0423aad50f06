// Stand-in for Pushwoosh 5's RegisterForPushNotificationsException, written from the app's calls.
package com.pushwoosh.exception;

public class RegisterForPushNotificationsException extends Exception {
    public RegisterForPushNotificationsException(String message) {
        super(message);
    }
}
