/*
 * Offers sign-up by email, Facebook or Twitter, and each route ends by opening
 * MemberAgreementActivity with a GDUser extra. The login type on that user depends on the route: 0
 * for email, 1 for Facebook, 2 for Twitter. For Facebook, initUi registers a callback, a tap
 * starts the login, and onActivityResult forwards the result to the CallbackManager. A successful
 * login then triggers an async profile request whose data builds the user. For Twitter, a tap
 * authorizes, then verifies credentials to read the profile. The CallbackManager must exist before
 * any result arrives, and the Twitter client exists only after a Twitter tap.
 */
package com.app.griddy.ui.accounts.signUp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.accounts.MemberAgreementActivity;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.LogUtils;
import com.app.griddy.utils.NetworkUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * The activity to show the options user has to register to our app
 * 1. Sign up by Email
 * 2. Sign up using social accounts such as Facebook or Twitter
 */
public class SignUpTypeActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG=SignUpTypeActivity.class.getSimpleName();
    private static final int RC_SIGN_IN=9001;
    Context context;
    private LinearLayout llSignUpEmail;
    private LinearLayout llSignUpTwitter;
    private LinearLayout llSignUpFb;
    private GDUser user;
    private ImageButton imgBtnCross;
    /**
     * Created in signInWithTwitter and kept in a field so onActivityResult can pass request code
     * 140 to it.
     */
    private TwitterAuthClient mTwitterAuthClient;
    /**
     * Built in initUi and fed by onActivityResult with results whose request code matches the
     * Facebook login offset.
     */
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_type);
        context=this;

        initUi();
    }

    private void initUi() {
        imgBtnCross = (ImageButton) findViewById(R.id.imgBtnCross);
        imgBtnCross.setOnClickListener(this);

        llSignUpEmail=(LinearLayout) findViewById(R.id.llSignUpEmail);
        llSignUpEmail.setOnClickListener(this);
        llSignUpTwitter=(LinearLayout) findViewById(R.id.llSignUpTwitter);
        llSignUpFb=(LinearLayout) findViewById(R.id.llSignUpFb);
        llSignUpTwitter.setOnClickListener(this);
        llSignUpFb.setOnClickListener(this);

        // Callbacks from the login
        mCallbackManager = CallbackManager.Factory.create();
        // Registered once when the UI is set up, so a login started by any later tap has a
        // receiver.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // Only the response is checked; the JSONObject argument is
                                        // not used, and the profile is read from
                                        // response.getJSONObject().
                                        if(response != null){
                                            try{
                                                // Logs out right after the profile arrives, so a
                                                // later Facebook tap starts a new login.
                                                LoginManager.getInstance().logOut();//Logging out
                                                user = new GDUser();
                                                user.setLoginType(1);
                                                JSONObject profileData = response.getJSONObject();
                                                user.setSocialId(profileData.getString("id"));
                                                // Split on single spaces: "Ann Lee" gives first
                                                // "Ann", last "Lee", and "Ann Marie Lee" gives last
                                                // "Marie". A one-word name has no second element, so
                                                // the index throws, the catch logs it and no screen
                                                // opens.
                                                String[] names = profileData.getString("name").split(" ");
                                                user.setFirstName(names[0].trim());
                                                user.setLastName(names[1].trim());
                                                // Email is set only when the profile includes it.
                                                if(profileData.has("email"))
                                                    user.setEmailAddress(profileData.getString("email"));
                                                trySocialLogin(user);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                LogUtils.d (TAG, e.getLocalizedMessage ());
                                            }
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Fields requested from the profile endpoint; only id, name and email are
                        // read above.
                        parameters.putString("fields", "id,name,email,gender,first_name,last_name,age_range,picture.type(large)");
                        request.setParameters(parameters);
                        // Runs off the calling thread; onCompleted fires later with the result.
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.d(TAG,"Canceled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LogUtils.d(TAG,error.toString());
                    }
                });
    }

    private void signInWithTwitter() {
        // A connectivity status of 0 stops the flow with a no-internet toast before any Twitter
        // call.
        if(NetworkUtil.getConnectivityStatus(this) == 0){
            App.toast(getResources().getString(R.string.error_no_internet));
            return;
        }
        mTwitterAuthClient = new TwitterAuthClient();
        mTwitterAuthClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The outer success yields only a session; the profile comes from this second,
                // verifying call.
                Twitter.getApiClient().getAccountService().verifyCredentials(true, false, new com.twitter.sdk.android.core.Callback<User>() {
                    @Override
                    public void success(Result<User> result1) {
                        user = new GDUser();
                        user.setLoginType(2);
                        user.setSocialId(String.valueOf(result1.data.getId()));
                        // Only the first word of the name is kept, no last name is set on this
                        // route, and the email is copied as returned.
                        String[] names = result1.data.name.split(" ");
                        user.setFirstName(names[0].trim());
                        user.setEmailAddress(result1.data.email);
                        trySocialLogin(user);
                    }

                    @Override
                    public void failure(TwitterException e) {
                        LogUtils.e(TAG, e.getLocalizedMessage());
                        App.toast(getResources().getString(R.string.error_general));
                    }
                });
            }

            @Override
            public void failure(TwitterException e) {
                LogUtils.e(TAG, "Failed login with twitter");
            }
        });
    }

    private void trySocialLogin(GDUser user){
        Intent intent = null;
        // The copy constructor wraps a freshly built explicit intent for MemberAgreementActivity.
        intent = new Intent(new Intent(this, MemberAgreementActivity.class));
        intent.putExtra("userObject", user);
        startActivity(intent);
        // finish() right after starting removes this chooser from the back stack.
        finish();
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.llSignUpEmail:
                Intent intent = null;
                intent = new Intent(new Intent(this, MemberAgreementActivity.class));
                GDUser user = new GDUser();
                // Email route: a bare user with login type 0 and no other fields.
                user.setLoginType(0);
                intent.putExtra("userObject", user);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.llSignUpTwitter:
                signInWithTwitter();
                break;
            case R.id.llSignUpFb:
                // Same offline check as the Twitter route, done before the login screen opens.
                if(NetworkUtil.getConnectivityStatus(this) == 0){
                    App.toast(getResources().getString(R.string.error_no_internet));
                    return;
                }
                // Asks for basic profile and email read permissions; the result returns through
                // onActivityResult to the registered callback.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
            case R.id.imgBtnCross:
                // onBackPressed sets its own transition, and this line sets the same one again
                // after it.
                onBackPressed();
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_bottom_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_bottom_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the request code picks the receiver: the Facebook login offset
        // goes to the CallbackManager, and 140 goes to the Twitter client.
        if(requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 140) {
            // Pass the activity result to the Twitter auth client.
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Context getChildContext() {
        // Hands this activity to BaseActivity as its context.
        return this;
    }
}
