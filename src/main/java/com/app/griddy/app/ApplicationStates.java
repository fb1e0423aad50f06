/*
 * Enumerates result states, each with an integer code, such as 200 for SUCCESS.
 */
package com.app.griddy.app;

public enum ApplicationStates {
    CONNECTION_ERROR(1),
    SERVER_ERROR(2),
    SESSION_EXPIRED_ERROR(3),
    SUCCESS(200);

    private int value;

    ApplicationStates(int value) {
        this.value = value;
    }
}
