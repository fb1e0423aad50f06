package com.app.griddy.constants;

/**
 * Keys of the sign-up draft in the main prefs file. Each value is its own name, so none clashes
 * with the other keys of that file.
 */
public class AKeys {
    public static final String REGISTERING_USER_firstName = "REGISTERING_USER_firstName";
    public static final String REGISTERING_USER_lastName = "REGISTERING_USER_lastName";
    public static final String REGISTERING_USER_email = "REGISTERING_USER_email";
    public static final String REGISTERING_USER_birthday = "REGISTERING_USER_birthday";
    public static final String REGISTERING_USER_password = "REGISTERING_USER_password";
    public static final String REGISTERING_USER_phone = "REGISTERING_USER_phone";
    public static final String REGISTERING_USER_ID = "REGISTERING_USER_ID";
    public static final String REGISTERING_USER_STREET_LINE_ONE = "REGISTERING_USER_STREET_LINE_ONE";
    public static final String REGISTERING_USER_STREET_LINE_TWO = "REGISTERING_USER_STREET_LINE_TWO";
    public static final String REGISTERING_USER_CITY = "REGISTERING_USER_CITY";
    public static final String REGISTERING_USER_STATE = "REGISTERING_USER_STATE";
    public static final String REGISTERING_USER_POSTAL_CODE = "REGISTERING_USER_POSTAL_CODE";
}
