/*
 * ApiManager is the app's single gateway to the account, billing, payment and meter REST backend.
 * The constructor builds one OkHttp client whose interceptor adds bearer and platform headers to
 * requests under BASE_URL. On a 401 or 403 the interceptor swaps the stored refresh token for a
 * new access token, replays the request once, or forces a logout. Endpoint methods fill a HashMap
 * body, post it through griddyApi and pass the call to enqueueCall, which turns every outcome into
 * a GDBaseResponse with status 0 for success, 1 for a non-200 reply, 2 for other failures and 3
 * for I/O failures. Each endpoint's handler then maps that into a DataUpdate for its DataCallBack,
 * often parsing the data with GDParser first. Many methods check connectivity first and, when
 * offline, post CONNECTION_ERROR to App.errorMessageHandler instead of calling back.
 */
package com.app.griddy.data;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.app.ApplicationStates;
import com.app.griddy.data.GDBillingItem.GDBillingCreateResponse;
import com.app.griddy.data.GDMeterLookup.GeographySupported;
import com.app.griddy.data.GDMeterLookup.Meter;
import com.app.griddy.model.GDAddress;
import com.app.griddy.model.GDCard;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.model.pojos.RegisteringUser;
import com.app.griddy.ui.accounts.settings.accountSettings.ChangePassword;
import com.app.griddy.ui.shared.GriddyGuest;
import com.app.griddy.ui.shared.SplashActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.Validation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {
    /**
     * Log tag shared by every Log call in the class, including those made on OkHttp and Retrofit
     * callback threads.
     */
    private static String TAG = ApiManager.class.getSimpleName(); 
    /**
     * Every endpoint URL is built by appending a path, for example BASE_URL + "users/signin". The
     * interceptor checks this prefix with startsWith, so requests to other hosts (the Places
     * lookup, the static demo JSON) get neither the auth headers nor the 401/403 refresh handling.
     */
    private static final String BASE_URL = "https://app.powerco.example/api/v1/";
    /**
     * Stays null if the constructor throws before the Retrofit service is created. Every endpoint
     * checks it and then sends nothing: registerDevice, createGuest and updateGuest report
     * DataUpdate(1, "error"), while the other methods return without ever calling their callback.
     */
    private GriddyApi griddyApi = null;
    /**
     * Read long after construction, on response threads: the failure callbacks load string
     * resources from it, connectivity checks use it, and forceLogout starts an activity with it.
     * It must therefore be non-null for the life of the instance.
     */
    private Context context = null;
    /**
     * Holds the last token given to setToken. The interceptor does not read this field; it
     * attaches the token captured from the constructor parameter.
     */
    private String mToken;
    /**
     * True when the current token is non-empty, as computed by setToken; exposed through
     * isAccessWithToken().
     */
    private boolean isAccessWithToken;

    private static ConnectivityManager mConMgr;

    /**
     * Bridge between enqueueCall and each endpoint's handler. It receives the already normalized
     * GDBaseResponse, never a raw Retrofit response or throwable.
     */
    private interface BaseResponseCallBack {
        void onResponse(GDBaseResponse baseResponse);
    }

    /**
     * Called once from the constructor and again by the interceptor after a successful token
     * refresh, so the flag tracks the newest token this instance has accepted.
     */
    private void setToken(String token) {
        mToken = token;

        // TextUtils.isEmpty treats null and "" alike, so both leave isAccessWithToken false.
        isAccessWithToken = !TextUtils.isEmpty(mToken);
    }

    @SuppressWarnings("ConstantConditions")
    public ApiManager(final Context context,final String token) {
        try {

            this.context = context;
            //check network connectivity
            ConnectivityStatus.checkActiveConnection(context);

            setToken(token);

            OkHttpClient client;
            // Gson instance for the converter
            Gson gson = new GsonBuilder().create();

            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            // Only whether a token exists is written to the log, not its value.
            Log.i(TAG, "AUTH TOKEN: " + (TextUtils.isEmpty(token) ? "none" : "present"));


            // Reads and writes time out after 30 seconds each. The connect timeout is not set, so
            // it keeps the OkHttp default.
            client = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .addInterceptor(new Interceptor() {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response response = null;

                            if(chain != null){
                                Request original = chain.request();
                                // Computed once from the unmodified request. It gates both the
                                // header injection and the 401/403 refresh path.
                                final boolean toBaseUrl = original.url().toString().startsWith(BASE_URL);

                                // The builder starts as a copy of the original request, so
                                // requests that get no headers go out unchanged.
                                Request.Builder builder = original.newBuilder();

                                // Both the Authorization and Platform headers are added only when
                                // a valid token was passed and the request goes to BASE_URL. Other
                                // requests go out with neither header.
                                if (Validation.isValid(token) && toBaseUrl){
                                    builder = builder.addHeader("Authorization", " Bearer " + token)
                                                    .addHeader("Platform", "android");
                                }

                                try {
                                    final Request request = builder.build();

                                    if (request != null && chain != null) {
                                        try {
                                            // A failure here (timeout, no route) is only printed.
                                            // response stays null and turns into an IOException at
                                            // the end of the method.
                                            response = chain.proceed(request);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        if(response != null) {
                                            Log.i(TAG, "Response: " + response);
                                            // Only these two codes, and only for BASE_URL
                                            // requests, start a refresh. A 401 from another host
                                            // is returned to the caller unchanged.
                                            if ((response.code() == 401 || response.code() == 403) && toBaseUrl) {

                                                // A 401 or 403 from BASE_URL triggers a blocking exchange of the
                                                // stored refresh token for a new access token on
                                                // this OkHttp thread. The replay below is then built
                                                // from `original`, so it carries only the new bearer
                                                // header and not the one added above.
                                                String refreshToken = getRefreshTokenSync();
                                                // The result is null when no refresh token is
                                                // stored, when the refresh call fails with an I/O
                                                // error, or when it returns a non-200 code (in that
                                                // case getRefreshTokenSync has already called
                                                // forceLogout). The original 401/403 response is
                                                // then returned as is.
                                                if (refreshToken != null) {

                                                    Response retryResp = null;
                                                    try {
                                                        // The request is replayed exactly once; there is no
                                                        // loop. A second rejection goes to the else branch
                                                        // instead of another refresh.
                                                        retryResp = chain.proceed(original.newBuilder()
                                                                .addHeader("Authorization", " Bearer " + refreshToken)
                                                                .addHeader("Platform", "android")
                                                                .build());
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }

                                                    // If the replay itself threw, retryResp is null and
                                                    // the original 401/403 response is returned.
                                                    if(retryResp != null){
                                                        // The replay is accepted when it is not a 401 and
                                                        // the first response was not a 403, unless
                                                        // ChangePassword.updatingPassword is set. For
                                                        // example, a first 401 with a replay of 200 is
                                                        // accepted. A first 403 with a replay of 200 is
                                                        // accepted only while updatingPassword is true;
                                                        // otherwise it leads to forceLogout.
                                                        if (retryResp.code() != 401 && (response.code() != 403 || ChangePassword.updatingPassword)) {
                                                            // The new token is recorded on this instance and
                                                            // saved through APrefs.putNMToken. Headers on later
                                                            // requests from this client still come from the
                                                            // captured constructor token.
                                                            setToken(refreshToken);
                                                            APrefs aPrefs = new APrefs();
                                                            aPrefs.putNMToken(refreshToken);

                                                            GDDataManager.get().clearApiManager();

                                                            // The first response is closed before it is
                                                            // replaced, so its body is released and only the
                                                            // replay is handed back to Retrofit.
                                                            response.close();
                                                            response = retryResp;
                                                        } else {
                                                            // forceLogout runs on this OkHttp thread and starts
                                                            // SplashActivity. The replay is closed, and the
                                                            // original 401/403 response still goes back to
                                                            // Retrofit, so the endpoint's callback sees status
                                                            // 1.
                                                            forceLogout();
                                                            retryResp.close();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    // Catches failures from building the request or from the
                                    // refresh path. response keeps whatever value it had at that
                                    // point and is handled by the null check below.
                                    Log.e(TAG, "Exception msg:" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }

                            // Turning a missing response into an IOException makes Retrofit call
                            // onFailure with an IOException. enqueueCall then reports status 3
                            // with the no-internet string.
                            if(response == null)
                                throw new IOException("No Internet: Response is null");

                            return response;
                        }
                    })
                    .build();
            if (client != null) {
                // The service is created with BASE_URL and a Gson converter for JsonObject and
                // JsonElement bodies. The endpoints pass complete URLs to generalPostCall and
                // generalGetCall.
                Retrofit restAdapter = new Retrofit.Builder()
                        .client(client)
                        .baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
                // init api service
                griddyApi = restAdapter.create(GriddyApi.class);
            }

        }catch(RetrofitError e) {
            // RetrofitError is the exception type from the older Retrofit package; this catch also
            // asks ConnectivityStatus to show its error message.
            Log.e(TAG, "RetrofitError msg:" + e.getMessage());
            e.printStackTrace();
            ConnectivityStatus.errorMessageHelper();
        }
        catch(NullPointerException e) {
            Log.e(TAG, "Exception msg:" + e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e) {
            Log.e(TAG, "Exception msg:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to the constructor, which swallows its own exceptions.
     */
    public static ApiManager newInstance(Context context, String token) throws ConnectException {
        return new ApiManager(context, token);
    }

    /**
     * Reports whether the constructor or the latest refresh supplied a non-empty token.
     */
    public boolean isAccessWithToken() {
        return isAccessWithToken;
    }
    /*
     * Helper Methods
     */

    private void enqueueCall(final Call<JsonObject> call, final BaseResponseCallBack callBack) {
        // The JsonObject variant is used by nearly every endpoint. It normalizes the Retrofit
        // outcome into a GDBaseResponse and hands it to callBack exactly once, unless the handler
        // throws.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                Log.i(TAG, "onResponse: ");
                try {
                    // Only an exact 200 counts as success. A 201 or 204 follows the error branch
                    // with status 1.
                    if (response.code() == 200) {
                        // Status 0 marks success. The message is the HTTP reason phrase and the
                        // parsed JSON body becomes the data.
                        GDBaseResponse baseResponse = new GDBaseResponse(true, 0, response.message(), response.body());
                        callBack.onResponse(baseResponse);
                    } else {
                        // For errors, the message is taken from the response's error body through
                        // AUtils, and the data is always null.
                        String errorMessage = AUtils.getErrorResponseBody(response);
                        GDBaseResponse baseResponse = new GDBaseResponse(false, 1, errorMessage, null);

                        callBack.onResponse(baseResponse);
                    }
                }catch (Exception exp){
                    Log.e(TAG,exp.getMessage());
                    exp.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                
                t.printStackTrace();
                
                Log.i(TAG, "onFailure: " + t);
                
                // An IOException covers network failures, including the interceptor's "No
                // Internet" exception, and yields status 3. Any other throwable yields status 2.
                // Both use localized strings from context.
                if(t instanceof IOException) {
                    GDBaseResponse baseResponse = new GDBaseResponse(false, 3, context.getResources().getString(R.string.alert_no_internet), null);

                    callBack.onResponse(baseResponse);
                }
                
                else {
                    GDBaseResponse baseResponse = new GDBaseResponse(false, 2, context.getResources().getString(R.string.alert_server_error) , null);

                    callBack.onResponse(baseResponse);
                }
            }
        });
    }
    
    private void enqueueCall(final Call<JsonElement> call, final BaseResponseCallBack callBack ,boolean parseBody) {
        // The JsonElement variant is used for the static demo JSON fetched with generalGetCall,
        // whose top-level value may be an array or an object.
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                // Unlike the other overload, a non-200 reply here gets a fixed message instead of
                // the server's error body.
                if (response != null && response.code() == 200) {
                    
                    JsonObject jsonObject = new JsonObject();
                    
                    // A top-level array is wrapped, so a body of [a, b] becomes {"responseArray":
                    // [a, b]} and handlers can still read a JsonObject.
                    if(response.body() != null && response.body().isJsonArray())
                        jsonObject.add("responseArray",response.body());
                    else
                        jsonObject = (JsonObject) response.body();
                    
                    GDBaseResponse baseResponse = new GDBaseResponse(true, 0, response.message(), jsonObject);
                    callBack.onResponse(baseResponse);
                } else {
                    GDBaseResponse baseResponse = new GDBaseResponse(false, 1, "Error retriving response array", null);

                    callBack.onResponse(baseResponse);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                t.printStackTrace();
                
                // Failures are classified the same way as in the other overload: IOException gives
                // 3, anything else gives 2.
                if(t instanceof IOException) {
                    GDBaseResponse baseResponse = new GDBaseResponse(false, 3, context.getResources().getString(R.string.alert_no_internet), null);

                    callBack.onResponse(baseResponse);
                }
                
                else {
                    GDBaseResponse baseResponse = new GDBaseResponse(false, 2, context.getResources().getString(R.string.alert_server_error), null);

                    callBack.onResponse(baseResponse);
                }
                
            }
        });
    }
    
    // User Login API start -----------------------------------------------------------------------------------------------------------------------------------------
    void login(GDUser gdUser, String password, final DataCallBack callback) {

        // Signs in with email and password. Social-login users are skipped entirely, so no request
        // is sent and the callback is never called for them.
        String postUrl;
        
        HashMap<String, Object> parameter = new HashMap<>();
        
        try {
            // only non social login by email id and password is handled here
            if (!gdUser.isSocialLogin()) {
                // The password is sent as given, with no hashing or trimming here.
                postUrl = BASE_URL + "users/signin";

                parameter.put("email", gdUser.getEmailAddress());
                parameter.put("password", password);

                // With no service available nothing is sent and the callback is not called.
                if (griddyApi != null) {
                    Call<JsonObject> call = griddyApi.generalPostCall(postUrl, parameter);

                    enqueueCall(call, new BaseResponseCallBack() {

                        @Override
                        public void onResponse(GDBaseResponse baseResponse) {

                            // The null check applies only to the success test; enqueueCall always
                            // supplies a non-null response.
                            if (baseResponse != null && baseResponse.getSuccess()) {

                                // Called before the tokens are parsed and returned, on every
                                // successful sign-in.
                                GDDataManager.get().clearApiManager();

                                GDParser gdParser = new GDParser();
                                // The token array and the user are both parsed from the same
                                // response data.
                                String[] tokens = gdParser.parseTokens(baseResponse.getData());

                                GDUser gdUser = gdParser.parseUsersFromUserSignUpCall(baseResponse.getData());

                                // The four-argument DataUpdate carries both the user and the token
                                // array to the caller.
                                DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), gdUser, tokens);
                                callback.update(update);
                            } else {
                                int errorStatusCode = baseResponse.getStatusCode();
                                String message = baseResponse.getMessage();

                                // On failure the caller gets enqueueCall's status (1, 2 or 3) and
                                // its message, with no payload.
                                DataUpdate update = new DataUpdate(errorStatusCode,message, null);
                                callback.update(update);
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to start a password reset for the given email. There is no login or token
     * logic here; the interceptor still attaches the constructor token if one exists.
     */
    public void forgotPassword(String usernameEmail, final DataCallBack callback) {

        String postUrl;

        // When offline, no request is made and no callback fires; only the global CONNECTION_ERROR
        // message is sent.
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            /*init the post url*/
            postUrl = BASE_URL + "users/password/forgot";

            HashMap<String, Object> parameter = new HashMap<>();

            parameter.put("email", usernameEmail);

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(postUrl, parameter);

                 enqueueCall(call, new BaseResponseCallBack() {

                        @Override
                        public void onResponse(GDBaseResponse baseResponse) {

                            Log.i(TAG, "RESPONSE from Forgot Password:"+baseResponse.getStatusCode() +" : "+baseResponse.getMessage());

                            // Both branches build the same update, so callers tell success apart
                            // by status code 0.
                            if (baseResponse.getSuccess()) {

                                    DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                                    callback.update(update);
                            } else {

                                    DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                                    callback.update(update);
                            }
                        }
                    });

            }
        } else {
            /*send user appropriate message*/
                App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }
    
    // User authentication or sign up  API start ---------------------------------------------------------------------------------------------------------------------------------
    void userSignUp(final GDUser objGDUser, String password, final DataCallBack callback) {

        // Registers a new account and returns the registration state merged with the server's
        // reply. Exceptions raised while building the request are logged and swallowed.
        try {

            String postUrl;
            /*check for network connectivity*/
            if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

                if (objGDUser != null) {
                    /*init the post url*/
                    postUrl = BASE_URL + "users/signup";

                    HashMap<String, Object> parameter = new HashMap<>();

                    // The agreement flag and language are sent together with the credentials in
                    // one signup body.
                    parameter.put("agreed", objGDUser.isAgreed());
                    parameter.put("email", objGDUser.getEmailAddress());

                    parameter.put("password", password);

                    parameter.put("language", objGDUser.getLanguage());

                    if (griddyApi != null) {
                        Call<JsonObject> call = griddyApi.generalPostCall(postUrl, parameter);

                        enqueueCall(call, new BaseResponseCallBack() {

                            @Override
                            public void onResponse(GDBaseResponse baseResponse) {
                                if (baseResponse.getSuccess()) {

                                    GDParser gdParser = new GDParser();
                                    String[] tokenList = gdParser.parseTokens(baseResponse.getData());

                                    // The server data is merged into the shared static
                                    // APrefs.registeringUser, so the sign-up flow must have
                                    // populated it before this response arrives.
                                    RegisteringUser registeringUser =
                                            gdParser.parseRegisteringUserFromSignUpCall(APrefs.registeringUser,
                                                                                        baseResponse.getData());

                                    DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), registeringUser, tokenList);
                                    callback.update(update);
                                } else {

                                    DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                                    callback.update(update);
                                }
                            }
                        });

                    }
                }else{
                    // A null user only logs; no request is sent and no callback fires.
                    Log.i(TAG, "userSignUp, input param user is :" + objGDUser);
                }
            } else {
                /*send user appropriate message*/
                App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    // register device API start ---------------------------------------------------------------------------------------------------------------------------
    public void registerDevice(String deviceId, final DataCallBack callback) {
        // registerDevice registers a hardware identifier for this account. A missing service is
        // reported to the caller as DataUpdate(1, "error").
        if (griddyApi != null) {
        HashMap<String, Object> parameter = new HashMap<>();

            parameter.put("hwID", deviceId);
            // The platform value here is capitalized, unlike the "android" value of the Platform
            // header added by the interceptor.
            parameter.put("platform", "Android");

            Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "users/registerdevice", parameter);

            enqueueCall(call, new BaseResponseCallBack() {
                @Override
                public void onResponse(GDBaseResponse baseResponse) {

                    if (baseResponse.getSuccess()) {
                        // On success the raw response data is passed through unparsed.
                        DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse.getData());
                        callback.update(update);
                    } else {
                        DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                        callback.update(update);
                    }
                }
            });
        } else {
            DataUpdate update = new DataUpdate(1, "error", null);
            callback.update(update);
        }
    }

    // Guest member --------------------------------------------------------------------------------
    public void createGuest(final String userID, final DataCallBack callback) {
        // createGuest creates a guest member for userID and returns the parsed Member. A missing
        // service is reported as DataUpdate(1, "error").
        if (griddyApi != null) {
            String url = BASE_URL + "griddyguest/create";

            HashMap<String, Object> parameter = new HashMap<>();
            parameter.put("userID", userID);

            Call<JsonObject> call = griddyApi.generalPostCall(url, parameter);

            enqueueCall(call, new BaseResponseCallBack() {
                @Override
                public void onResponse(GDBaseResponse baseResponse) {

                    if (baseResponse.getSuccess()) {
                        JsonObject jsonObjectData = baseResponse.getData();
                        Member member = GDParser.parseAndGetGuestMember(jsonObjectData);
                        // The userID from the request is set on the parsed member before it is
                        // tracked and returned.
                        member.setUserID(userID);

                        // Analytics sees the member only after the userID has been set on it.
                        Analytics.getInstance().trackEventCreateGuest(member);

                        DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), member);
                        callback.update(update);
                    } else {
                        DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                        callback.update(update);
                    }
                }
            });
        }else {
            DataUpdate update = new DataUpdate(1, "error", null);
            callback.update(update);
        }
    }

    /**
     * updateGuest changes one field of a guest member, then rewrites the stored current member so
     * that its meter reflects the server's new profile id and settlement point.
     */
    public void updateGuest(String memberID, String key, String value, final DataCallBack callBack) {
        if (griddyApi != null) {
            String url = BASE_URL + "griddyguest/update";

            HashMap<String, Object> parameter = new HashMap<>();
            parameter.put("memberID", memberID);
            // The field name comes from the caller. A key of "memberID" would overwrite the id put
            // just above, because HashMap keeps only the last value for a key.
            parameter.put(key, value);

            Call<JsonObject> call = griddyApi.generalPostCall(url, parameter);

            enqueueCall(call, new BaseResponseCallBack() {
                @Override
                public void onResponse(GDBaseResponse baseResponse) {

                    if (baseResponse.getSuccess()) {
                        Member member = GDParser.parseAndGetGuestMember(baseResponse.getData());

                        APrefs aPrefs = new APrefs();

                        // The stored member is read before resetDataOnGuestProfileUpdate runs.
                        Member currentMember = aPrefs.getCurrentMember();

                        GriddyGuest.resetDataOnGuestProfileUpdate();

                        // When the stored member has a meter, that meter object is updated with
                        // the new guest profile id and settlement point, then moved onto the new
                        // member. Without a meter, the new member is stored as parsed.
                        if (currentMember.getMeter() != null) {
                            currentMember.getMeter().setId(member.getGuestProfileID());

                            currentMember.getMeter().setSettlementPoint(member.getGuestSettlementPoint());

                            member.setMeter(currentMember.getMeter());
                        }

                        // The freshly parsed member replaces the stored one whether or not a meter
                        // was carried over.
                        aPrefs.putCurrentMember(member);

                        DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), member);
                        callBack.update(update);
                    } else {
                        DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                        callBack.update(update);
                    }
                }
            });
        } else {
            DataUpdate update = new DataUpdate(1, "error", null);
            callBack.update(update);
        }
    }

    // Griddy member --------------------------------------------------------------------------------
    public void enrollUser(String memberID, String emailAddress, final DataCallBack callback) {

        /*check for the network connectivity*/
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            // enrollUser enrolls the member in payments. A 200 reply still fails with status 1
            // when parseEnrollment reports false.
            HashMap<String, Object> parameter = new HashMap<>();

            parameter.put("emailAddress", emailAddress);
            parameter.put("memberID", memberID);

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "payment/enroll", parameter);
                enqueueCall(call, new BaseResponseCallBack() {

                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {
                        if (baseResponse.getSuccess()) {
                            GDParser gdParser = new GDParser();
                            // A successful HTTP call is not enough; the parsed enrollment flag
                            // decides which update the caller gets.
                            boolean enrolledSuccss = gdParser.parseEnrollment(baseResponse.getData());
                            if (enrolledSuccss) {
                                DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse.getData());
                                callback.update(update);
                            } else {
                                DataUpdate update = new DataUpdate(1, "Unable to enroll user in payment", null);
                                callback.update(update);
                            }
                        } else {
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                            callback.update(update);
                        }
                    }
                });
            }
        } else {
            // prompt proper error message for connectivity status
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }

    /**
     * billingCreate creates a billing account for the member. A 200 reply whose body cannot be
     * parsed becomes status 1.
     */
    public void billingCreate(String memberID, final DataCallBack callback) {

        /*check for the network connectivity*/
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            HashMap<String, Object> parameter = new HashMap<>();

            parameter.put("memberID", memberID);

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "billing/create", parameter);
                enqueueCall(call, new BaseResponseCallBack() {

                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {
                        if (baseResponse.getSuccess()) {
                            GDParser gdParser = new GDParser();
                            GDBillingCreateResponse billingCreateResponse = gdParser.parseBillingCreateResponse(baseResponse.getData());
                            // A null from parseBillingCreateResponse is reported as a status-1
                            // failure, not as success with no payload.
                            if (billingCreateResponse != null) {
                                DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), billingCreateResponse);
                                callback.update(update);
                            } else {
                                DataUpdate update = new DataUpdate(1, "Unable to create billing account", null);
                                callback.update(update);
                            }
                        } else {
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                            callback.update(update);
                        }
                    }
                });
            }
        } else {
            // prompt proper eeror message for no connectivity
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }
    
    // GET USER by USER_ID
    public void getUserByID(String userID, final DataCallBack callback) {

        // getUserByID has no connectivity check, and it posts rather than using GET. Without a
        // service no callback fires.
        HashMap<String, Object> parameter = new HashMap<>();

        parameter.put("userID", userID);

        if (griddyApi != null) {
            Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "users", parameter);
            enqueueCall(call, new BaseResponseCallBack() {

                @Override
                public void onResponse(GDBaseResponse baseResponse) {

                    if (baseResponse.getSuccess()) {

                        GDParser gdParser = new GDParser();

                        GDUser gdUser = gdParser.parseUser(baseResponse.getData());

                        //Updating Mixpanel Properties & People Properties
                        Analytics.getInstance().updateMixpanelSuperPropAndPeopleProp("ggStatus",
                                                                                        gdUser.getGgStatus());

                        DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), gdUser);
                        callback.update(update);
                    } else {

                        DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                        callback.update(update);
                    }
                }
            });
        }
    }

    // User update API start ---------------------------------------------------------------------------------------------------------------------------------------------------
    void updateUser(String userId, String phone, String emailAddress, String password, final DataCallBack callback) {
        
        /*check for the network connectivity*/
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            // updateUser sends only the fields that were given. userID and language are always
            // included.
            HashMap<String, Object> parameter = new HashMap<>();

                parameter.put("userID", userId);
                if(!phone.isEmpty()) parameter.put("phone", phone);
                if(!emailAddress.isEmpty()) parameter.put("email", emailAddress);
                if(!password.isEmpty()) parameter.put("password", password);
                    // The language is the device locale's language code, for example "en", not the
                    // value stored on the user.
                    parameter.put("language", Locale.getDefault().getLanguage());
            if (griddyApi != null) {
                    Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "users/update", parameter);
                
                enqueueCall(call, new BaseResponseCallBack() {
                    
                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {
                        
                        if(baseResponse.getSuccess()) {
                            
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse.getData());
                            callback.update(update);
                            
                        } else {
                            
                            // On failure enqueueCall has already set the data to null, so null is
                            // what gets passed here.
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse.getData());
                            callback.update(update);
                        }
                    }
                });
            }
        } else {
            // prompt proper error message for connectivity status
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }

    /**
     * The caller's map is posted unchanged as the members/update body. Both branches pass through
     * the data, which is null on failure.
     */
    public void updateMember(HashMap<String, Object> requestParams, final DataCallBack callback) {

        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "members/update", requestParams);

                enqueueCall(call, new BaseResponseCallBack() {

                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {
                        if (baseResponse.getSuccess()) {
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse.getData());
                            callback.update(update);
                        } else {
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse.getData());
                            callback.update(update);
                        }
                    }
                });
            }
        } else {
            // prompt proper error message for connectivity status
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }

    /**
     * getPaymentCardsList lists the member's saved payment cards.
     */
    void getPaymentCardsList(String memberId, final DataCallBack dataCallBack) {

        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            HashMap<String, Object> parameter = new HashMap<>();

            parameter.put("memberID", memberId);

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "payment/list_cards", parameter);

                enqueueCall(call, new BaseResponseCallBack() {

                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {

                        if (baseResponse.getSuccess()) {
                            GDParser gdParser = new GDParser();
                            // The success body must contain a "card" array; GDParser turns it into
                            // GDCard objects.
                            JsonArray cardsArray = baseResponse.getData().getAsJsonArray("card");

                            ArrayList<GDCard> memberWithCards = gdParser.parseCardList(cardsArray);

                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), memberWithCards);
                            dataCallBack.update(update);
                        } else {
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse.getData());
                            dataCallBack.update(update);
                        }
                    }
                });
            }
        } else {
            // prompt proper error message for connectivity status
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }

    /**
     * updatePassword uses the same users/update endpoint as updateUser. The current password goes
     * in "password" and the replacement in "new_password".
     */
    void updatePassword(String userId, String oldPassword, String newPassword, final DataCallBack callback) {
        
        /*check for the network connectivity*/
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            HashMap<String, Object> parameter = new HashMap<>();
            
            parameter.put("userID", userId);
            parameter.put("password", oldPassword);
            parameter.put("new_password", newPassword);

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "users/update", parameter);
                
                enqueueCall(call, new BaseResponseCallBack() {
                    
                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {
                        
                        if(baseResponse.getSuccess()) {
                            
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse.getData());
                            callback.update(update);
                            
                        } else {
                            
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse.getData());
                            callback.update(update);
                        }
                    }
                });
            }
        } else {
            // prompt proper error message for connectivity status
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }
    
    /**
     * updatePhone also goes to users/update, but sends only the userID and phone fields.
     */
    public void updatePhone(String userId, String phone, final DataCallBack callback) {
        
        /*check for the network connectivity*/
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {
            
            HashMap<String, Object> parameter = new HashMap<>();
            
            parameter.put("userID", userId);
            parameter.put("phone", phone);
            

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "users/update", parameter);
                
                enqueueCall(call, new BaseResponseCallBack() {
                    
                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {
                        
                        if(baseResponse.getSuccess()) {
                            
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse.getData());
                            callback.update(update);
                            
                        } else {
                            
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse.getData());
                            callback.update(update);
                        }
                    }
                });
            }
        } else {
            // prompt proper error message for connectivity status
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }
    
    /*
     * Get a new auth token from the stored refresh token, synchronously
     * 
     */
    public String getRefreshTokenSync() {
        // Runs synchronously on the calling thread. It is called from the interceptor during a
        // 401/403, so it blocks that OkHttp thread until the refresh request completes.
        try {
            APrefs aPrefs = new APrefs();
            // An empty stored refresh token returns null without making any request.
            String nmRefreshToken = aPrefs.getNMRefreshToken();

            if (!nmRefreshToken.equals("")) {
                String url = BASE_URL + "users/token/refresh";

                HashMap<String, Object> parameter = new HashMap<>();
                parameter.put("token", nmRefreshToken);

                Gson gson = new Gson();
                
                // This second Retrofit has no custom client. The refresh request therefore passes
                // through no interceptor, carries no Authorization header, and cannot trigger
                // another 401 refresh.
                Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(BASE_URL)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build();

                GriddyApi refreshApi = retrofit.create(GriddyApi.class);
                Call<JsonObject> call = refreshApi.generalPostCall(url, parameter);
                
                // execute() blocks and returns the response directly instead of using a callback.
                retrofit2.Response<JsonObject> response = call.execute();
                
                if (response.code() == 200) {
                    // The value returned to the interceptor is the "access_token" field of the
                    // refresh reply, which becomes the new bearer token.
                    String newToken = response.body().get("access_token").getAsString();
                    return newToken;
                } else {
                    // Any non-200 refresh reply logs the user out before null is returned. The
                    // interceptor then returns the original 401/403 response.
                    forceLogout();
                    return null;
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * forceLogout is called from the interceptor and from getRefreshTokenSync, so it may run on a
     * background OkHttp thread. It clears the session and sends the user to SplashActivity.
     */
    public void forceLogout() {

        // Logout and clearing the cached manager happen before the activity is started.
        GDDataManager.get().logout();
        GDDataManager.get().clearApiManager();
        
        Intent intent = new Intent(context, SplashActivity.class);
        // CLEAR_TOP removes activities above an existing SplashActivity. NEW_TASK is required
        // because context may not be an Activity when this runs off an HTTP callback.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * getZip looks up a Places details record and extracts its postal code. Every failure is
     * reported with status 2, unlike the 1/2/3 scheme of enqueueCall.
     */
    public void getZip(String placeId, String apiKey, final DataCallBack callback) {

        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            // This URL is outside BASE_URL, so the interceptor adds no auth headers and never
            // tries a token refresh for it.
            String url = "https://maps.googleapis.com/maps/api/place/details/json";

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.getZip(url, placeId, apiKey);

                // A custom callback is used here instead of enqueueCall, because the reply shape
                // and the error codes differ.
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {

                        JsonObject result = response.body();

                        // A reply that is not successful or has no body is reported with status 2,
                        // as transport failures are in onFailure.
                        if(response.isSuccessful() && result != null) {
                            // The postal code is parsed from the "result" object of the reply.
                            JsonObject resultObjcet = result.getAsJsonObject("result");

                            GDParser parser = new GDParser();
                            String zip = parser.parseZipCode(resultObjcet);

                            // Success uses status 0 with the zip string as payload.
                            DataUpdate update = new DataUpdate(0, "success", zip);
                            callback.update(update);
                        } else {
                            callback.update(new DataUpdate(2, "Google Api Error", null));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                        // A network failure gets the localized no-internet text; any other
                        // throwable gets the fixed API error text. Both use status 2.
                        if (t instanceof IOException) {
                            DataUpdate update = new DataUpdate(2, context.getResources().getString(R.string.alert_no_internet), null);
                            callback.update(update);
                        } else {
                            DataUpdate update = new DataUpdate(2, "Google Api Error", null);
                            callback.update(update);
                        }
                    }
                });
            }

        } else {
            // prompt proper error message for connectivity status
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }

    /**
     * addCreditCard attaches a card, identified by a Stripe token, to the member. The flags
     * control whether it becomes the default and whether it replaces the existing default.
     */
    public void addCreditCard(String memberID, boolean isDefault, boolean replaceDefault, String stripeToken, final DataCallBack callback) {

        /*check for the network connectivity*/
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            HashMap<String, Object> parameter = new HashMap<>();

            parameter.put("stripeToken", stripeToken);
            parameter.put("memberID", memberID);
            // The booleans are put as Boolean objects, so Gson writes them as JSON true/false, not
            // as strings.
            parameter.put("is_default", isDefault);
            parameter.put("replace_default", replaceDefault);

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "payment/add_card", parameter);
                enqueueCall(call, new BaseResponseCallBack() {

                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {

                        if (baseResponse.getSuccess()) {
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse.getData());
                            callback.update(update);
                        } else {
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                            callback.update(update);
                        }
                    }
                });
            }
        } else {
            // prompt proper eeror message for no connectivity
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }

    /**
     * makeCreditCardAsDefault can only set a card as default. The flag is always true, so
     * unsetting is not possible through this method.
     */
    public void makeCreditCardAsDefault(String memberID, String cardID, final DataCallBack callback) {

        /*check for the network connectivity*/
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            HashMap<String, Object> parameter = new HashMap<>();

            parameter.put("memberID", memberID);
            parameter.put("cardID", cardID);
            // update_card is given only the member, the card and this flag.
            parameter.put("set_as_default", true);

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "payment/update_card", parameter);
                enqueueCall(call, new BaseResponseCallBack() {

                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {

                        if (baseResponse.getSuccess()) {
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse.getData());
                            callback.update(update);
                        } else {
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                            callback.update(update);
                        }
                    }
                });
            }
        } else {
            // prompt proper eeror message for no connectivity
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }

    /**
     * updateCardInfo changes a card's expiry and postal code. The month and year are sent as the
     * strings given.
     */
    public void updateCardInfo(String memberID, String cardId, String expMonth, String expYear, String postalCode, final DataCallBack callback) {

        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            HashMap<String, Object> parameter = new HashMap<>();
            parameter.put("memberID", memberID);
            parameter.put("cardID", cardId);
            parameter.put("expirationYear", expYear);
            parameter.put("expirationMonth", expMonth);
            parameter.put("postalCode", postalCode);

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "payment/update_card_info", parameter);
                enqueueCall(call, new BaseResponseCallBack() {
                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {

                        // The generic handler returns the raw data on success and null data on
                        // failure.
                        handleRespnonse(baseResponse, callback);
                    }
                });
            }
        } else {
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }

    /**
     * removeCreditCard removes one card from the member and reports through the generic
     * pass-through handler.
     */
    public void removeCreditCard(String memberID, String cardId, final DataCallBack callback) {

        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            HashMap<String, Object> parameter = new HashMap<>();
            parameter.put("memberID", memberID);
            parameter.put("cardID", cardId);

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "payment/remove_card", parameter);
                enqueueCall(call, new BaseResponseCallBack() {
                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {

                        handleRespnonse(baseResponse, callback);
                    }
                });
            }
        } else {
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }

    /**
     * createMember turns the user's profile into a members/create body with a nested address
     * object. It requires user.getAddress() to be non-null.
     */
    public void createMember(final GDUser user, final DataCallBack callBack) {

        /*check for the network connectivity*/
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            HashMap<String, Object> parameter = new HashMap<>();
            HashMap<String, Object> address = new HashMap<>();

            address.put("city", user.getAddress().getCity());
            address.put("state", user.getAddress().getState());
            // The country is always sent as "usa", whatever the address holds.
            address.put("country", "usa");
            address.put("postal_code", user.getAddress().getPostalCode());

            // Line two is appended only when line one exists, joined by one space. For example,
            // "12 Main St" and "Apt 4" give "12 Main St Apt 4". A missing line one omits
            // street_address, even if line two is set.
            if (user.getAddress().getLineOne() != null) {
                if (user.getAddress().getLineTwo() != null)
                    address.put("street_address", user.getAddress().getLineOne() + " " + user.getAddress().getLineTwo());
                else
                    address.put("street_address", user.getAddress().getLineOne());
            }

            parameter.put("address", address);

            parameter.put("email", user.getEmailAddress());
            parameter.put("first_name", user.getFirstName());
            parameter.put("last_name", user.getLastName());
            // The public agreed field is read directly, not through a getter.
            parameter.put("member_agreement", user.agreed);
            parameter.put("phone", user.getPhoneNumber());
            parameter.put("birthday", user.getDateOfBirth());
            parameter.put("userID", user.getUserId());

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "members/create", parameter);
                enqueueCall(call, new BaseResponseCallBack() {
                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {

                        Log.i(TAG, "response from createMember: " + baseResponse);

                        if (baseResponse.getSuccess()) {
                            GDParser gdParser = new GDParser();
                            // The member data is parsed into a GDUser and returned as the payload.
                            GDUser user = gdParser.parseMemberCreateResponse(baseResponse.getData());

                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), user);
                            callBack.update(update);
                        } else {
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                            callBack.update(update);
                        }
                    }
                });
            }
        } else {
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }

    }

    /**
     * getMemberByMemberId fetches a member for a valid id. Otherwise it loads the static demo
     * member JSON by GET. Both paths end in handleGetMemberResponse.
     */
    void getMemberByMemberId(String memberId, final DataCallBack callBack) {
        try {
            if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {
                // The choice between the live endpoint and the demo data rests on this validation
                // of the id.
                if (Validation.isValid(memberId)) {
                    HashMap<String, Object> parameter = new HashMap<>();
                    parameter.put("memberID", memberId);

                    Call<JsonObject> call = null;

                    if (griddyApi != null) {
                        try {
                            call = griddyApi.generalPostCall(BASE_URL + "members/get", parameter);
                        } catch (Exception e) {
                            Log.i(TAG, "err0 Exception in member: " + e);
                        }

                        Log.i(TAG, "call to getMember(): " + call.isCanceled() + " 2: "+call.isExecuted()+ "3: ");
                        enqueueCall(call, new BaseResponseCallBack() {
                            @Override
                            public void onResponse(GDBaseResponse baseResponse) {

                                handleGetMemberResponse(baseResponse, callBack);
                            }
                        });
                    }
                } else {
                    /*get data from static data for demo*/
                    if (griddyApi != null) {
                        // The demo request uses the JsonElement overload, so an array reply would
                        // arrive wrapped under "responseArray".
                        Call<JsonElement> call = griddyApi.generalGetCall("https://static.powerco.example/data/app_demo_data/getmember.json");
                        enqueueCall(call, new BaseResponseCallBack() {
                            @Override
                            public void onResponse(GDBaseResponse baseResponse) {

                                handleGetMemberResponse(baseResponse, callBack);
                            }
                        }, false);
                    }
                }
            } else {
                App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
            }
        }catch (Exception e){
            Log.i(TAG, "getMember(), Exception msg: "+ e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Shared by the live and demo member fetches. It parses with the same parser method that
     * createMember uses for its reply.
     */
    private void handleGetMemberResponse(GDBaseResponse baseResponse, DataCallBack callBack) {
        if (baseResponse.getSuccess()) {

            GDParser gdParser = new GDParser();

            GDUser user = gdParser.parseMemberCreateResponse(baseResponse.getData());

            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), user);
            callBack.update(update);
        } else {
            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
            callBack.update(update);
        }
    }

    /**
     * getAllMembers fetches all of a user's members; isGuest selects the guest endpoint.
     */
    void getAllMembers(String userId, boolean isGuest, final DataCallBack callBack) {
        try {
            String url;
            if(isGuest){
                url = BASE_URL + "griddyguest/get_all";
            }else
                url = BASE_URL + "members/get_all";

            HashMap<String, Object> requestParams = new HashMap<>();
            requestParams.put("userID", userId);

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(url, requestParams);
                enqueueCall(call, new BaseResponseCallBack() {
                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {

                        handleRespnonse(baseResponse, callBack);
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * getSavings picks the guest or regular savings endpoint from App.isUserAGuest() at call time.
     */
    void getSavings(String memberID, final DataCallBack callBack) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("memberID", memberID);

        String url;
        if(App.isUserAGuest()){
            url = BASE_URL + "griddyguest/analytics/savings";
        }
        else{
            url = BASE_URL + "analytics/savings";
        }
        
        if (griddyApi != null) {
            Call<JsonObject> call = griddyApi.generalPostCall(url, requestParams);
            enqueueCall(call, new BaseResponseCallBack() {
                @Override
                public void onResponse(GDBaseResponse baseResponse) {

                    handleRespnonse(baseResponse, callBack);
                }
            });
        }
    }

    void getTotalSavings(final DataCallBack callBack) {
        try {
            
            HashMap<String, Object> requestParams = new HashMap<>();
            
            if (griddyApi != null) {
                // The body is an empty map, so only the headers identify the caller.
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "analytics/total_savings", requestParams);
                
                enqueueCall(call, new BaseResponseCallBack() {
                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {
                        
                        handleRespnonse(baseResponse, callBack);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getDeposits fetches one page of account deposits. The page number and limit are passed
     * through as numbers and the server interprets them.
     */
    public void getDeposits(String memberID, int pageNumber, int limit, final DataCallBack callBack) {

        HashMap<String, Object> requestParams = new HashMap<>();

        requestParams.put("limit", limit);
        requestParams.put("page", pageNumber);
        requestParams.put("memberID", memberID);

        if (griddyApi != null) {
            Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "billing/get_account_deposits", requestParams);

            enqueueCall(call, new BaseResponseCallBack() {
                @Override
                public void onResponse(GDBaseResponse baseResponse) {

                    handleRespnonse(baseResponse, callBack);
                }
            });
        }
    }

    /**
     * getBilling fetches the billing summary for a month and year, from the guest endpoint when
     * App.isUserAGuest() is true.
     */
    void getBilling(String memberID, String month, String year, final DataCallBack callBack) {

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("memberID", memberID);
        requestParams.put("month", month);
        requestParams.put("year", year);

        String url;

        if(App.isUserAGuest()){
            url = BASE_URL + "griddyguest/billing/summary";
        }
        else{
            url = BASE_URL + "billing/summary";
        }

        if (griddyApi != null) {
            Call<JsonObject> call = griddyApi.generalPostCall(url, requestParams);

            enqueueCall(call, new BaseResponseCallBack() {
                @Override
                public void onResponse(GDBaseResponse baseResponse) {

                    handleRespnonse(baseResponse, callBack);
                }
            });
        }
    }


    /**
     * getInsight fetches current insights for a settlement point; the result is passed through
     * unparsed.
     */
    void getInsight(String settlementPoint, final DataCallBack callBack) {
        try {

            HashMap<String, Object> parameter = new HashMap<>();

            parameter.put("settlement_point", settlementPoint);

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "insights/getnow", parameter);

                enqueueCall(call, new BaseResponseCallBack() {
                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {

                        handleRespnonse(baseResponse, callBack);
                    }
                });
            }
        }catch (Exception e){
            Log.e(TAG,"Exception, msg:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * getMeter fetches the member's meter, from the guest endpoint when App.isUserAGuest() is
     * true. It has no connectivity check.
     */
    void getMeter(String memberID, DataCallBack callBack) {

        String url;
        
        if(App.isUserAGuest()){
            url = BASE_URL + "griddyguest/get_meter";
        }
        else{
            url = BASE_URL + "meter/get_meter";
        }
        
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("memberID", memberID);
        
        if (griddyApi != null) {
            Call<JsonObject> call = griddyApi.generalPostCall(url, requestParams);
            
            enqueueCall(call, new BaseResponseCallBack() {
                @Override
                public void onResponse(GDBaseResponse baseResponse) {
                    
                    handleRespnonse(baseResponse, callBack);
                }
            });
        }
    }

    /**
     * The generic pass-through handler: the status and message are copied, and the data is
     * forwarded only on success.
     */
    private void handleRespnonse(GDBaseResponse baseResponse, DataCallBack callback){
        try {
            if (baseResponse.getSuccess()) {

                DataUpdate update = new DataUpdate(baseResponse.getStatusCode(),
                        baseResponse.getMessage(), baseResponse.getData());
                callback.update(update);
            } else {
                DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                callback.update(update);
            }
        }catch (Exception e){
            // An exception thrown by callback.update is caught here, so the caller never receives
            // it.
            e.printStackTrace();
        }
    }

    /**
     * meterLookupSearch searches meters at an address and returns a GeographySupported holding the
     * parsed meters. When line1 or postalCode fails validation, nothing is sent and no callback
     * fires.
     */
    void meterLookupSearch(String line1, String line2, String city, String state, String postalCode, String country, final DataCallBack callback) {

        Log.i(TAG, "meterLookupSearch input params address line1: "+ line1 +",line2: "+ line2 +",city: "+
                            city +",state:"+ state +",postal_code:"+ postalCode +",country:"+ country);

        try {
            if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

                // Only line1 and postalCode decide whether the search runs.
                if (Validation.isValid(line1) &&
                        Validation.isValid(postalCode)) {

                    if (griddyApi != null) {
                        HashMap<String, Object> parameter = new HashMap<>();

                        parameter.put("line1", line1); // Mandatory
                        // line2 is put even when null or empty. city, state and country are added
                        // only when valid.
                        parameter.put("line2", line2); // Mandatory

                        if (Validation.isValid(city))
                            parameter.put("city", city);
                        if (Validation.isValid(state))
                            parameter.put("state", state);
                        if (Validation.isValid(country))
                            parameter.put("country", country);

                        parameter.put("postal_code", postalCode); // Mandatory

                        Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "meter-lookup/search", parameter);
                        enqueueCall(call, new BaseResponseCallBack() {

                            @Override
                            public void onResponse(GDBaseResponse baseResponse) {

                                if (baseResponse.getSuccess()) {
                                    GeographySupported supportedGeographySearch = null;
                                    try {
                                        supportedGeographySearch = new GeographySupported();
                                        org.json.JSONObject jsonObject = null;
                                        Log.i(TAG, "meterLookupSearch(), onResponse() success, JSON: " + baseResponse.getData().toString());

                                        // The Gson object is re-parsed as an org.json JSONObject
                                        // through its text form before the fields are read.
                                        jsonObject = new JSONObject(baseResponse.getData().toString());
                                        String booleanValue = jsonObject.getString("supported_geography");

                                        // Boolean.valueOf is true only for "true", ignoring case;
                                        // any other text, such as "yes", gives false.
                                        Boolean isSupportedGeography = Boolean.valueOf(booleanValue);

                                        // An unsupported geography still returns a result object
                                        // with no meters and the supported flag left at its
                                        // default.
                                        if (isSupportedGeography) {
                                            supportedGeographySearch.setGeographySupported(isSupportedGeography);
                                            JSONArray metersArray = jsonObject.getJSONArray("meters");

                                            // An empty or missing meters list is only logged; the
                                            // result keeps no meter list.
                                            if (metersArray != null && metersArray.length() > 0) {
                                                List<Meter> meters = new ArrayList<>();
                                                for (int i = 0; i < metersArray.length(); i++) {
                                                    JSONObject metersJson = metersArray.getJSONObject(i);
                                                    Meter meter = new Meter();
                                                    meter.setEsi(metersJson.getString("esi"));
                                                    meter.setDuns(metersJson.getString("duns"));
                                                    meter.setMeterReadCycle(metersJson.getString("meter_read_cycle"));
                                                    meter.setStatus(metersJson.getString("status"));
                                                    meter.setPremise(metersJson.getString("premise"));
                                                    meter.setPowerRegion(metersJson.getString("power_region"));
                                                    meter.setStationCode(metersJson.getString("station_code"));
                                                    meter.setStationName(metersJson.getString("station_name"));
                                                    meter.setMetered(metersJson.getString("metered"));
                                                    meter.setOpenServiceOrders(metersJson.getString("open_service_orders"));
                                                    meter.setPolrCustomerClass(metersJson.getString("polr_customer_class"));
                                                    // The supported_meter and switch_hold strings go
                                                    // through the same Boolean.valueOf rule as
                                                    // supported_geography.
                                                    meter.setSupportedMeter(Boolean.valueOf(metersJson.getString("supported_meter")));
                                                    meter.setTdspAmsIndicator(metersJson.getString("tdsp_ams_indicator"));
                                                    meter.setSwitchHold(Boolean.valueOf(metersJson.getString("switch_hold")));
                                                    meter.setLoadZone(metersJson.getString("load_zone"));

                                                    // getJSONObject throws when "address" is absent, so
                                                    // the whole parse ends in the catch below.
                                                    JSONObject member_address = metersJson.getJSONObject("address");

                                                    if (member_address != null) {
                                                        GDAddress address = new GDAddress();
                                                        address.setLineOne(member_address.getString("line1"));
                                                        address.setLineTwo(member_address.getString("line2"));
                                                        address.setState(member_address.getString("state"));
                                                        address.setCity(member_address.getString("city"));
                                                        address.setPostalCode(member_address.getString("postal_code"));
                                                        address.setCountry(member_address.getString("country"));
                                                        meter.setAddress(address);
                                                    }

                                                    meters.add(meter);
                                                }

                                                // The list is attached only after every meter has
                                                // parsed. If one meter fails, the result has the
                                                // supported flag set but no meters.
                                                supportedGeographySearch.setMeters(meters);
                                            } else {
                                                Log.i(TAG, "meterLookupSearch, no meter data returned");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Parse errors are logged only; the partly filled result
                                        // is still sent to the caller as a success.
                                        Log.i(TAG, "meterLookupSearch(), exception message:  " + e.getMessage());
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        Log.i(TAG, "meterLookupSearch(), exception message:  " + e.getMessage());
                                        e.printStackTrace();
                                    }

                                    Log.i(TAG, "meterLookupSearch(), onResponse() success, JSON: " + baseResponse.getData().toString());

                                    // null only if the result object could not be created
                                    if (supportedGeographySearch != null) {
                                        // The server's status, normally 0, goes out with the
                                        // parsed result even after a parse error.
                                        DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), supportedGeographySearch);
                                        callback.update(update);
                                    } else {
                                        Log.i(TAG, "meterLookupSearch(), onResponse() Error Parsing SupportedGeography");
                                        DataUpdate update = new DataUpdate(1, "Error Parsing SupportedGeography", null);
                                        callback.update(update);
                                    }
                                } else {
                                    Log.i(TAG, "meterLookupSearch(), onResponse() Error code: " + baseResponse.getStatusCode());
                                    DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                                    callback.update(update);
                                }
                            }
                        });
                    }
                }
            } else {
                App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
            }
        }catch (Exception e){
            Log.e(TAG, "exception: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * getBillingAccount gives guests the static demo billing JSON and regular users the member's
     * live billing account.
     */
    void getBillingAccount(String memberID, final DataCallBack callBack) {

        if(App.isUserAGuest()){
            /*get data from static data for demo*/
            if (griddyApi != null) {
                Call<JsonElement> call = griddyApi.generalGetCall("https://static.powerco.example/data/app_demo_data/billingaccount.json");
                enqueueCall(call, new BaseResponseCallBack() {
                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {

                        handleRespnonse(baseResponse, callBack);
                    }
                }, false);
            }
        }
        else {
            HashMap<String, Object> parameter = new HashMap<>();
            parameter.put("memberID", memberID);

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "billing/account", parameter);

                enqueueCall(call, new BaseResponseCallBack() {
                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {

                        handleRespnonse(baseResponse, callBack);
                    }
                });
            }
        }

    }

    /**
     * billingAddFunds posts a payment for a member. An invalid memberID sends nothing and calls no
     * callback.
     */
    public void billingAddFunds(String memberID, double paymentAmount, String hashId, Boolean initial_payment, String paymentMethodID, final DataCallBack callBack) {

        try {
            if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {
                if (Validation.isValid(memberID)) {
                    HashMap<String, Object> parameter = new HashMap<>();

                    parameter.put("memberID", memberID);
                    // The amount is sent as text from String.valueOf. For example, 25.5 becomes
                    // "25.5" and 25.0 becomes "25.0".
                    parameter.put("new_payment_amount", String.valueOf(paymentAmount));
                    parameter.put("hashID", hashId);
                    // The Boolean is put as given; a null becomes a JSON null or is left out,
                    // depending on Gson's settings.
                    parameter.put("initial_payment", initial_payment);
                    parameter.put("payment_methodID", paymentMethodID);

                    if (griddyApi != null) {
                        Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "billing/addfunds", parameter);

                        enqueueCall(call, new BaseResponseCallBack() {
                            @Override
                            public void onResponse(GDBaseResponse baseResponse) {

                                if(baseResponse.getSuccess()) {
                                    GDParser gdParser = new GDParser();
                                    // A successful reply that parses to null becomes a status-1
                                    // failure.
                                    GDBillingAddFundResponse addFundResponse = gdParser.parseAddFundResponse(baseResponse.getData());
                                    if (addFundResponse != null) {
                                        DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), addFundResponse);
                                        callBack.update(update);
                                    } else {
                                        DataUpdate update = new DataUpdate(1, "Error Parsing BillingAddFunds", null);
                                        callBack.update(update);
                                    }
                                } else {
                                    DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                                    callBack.update(update);
                                }
                            }
                        });
                    }
                }
            } else {
                App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
            }
        }catch (Exception e){
            Log.e(TAG, "exception: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * meterMeters attaches a meter to the member as a move-in or a switch. Nothing is sent unless
     * the meter id passes validation.
     */
    public void meterMeters(String memberID, String esiIdSettlementPoint, String enrollTypeMoveIn, String requestedStartDate, final DataCallBack callBack) {
        try {
            if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {
                if (Validation.isValid(esiIdSettlementPoint)) {
                    HashMap<String, Object> parameter = new HashMap<>();

                    parameter.put("meterID", esiIdSettlementPoint);
                    parameter.put("memberID", memberID);
                    // The text must pass validation and equal "true" ignoring case to choose
                    // move-in; in that mode requestedStartDate is sent even if it is empty.
                    if (Validation.isValid(enrollTypeMoveIn) && enrollTypeMoveIn.equalsIgnoreCase("true")) {
                        parameter.put("enrollMode", "movein");
                        parameter.put("requestedStartDate", requestedStartDate);
                    } else {
                        // Any other value selects switch, and the start date is sent only when it
                        // passes validation.
                        parameter.put("enrollMode", "switch");
                        if (Validation.isValid(requestedStartDate))
                            parameter.put("requestedStartDate", requestedStartDate);
                    }

                    if (griddyApi != null) {
                        Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "meter/meters", parameter);

                        enqueueCall(call, new BaseResponseCallBack() {
                            @Override
                            public void onResponse(GDBaseResponse baseResponse) {

                                if (baseResponse.getSuccess()) {
                                    // On success the whole GDBaseResponse, not only its data, is
                                    // the payload.
                                    DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), baseResponse);
                                    callBack.update(update);
                                } else {
                                    // Every failure, including a no-internet status 3, is reported
                                    // as status 1 with a fixed message, so the server's message is
                                    // lost.
                                    DataUpdate update = new DataUpdate(1, "Error Parsing meterMeters", null);
                                    callBack.update(update);
                                }
                            }
                        });
                    }
                }
            } else {
                App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
            }
        }catch (Exception e){
            Log.e(TAG, "exception: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * logOut signs out with the given refresh token and reports the parsed result as a Boolean
     * payload.
     */
    void logOut(String refresh_token, final DataCallBack callback){

        // The cached manager is cleared before the request. This instance still sends the sign-out
        // call with its own client.
        GDDataManager.get().clearApiManager();

        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {

            HashMap<String, Object> parameter = new HashMap<>();

            parameter.put("refresh_token", refresh_token);

            if (griddyApi != null) {
                Call<JsonObject> call = griddyApi.generalPostCall(BASE_URL + "users/signout", parameter);
                enqueueCall(call, new BaseResponseCallBack() {

                    @Override
                    public void onResponse(GDBaseResponse baseResponse) {
                        if (baseResponse.getSuccess()) {

                            GDParser gdParser = new GDParser();
                            // parselogOut reduces the reply to a boolean; the caller gets it
                            // together with the HTTP status and message.
                            boolean logOutResponse = gdParser.parselogOut(baseResponse.getData());
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), logOutResponse);
                            callback.update(update);
                        } else {
                            DataUpdate update = new DataUpdate(baseResponse.getStatusCode(), baseResponse.getMessage(), null);
                            callback.update(update);
                        }
                    }
                });
            }
        } else {
            // prompt proper eeror message for no connectivity
            App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
        }
    }
}
