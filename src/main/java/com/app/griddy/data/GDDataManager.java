/*
 * Process-wide singleton that fronts the ApiManager client for the rest of the app. Each public
 * method forwards a request with a wrapping DataCallBack, then writes selected results into APrefs
 * before or after handing the response to the caller's callback. Login and sign-up store the
 * access and refresh tokens, which getApiClient reads to decide whether the cached client must be
 * rebuilt. Read queries such as savings, billing, insight, meter and deposits save each successful
 * DataUpdate under a key built from their arguments and replay it when a later call fails. init
 * must run before get returns anything but null.
 */
package com.app.griddy.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.app.griddy.R;
import com.app.griddy.data.GDBillingItem.BillingModel;
import com.app.griddy.data.GDBillingItem.GDBillingItem;
import com.app.griddy.data.GDBillingItem.GDTopOffsItem;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.pojos.RegisteringUser;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.Validation;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

public class GDDataManager {
    private static final String TAG = "GDDataManager";
    /**
     * Set once by init and never replaced, so every get call returns the same object for the life
     * of the process.
     */
    private static GDDataManager instance;
    /**
     * Used to build ApiManager clients and to show the connection Toast; held for as long as the
     * singleton lives.
     */
    private final Context context;
    /**
     * Created eagerly and used directly by login, sign-up, member fetching and response caching; a
     * separate object from mPrefs.
     */
    private APrefs prefs = new APrefs();
    /**
     * Created lazily by prefs(), which logout and getApiClient go through.
     */
    private APrefs mPrefs;
    /**
     * Cached API client, null until getApiClient first builds it; logout and clearApiManager reset
     * it so the next call rebuilds it with the token stored at that time.
     */
    private ApiManager apis;
    /**
     * Member last read by getMe; getUser updates it in place when it is non-null, and logout or a
     * successful logOut sets it back to null.
     */
    private GDUser me;

    private GDDataManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance; later calls, even with another Context, are
     * ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new GDDataManager(context);
        }
    }

    /**
     * Creates the APrefs on first use and returns the same object after that.
     */
    private APrefs prefs() {
        if (mPrefs == null) {
            mPrefs = new APrefs();
        }
        return mPrefs;
    }

    /**
     * Local sign-out only: drops the member and the API client and wipes stored preferences
     * without contacting the server. logOut, by contrast, asks the server first and keeps the
     * client.
     */
    public void logout() {
        this.me = null;
        this.apis = null;
        prefs().clearAllPrefs();
    }

    /**
     * Returns null until init has been called.
     */
    public static synchronized GDDataManager get() {
        return instance;
    }

    /**
     * Forces the next getApiClient call to build a fresh client with whatever token is stored
     * then.
     */
    public void clearApiManager() {
        apis = null;
    }

    /**
     * Builds the client on first use with the stored token, which may be empty before login. If
     * newInstance throws ConnectException, the Toast is shown and the previously held client is
     * returned unchanged. That is null when no client was built yet.
     */
    public ApiManager getApiClient() {
        try {
            String token = prefs().getNMToken();
            if (apis == null) {
                apis = ApiManager.newInstance(context, token);
            }

            // Recreate the client once a token is available but the current client was built without one
            if (!TextUtils.isEmpty(token) && !apis.isAccessWithToken()) {
                apis = ApiManager.newInstance(context, token);
            }
        } catch (ConnectException e) {
            Log.e(TAG, "Exception msg:" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
        }
        return apis;
    }

    /**
     * Reads the stored member from a new APrefs on every call and replaces the cached me with it,
     * so the result reflects the latest putMember.
     */
    public GDUser getMe() {
        me = new APrefs().getMember();
        return me;
    }

    /**
     * Sends the member together with the stored first-time password; on failure the response goes
     * straight to the caller with nothing stored.
     */
    public void login(final GDUser member, final DataCallBack callBack) {
        getApiClient().login(member, prefs.getFirstTimePassword(), new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                if (update.code == 0) {
                    // On code 0 metaData is a String array: element 0 is saved as the access token
                    // and element 1 as the refresh token, and data is saved as the member.
                    String[] token = (String[]) update.metaData;
                    APrefs prefs = new APrefs();
                    prefs.putNMToken(token[0]);
                    prefs.putNMRefreshToken(token[1]);
                    prefs.putMember((GDUser) update.data);
                }
                // The callback runs after the prefs writes, so a caller reading APrefs inside it
                // already sees the new tokens. The next getApiClient call then rebuilds a client
                // that was created without a token.
                callBack.update(update);
            }
        });
    }

    public void forgotPassword(final String email, final DataCallBack callBack) {
        getApiClient().forgotPassword(email, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                callBack.update(update);
            }
        });
    }

    /**
     * Same token handling as login, but the response data is saved as a RegisteringUser rather
     * than as the member.
     */
    public void userSignUp(final GDUser member, final DataCallBack callBack) {
        getApiClient().userSignUp(member, prefs.getFirstTimePassword(), new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                if (update.code == 0) {
                    String[] token = (String[]) update.metaData;
                    APrefs prefs = new APrefs();
                    prefs.putNMToken(token[0]);
                    prefs.putNMRefreshToken(token[1]);
                    prefs.putRegisteringUser((RegisteringUser) update.data);
                }
                callBack.update(update);
            }
        });
    }

    /**
     * On success, merges the returned member into the stored one field by field instead of
     * replacing it. A text field is copied only when Validation.isValid accepts it. A response
     * with a valid first name but an invalid last name updates the first name and keeps the stored
     * last name.
     */
    public void createMember(final GDUser member, final DataCallBack callBack) {
        getApiClient().createMember(member, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                if (update.code == 0) {
                    APrefs prefs = new APrefs();
                    GDUser member = (GDUser) update.data;
                    if (member != null) {
                        // The stored member is the merge target; the response only overwrites what
                        // it validly carries.
                        GDUser memberToSave = prefs.getMember();
                        Log.i(TAG, "createMember(), getUserId:m" + member.getUserId());
                        if (Validation.isValid(member.getUserId())) {
                            memberToSave.setUserId(member.getUserId());
                        }
                        Log.i(TAG, "createMember(), getMemberId:m" + member.getMemberId());
                        if (Validation.isValid(member.getMemberId())) {
                            memberToSave.setMemberId(member.getMemberId());
                        }
                        if (Validation.isValid((member.getFirstName())))
                            memberToSave.setFirstName(member.getFirstName());
                        if (Validation.isValid(member.getLastName()))
                            memberToSave.setLastName(member.getLastName());
                        // Address parts are merged one by one into the stored member's address,
                        // and only when the response carries an address at all.
                        if (member.getAddress() != null) {
                            if (Validation.isValid(member.getAddress().getLineOne())) {
                                memberToSave.getAddress().setLineOne(member.getAddress().getLineOne());
                            }
                            if (Validation.isValid(member.getAddress().getLineTwo())) {
                                memberToSave.getAddress().setLineTwo(member.getAddress().getLineTwo());
                            }
                            if (Validation.isValid(member.getAddress().getCity())) {
                                memberToSave.getAddress().setCity(member.getAddress().getCity());
                            }
                            if (Validation.isValid(member.getAddress().getState())) {
                                memberToSave.getAddress().setState(member.getAddress().getState());
                            }
                            if (Validation.isValid(member.getAddress().getCountry())) {
                                memberToSave.getAddress().setCountry(member.getAddress().getCountry());
                            }
                            if (Validation.isValid(member.getAddress().getPostalCode())) {
                                memberToSave.getAddress().setPostalCode(member.getAddress().getPostalCode());
                            }
                        }
                        if (Validation.isValid(member.getProfilePicUrl()))
                            memberToSave.setProfilePicUrl(member.getProfilePicUrl());
                        if (Validation.isValid(member.getCurrentBalanceDollars()))
                            memberToSave.setCurrentBalanceDollars(member.getCurrentBalanceDollars());
                        if (Validation.isValid(member.getEstTopOffDate()))
                            memberToSave.setEstTopOffDate(member.getEstTopOffDate());
                        if (Validation.isValid(member.getRechargeDollars()))
                            memberToSave.setRechargeDollars(member.getRechargeDollars());
                        // The boolean flags have no invalid value to skip, so they are always
                        // copied from the response.
                        memberToSave.setPriceAlertNotification(member.isPriceAlertNotification());
                        memberToSave.setRefillNotification(member.isRefillNotification());
                        if (Validation.isValid(member.getCreatedDate()))
                            memberToSave.setCreatedDate(member.getCreatedDate());
                        if (Validation.isValid(member.getFee()))
                            memberToSave.setFee(member.getFee());
                        if (Validation.isValid(member.getLanguage()))
                            memberToSave.setLanguage(member.getLanguage());
                        memberToSave.setCriticalCare(member.isCriticalCare());
                        // The merged member is written back and is what getMe returns next.
                        prefs.putMember(memberToSave);
                    }
                }
                callBack.update(update);
            }
        });
    }

    /**
     * Returns true if previously logged in.
     */
    public boolean load() {
        Log.i(TAG, "load()");
        // Reads only the stored login flag; it makes no network call and does not load me.
        return new APrefs().isLogin();
    }

    /**
     * Forwards the guest name and passes the response through unchanged, including a null one. An
     * exception thrown while starting the request is printed and swallowed, and the callback is
     * then never called.
     */
    public void createGuestMember(String name, final DataCallBack callBack) {
        try {
            getApiClient().createGuest(name, new DataCallBack() {

                @Override
                public void update(DataUpdate resp) {
                    if (resp != null && resp.code == 0) {
                        Object token = resp.data;
                    }
                    callBack.update(resp);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pass-through and exception handling as createGuestMember, also carrying the device id
     * and push token.
     */
    public void updateGuestMember(String deviceId, String name, String gcmToken, final DataCallBack callBack) {
        try {
            getApiClient().updateGuest(deviceId, name, gcmToken, new DataCallBack() {

                @Override
                public void update(DataUpdate resp) {
                    if (resp != null && resp.code == 0) {
                        Object token = resp.data;
                    }
                    callBack.update(resp);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a successful response with data, stores the fetched member so getMe returns it
     * afterwards; failures pass through without touching the store.
     */
    public void getMemberByMemberId(String memberId, final DataCallBack callBack) {
        try {
            getApiClient().getMemberByMemberId(memberId, new DataCallBack() {
                @Override
                public void update(DataUpdate update) {
                    if (update != null && update.code == 0 && update.data != null) {
                        GDUser member = (GDUser) update.data;
                        if (member != null) {
                            prefs.putMember(member);
                        }
                    }
                    callBack.update(update);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getMember() exception msg: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Cache-on-success pattern shared by the read queries below. A code 0 response goes to the
     * caller and is then saved under a key made from the method name and arguments. Any other code
     * makes the caller receive the last saved response for that key instead. For userId "u1" and
     * isGuest true the key is "getAllMembers-u1-true".
     */
    public void getAllMembers(String userId, boolean isGuest, final DataCallBack callBack) {
        try {
            getApiClient().getAllMembers(userId, isGuest, new DataCallBack() {

                @Override
                public void update(DataUpdate update) {
                    final String key = "getAllMembers-" + userId + "-" + isGuest;
                    if (update.code == 0) {
                        // The caller sees the response before it is saved, so reading the same key
                        // from inside the callback still returns the earlier value.
                        callBack.update(update);
                        prefs.putDataUpdate(key, update);
                    } else {
                        // The failed response itself is dropped; the caller receives only what was
                        // last stored under this key.
                        callBack.update(prefs.getDataUpdate(key));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by member id, so savings cached for one member are not replayed for another.
     */
    public void getSavings(String memberId, final DataCallBack callBack) {
        try {
            getApiClient().getSavings(memberId, new DataCallBack() {

                @Override
                public void update(DataUpdate update) {
                    final String key = "getSavings-" + memberId;
                    if (update.code == 0) {
                        callBack.update(update);
                        prefs.putDataUpdate(key, update);
                    } else {
                        callBack.update(prefs.getDataUpdate(key));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes no arguments, so one fixed key holds the single cached total.
     */
    public void getTotalSavings(final DataCallBack callBack) {
        try {
            getApiClient().getTotalSavings(new DataCallBack() {

                @Override
                public void update(DataUpdate update) {
                    final String key = "getTotalSavings";
                    if (update.code == 0) {
                        callBack.update(update);
                        prefs.putDataUpdate(key, update);
                    } else {
                        callBack.update(prefs.getDataUpdate(key));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, copies only the email and phone from the response into me when getMe has loaded
     * it; otherwise it stores the whole response as the member. The phone is also copied into the
     * static APrefs.registeringUser, which is then saved.
     */
    public void getUser(String userId, final DataCallBack callBack) {
        getApiClient().getUserByID(userId, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                if (update.code == 0) {
                    APrefs prefs = new APrefs();
                    GDUser userData = (GDUser) update.data;

                    // me is non-null only between a getMe call and a logout, so which branch runs
                    // depends on that call order.
                    if (me != null) {
                        me.emailAddress = userData.emailAddress;
                        me.phoneNumber = userData.phoneNumber;
                        prefs.putMember(me);
                    } else {
                        prefs.putMember(userData);
                    }

                    APrefs.registeringUser.setPhone(userData.phoneNumber);
                    prefs.putRegisteringUser(APrefs.registeringUser);
                }
                callBack.update(update);
            }
        });
    }

    /**
     * Forwards the profile change and returns the response untouched. Nothing is written locally,
     * so getMe keeps the old values until a later fetch stores new ones.
     */
    public void updateUser(String userId, String name, String email, String phone, final DataCallBack callBack) {
        getApiClient().updateUser(userId, name, email, phone, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                callBack.update(update);
            }
        });
    }

    /**
     * Pass-through with no local state change.
     */
    public void updatePassword(String userId, String oldPassword, String newPassword, final DataCallBack callBack) {
        getApiClient().updatePassword(userId, oldPassword, newPassword, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                callBack.update(update);
            }
        });
    }

    /**
     * Pass-through; the stored member's phone is not updated here.
     */
    public void updatePhone(String userId, String phone, final DataCallBack callBack) {
        getApiClient().updatePhone(userId, phone, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                callBack.update(update);
            }
        });
    }

    /**
     * Reuses the updateUser endpoint with empty name and phone strings, so only the new email is
     * supplied.
     */
    public void updateEmail(String userId, String email, final DataCallBack callBack) {
        getApiClient().updateUser(userId, "", email, "", new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                int res = update.code;
                callBack.update(update);

            }
        });
    }

    /**
     * The params map goes to ApiManager as given; its keys and values are whatever the caller
     * supplies.
     */
    public void updateMember(HashMap<String, Object> params, final DataCallBack callBack) {
        getApiClient().updateMember(params, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                callBack.update(update);
            }
        });
    }

    /**
     * Card lists are not cached, unlike billing data, so a failure reaches the caller directly.
     */
    public void getPaymentCardsList(String memberId, final DataCallBack callBack) {
        getApiClient().getPaymentCardsList(memberId, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                int res = update.code;
                callBack.update(update);

            }
        });
    }

    /**
     * The key joins month, year and member id in that order, so each month of each member is
     * cached separately.
     */
    public void getBillingInfo(final String memberID, final String month, final String year, final DataCallBack callBack) {
        getApiClient().getBilling(memberID, month, year, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                final String key = "getBillingInfo-" + month + "-" + year +"-"+memberID;
                if (update.code == 0) {
                    callBack.update(update);
                    prefs.putDataUpdate(key, update);
                } else {
                    callBack.update(prefs.getDataUpdate(key));
                }
            }
        });
    }

    /**
     * Cached per settlement point.
     */
    public void getInsightInfo(final String settlementPoint, final DataCallBack callBack) {
        getApiClient().getInsight(settlementPoint, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                final String key = "getInsightInfo-" + settlementPoint;
                if (update.code == 0) {
                    callBack.update(update);
                    prefs.putDataUpdate(key, update);
                } else {
                    callBack.update(prefs.getDataUpdate(key));
                }
            }
        });
    }

    /**
     * Cached per member under "getMeter-" plus the member id.
     */
    public void getMeter(final String memberID, final DataCallBack callBack) {
        getApiClient().getMeter(memberID, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                final String key = "getMeter-" + memberID;
                if (update.code == 0) {
                    callBack.update(update);
                    prefs.putDataUpdate(key, update);
                } else {
                    callBack.update(prefs.getDataUpdate(key));
                }
            }
        });
    }

    /**
     * Each page and page size is cached separately. Page 2 with limit 20 for member "abc" is
     * stored under "getDeposits-2-20-abc", so a later failed request for page 2 with limit 10
     * cannot reuse it.
     */
    public void getDeposits(final String memberID, final int page, final int limit, final DataCallBack callBack) {
        getApiClient().getDeposits(memberID, page, limit, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                final String key = "getDeposits-" + page + "-" + limit +"-"+memberID;
                if (update.code == 0) {
                    callBack.update(update);
                    prefs.putDataUpdate(key, update);
                } else {
                    callBack.update(prefs.getDataUpdate(key));
                }
            }
        });
    }

    /**
     * Forwards the amount, payment token, save flag and card id. The response is passed through
     * uncached, so a failed charge reaches the caller as a failure.
     */
    public void billingAddFunds(String meterId, final double billingAmount, String stripeAuthToken, Boolean saveToCloud, String cardId, final DataCallBack callBack) {
        try{
            Log.i(TAG,"billingAddFunds: Prams: billingAmount"+billingAmount);
            getApiClient().billingAddFunds(meterId, billingAmount, stripeAuthToken, saveToCloud, cardId, new DataCallBack() {

                @Override
                public void update(DataUpdate resp) {
                    callBack.update(resp);
                }
            });
        }catch (Exception e){
            Log.i(TAG,"getInsightInfo(), Exception, msg: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Meter readings are not cached; every response reaches the caller as is.
     */
    public void meters(String meterId, String startDate, String endDate, String operation,final DataCallBack callBack) {
        getApiClient().meterMeters(meterId, startDate, endDate, operation, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                callBack.update(update);
            }
        });
    }

    /**
     * Logs the code and message of each response before passing it on. A failure to start the
     * request is logged and swallowed without calling back.
     */
    public void meterLookupSearch(String street, String city, String state, String zip, String meterNumber, String accountNumber, final DataCallBack callBack) {
        try{
            getApiClient().meterLookupSearch(street, city, state, zip, meterNumber, accountNumber, new DataCallBack() {
                @Override
                public void update(DataUpdate update) {
                    Log.i(TAG,"meterLookupSearch, update code: "+update.code+", update message: "+update.message);
                    callBack.update(update);
                }
            });
        }catch (Exception e){
            Log.e(TAG,"Exception, msg: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Cached per member under "getBillingAccountInfo-" plus the member id.
     */
    public void getBillingAccountInfo(String memberID, final DataCallBack callBack) {
        getApiClient().getBillingAccount(memberID, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                final String key = "getBillingAccountInfo-" + memberID;
                if (update.code == 0) {
                    callBack.update(update);
                    prefs.putDataUpdate(key, update);
                } else {
                    callBack.update(prefs.getDataUpdate(key));
                }
            }
        });
    }

    /**
     * Server-side sign-out: sends the stored refresh token. Local prefs are cleared and me reset
     * only when the code is 0 and the data is true. The API client is kept, unlike in logout.
     */
    public void logOut(final DataCallBack callBack) {
        String refreshToken = new APrefs().getNMRefreshToken();
        getApiClient().logOut(refreshToken, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                if (update.code == 0) {
                    boolean isLogOut_successfully = (boolean) update.data;
                    if (isLogOut_successfully) {
                        new APrefs().clearAllPrefs();
                        // get() returns this same singleton, so this clears this instance's own me
                        // field.
                        GDDataManager.get().me = null;
                    }
                }
                callBack.update(update);
            }
        });
    }

    /**
     * Parses the given billing model locally with a new GDParser; no network call and no caching.
     */
    public ArrayList<GDBillingItem> getEnergyCost(BillingModel billingModel) {
        GDParser parser = new GDParser();
        return parser.getCostOfEnergy(billingModel);
    }

    /**
     * Same local parsing as getEnergyCost, producing the top-off entries instead.
     */
    public ArrayList<GDTopOffsItem> getTopOffs(BillingModel billingModel) {
        GDParser parser = new GDParser();
        return parser.getTopOffs(billingModel);
    }

    /**
     * Pass-through enrollment of the user with the device id; nothing is stored locally.
     */
    public void enrollUser(String userID, String deviceID, final DataCallBack callBack) {
        getApiClient().enrollUser(userID, deviceID, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                callBack.update(update);
            }
        });
    }
    /**
     * Pass-through request for the given meter; the response is neither inspected nor cached.
     */
    public void billingCreate(String meterID, final DataCallBack callBack) {
        getApiClient().billingCreate(meterID, new DataCallBack() {
            @Override
            public void update(DataUpdate update) {
                callBack.update(update);
            }

        });
    }
}
