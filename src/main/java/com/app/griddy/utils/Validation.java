/*
 * Accepts any non-null, non-empty string, including one of only spaces.
 */
package com.app.griddy.utils;

public class Validation {

    public static boolean isValid(String value) {
        return value != null && !value.isEmpty();
    }

}
