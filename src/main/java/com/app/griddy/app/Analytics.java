/*
 * Sends the app's analytics events to several third-party SDKs (Mixpanel, Firebase Analytics,
 * Crashlytics Answers and the Facebook app-events logger) through one shared object. Callers get
 * it with getInstance, which builds it once and creates the Mixpanel and Firebase clients into
 * static fields that every later call reuses. Most public methods build a JSONObject of event
 * properties and hand it to Mixpanel. Many also update the Mixpanel people profile and register
 * super properties before tracking, so the same values ride along on that event and on later
 * events. A few lifecycle methods (signup, user and member creation) also log a parallel Answers
 * custom event, and logEvent and trackFbEvent write to Firebase and Facebook directly.
 */
package com.app.griddy.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.app.griddy.R;
import com.app.griddy.data.GDInsightItem.Meter;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.model.pojos.RegisteringUser;
import com.app.griddy.ui.home.notifications.NewsCard;
import com.app.griddy.utils.APrefs;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
    /**
     * Lazily created single instance. Both getInstance overloads return it once it is set,
     * whichever overload created it.
     */
    private static Analytics analytics;
    /**
     * Static, so one Mixpanel client is shared by the whole process and survives across
     * getInstance calls. Each init method checks for null before creating its client, so no client
     * is ever replaced once set.
     */
    private static MixpanelAPI mixpanel;
    /**
     * Firebase client, created on first use by initFirebaseAnalytics and used only by the
     * screen-name and logEvent paths.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Context the clients are built from: the application context for the no-argument path, or
     * whatever the first getInstance(Context) caller passed.
     */
    private Context context;
    /**
     * Facebook logger. Only the Context constructor creates it up front; trackFbEvent creates it
     * on demand otherwise.
     */
    private static AppEventsLogger fbLogger;

    /**
     * Used by getInstance() with no arguments. It sets up Mixpanel and Firebase but not the
     * Facebook logger, which initFbEvent creates later on the first trackFbEvent call.
     */
    private Analytics() {
        this.context = App.getAppContext();
        initMixpanelAnalytics();
        initFirebaseAnalytics();

    }

    /**
     * Same as the no-argument constructor, but it keeps the caller's context and also creates the
     * Facebook logger eagerly.
     */
    private Analytics(Context context) {
        this.context = context;
        initMixpanelAnalytics();
        initFirebaseAnalytics();
        initFbEvent();
    }

    /**
     * Returns the shared instance, creating it from the application context on the first call
     * only.
     */
    public static Analytics getInstance() {
        if (analytics == null) {
            analytics = new Analytics();
        }
        return analytics;
    }

    /**
     * The context matters only on the call that first creates the instance. If any getInstance
     * call has already run, the argument is ignored and the existing object is returned.
     */
    public static Analytics getInstance(Context context) {
        if (analytics == null) {
            analytics = new Analytics(context);
        }
        return analytics;
    }

    /**
     * Creates the Firebase client only if the static field is still null, so calling this before
     * every Firebase use is cheap and idempotent.
     */
    public void initFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    /**
     * The project token comes from the app's string resources, while the client is bound to this
     * instance's context. Callers run this guard before each Mixpanel use so the static client is
     * never null at the call site.
     */
    private void initMixpanelAnalytics() {
        if (mixpanel == null) {
            String projectToken = App.getAppContext().getResources().getString(R.string.mixpanel_token);
            mixpanel = MixpanelAPI.getInstance(context, projectToken);
        }

    }

    /**
     * Creates the Facebook logger once. This covers instances built by the no-argument
     * constructor, which skipped it.
     */
    private void initFbEvent() {
        if (fbLogger == null) {
            fbLogger = AppEventsLogger.newLogger(context);
        }
    }


    /**
     * Sets the distinct id used for events and the id of the people profile to the same user id,
     * so later events and profile updates attach to one user.
     */
    public void mixpanelIdentify(String userId) {
        initMixpanelAnalytics();
        mixpanel.identify(userId);
        mixpanel.getPeople().identify(userId);
    }

    /**
     * Every trackEvent overload ends up here or in the JSON overload, so these plain events go to
     * Mixpanel only, not to Firebase or Facebook.
     */
    public void trackEvent(String eventName) {
        trackMixPanelEvent(eventName);
    }

    public void trackEvent(String eventName, JSONObject jsonObject) {
        trackMixPanelEvent(eventName, jsonObject);
    }

    /**
     * Wraps a single value under the fixed key "type"; for example ("x", "y") tracks event x with
     * {"type":"y"}. If the put fails, the event is still sent with whatever properties were added
     * before the failure.
     */
    public void trackEvent(String eventName, String type) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackEvent(eventName, eventProperties);
    }
    /**
     * Tracks a fixed "networkDebugLogs" event that carries the two flags as booleans.
     */
    public void trackEventNetworkLog(boolean oldTest, boolean newTest) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("oldTest", oldTest);
            eventProperties.put("newTest", newTest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackEvent("networkDebugLogs", eventProperties);
    }

    /**
     * Generic single-pair form. The key comes from the caller, so a null key makes put throw; the
     * exception is printed and the event goes out with no properties.
     */
    public void trackEvent(String eventName, String key, String value) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackEvent(eventName, eventProperties);
    }

    /**
     * Guards the client before use because callers may reach here without having gone through an
     * init path.
     */
    public void trackMixPanelEvent(String eventName, JSONObject jsonObject) {
        initMixpanelAnalytics();
        mixpanel.track(eventName, jsonObject);
    }

    public void trackMixPanelEvent(String eventName) {
        initMixpanelAnalytics();
        mixpanel.track(eventName);
    }

    /**
     * The only method here that records the page in both SDKs: a Mixpanel "pageView" event plus a
     * Firebase current-screen entry tied to the activity.
     */
    public void trackPageView(String pageName, Activity activity) {
        trackMixpanelPageView(pageName);
        trackFirebaseScreenName(pageName, activity);
    }

    /**
     * Every page shares the single event name "pageView", so pages are told apart only by the
     * "pageName" property.
     */
    public void trackMixpanelPageView(String pageName) {
        initMixpanelAnalytics();
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("pageName", pageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.track("pageView", eventProperties);
    }

    /**
     * Passing null as the screen class leaves Firebase to use its default class name for the
     * screen.
     */
    public void trackFirebaseScreenName(String pageName, Activity activity) {
        initFirebaseAnalytics();
        mFirebaseAnalytics.setCurrentScreen(activity, pageName, null);
    }

    /**
     * Sends account creation to Mixpanel and then to Answers with the same arguments; the two
     * calls do not depend on each other's results.
     */
    public void trackEventCreateUser(RegisteringUser user, boolean success, String errorMessage) {
        trackMixpanelCreateUser(user, success,errorMessage);
        trackFabricCreateUser(user, success,errorMessage);
    }

    /**
     * Only the success branch links identities and fills the people profile. Super properties and
     * the "createUser" event are sent on both outcomes, and the trailing mixpanelIdentify runs on
     * both as well.
     */
    public void trackMixpanelCreateUser(RegisteringUser user, boolean success, String errorMessage) {
        initMixpanelAnalytics();
        Date currentDate = new Date();
        if (success) {
            // Aliasing with a null original links the user id to the client's current distinct id.
            // Events recorded anonymously before signup then merge into the same user, which is
            // why this runs before any identify.
            mixpanel.alias(user.getUserId(), null);
            // Identifies the profile with the distinct id as it stands right after aliasing, so
            // the profile sets that follow land on that profile.
            mixpanel.getPeople().identify(mixpanel.getDistinctId());
            mixpanel.getPeople().set("userID", user.getUserId());
            mixpanel.getPeople().set("$email", user.getEmail());
            mixpanel.getPeople().set("$created", currentDate);
            mixpanel.getPeople().set("ggStatus", user.getGgStatus());
        }
        // Super properties are built in a separate object from event properties. Email and status
        // then persist on later events, while "success" and "errorMessage" belong only to this
        // event.
        JSONObject superPropertiesJson = new JSONObject();
        JSONObject eventPropertiesJson = new JSONObject();
        try {
            superPropertiesJson.put("email", user.getEmail());
            superPropertiesJson.put("ggStatus", user.getGgStatus());
            eventPropertiesJson.put("success", success);
            // The error text is attached only on failure. A successful event carries just
            // {"success":true}.
            if (!success) {
                eventPropertiesJson.put("errorMessage", errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registering before track means this "createUser" event already carries the new email and
        // status super properties.
        mixpanel.registerSuperProperties(superPropertiesJson);
        mixpanel.track("createUser", eventPropertiesJson);
        // Runs after tracking on both branches, so later events are attributed to the user id even
        // when creation failed.
        mixpanelIdentify(user.getUserId());
    }

    /**
     * Logs a "User Created" custom event to Crashlytics Answers. Unlike the Mixpanel side, the
     * error message is attached on both outcomes, and all values are sent as strings.
     */
    public void trackFabricCreateUser(RegisteringUser user, boolean success, String errorMessage) {
        CustomEvent createUserEvent;
        try {
            // Building the event inside the try means a failing getter or attribute call skips
            // logging entirely and only prints the stack trace.
            createUserEvent = new CustomEvent("User Created")
                    .putCustomAttribute("userID", user.getUserId())
                    .putCustomAttribute("email", user.getEmail())
                    .putCustomAttribute("success", String.valueOf(success))
                    .putCustomAttribute("createdDate", String.valueOf(new Date()))
                    .putCustomAttribute("errorMessage", errorMessage);

            // The Answers client comes from its own static getInstance, so this path does not use
            // any of this class's fields.
            Answers.getInstance().logCustom(createUserEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the stored "requestedStartDate" preference once and passes the same value to both
     * Mixpanel and Answers. When nothing is stored, the default given here is used as the start
     * date.
     */
    public void trackEventCreateMember(RegisteringUser user, boolean success, String errorMessage, String memberId, boolean isMoving, boolean isMM) {
        APrefs aPrefs = new APrefs();
        String savedStartDate = aPrefs.get("requestedStartDate", "");
        trackMixpanelCreateMember(user, success, errorMessage, memberId, isMoving, savedStartDate, isMM);
        trackFabricCreateMember(user, success, errorMessage, memberId, isMoving, savedStartDate, isMM);
    }

    /**
     * Like trackMixpanelCreateUser, the profile is written only on success. The super properties
     * and the event, named from isMM, are sent on both outcomes.
     */
    public void trackMixpanelCreateMember(RegisteringUser user, boolean success, String errorMessage, String memberId, boolean isMoving, String requestStartDate, boolean isMM) {
        initMixpanelAnalytics();
        Date currentDate = new Date();
        // Identifies by user id rather than aliasing, because the alias link is made when the user
        // is created, not here.
        if (success) {
            mixpanel.identify(user.getUserId());
            mixpanel.getPeople().identify(user.getUserId());
            mixpanel.getPeople().set("memberId", memberId);
            mixpanel.getPeople().set("memberCreated", currentDate);
            // Each meter field is reached through getMeter() and getAddress(). A null in either
            // chain throws out of this method, because these people-profile sets sit outside the
            // try block.
            mixpanel.getPeople().set("meterType", user.getMeter().getPremise());
            mixpanel.getPeople().set("meterCity", user.getMeter().getAddress().getCity());
            mixpanel.getPeople().set("meterZipcode", user.getMeter().getAddress().getPostalCode());
            mixpanel.getPeople().set("loadZone", user.getMeter().getLoadZone());
            mixpanel.getPeople().set("meterRegion", user.getMeter().getPowerRegion());
            mixpanel.getPeople().set("DOB", user.getBirthday());
            mixpanel.getPeople().set("$first_name", user.getFirstName());
            mixpanel.getPeople().set("$last_name", user.getLastName());
            mixpanel.getPeople().set("$name", user.getFirstName() + " " + user.getLastName());
            mixpanel.getPeople().set("$phone", user.getPhone());
            mixpanel.getPeople().set("onFlowDate", requestStartDate);
        }
        // The member details go into super properties so that every later event carries the user's
        // name, meter location and dates without each caller passing them again.
        JSONObject superPropertiesJson = new JSONObject();
        JSONObject eventPropertiesJson = new JSONObject();
        try {
            superPropertiesJson.put("memberCreated", currentDate);
            superPropertiesJson.put("firstName", user.getFirstName());
            superPropertiesJson.put("lastName", user.getLastName());
            superPropertiesJson.put("phone", user.getPhone());
            superPropertiesJson.put("meterType", user.getMeter().getPremise());
            superPropertiesJson.put("meterCity", user.getMeter().getAddress().getCity());
            superPropertiesJson.put("meterZipcode", user.getMeter().getAddress().getPostalCode());
            superPropertiesJson.put("loadZone", user.getMeter().getLoadZone());
            superPropertiesJson.put("meterRegion", user.getMeter().getPowerRegion());
            superPropertiesJson.put("onFlowDate", requestStartDate);
            superPropertiesJson.put("DOB", user.getBirthday());

            eventPropertiesJson.put("success", success);
            eventPropertiesJson.put("moving", isMoving);
            eventPropertiesJson.put("DOB", user.getBirthday());
            eventPropertiesJson.put("onFlowDate", requestStartDate);
            // As with user creation, the error text appears on the event only when success is
            // false.
            if (!success) {
                eventPropertiesJson.put("errorMessage", errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registering before track makes this create-member event itself carry the new super
        // properties.
        mixpanel.registerSuperProperties(superPropertiesJson);
        // For example, isMM true tracks "createMemberMM" and false tracks "createMember". The
        // Answers version below uses the same pair of names.
        String event = isMM ? "createMemberMM" : "createMember";
        mixpanel.track(event, eventPropertiesJson);
    }

    /**
     * Mirrors the Mixpanel member event as an Answers custom event with every value turned into a
     * string. The error message is sent on both outcomes.
     */
    public void trackFabricCreateMember(RegisteringUser user, boolean success, String errorMessage, String memberId, boolean isMoving, String requestStartDate, boolean isMM) {
        CustomEvent createMemberEvent;
        try {
            // An exception from any getter in this chain abandons the whole Answers event, since
            // building and logging share one try block.
            createMemberEvent = new CustomEvent(isMM ? "createMemberMM" : "createMember")
                    .putCustomAttribute("memberId", memberId)
                    .putCustomAttribute("memberCreated", String.valueOf(new Date()))
                    .putCustomAttribute("meterType", user.getMeter().getPremise())
                    .putCustomAttribute("meterCity", user.getMeter().getAddress().getCity())
                    .putCustomAttribute("meterZipcode", user.getMeter().getAddress().getPostalCode())
                    .putCustomAttribute("DOB", user.getBirthday())
                    .putCustomAttribute("first_name", user.getFirstName())
                    .putCustomAttribute("last_name", user.getLastName())
                    .putCustomAttribute("name", user.getFirstName() + " " + user.getLastName())
                    .putCustomAttribute("phone", user.getPhone())
                    .putCustomAttribute("onFlowDate", requestStartDate)
                    .putCustomAttribute("moving", String.valueOf(isMoving))
                    .putCustomAttribute("success", String.valueOf(success))
                    .putCustomAttribute("errorMessage", errorMessage);

            Answers.getInstance().logCustom(createMemberEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs Answers first and Mixpanel second. Only the Mixpanel side receives the moving flag and
     * the start date.
     */
    public void trackEventSignupComplete(GDUser gdUser, boolean isMoving, String requestStartDate) {
        trackFabricSignupComplete(gdUser);
        trackMixpanelSignupComplete(gdUser, isMoving, requestStartDate);
    }

    /**
     * The "success" attribute is the fixed string "true", because this event is only logged for a
     * completed signup.
     */
    public void trackFabricSignupComplete(GDUser gdUser) {
        CustomEvent signUpCompletedEvent;
        try {
            // The date attribute is the Date's default toString text, not a formatted date.
            signUpCompletedEvent = new CustomEvent("Sign Up Completed")
                    .putCustomAttribute("userID", gdUser.getUserId())
                    .putCustomAttribute("email", gdUser.getEmailAddress())
                    .putCustomAttribute("success", "true")
                    .putCustomAttribute("signupCompleteDate", String.valueOf(new Date()));

            Answers.getInstance().logCustom(signUpCompletedEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only Mixpanel receives user updates; no Answers counterpart exists for this event.
     */
    public void trackEventUserUpdate(GDUser gdUser, String type, boolean success, String message) {
        trackMixpanelUserUpdate(gdUser, type, success, message);
    }

    /**
     * Re-identifies by user id before writing the profile, so the update lands on the right user
     * even if the distinct id has changed since login.
     */
    public void trackMixpanelUserUpdate(GDUser gdUser, String type, boolean success, String message) {
        initMixpanelAnalytics();
        JSONObject superPropertiesJson = new JSONObject();
        JSONObject eventPropertiesJson = new JSONObject();
        try {
            mixpanel.identify(gdUser.getUserId());
            mixpanel.getPeople().identify(gdUser.getUserId());
            mixpanel.getPeople().set("userID", gdUser.getUserId());
            mixpanel.getPeople().set("$email", gdUser.getEmailAddress());
            mixpanel.getPeople().set("$phone", gdUser.getPhoneNumber());
            superPropertiesJson.put("email", gdUser.getEmailAddress());
            superPropertiesJson.put("phone", gdUser.getPhoneNumber());
            eventPropertiesJson.put("type", type);
            eventPropertiesJson.put("success", success);
            eventPropertiesJson.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Email and phone become super properties, and "type", "success" and "message" go only on
        // the "userUpdate" event.
        mixpanel.registerSuperProperties(superPropertiesJson);
        mixpanel.track("userUpdate", eventPropertiesJson);
    }


    /**
     * Mixpanel-only counterpart of member creation for edits to an existing member.
     */
    public void trackEventUpdateMember(RegisteringUser user, boolean success, String message, String memberId, boolean isMM) {
        trackMixpanelUpdateMember(user, success, message, memberId, isMM);
    }

    /**
     * Writes the name, birth date and member id to both the profile and the super properties, then
     * tracks an event named from isMM.
     */
    public void trackMixpanelUpdateMember(RegisteringUser user, boolean success, String message, String memberId, boolean isMM) {
        initMixpanelAnalytics();
        JSONObject superPropertiesJson = new JSONObject();
        JSONObject eventPropertiesJson = new JSONObject();
        try {
            mixpanel.identify(user.getUserId());
            mixpanel.getPeople().identify(user.getUserId());
            mixpanel.getPeople().set("userID", user.getUserId());
            mixpanel.getPeople().set("memberId", memberId);
            mixpanel.getPeople().set("$first_name", user.getFirstName());
            mixpanel.getPeople().set("$last_name", user.getLastName());
            mixpanel.getPeople().set("$name", user.getFirstName() + " " + user.getLastName());
            mixpanel.getPeople().set("DOB", user.getBirthday());

            superPropertiesJson.put("firstName", user.getFirstName());
            superPropertiesJson.put("lastName", user.getLastName());
            superPropertiesJson.put("DOB", user.getBirthday());
            superPropertiesJson.put("memberId", memberId);

            eventPropertiesJson.put("success", success);
            eventPropertiesJson.put("message", message);
            eventPropertiesJson.put("memberId", memberId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.registerSuperProperties(superPropertiesJson);
        // isMM true selects "updateMemberMM", and false selects "updateMember".
        String event = isMM ? "updateMemberMM" : "updateMember";
        mixpanel.track(event, eventPropertiesJson);
    }

    /**
     * Refreshes the profile and super properties from a loaded user without tracking any event.
     * The meter fields are added only when a meter is given.
     */
    public void updateMixpanelSuperprops(GDUser gdUser, Meter meter) {
        initMixpanelAnalytics();
        JSONObject superPropertiesJson = new JSONObject();
        try {
            mixpanel.identify(gdUser.getUserId());
            mixpanel.getPeople().identify(gdUser.getUserId());
            mixpanel.getPeople().set("userID", gdUser.getUserId());
            mixpanel.getPeople().set("$first_name", gdUser.getFirstName());
            mixpanel.getPeople().set("$last_name", gdUser.getLastName());
            mixpanel.getPeople().set("$email", gdUser.getEmailAddress());
            mixpanel.getPeople().set("$phone", gdUser.getPhoneNumber());
            mixpanel.getPeople().set("memberId", gdUser.getMemberId());
            mixpanel.getPeople().set("memberCreated", gdUser.createdDate);
            mixpanel.getPeople().set("DOB", gdUser.getDateOfBirth());

            superPropertiesJson.put("firstName", gdUser.getFirstName());
            superPropertiesJson.put("lastName", gdUser.getLastName());
            superPropertiesJson.put("email", gdUser.getEmailAddress());
            superPropertiesJson.put("phone", gdUser.getPhoneNumber());
            superPropertiesJson.put("memberCreated", gdUser.createdDate);
            superPropertiesJson.put("DOB", gdUser.getDateOfBirth());
            superPropertiesJson.put("rechargeAmount", gdUser.getRechargeDollars());

            // With a null meter, only the user fields above are registered, and any meter-related
            // super properties set earlier stay as they were.
            if(meter != null){
                mixpanel.getPeople().set("loadZone", meter.getSettlementPoint());
                mixpanel.getPeople().set("meterCity", meter.getServiceAddress().getCity());
                mixpanel.getPeople().set("meterZipcode", meter.getServiceAddress().getPostalCode());
                mixpanel.getPeople().set("requestedStartDate", meter.getStartDate());
                mixpanel.getPeople().set("polrRateClass", meter.getGriddyRateClass());

                superPropertiesJson.put("loadZone", meter.getSettlementPoint());
                superPropertiesJson.put("meterCity", meter.getServiceAddress().getCity());
                superPropertiesJson.put("meterZipcode", meter.getServiceAddress().getPostalCode());
                superPropertiesJson.put("requestedStartDate", meter.getStartDate());
                superPropertiesJson.put("polrRateClass", meter.getGriddyRateClass());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the catch, so if a getter throws partway, the super properties put before
        // that point are still registered.
        mixpanel.registerSuperProperties(superPropertiesJson);

    }

    /**
     * Mixpanel-only wrapper for the result of fetching meter details.
     */
    public void trackEventMeterGet(Meter meter, boolean success, String message) {
        trackMixpanelMeterGet(meter, success, message);
    }

    /**
     * The meter must be non-null with a service address, because the people-profile sets inside
     * the try would otherwise throw an exception that the JSONException catch does not handle.
     */
    public void trackMixpanelMeterGet(Meter meter, boolean success, String message) {
        initMixpanelAnalytics();
        JSONObject superPropertiesJson = new JSONObject();
        JSONObject eventPropertiesJson = new JSONObject();
        try {
            // The rate class, tier, membership rate and location go to the profile and to the
            // super properties, so later events carry the current meter's plan.
            mixpanel.getPeople().set("rateClass", meter.getGriddyRateClass());
            mixpanel.getPeople().set("tierName", meter.getTierName());
            mixpanel.getPeople().set("membershipRate", meter.getMembershipRate());
            mixpanel.getPeople().set("meterCity", meter.getServiceAddress().getCity());
            mixpanel.getPeople().set("meterZipcode", meter.getServiceAddress().getPostalCode());

            superPropertiesJson.put("rateClass", meter.getGriddyRateClass());
            superPropertiesJson.put("tierName", meter.getTierName());
            superPropertiesJson.put("membershipRate", meter.getMembershipRate());
            superPropertiesJson.put("meterCity", meter.getServiceAddress().getCity());
            superPropertiesJson.put("meterZipcode", meter.getServiceAddress().getPostalCode());

            eventPropertiesJson.put("success", success);
            eventPropertiesJson.put("message", message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.registerSuperProperties(superPropertiesJson);
        mixpanel.track("meterGet", eventPropertiesJson);
    }

    /**
     * Records tooltip interactions under a single event name, with the tooltip kind in "type".
     */
    public void trackMixPanelToolTipEvent(String type) {
        initMixpanelAnalytics();
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mixpanel.track("tooTip", eventProperties);
    }

    /**
     * The Date is put into the JSON as an object, so its serialized form is left to the JSON and
     * Mixpanel libraries.
     */
    public void trackMixPanelUsageBarClick(String type, Date date) {
        initMixpanelAnalytics();
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("type", type);
            eventProperties.put("usageDate", date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        mixpanel.track("usageBarClick", eventProperties);
    }

    /**
     * Updates identity and contact fields on the profile and in the super properties, then tracks
     * "profileUpdate" with no event properties of its own.
     */
    public void trackMixpanelUpdateUser(GDUser gdUser) {
        initMixpanelAnalytics();
        mixpanel.identify(gdUser.getUserId());
        mixpanel.getPeople().identify(gdUser.getUserId());
        mixpanel.getPeople().set("userID", gdUser.getUserId());
        mixpanel.getPeople().set("$first_name", gdUser.getFirstName());
        mixpanel.getPeople().set("$last_name", gdUser.getLastName());
        mixpanel.getPeople().set("$email", gdUser.getEmailAddress());
        mixpanel.getPeople().set("$phone", gdUser.getPhoneNumber());

        JSONObject superPropertiesJson = new JSONObject();
        try {
            superPropertiesJson.put("firstName", gdUser.getFirstName());
            superPropertiesJson.put("lastName", gdUser.getLastName());
            superPropertiesJson.put("email", gdUser.getEmailAddress());
            superPropertiesJson.put("phone", gdUser.getPhoneNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registering first means the "profileUpdate" event already reflects the edited name,
        // email and phone.
        mixpanel.registerSuperProperties(superPropertiesJson);

        mixpanel.track("profileUpdate");
    }

    /**
     * Registers the installed version name and code as super properties, so every later Mixpanel
     * event is tagged with the app version; no event is tracked here.
     */
    public void trackAppVersion() {
        String versionName = "";
        int versionCode = 0;
        try {
            // Both lookups query the same package info: name and code are read through separate
            // getPackageInfo calls with flags 0.
            versionName = App.getAppContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = App.getAppContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached even when the package lookup failed, in which case the defaults set at the top
        // of the method are registered.
        initMixpanelAnalytics();
        JSONObject superPropertiesJson = new JSONObject();
        try {
            superPropertiesJson.put("versionName", versionName);
            superPropertiesJson.put("versionCode", versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.registerSuperProperties(superPropertiesJson);
    }

    /**
     * Run on app open for a known user. It rebuilds the full profile and the super properties from
     * the user and the stored start date, then tracks "appOpen".
     */
    public void trackMixpanelAppOpen(GDUser gdUser) {
        initMixpanelAnalytics();
        APrefs aPrefs = new APrefs();
        // Same preference key and default as trackEventCreateMember, so "onFlowDate" matches what
        // was recorded when the member was created.
        String requestStartDate = aPrefs.get("requestedStartDate", "");
        mixpanel.identify(gdUser.getUserId());
        mixpanel.getPeople().identify(gdUser.getUserId());
        mixpanel.getPeople().set("userID", gdUser.getUserId());
        mixpanel.getPeople().set("$first_name", gdUser.getFirstName());
        mixpanel.getPeople().set("$last_name", gdUser.getLastName());
        mixpanel.getPeople().set("$email", gdUser.getEmailAddress());
        mixpanel.getPeople().set("$phone", gdUser.getPhoneNumber());
        mixpanel.getPeople().set("memberId", gdUser.getMemberId());
        mixpanel.getPeople().set("memberCreated", gdUser.createdDate);
        // These getMeter() chains are not inside any try block, so a user without a meter or
        // address throws out before "appOpen" is tracked.
        mixpanel.getPeople().set("meterType", gdUser.getMeter().getPremise());
        mixpanel.getPeople().set("meterCity", gdUser.getMeter().getAddress().getCity());
        mixpanel.getPeople().set("meterZipcode", gdUser.getMeter().getAddress().getPostalCode());
        mixpanel.getPeople().set("DOB", gdUser.getDateOfBirth());
        mixpanel.getPeople().set("onFlowDate", requestStartDate);

        JSONObject superPropertiesJson = new JSONObject();
        try {
            superPropertiesJson.put("firstName", gdUser.getFirstName());
            superPropertiesJson.put("lastName", gdUser.getLastName());
            superPropertiesJson.put("email", gdUser.getEmailAddress());
            superPropertiesJson.put("phone", gdUser.getPhoneNumber());
            superPropertiesJson.put("memberCreated", gdUser.createdDate);
            superPropertiesJson.put("meterType", gdUser.getMeter().getPremise());
            superPropertiesJson.put("meterCity", gdUser.getMeter().getAddress().getCity());
            superPropertiesJson.put("meterZipcode", gdUser.getMeter().getAddress().getPostalCode());
            superPropertiesJson.put("DOB", gdUser.getDateOfBirth());
            superPropertiesJson.put("onFlowDate", requestStartDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.registerSuperProperties(superPropertiesJson);
        // Tracked after the super properties are registered, so the app-open event carries the
        // refreshed user and meter fields.
        mixpanel.track("appOpen");
    }

    /**
     * Records an export for the given month under the property "supMonth".
     */
    public void trackMixpanelSupExport(String month) {
        initMixpanelAnalytics();
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("supMonth", month);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mixpanel.track("supExport", eventProperties);
    }

    /**
     * Reduces a "yyyy-MM-dd" usage date to a "yyyy-MM" month string before tracking, so events
     * group by month rather than by day.
     */
    public void trackEventSavingsDetails(String type, String usageDate) {
        JSONObject eventProperties = new JSONObject();
        try {
            // If parsing fails, the exception comes before either put, so "savingsDetails" is
            // still tracked but with no month and no type.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(usageDate);
            String monthString = new SimpleDateFormat("yyyy-MM").format(date);
            eventProperties.put("month", monthString);
            eventProperties.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackEvent("savingsDetails", eventProperties);
    }


    /**
     * Records a rating-dialog choice, the page it appeared on and an integer counter as one
     * "ratingDialog" event.
     */
    public void trackRatingDialog(String onSelection, String pageName, int counter) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("onSelection", onSelection);
            eventProperties.put("pageName", pageName);
            eventProperties.put("counter", counter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackEvent("ratingDialog", eventProperties);
    }

    /**
     * Records guest-mode modals under "guestModals", with the modal type and the page that showed
     * it.
     */
    public void trackGuestModals(String type, String page){
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("type", type);
            eventProperties.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackEvent("guestModals", eventProperties);
    }

    /**
     * Records a guest's zipcode change along with the page it came from.
     */
    public void trackGuestUpdateZipcode(String zipCode, String page){
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("zipcode", zipCode);
            eventProperties.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackEvent("updateZipcode", eventProperties);
    }

    /**
     * Sets "homeSize" on both the profile and the super properties first, so the "updateHomeSize"
     * event tracked right after already carries the new size.
     */
    public void trackGuestUpdatHomesize(String homeSize, String page){
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("size", homeSize);
            eventProperties.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateMixpanelSuperPropAndPeopleProp("homeSize", homeSize);
        trackEvent("updateHomeSize", eventProperties);
    }

    /**
     * The first parameter is used as the property key and the second as its value in both places.
     * trackGuestUpdatHomesize calls it with the key "homeSize", so any caller can reuse it for
     * another single property.
     */
    public void updateMixpanelSuperPropAndPeopleProp(String homeSize, String size) {
        initMixpanelAnalytics();

        JSONObject superPropertiesJson = new JSONObject();
        try {
            superPropertiesJson.put(homeSize, size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The profile set happens outside the try, so it runs even if building the super-property
        // JSON failed.
        mixpanel.getPeople().set(homeSize, size);
        mixpanel.registerSuperProperties(superPropertiesJson);
    }

    /**
     * Mixpanel-only wrapper for guest creation.
     */
    public void trackEventCreateGuest(Member member) {
        trackMixpanelCreateGuest(member);
    }

    public void trackMixpanelCreateGuest(Member member) {
        initMixpanelAnalytics();
        // One timestamp is shared by the profile field and the super property, so both record the
        // same moment.
        Date currentDate = new Date();
        mixpanel.getPeople().set("memberId", member.getMemberID());
        mixpanel.getPeople().set("guestCreated", currentDate);

        JSONObject superPropertiesJson = new JSONObject();
        try {
            superPropertiesJson.put("guestCreated", currentDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.registerSuperProperties(superPropertiesJson);
        mixpanel.track("createGuest");
    }

    /**
     * Records the meter the user switched to and how many meters they have. The count goes to the
     * profile and the super properties, and the meter name goes to the super properties and the
     * event.
     */
    public void trackMixpanelSwitchMeter(Member currentMember, int memberListSize) {
        initMixpanelAnalytics();
        mixpanel.getPeople().set("numberOfMeters", memberListSize);

        JSONObject superPropertiesJson = new JSONObject();
        JSONObject eventProperties = new JSONObject();

        try {
            superPropertiesJson.put("meterName", currentMember.getMeterName());
            // A member without a meter throws a NullPointerException here, which the JSONException
            // catch does not handle, so the exception leaves the method and "switchMeter" is not
            // tracked.
            superPropertiesJson.put("griddyRateClass", currentMember.getMeter().getRateClass());
            superPropertiesJson.put("numberOfMeters", memberListSize);

            eventProperties.put("meterName", currentMember.getMeterName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.registerSuperProperties(superPropertiesJson);
        mixpanel.track("switchMeter", eventProperties);
    }

    /**
     * Writes the signup's meter location and start date to the profile and the super properties,
     * then tracks "signupComplete". Profile writes sit outside the try, so a missing meter throws
     * before any tracking.
     */
    public void trackMixpanelSignupComplete(GDUser user, boolean isMoving, String requestStartDate) {
        initMixpanelAnalytics();

        // The profile key here is "memberID", spelled differently from the "memberId" key used by
        // the other methods, so the two are separate profile properties.
        mixpanel.getPeople().set("memberID", user.getMemberId());
        mixpanel.getPeople().set("loadZone", user.getMeter().getLoadZone());
        mixpanel.getPeople().set("meterCity", user.getMeter().getAddress().getCity());
        mixpanel.getPeople().set("meterZipcode", user.getMeter().getAddress().getPostalCode());
        mixpanel.getPeople().set("requestedStartDate", requestStartDate);
        mixpanel.getPeople().set("polrRateClass", user.getMeter().getPolrCustomerClass());

        JSONObject superPropertiesJson = new JSONObject();
        JSONObject eventPropertiesJson = new JSONObject();
        try {
            superPropertiesJson.put("loadZone", user.getMeter().getLoadZone());
            superPropertiesJson.put("meterCity", user.getMeter().getAddress().getCity());
            superPropertiesJson.put("meterZipcode", user.getMeter().getAddress().getPostalCode());
            superPropertiesJson.put("polrRateClass", user.getMeter().getPolrCustomerClass());

            // The boolean becomes a readable type: isMoving true gives "move" and false gives
            // "switch".
            eventPropertiesJson.put("requestType", isMoving ? "move":"switch");
            eventPropertiesJson.put("loadZone", user.getMeter().getLoadZone());
            eventPropertiesJson.put("meterCity", user.getMeter().getAddress().getCity());
            eventPropertiesJson.put("meterZipcode", user.getMeter().getAddress().getPostalCode());
            eventPropertiesJson.put("requestedStartDate", requestStartDate);
            eventPropertiesJson.put("polrRateClass", user.getMeter().getPolrCustomerClass());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the location and the rate class become super properties; the request type and the
        // start date stay on this event alone.
        mixpanel.registerSuperProperties(superPropertiesJson);
        mixpanel.track("signupComplete", eventPropertiesJson);
    }

    /**
     * Sends the same properties as the signupComplete event under "addMeterCompleteMM". It leaves
     * the profile and the super properties unchanged, so adding a meter does not overwrite the
     * first meter's location.
     */
    public void trackMixpanelAddMeterComplete(GDUser user, boolean isMoving, String requestStartDate) {
        initMixpanelAnalytics();
        JSONObject eventPropertiesJson = new JSONObject();
        try {
            eventPropertiesJson.put("requestType", isMoving ? "move":"switch");
            eventPropertiesJson.put("loadZone", user.getMeter().getLoadZone());
            eventPropertiesJson.put("meterCity", user.getMeter().getAddress().getCity());
            eventPropertiesJson.put("meterZipcode", user.getMeter().getAddress().getPostalCode());
            eventPropertiesJson.put("requestedStartDate", requestStartDate);
            eventPropertiesJson.put("polrRateClass", user.getMeter().getPolrCustomerClass());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.track("addMeterCompleteMM", eventPropertiesJson);
    }

    /**
     * Records a failed request with the page, the API path (under the property name "endpoint")
     * and the message.
     */
    public void trackEventRequestFailed(String page, String apiPath, String message) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("page", page);
            eventProperties.put("endpoint",apiPath);
            eventProperties.put("message", message);
        } catch (Exception e) {
                e.printStackTrace();
        }
        trackEvent("requestFailed", eventProperties);
    }

    /**
     * Starts Mixpanel's timer for this name; the next track call with the same name carries the
     * elapsed time. It assumes the client already exists, since it skips the init guard the other
     * methods call.
     */
    public void trackMixpanelTimeEventStart(String eventName) {
        mixpanel.timeEvent(eventName);
    }

    /**
     * Tracks the event by name only. Any duration comes from a matching
     * trackMixpanelTimeEventStart made earlier with the same name.
     */
    public void trackMixpanelTimeEventStop(String eventName) {
        mixpanel.track(eventName);
    }

    /**
     * Records that a modal was shown, keyed by its name.
     */
    public void trackEventViewModal(String modalName){
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("modalName", modalName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackEvent("viewModal", eventProperties);
    }

    /**
     * Pairs the modal name with the button tapped, so clicks can be grouped per modal.
     */
    public void trackEventClickModalButton(String modalName, String buttonTapped){
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("modalName", modalName);
            eventProperties.put("buttonTapped", buttonTapped);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackEvent("clickModalButton", eventProperties);
    }

    /**
     * The caller chooses the event name, and the card supplies its title and creation time as
     * properties. A null card makes the puts throw, and the event is sent with no properties.
     */
    public void trackEventNewsCard(String eventName, NewsCard newsCard) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("newsCardTemplateName", newsCard.getTitle());
            eventProperties.put("newsCardDeployTimestamp", newsCard.getCreatedAt());
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackEvent(eventName, eventProperties);
    }

    /**
     * The only generic Firebase event path: the value goes into a Bundle under "log_value", and
     * any failure, including creating the client, is printed rather than thrown.
     */
    public void logEvent(String eventName, String logValue){
        try {
            initFirebaseAnalytics();
            Bundle bundle = new Bundle();
            bundle.putString("log_value",logValue);
            mFirebaseAnalytics.logEvent(eventName,bundle);
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Sends Mixpanel's queued events now instead of waiting for the SDK's own schedule.
     */
    public void mixPanelFlush() {
        initMixpanelAnalytics();
        mixpanel.flush();
    }

    /**
     * Clears Mixpanel's stored distinct id and super properties, so later events are anonymous
     * until mixpanelIdentify or a tracking method that identifies runs again.
     */
    public void mixpanelReset() {
        initMixpanelAnalytics();
        mixpanel.reset();
    }

    /**
     * Logs a Facebook app event with no parameters, creating the logger first if this instance
     * came from the no-argument constructor.
     */
    public void trackFbEvent(String eventName){
        initFbEvent();
        fbLogger.logEvent(eventName);
    }
    /**
     * Sends the email as the "Email" bundle parameter of the Facebook event.
     */
    public void trackFbEvent(String eventName, String email){
        initFbEvent();
        Bundle bundle = new Bundle();
        bundle.putString("Email", email);
        fbLogger.logEvent(eventName, bundle);
    }
}
