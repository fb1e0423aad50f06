/*
 * Turns the results of API calls into analytics events. Each reporting method gets the call's
 * response and, for most, the request params map. A null or failed response is sent by error under
 * the method's event name. Otherwise properties are read from params, with "<not set>" used for a
 * missing key, and sent through Analytics.get(). Nothing is sent while Analytics.get() is null.
 * The trackingBefore, trackingAfter and trackingError methods send "Log" events that share the
 * static errorTrackingCallID, and each flushes right away.
 */
package com.app.griddy.utils.analytics;

import android.util.Log;

import com.app.griddy.data.GDBaseResponse;
import com.app.griddy.data.GDParser;
import com.app.griddy.model.GDUser;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsAPICalls {
	
	// /////////////////////////////////////////////////////////
    // MARK: Member Variables
    // /////////////////////////////////////////////////////////
	private static String TAG = "AnalyticsAPICalls";

	/**
	 * trackingBefore and trackingError set this to a new random UUID, and trackingAfter reads it.
	 * A Before/After pair therefore has the same Call_ID only if no other Before or Error call
	 * runs between them.
	 */
	private static String errorTrackingCallID;
	
	/**
	 * Sends the event with Status "false" and the response's message and status code. A null
	 * response gives empty strings for both. A JSONException is logged, and nothing is sent.
	 */
	private static void error(String eventName, GDBaseResponse response) {
		try {
			JSONObject errorProperties = new JSONObject();
			errorProperties.put("Status", "false");
			errorProperties.put("Message", (response != null ? response.getMessage() : ""));
			errorProperties.put("Status Code", (response != null ? response.getStatusCode() : ""));
			if(Analytics.get()!= null){
				Analytics.get().track(eventName, errorProperties);
			}
			
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
	}

	public static void login(GDBaseResponse response) {
		
		// A null response counts as a failure, so the getters below always have a response to
		// read.
		if (response == null || !response.getSuccess()) {
			error("Login", response);
			return;
		}
		
		try {
			
			GDParser parser = new GDParser();
			// The user is parsed from the response data only for its userId, which becomes the
			// distinct id and the UserID property.
			GDUser usr = parser.parseUsersFromUserSignUpCall(response.getData());

			JSONObject userLoginProperties = new JSONObject();
			userLoginProperties.put("UserID", usr.userId);
			if(Analytics.get()!= null){
				// identify runs before track so the Login event is tied to the user's id rather
				// than to the earlier distinct id.
				Analytics.get().identify(usr.userId);
				Analytics.get().track("Login", userLoginProperties);
			}
			
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
	}
	
	public static void forgotPassword(HashMap<String, Object> params, GDBaseResponse response) {

		if (response == null || !response.getSuccess()) {
			error("Forgot Password", response);
			return;
		}

		try {
			JSONObject properties = new JSONObject();
			// Only the email from the request params is reported; the response data is not read
			// here.
			properties.put("Email", (params.get("email") != null ? params.get("email") : "<not set>"));
			
			if(Analytics.get()!= null){
				Analytics.get().track("Forgot Password", properties);
			}
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Success sends a bare event with no properties.
	 */
	public static void paymentEnroll(GDBaseResponse response) {

		if (response == null || !response.getSuccess()) {
			error("Payment Enroll", response);
			return;
		}
		
		if(Analytics.get()!= null){
			Analytics.get().track("Payment Enroll");
		}
	}
	
	public static void meterLookup(HashMap<String, Object> params, GDBaseResponse response) {
		
		if (response == null || !response.getSuccess()) {
			error("Meter Lookup", response);
			return;
		}

		// Created outside the try, so if a put throws, the event is still sent with the keys added
		// before the exception.
		JSONObject meterLookupProperties = new JSONObject();
		
		try {
			
			meterLookupProperties.put("Meter Line 1", (params.get("line1") != null ? params.get("line1") : "<Meter Line 1>"));
			meterLookupProperties.put("Meter Line 2", (params.get("line2") != null ? params.get("line2") : "<not set>"));
			meterLookupProperties.put("Meter City", (params.get("city") != null ? params.get("city") : "<not set>"));
			meterLookupProperties.put("Meter State", (params.get("state") != null ? params.get("state") : "<not set>"));
			meterLookupProperties.put("Meter Postal Code", (params.get("postal_code") != null ? params.get("postal_code") : "<not set>"));
			meterLookupProperties.put("Meter Country", (params.get("country") != null ? params.get("country") : "<not set>"));
			
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
		if(Analytics.get()!= null){
			Analytics.get().track("Meter Lookup", meterLookupProperties);
		}
	}
	
	public static void addMeter(HashMap<String, Object> params, GDBaseResponse response) {
		
		if (response == null || !response.getSuccess()) {
			error("Meter Enroll", response);
			return;
		}

		// The meterID param is sent twice: as EsiID on the event and as EsiID on the user's People
		// profile.
		JSONObject meterEnrollProperties = new JSONObject();
		JSONObject userProperties = new JSONObject();
		
		try {
			
			meterEnrollProperties.put("MemberID", (params.get("memberID") != null ? params.get("memberID") : "<not set>"));
			meterEnrollProperties.put("EsiID", (params.get("meterID") != null ? params.get("meterID") : "<not set>"));
			meterEnrollProperties.put("Enroll Mode", (params.get("enrollMode") != null ? params.get("enrollMode") : "<not set>"));
			meterEnrollProperties.put("Requested Start Date", (params.get("requestedStartDate") != null ? params.get("requestedStartDate") : "<not set>"));
            
            userProperties.put("EsiID", (params.get("meterID") != null ? params.get("meterID") : "<not set>"));
			
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
		if(Analytics.get()!= null){
			// The profile property is set before the event is tracked.
			Analytics.get().setUserProperty(userProperties);
			Analytics.get().track("Meter Enroll", meterEnrollProperties);
		}
		
	}

	public static void createUser(HashMap<String, Object> params, GDBaseResponse response) {
		
		if (response == null || !response.getSuccess()) {
			error("Create User", response);
			return;
		}

		JSONObject createUserProperties = new JSONObject();
		GDParser parser = new GDParser();
		// Parsed outside the try; usr.userId is used both for the UserID property and for alias
		// and identify below.
		GDUser usr = parser.parseUsersFromUserSignUpCall(response.getData());

		try {
			createUserProperties.put("Email", (params.get("email") != null ? params.get("email") : "<not set>"));
			createUserProperties.put("Phone", (params.get("phone") != null ? params.get("phone") : "<not set>"));
			createUserProperties.put("UserID", usr.userId);
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
		// The order is: profile properties, then alias to userId, then identify with userId, then
		// track. The same property object goes to both the profile and the event.
		if(Analytics.get()!= null){
			Analytics.get().setUserProperty(createUserProperties);
			Analytics.get().alias(usr.userId);
			Analytics.get().identify(usr.userId);
			Analytics.get().track("Create User", createUserProperties);
		}
	}

	/**
	 * Both the failure and the success paths report under the event name "Create User", the same
	 * as createUser.
	 */
	public static void createMember(HashMap<String, Object> params, GDBaseResponse response) {
		
		if (response == null || !response.getSuccess()) {
			error("Create User", response);
			return;
		}

		JSONObject createUserProperties = new JSONObject();
		// usr gives the userId for alias and identify; member, parsed separately below with
		// parseMemberCreateResponse, gives the MemberID.
		GDParser parser = new GDParser();
		GDUser usr = parser.parseUsersFromUserSignUpCall(response.getData());
		
		try {
			
			// With a nested address map, each of its five fields becomes its own Meter property.
			// Without one, a single "Meter Address" key is set to "<not set>".
			if (params.get("address") != null) {
				// The cast expects a HashMap. Any other type throws ClassCastException, which the
				// JSONException handler does not catch.
				HashMap<String, Object> address = (HashMap<String, Object>) params.get("address");
				createUserProperties.put("Meter Street Address", (address.get("street_address") != null ? address.get("street_address") : "<not set>"));
				createUserProperties.put("Meter City", (address.get("city") != null ? address.get("city") : "<not set>"));
				createUserProperties.put("Meter State", (address.get("state") != null ? address.get("state") : "<not set>"));
				createUserProperties.put("Meter Country", (address.get("country") != null ? address.get("country") : "<not set>"));
				createUserProperties.put("Meter Postal", (address.get("postal_code") != null ? address.get("postal_code") : "<not set>"));
			} else {
				createUserProperties.put("Meter Address", "<not set>");
			}
			
			GDUser member = new GDParser().parseMemberCreateResponse(response.getData());
			
			createUserProperties.put("$first_name", (params.get("first_name") != null ? params.get("first_name") : "<not set>"));
			createUserProperties.put("$last_name", (params.get("last_name") != null ? params.get("last_name") : "<not set>"));
			createUserProperties.put("Birthday", (params.get("birthday") != null ? params.get("birthday") : "<not set>"));
			// Language is always "en", whatever the params hold.
			createUserProperties.put("Language", "en");
			createUserProperties.put("Recharge Dollars", (params.get("recharge_dollars") != null ? params.get("recharge_dollars") : "<not set>"));
			createUserProperties.put("MemberID", member.memberId);
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
		if(Analytics.get()!= null){
			Analytics.get().setUserProperty(createUserProperties);
			Analytics.get().alias(usr.userId);
			Analytics.get().identify(usr.userId);
			Analytics.get().track("Create User", createUserProperties);
		}
	}

	public static void addCard(HashMap<String, Object> params, GDBaseResponse response) {
		
		if (response == null || !response.getSuccess()) {
			error("Payment Add Card", response);
			return;
		}

		JSONObject properties = new JSONObject();
		
		try {
			// Only memberID is reported; other params are ignored.
			properties.put("MemberID", (params.get("memberID") != null ? params.get("memberID") : "<not set>"));
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
		if(Analytics.get()!= null){
			Analytics.get().track("Payment Add Card", properties);
		}
	}
	

	public static void billingCreate(HashMap<String, Object> params, GDBaseResponse response) {
		
		if (response == null || !response.getSuccess()) {
			error("Billing Create", response);
			return;
		}

		JSONObject properties = new JSONObject();
		
		try {
			// Same shape as addCard: a MemberID property, or "<not set>".
			properties.put("MemberID", (params.get("memberID") != null ? params.get("memberID") : "<not set>"));
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
		if(Analytics.get()!= null){
			Analytics.get().track("Billing Create", properties);
		}
	}

	
	public static void billingAddFunds(HashMap<String, Object> params, GDBaseResponse response) {
		
		if (response == null || !response.getSuccess()) {
			error("Billing Add Funds", response);
			return;
		}

		JSONObject properties = new JSONObject();
		
		try {
			properties.put("MemberID", (params.get("memberID") != null ? params.get("memberID") : "<not set>"));
			properties.put("HashID", (params.get("hashID") != null ? params.get("hashID") : "<not set>"));
			// A present initial_payment value is unboxed as a Boolean and sent as the string
			// "true" or "false". A non-Boolean value throws ClassCastException, which escapes this
			// handler.
			properties.put("Initial Payment", (params.get("initial_payment") != null ? ((boolean)params.get("initial_payment") ? "true" : "false") : "<not set>"));
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
		if(Analytics.get()!= null){
			Analytics.get().track("Billing Add Funds", properties);
		}
	}
	
	/**
	 * Starts a traced call: it makes a new Call_ID, sends Step "Before" and flushes at once, so
	 * the event is sent without waiting for the client's batch. Every Exception is caught and
	 * logged.
	 */
	public static void trackingBefore(GDUser user, boolean isNetwork, String aMethodName, String aTextMessage){
		
		try{
			errorTrackingCallID = UUID.randomUUID().toString();
			
			JSONObject errorProperties = new JSONObject();
			
			errorProperties.put("Step", "Before");
			// The User key is left out when user is null.
			if(user != null){
				errorProperties.put("User", user.toString());
			}
			errorProperties.put("IsNetworkAvailable", isNetwork);
			errorProperties.put("MethodName", aMethodName);
			errorProperties.put("Extra", aTextMessage);
			errorProperties.put("Call_ID", errorTrackingCallID);
			
			if(Analytics.get()!= null){
				Analytics.get().track("Log", errorProperties);
				Analytics.get().flush();
			}
		}catch(Exception e){
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}	
	}
	
	/**
	 * Reuses the Call_ID from the most recent Before or Error call. Before any such call, the
	 * field is null, and JSONObject.put with a null value leaves Call_ID out.
	 */
	public static void trackingAfter(GDUser user, boolean isNetwork, String aMethodName, String aTextMessage){
		
		try{
			JSONObject errorProperties = new JSONObject();
			
			errorProperties.put("Step", "After");
			if(user != null){
				errorProperties.put("User", user.toString());
			}
			errorProperties.put("IsNetworkAvailable", isNetwork);
			errorProperties.put("MethodName", aMethodName);
			errorProperties.put("Extra", aTextMessage);
			errorProperties.put("Call_ID", errorTrackingCallID);
			
			if(Analytics.get()!= null){
				Analytics.get().track("Log", errorProperties);
				Analytics.get().flush();
			}
		}catch(Exception e){
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
	}
	

	/**
	 * Also makes a new Call_ID, so a trackingAfter that follows shares this error's id, not the
	 * earlier Before id.
	 */
	public static void trackingError(GDUser user, boolean isNetwork, String aMethodName, String aTextMessage){
		
		try{
			errorTrackingCallID = UUID.randomUUID().toString();
			
			JSONObject errorProperties = new JSONObject();
			
			errorProperties.put("Step", "Error");
			if(user != null){
				errorProperties.put("User", user.toString());
			}
			errorProperties.put("IsNetworkAvailable", isNetwork);
			errorProperties.put("MethodName", aMethodName);
			errorProperties.put("Extra", aTextMessage);
			errorProperties.put("Call_ID", errorTrackingCallID);
			
			if(Analytics.get()!= null){
				Analytics.get().track("Log", errorProperties);
				// Flushing right after each Log event sends it at once instead of leaving it in
				// the client's queue.
				Analytics.get().flush();
			}
		}catch(Exception e){
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
	}
	
}
