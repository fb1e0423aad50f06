/*
 * Keeps the app's local state in Android SharedPreferences: typed getters and setters over one
 * private preferences file, plus routines that flatten a registering user, a signed-in member and
 * meter details into separate keys and rebuild them. It also stores Gson JSON snapshots of
 * members, a meter, weather data, a user being given a meter, and cached DataUpdate results. The
 * registering user and the member returned by getMember are static objects shared by every
 * instance, so each refill overwrites fields that other holders see. A second preferences file
 * holds a JSON map of emails that have logged in, and clearing the main file leaves it intact.
 * Most writes go through apply, which updates the in-memory copy at once and saves to disk in the
 * background.
 */
package com.app.griddy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.app.griddy.app.App;
import com.app.griddy.constants.AKeys;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDMeterLookup.Meter;
import com.app.griddy.model.GDAddress;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.model.pojos.RegisteringUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Instances differ only in which Context supplied the preferences; every instance opens the file
 * named by APP_SHARED_PREFS, so a value written through one is read back through another.
 */
public class APrefs {
    private static String TAG = "APrefs";

    /**
     * Name of the main preferences file; every instance method reads and writes only this file.
     */
    private static final String APP_SHARED_PREFS = "com.app.griddy";
    /**
     * Separate file used only by the two static email methods, so clearAllPrefs and the
     * registration clearing never reach it.
     */
    private static final String APP_SHARED_PREFS_PERSIST_AFTER_LOGOUT = "com.app.girddy.after.logout";
    /**
     * Single GDUser that getMember refills and returns on every call, shared across all APrefs
     * instances.
     */
    private static GDUser me = new GDUser();
    public static String userEmail;
    /**
     * Process-wide registration object taken from RegisteringUser.getInstance(). The populate
     * methods fill it and save it, getRegisteringUserFromAppPresAndReturn reloads it from the
     * file, and clearRegisteringUserFromAppPres nulls its fields.
     */
    public static RegisteringUser registeringUser = RegisteringUser.getInstance();
    /**
     * Stays null when the constructor's lookup threw; only the methods that test prefs != null
     * tolerate that.
     */
    public SharedPreferences prefs;

    /**
     * Falls back to the application context from App when context is null, so a caller with no
     * Context still gets the same preferences file.
     */
    public APrefs(Context context) {
        try {
            if (context == null) {
                prefs = App.getAppContext().getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
            } else {
                prefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
            }
        } catch (Exception ex) {
            // A failure is logged and swallowed, leaving prefs null for the rest of this
            // instance's life.
            Log.e(TAG, "exception msg: " + ex.getMessage());
            (ex).printStackTrace();
        }

    }

    /**
     * Behaves like the one-argument constructor given a null context: it always uses the
     * application context.
     */
    public APrefs() {
        try {
            prefs = App.getAppContext().getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        } catch (Exception ex) {
            Log.e(TAG, "exception msg: " + ex.getMessage());
            (ex).printStackTrace();
        }

    }

    /**
     * Counts every entry in the main file, of any type, including flags stored as false and
     * strings stored as empty.
     */
    public int prefsCount() {
        return prefs.getAll().size();
    }

    /**
     * Each setter opens its own editor and applies it, so several calls in a row are several
     * separate background saves, though each value can be read back immediately.
     */
    public void setString(String key, String val) {
        prefs.edit().putString(key, val).apply();
    }

    public void setBoolean(String key, Boolean val) {
        prefs.edit().putBoolean(key, val).apply();
    }

    public void setInt(String key, int val) {
        prefs.edit().putInt(key, val).apply();
    }

    public void setLong(String key, long val) {
        prefs.edit().putLong(key, val).apply();
    }

    /**
     * The get overloads pick the stored type from the default's type; reading a key with a
     * different overload than the one that wrote it makes SharedPreferences throw
     * ClassCastException.
     */
    public Boolean get(String key, Boolean defaultVal) {
        return prefs.getBoolean(key, defaultVal);
    }

    public String get(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    public int get(String key, int defaultVal) {
        return prefs.getInt(key, defaultVal);
    }

    /**
     * Returns a boxed Long even though both the stored value and the default are primitive long.
     */
    public Long get(String key, long defaultVal) {
        return prefs.getLong(key, defaultVal);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Wipes only the main file, including the login flag and tokens; the logged-in email map in
     * the second file survives.
     */
    public void clearAllPrefs() {
        prefs.edit().clear().apply();
    }

    // used to store phone id
    public void setDeviceId(String deviceId) {
        // Device id lives under the key phoneid and reads back as an empty string when it was
        // never set.
        prefs.edit().putString("phoneid", deviceId).apply();
    }

    public String getDeviceId() {
        return prefs.getString("phoneid", "");
    }

    /**
     * This token and the member id below read back as an empty string when absent, so callers test
     * for emptiness rather than null.
     */
    public void putNMToken(String token) {
        prefs.edit().putString("griddyToken", token).apply();
    }

    public String getNMToken() {
        return prefs.getString("griddyToken", "");
    }

    /**
     * Storing a member id also marks the user as logged in. The id goes under memberId, the same
     * key putMember writes and getMember reads, so all three see one value.
     */
    public void putNMMemberID(String token) {
        setIsLogin(true);
        prefs.edit().putString("memberId", token).apply();
    }

    public String getNMMemberID() {
        return prefs.getString("memberId", "");
    }

    /**
     * Apart from clearAllPrefs, only this method changes the flag; the registration and enrollment
     * clearing methods leave it alone.
     */
    public void setIsLogin(boolean isLogin) {
        prefs.edit().putBoolean("isUserLoggedIn", isLogin).apply();
    }

    public boolean isLogin() {
        return prefs.getBoolean("isUserLoggedIn", false);
    }

    /**
     * Flattens the registration into separate keys, using the parameter rather than the static
     * field of the same name. Agreement, names, email, birthday, password and user id are always
     * written, and a null string removes its key. Phone, address parts and meter strings are
     * written only when Validation.isValid accepts them, so a rejected value leaves whatever that
     * key held before.
     */
    public void putRegisteringUser(RegisteringUser registeringUser) {
        if (registeringUser != null) {
            setBoolean("REGISTERING_USER_AGREED", registeringUser.isAgreed());
            setString(AKeys.REGISTERING_USER_firstName, registeringUser.getFirstName());
            setString(AKeys.REGISTERING_USER_lastName, registeringUser.getLastName());
            setString(AKeys.REGISTERING_USER_email, registeringUser.getEmail());
            setString(AKeys.REGISTERING_USER_birthday, registeringUser.getBirthday());
            setString(AKeys.REGISTERING_USER_password, registeringUser.getPassword());
            if (Validation.isValid(registeringUser.getPhone()))
                setString(AKeys.REGISTERING_USER_phone, registeringUser.getPhone());
            setString(AKeys.REGISTERING_USER_ID, registeringUser.getUserId());

            // The address is optional; with no address none of the address keys change.
            if (registeringUser.getGdAddress() != null) {
                if (Validation.isValid(registeringUser.getGdAddress().getLineOne()))
                    setString(AKeys.REGISTERING_USER_STREET_LINE_ONE, registeringUser.getGdAddress().getLineOne());
                if (Validation.isValid(registeringUser.getGdAddress().getLineTwo()))
                    setString(AKeys.REGISTERING_USER_STREET_LINE_TWO, registeringUser.getGdAddress().getLineTwo());
                if (Validation.isValid(registeringUser.getGdAddress().getCity()))
                    setString(AKeys.REGISTERING_USER_CITY, registeringUser.getGdAddress().getCity());
                if (Validation.isValid(registeringUser.getGdAddress().getState()))
                    setString(AKeys.REGISTERING_USER_STATE, registeringUser.getGdAddress().getState());
                if (Validation.isValid(registeringUser.getGdAddress().getPostalCode()))
                    setString(AKeys.REGISTERING_USER_POSTAL_CODE, registeringUser.getGdAddress().getPostalCode());
            }
        }

        // The meter's address is read without its own null test, so a meter passed here must carry
        // an address or the exception leaves this method, after the earlier keys are already
        // written.
        if (registeringUser != null && registeringUser.getMeter() != null) {
            if (Validation.isValid(registeringUser.getMeter().getEsi()))
                setString("REGISTERING_USER_meter_esi", registeringUser.getMeter().getEsi());

            if (Validation.isValid(registeringUser.getMeter().getPremise()))
                setString("REGISTERING_USER_meter_premise", registeringUser.getMeter().getPremise());

            if (Validation.isValid(registeringUser.getMeter().getLoadZone()))
                setString("REGISTERING_USER_meter_loadzone", registeringUser.getMeter().getLoadZone());

            if (Validation.isValid(registeringUser.getMeter().getPowerRegion()))
                setString("REGISTERING_USER_meter_power_region", registeringUser.getMeter().getPowerRegion());

            // The supported flag is written whatever its value, unlike the meter strings around
            // it.
            setBoolean("REGISTERING_USER_meter_supported",registeringUser.getMeter().getSupportedMeter());

            if (Validation.isValid(registeringUser.getMeter().getAddress().getLineOne()))
                setString("REGISTERING_USER_meter_street_line_one", registeringUser.getMeter().getAddress().getLineOne());

            if (Validation.isValid(registeringUser.getMeter().getAddress().getLineTwo()))
                setString("REGISTERING_USER_meter_street_line_two", registeringUser.getMeter().getAddress().getLineTwo());

            if (Validation.isValid(registeringUser.getMeter().getAddress().getCity()))
                setString("REGISTERING_USER_meter_city", registeringUser.getMeter().getAddress().getCity());

            if (Validation.isValid(registeringUser.getMeter().getAddress().getState()))
                setString("REGISTERING_USER_meter_state", registeringUser.getMeter().getAddress().getState());

            if (Validation.isValid(registeringUser.getMeter().getAddress().getPostalCode()))
                setString("REGISTERING_USER_meter_zipCode", registeringUser.getMeter().getAddress().getPostalCode());
        }
    }

    /**
     * Rebuilds the static registering user from the keys putRegisteringUser writes and returns
     * that same shared object. Absent keys become empty strings or false. The address and the
     * meter are new objects on each call and replace any the user held: a saved first name with no
     * saved city gives a user whose address city is "" rather than null.
     */
    public RegisteringUser getRegisteringUserFromAppPresAndReturn() {

        // If the static field is null, nothing is read and null is returned.
        if (registeringUser != null) {
            registeringUser.setAgreed(get("REGISTERING_USER_AGREED", false));
            registeringUser.setFirstName(get(AKeys.REGISTERING_USER_firstName, ""));
            registeringUser.setLastName(get(AKeys.REGISTERING_USER_lastName, ""));
            registeringUser.setEmail(get(AKeys.REGISTERING_USER_email, ""));
            registeringUser.setBirthday(get(AKeys.REGISTERING_USER_birthday, ""));
            registeringUser.setPassword(get(AKeys.REGISTERING_USER_password, ""));
            registeringUser.setPhone(get(AKeys.REGISTERING_USER_phone, ""));
            registeringUser.setUserId(get(AKeys.REGISTERING_USER_ID, ""));

            GDAddress address = new GDAddress();
            address.setLineOne(get(AKeys.REGISTERING_USER_STREET_LINE_ONE, ""));
            address.setLineTwo(get(AKeys.REGISTERING_USER_STREET_LINE_TWO, ""));
            address.setState(get(AKeys.REGISTERING_USER_STATE, ""));
            address.setCity(get(AKeys.REGISTERING_USER_CITY, ""));
            address.setPostalCode(get(AKeys.REGISTERING_USER_POSTAL_CODE, ""));
            registeringUser.setGdAddress(address);

            Meter meter = new Meter();
            GDAddress meterAddress = new GDAddress();

            meter.setEsi(get("REGISTERING_USER_meter_esi", ""));
            meter.setPremise(get("REGISTERING_USER_meter_premise", ""));
            meter.setSupportedMeter(get("REGISTERING_USER_meter_supported",false));
            meter.setLoadZone(get("REGISTERING_USER_meter_loadzone", ""));
            meter.setPowerRegion(get("REGISTERING_USER_meter_power_region", ""));

            meterAddress.setLineOne(get("REGISTERING_USER_meter_street_line_one", ""));
            meterAddress.setLineTwo(get("REGISTERING_USER_meter_street_line_two", ""));
            meterAddress.setState(get("REGISTERING_USER_meter_state", ""));
            meterAddress.setCity(get("REGISTERING_USER_meter_city", ""));
            meterAddress.setPostalCode(get("REGISTERING_USER_meter_zipCode", ""));
            meter.setAddress(meterAddress);
            registeringUser.setMeter(meter);

        }
        return registeringUser;
    }

    /**
     * Clears the registration in two passes, then blanks the static object. First each key is
     * overwritten through the apply-based setters, and a null string removes the key. Then most
     * keys are removed again with commit, which blocks until the file is written. At the end the
     * registration keys are gone, while enrollModeMoveIn, answerSelected and requestedStartDate
     * remain as false, false and empty.
     */
    public void clearRegisteringUserFromAppPres() {
        try {
            // With prefs null nothing is cleared at all, including the static object's fields.
            if (prefs != null) {
                setBoolean("REGISTERING_USER_AGREED", false);
                setString(AKeys.REGISTERING_USER_firstName, null);
                setString(AKeys.REGISTERING_USER_lastName, null);
                setString(AKeys.REGISTERING_USER_email, null);
                setString(AKeys.REGISTERING_USER_birthday, null);
                setString(AKeys.REGISTERING_USER_password, null);
                setString(AKeys.REGISTERING_USER_phone, null);
                setString(AKeys.REGISTERING_USER_ID, null);

                setString(AKeys.REGISTERING_USER_STREET_LINE_ONE, null);
                setString(AKeys.REGISTERING_USER_STREET_LINE_TWO, null);
                setString(AKeys.REGISTERING_USER_STATE, null);
                setString(AKeys.REGISTERING_USER_CITY, null);
                setString(AKeys.REGISTERING_USER_POSTAL_CODE, null);

                setString("REGISTERING_USER_meter_esi", null);
                setString("REGISTERING_USER_meter_premise", null);
                setString("REGISTERING_USER_meter_loadzone", null);
                setString("REGISTERING_USER_meter_power_region", null);
                remove("REGISTERING_USER_meter_supported");
                setString("REGISTERING_USER_meter_street_line_one", null);
                setString("REGISTERING_USER_meter_street_line_two", null);
                setString("REGISTERING_USER_meter_state", null);
                setString("REGISTERING_USER_meter_city", null);
                setString("REGISTERING_USER_meter_zipCode", null);

                setBoolean("REGISTERING_USER_STATUS_NAME", false);
                setBoolean("REGISTERING_USER_STATUS_ADDRESS", false);
                setBoolean("REGISTERING_USER_STATUS_BIRTHDAY", false);
                setBoolean("REGISTERING_USER_STATUS_BILLING_ENROLL", false);
                setBoolean("REGISTERING_USER_STATUS_RECHARGE_SETTINGS", false);
                setBoolean("REGISTERING_USER_STATUS_AGREEMENT", false);
                setBoolean("REGISTERING_USER_STATUS_PAYMENT_ENROLL", false);
                setBoolean("REGISTERING_USER_STATUS_PAYMENT_CARD", false);
                setBoolean("REGISTERING_USER_STATUS_METER", false);
                setBoolean("REGISTERING_USER_STATUS_IS_MEMBER", false);

                // These three carry no REGISTERING_USER prefix and are reset to values rather than
                // removed, so later reads see false or empty instead of a caller's default.
                setBoolean("enrollModeMoveIn", false);

                setBoolean("answerSelected", false);
                setString("requestedStartDate", "");


                // These commits run after the applies above. Because apply updates memory at once,
                // each remove acts on the just-written value, and the commit saves the result
                // synchronously.
                prefs.edit().remove("REGISTERING_USER_AGREED").commit();
                prefs.edit().remove(AKeys.REGISTERING_USER_firstName).commit();
                prefs.edit().remove(AKeys.REGISTERING_USER_lastName).commit();
                prefs.edit().remove(AKeys.REGISTERING_USER_email).commit();
                prefs.edit().remove(AKeys.REGISTERING_USER_birthday).commit();
                prefs.edit().remove(AKeys.REGISTERING_USER_password).commit();
                prefs.edit().remove(AKeys.REGISTERING_USER_phone).commit();
                prefs.edit().remove(AKeys.REGISTERING_USER_ID).commit();

                prefs.edit().remove(AKeys.REGISTERING_USER_STREET_LINE_ONE).commit();
                prefs.edit().remove(AKeys.REGISTERING_USER_STREET_LINE_TWO).commit();
                prefs.edit().remove(AKeys.REGISTERING_USER_STATE).commit();
                prefs.edit().remove(AKeys.REGISTERING_USER_CITY).commit();
                prefs.edit().remove(AKeys.REGISTERING_USER_POSTAL_CODE).commit();

                prefs.edit().remove("REGISTERING_USER_meter_esi").commit();
                prefs.edit().remove("REGISTERING_USER_meter_street_line_one").commit();
                prefs.edit().remove("REGISTERING_USER_meter_street_line_two").commit();
                prefs.edit().remove("REGISTERING_USER_meter_state").commit();
                prefs.edit().remove("REGISTERING_USER_meter_city").commit();
                prefs.edit().remove("REGISTERING_USER_meter_zipCode").commit();

                prefs.edit().remove("REGISTERING_USER_STATUS_NAME").commit();
                prefs.edit().remove("REGISTERING_USER_STATUS_ADDRESS").commit();
                prefs.edit().remove("REGISTERING_USER_STATUS_BIRTHDAY").commit();
                prefs.edit().remove("REGISTERING_USER_STATUS_BILLING_ENROLL").commit();
                prefs.edit().remove("REGISTERING_USER_STATUS_RECHARGE_SETTINGS").commit();
                prefs.edit().remove("REGISTERING_USER_STATUS_AGREEMENT").commit();
                prefs.edit().remove("REGISTERING_USER_STATUS_PAYMENT_ENROLL").commit();
                prefs.edit().remove("REGISTERING_USER_STATUS_PAYMENT_CARD").commit();
                prefs.edit().remove("REGISTERING_USER_STATUS_METER").commit();
                prefs.edit().remove("REGISTERING_USER_STATUS_IS_MEMBER").commit();

                 // The shared object is blanked too, so code holding it sees the cleared state
                 // without reading the file again. Agreement becomes false, and on the meter only
                 // the esi and its address fields are reset.
                 registeringUser.setAgreed(false);
                 registeringUser.setFirstName(null);
                 registeringUser.setLastName(null);
                 registeringUser.setEmail(null);
                 registeringUser.setBirthday(null);
                 registeringUser.setPassword(null);
                 registeringUser.setPhone(null);
                 registeringUser.setUserId(null);

                 if (registeringUser.getGdAddress() != null) {
                     registeringUser.getGdAddress().setLineOne(null);
                     registeringUser.getGdAddress().setLineTwo(null);
                     registeringUser.getGdAddress().setCity(null);
                     registeringUser.getGdAddress().setState(null);
                     registeringUser.getGdAddress().setPostalCode(null);

                 }

                 if (registeringUser.getMeter() != null) {
                     registeringUser.getMeter().setEsi(null);

                     if (registeringUser.getMeter().getAddress() != null) {
                         registeringUser.getMeter().getAddress().setLineOne(null);
                         registeringUser.getMeter().getAddress().setLineTwo(null);
                         registeringUser.getMeter().getAddress().setCity(null);
                         registeringUser.getMeter().getAddress().setState(null);
                         registeringUser.getMeter().getAddress().setPostalCode(null);

                     }

                 }

            }
        } catch (Exception ex) {
            (ex).printStackTrace();
        }
    }

    public void clearEnrollmentLoginData() {
        if (prefs != null) {
            // Resets the two completion flags to false rather than removing them; a null prefs
            // leaves them as they were.
            setBoolean("REGISTERING_USER_ENROLLMENT_COMPLETED", false);
            setBoolean("REGISTERING_USER_CREATION_COMPLETED", false);
        }
    }

    ///First time login data
    public void clearSavedPassword() {
        // Clearing stores an empty string under the same key saveFirstTimePassword uses, so
        // getFirstTimePassword cannot tell a cleared password from one never saved.
        if (prefs != null) {
            setString("REGISTERING_USER_ENROLLMENT_PASSWORD", "");
        }
    }

    public void saveFirstTimePassword(String password) {
        if (prefs != null) {
            setString("REGISTERING_USER_ENROLLMENT_PASSWORD", password);
        }
    }

    /**
     * Returns an empty string both when nothing was saved and when prefs is null.
     */
    public String getFirstTimePassword() {
        String password = "";
        if (prefs != null) {
            password = get("REGISTERING_USER_ENROLLMENT_PASSWORD", "");
        }

        return password;
    }


    /**
     * Writes a signed-in member into flat keys without the REGISTERING_USER prefix. A string is
     * stored only if Validation.isValid accepts it, so an invalid value keeps the previous one:
     * saving a member whose phone fails after one whose phone passed leaves the old phone stored.
     * The agreement, notification and supported-area flags are always written. Any exception is
     * logged and stops the method, leaving the keys written up to that point.
     */
    public void putMember(GDUser member) {
        try {
            if (Validation.isValid(member.getUserId()))
                setString("userId", member.getUserId());

            if (Validation.isValid(member.getMemberId()))
                setString("memberId", member.getMemberId());

            // The member's address is used without a null test; a null address sends control to
            // the catch below after only the ids are written.
            if (Validation.isValid(member.getAddress().getCity()))
                setString("user_city", member.getAddress().getCity());

            if (Validation.isValid(member.getAddress().getPostalCode()))
                setString("user_ipCode", member.getAddress().getPostalCode());

            if (Validation.isValid(member.getAddress().getState()))
                setString("user_state", member.getAddress().getState());

            if (Validation.isValid(member.getAddress().getLineOne()))
                setString("user_streetAddress", member.getAddress().getLineOne());

            if (Validation.isValid(member.getDateOfBirth()))
                setString("birthDay", member.getDateOfBirth());

            if (Validation.isValid(member.getEstTopOffDate()))
                setString("estTopOffDate", member.getEstTopOffDate());

            if (Validation.isValid(member.getFirstName()))
                setString("firstName", member.getFirstName());

            if (Validation.isValid(member.getLastName()))
                setString("lastName", member.getLastName());

            if (Validation.isValid(member.getProfilePicUrl()))
                setString("profilePicUrl", member.getProfilePicUrl());

            if (Validation.isValid(member.getRechargeDollars()))
                setString("rechargeDollars", member.getRechargeDollars());

            if (Validation.isValid(member.getCreatedDate()))
                setString("createdDate", member.getCreatedDate());

            if (Validation.isValid(member.getEmailAddress()))
                setString("email", member.getEmailAddress());

            if (Validation.isValid(member.getPhoneNumber()))
                setString("phone", member.getPhoneNumber());

            if (Validation.isValid(member.getGgStatus()))
                setString("GGSTATUS", member.getGgStatus());

            // Flags are written unconditionally, so a false in this member overwrites an earlier
            // true.
            setBoolean("USER_STATUS_AGREEMENT", member.isAgreed());

            setBoolean("priceAlertNotification",member.isPriceAlertNotification());
            setBoolean("refillNotification",member.isRefillNotification());

            // Meter keys are skipped as a group when there is no meter, keeping any earlier meter
            // values. The meter's address is not null-tested, so a meter without one ends the
            // method through the catch.
            if (member.getMeter() != null) {
                if (Validation.isValid(member.getMeter().getEsi()))
                    setString("meter_esi", member.getMeter().getEsi());

                if (Validation.isValid(member.getMeter().getAddress().getLineOne()))
                    setString("meter_street_line_one", member.getMeter().getAddress().getLineOne());

                if (Validation.isValid(member.getMeter().getAddress().getLineTwo()))
                    setString("meter_street_line_two", member.getMeter().getAddress().getLineTwo());

                if (Validation.isValid(member.getMeter().getAddress().getCity()))
                    setString("meter_city", member.getMeter().getAddress().getCity());

                if (Validation.isValid(member.getMeter().getAddress().getState()))
                    setString("meter_state", member.getMeter().getAddress().getState());

                if (Validation.isValid(member.getMeter().getAddress().getPostalCode()))
                    setString("meter_zipCode", member.getMeter().getAddress().getPostalCode());

                if (Validation.isValid(member.getMeter().getPremise()))
                    setString("meter_premise", member.getMeter().getPremise());

                if (Validation.isValid(member.getMeter().getStatus()))
                    setString("meter_status", member.getMeter().getStatus());
            }


            if (Validation.isValid(member.getCurrentBalanceDollars()))
                setString("CURRENT_BALANCE_DOLLARS", member.getCurrentBalanceDollars());

            if (Validation.isValid(member.getAccountPendingBalance()))
                setString("ACCOUNT_PENDING_BALANCE_DOLLARS", member.getAccountPendingBalance());

            if (Validation.isValid(member.getEstTopOffDate()))
                setString("estTopOffDate", member.getEstTopOffDate());

            if (Validation.isValid(member.getTopOff()))
                setString("estTopOff", member.getTopOff());

           setBoolean("isSelectedMeterAddressIsInSupportedGeo",member.isSelectedMeterAddressIsInSupportedGeo());



        } catch (Exception ex) {
            Log.e(TAG, "exception msg" + ex.getMessage());
            (ex).printStackTrace();
        }
    }


    /**
     * Stores a whole GDInsightItem meter as one JSON string under MEMBER_METER, separate from the
     * per-field meter_* keys that putMember writes for the GDMeterLookup meter.
     */
    public void putMeter(com.app.griddy.data.GDInsightItem.Meter meter) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<com.app.griddy.data.GDInsightItem.Meter>() {
            }.getType();

            String meterObj = gson.toJson(meter, type);

            setString("MEMBER_METER", meterObj);

        } catch (Exception ex) {
            (ex).printStackTrace();
        }
    }

    /**
     * Reads the JSON back with an explicit TypeToken. When nothing was stored, the empty string
     * makes Gson return null, and parse errors are printed and also give null.
     */
    public com.app.griddy.data.GDInsightItem.Meter getMeter() {

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<com.app.griddy.data.GDInsightItem.Meter>() {
            }.getType();

            String meterObj = get("MEMBER_METER", "");

            return gson.fromJson(meterObj, type);


        } catch (Exception ex) {
            (ex).printStackTrace();
            return null;
        }
    }

    /**
     * Serialises the member with Gson under CURRENT_MEMBER; a null member is stored as the JSON
     * text null, which reads back as null.
     */
    public void putCurrentMember(Member member) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<Member>() {
            }.getType();
            String memberDate = gson.toJson(member, type);

            setString("CURRENT_MEMBER", memberDate);

        } catch (Exception ex) {
            (ex).printStackTrace();
        }
    }

    /**
     * Returns null both when nothing was saved and when the stored text fails to parse, so callers
     * must handle null.
     */
    public  Member getCurrentMember() {
        try {

            Gson gson = new Gson();
            String memberString = get("CURRENT_MEMBER", "");
            Type type = new TypeToken<Member>() {
            }.getType();

            return gson.fromJson(memberString, type);


        } catch (Exception ex) {
            (ex).printStackTrace();
        }
        return null;
    }

    /**
     * The list is stored as one JSON array under ALL_MEMBERS. The TypeToken keeps the element
     * type, so getAllMembers gets Member objects back instead of generic maps.
     */
    public void putAllMembers(ArrayList<Member> arrayOfMembers) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Member>>() {
            }.getType();
            String members = gson.toJson(arrayOfMembers, type);

            setString("ALL_MEMBERS", members);

        } catch (Exception ex) {
            (ex).printStackTrace();
        }
    }

    /**
     * Keeps this user under its own key, so writing it never alters the flat member keys getMember
     * reads.
     */
    public void putGDUserForAddingMeter(GDUser user) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<GDUser>() {
            }.getType();
            String userObj = gson.toJson(user, type);

            setString("USER_ADD_METER", userObj);

        } catch (Exception ex) {
            (ex).printStackTrace();
        }
    }

    /**
     * Gives null when the key is absent or its text cannot be parsed.
     */
    public GDUser getGDUserForAddingMeter() {
        try {

            Gson gson = new Gson();
            String userString = get("USER_ADD_METER", "");
            Type type = new TypeToken<GDUser>() {
            }.getType();

            return gson.fromJson(userString, type);


        } catch (Exception ex) {
            (ex).printStackTrace();
        }
        return null;
    }


    /**
     * Gives null rather than an empty list when nothing is stored.
     */
    public ArrayList<Member> getAllMembers() {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Member>>() {
            }.getType();
            String members = get("ALL_MEMBERS", "");

            return gson.fromJson(members, type);

        } catch (Exception ex) {
            (ex).printStackTrace();
        }
        return null;
    }

    /**
     * Caches the weather library's response as JSON; if serialising throws, the error is printed
     * and the previously cached value stays.
     */
    public void putWeatherResponse(WeatherResponse weatherResponse) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<WeatherResponse>() {
            }.getType();
            String weather = gson.toJson(weatherResponse, type);

            setString("WEATHER_RESPONSE", weather);



        } catch (Exception ex) {
            (ex).printStackTrace();
        }
    }



    public  WeatherResponse getWeatherResponse() {
        try {

            Gson gson = new Gson();
            Type type = new TypeToken<WeatherResponse>() {
            }.getType();
            String weather = get("WEATHER_RESPONSE", "");

            return gson.fromJson(weather, type);



        } catch (Exception ex) {
            (ex).printStackTrace();
        }
        return null;
    }

    /**
     * Refills the static me from the flat keys and returns that same object on every call. Two
     * callers holding a result therefore share one GDUser, and the second call overwrites what the
     * first sees. Absent strings become empty and absent flags false. The meter and its address
     * are new objects each time, while the member's own address object is reused and updated in
     * place.
     */
    public GDUser getMember() {
        try {

            me.setUserId(get("userId", ""));
            me.setMemberId(get("memberId", ""));
            me.getAddress().setCity(get("user_city", ""));
            me.getAddress().setPostalCode(get("user_ipCode", ""));
            me.getAddress().setState(get("user_state", ""));
            me.getAddress().setLineOne(get("user_streetAddress", ""));
            me.setDateOfBirth(get("birthDay", ""));
            me.setFirstName(get("firstName", ""));
            me.setLastName(get("lastName", ""));
            me.setProfilePicUrl(get("profilePicUrl", ""));
            me.setRechargeDollars(get("rechargeDollars", ""));
            me.setCreatedDate(get("createdDate", ""));
            me.setEmailAddress(get("email", ""));
            me.setPhoneNumber(get("phone", ""));
            me.setRefillNotification(get("refillNotification", false));
            me.setPriceAlertNotification(get("priceAlertNotification", false));
            me.setAgreed(get("USER_STATUS_AGREEMENT", false));
            me.setGgStatus(get("GGSTATUS", ""));


            // Only esi, premise, status and the address are restored; other meter fields keep the
            // values a new Meter starts with.
            Meter meter = new Meter();
            GDAddress address = new GDAddress();

            meter.setEsi(get("meter_esi", ""));
            meter.setPremise(get("meter_premise", ""));
            meter.setStatus(get("meter_status", ""));

            address.setLineOne(get("meter_street_line_one", ""));
            address.setLineTwo(get("meter_street_line_two", ""));
            address.setState(get("meter_state", ""));
            address.setCity(get("meter_city", ""));
            address.setPostalCode(get("meter_zipCode", ""));
            meter.setAddress(address);
            me.setMeter(meter);

            me.setCurrentBalanceDollars(get("CURRENT_BALANCE_DOLLARS", ""));
            me.setAccountPendingBalance(get("ACCOUNT_PENDING_BALANCE_DOLLARS", ""));
            me.setEstTopOffDate(get("estTopOffDate", ""));
            me.setTopOff(get("estTopOff", ""));
            me.setSelectedMeterAddressIsInSupportedGeo(get("isSelectedMeterAddressIsInSupportedGeo",false));


            Log.i(TAG, "getMember() memberID:" + me.getMemberId());

        } catch (Exception ex) {
            // A failure is logged, and the partly refilled object is still returned.
            Log.e(TAG, "exception msg" + ex.getMessage());
            (ex).printStackTrace();
        }

        return me;
    }

    public void putNMRefreshToken(String token) {
        // The refresh token lives under its own key next to the token putNMToken stores; both read
        // back as empty when never set.
        prefs.edit().putString("griddyRefreshToken", token).apply();

    }

    public void putRechargeDollars(String rechargeDollars) {
        // Uses the same key putMember writes and getMember reads, as do the two notification
        // setters below, so these single-value updates show up in the next getMember without a
        // full putMember.
        prefs.edit().putString("rechargeDollars", rechargeDollars).apply();
    }

    public  void putRefillNotification( boolean notification) {
        prefs.edit().putBoolean("refillNotification", notification).apply();
    }
    public  void putPriceAlertNotification( boolean notification) {
        prefs.edit().putBoolean("priceAlertNotification", notification).apply();
    }

    public String getNMRefreshToken() {
        return prefs.getString("griddyRefreshToken", "");
    }


    /**
     * Marks an email as having logged in, in the second preferences file, stored as a JSON map
     * from email to true. The map is loaded, and only if the email is missing or mapped to false
     * is it set and the whole map written back. For example, with A stored, saving B writes a map
     * holding A and B, and saving A again writes nothing.
     */
    public static void saveEmailInLoggedInUsers(String email) {
        Gson gson = new Gson();
        SharedPreferences prefs = App.getAppContext().getSharedPreferences(APP_SHARED_PREFS_PERSIST_AFTER_LOGOUT, Context.MODE_PRIVATE);
        String usersString = prefs.getString("ALREADY_LOGGED_IN_USERS", "");
        SharedPreferences.Editor editor = prefs.edit();
        HashMap<String, Boolean> users = new HashMap<>();
        // An empty string means no map exists yet, so parsing is skipped and a new empty map is
        // used.
        if (!usersString.isEmpty()) {
            users = gson.fromJson(usersString,
                    new TypeToken<HashMap<String, Boolean>>() {
                    }.getType());
        }
        //Only putting it if it is not already marked
        Boolean alreadyAUser = users.get(email);
        if (alreadyAUser == null || !alreadyAUser) {
            users.put(email, true);
            // The whole map is rewritten with the same TypeToken, so the next load sees a map of
            // email to Boolean again.
            editor.putString("ALREADY_LOGGED_IN_USERS", gson.toJson(users,
                    new TypeToken<HashMap<String, Boolean>>() {
                    }.getType()));
            editor.apply();
        }

    }

    /**
     * Answers true only when the stored map has the email mapped to true; no map, an absent email
     * or a false entry all give false.
     */
    public static Boolean isEmailInLoggedInUsers(String email) {
        //true means it is already there
        Gson gson = new Gson();
        Context context = App.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(APP_SHARED_PREFS_PERSIST_AFTER_LOGOUT, Context.MODE_PRIVATE);
        String usersString = prefs.getString("ALREADY_LOGGED_IN_USERS", "");
        HashMap<String, Boolean> users;
        if (!usersString.isEmpty()) {
            users = gson.fromJson(usersString,
                    new TypeToken<HashMap<String, Boolean>>() {
                    }.getType());
            Boolean b = users.get(email);
            return b != null ? b : false;
        }
        return false;
    }

    /**
     * Copies the member's user id and email into the shared registering user when valid, marks
     * agreement true and saves the whole registration. Other fields already on the shared object
     * are saved too.
     */
    public void populateUserFeildsFromMember(GDUser member) {
        if (Validation.isValid(member.getUserId())) {
            registeringUser.setUserId(member.getUserId());
        }

        if (Validation.isValid(member.getEmailAddress())) {
            registeringUser.setEmail(member.getEmailAddress());
        }

        registeringUser.setAgreed(true);
        putRegisteringUser(registeringUser);
    }

    /**
     * Works like populateUserFeildsFromMember but also copies the address, names, phone and
     * birthday. Each field is taken only when valid or non-null, so missing member data leaves the
     * existing registration value in place.
     */
    public void populateRegisteringUserFromMember(GDUser loggedInMemberIfValidOrNull) {
        if (Validation.isValid(loggedInMemberIfValidOrNull.getUserId())) {
            registeringUser.setUserId(loggedInMemberIfValidOrNull.getUserId());
        }
        if (Validation.isValid(loggedInMemberIfValidOrNull.getEmailAddress())) {
            registeringUser.setEmail(loggedInMemberIfValidOrNull.getEmailAddress());
        }
        // The address is replaced whenever the member has one, without checking its parts here;
        // putRegisteringUser applies Validation to each part when saving.
        if (loggedInMemberIfValidOrNull.getAddress() != null) {
            registeringUser.setGdAddress(loggedInMemberIfValidOrNull.getAddress());
        }
        if (Validation.isValid(loggedInMemberIfValidOrNull.getFirstName())) {
            registeringUser.setFirstName(loggedInMemberIfValidOrNull.getFirstName());
        }
        if (Validation.isValid(loggedInMemberIfValidOrNull.getLastName())) {
            registeringUser.setLastName(loggedInMemberIfValidOrNull.getLastName());
        }
        if (Validation.isValid(loggedInMemberIfValidOrNull.getPhoneNumber())) {
            registeringUser.setPhone(loggedInMemberIfValidOrNull.getPhoneNumber());
        }
        if (Validation.isValid(loggedInMemberIfValidOrNull.getDateOfBirth())) {
            registeringUser.setBirthday(loggedInMemberIfValidOrNull.getDateOfBirth());
        }
        registeringUser.setAgreed(true);
        putRegisteringUser(registeringUser);
    }

    /**
     * Marks the update as coming from cache and stamps it with the current time before saving,
     * which also changes the caller's object. The JSON goes under whatever key the caller gives,
     * and a null update ends in the catch with nothing saved.
     */
    public void putDataUpdate(String key, DataUpdate dataUpdate) {

        try {
            dataUpdate.fromCache = true;
            dataUpdate.lastCacheDate = new Date();

            Gson gson = new Gson();
            Type type = new TypeToken<DataUpdate>() {}.getType();
            String update = gson.toJson(dataUpdate, type);

            setString(key, update);

        } catch (Exception ex) {
            (ex).printStackTrace();
        }
    }

    /**
     * Loads a cached update by key. A missing key gives a DataUpdate with code 1 and message "Data
     * not available". A stored one is rebuilt with its data turned into a Gson JsonObject through
     * toJsonTree; when data is not a JSON object, such as null, getAsJsonObject throws and the
     * method returns code 1 with "something went wrong".
     */
    public DataUpdate getDataUpdate(String key) {
        try {
            Gson gson = new Gson();
            String updateString = get(key, "");
            if (updateString.isEmpty()) return new DataUpdate(1,"Data not available",null);
            Type type = new TypeToken<DataUpdate>() {}.getType();
            DataUpdate dataUpdate = gson.fromJson(updateString, type);
            // The rebuilt object carries fromCache and lastCacheDate as they were saved by
            // putDataUpdate, so the caller can tell cached data from fresh data and see when it
            // was stored.
            DataUpdate newDataUpdate = new DataUpdate(dataUpdate.code, dataUpdate.message, gson.toJsonTree(dataUpdate.data).getAsJsonObject(), dataUpdate.fromCache, dataUpdate.lastCacheDate);
            return newDataUpdate;

        } catch (Exception ex) {
            (ex).printStackTrace();
        }
        return new DataUpdate(1,"something went wrong",null);
    }



}
