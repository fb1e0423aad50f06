/*
 * First screen for users who are not signed in. It offers log in and, behind a new-user button, a
 * choice between full sign-up and guest sign-up. Tapping the new-user button or the GIF switches
 * between these two states. The state is read only from the visibility of btnNewToGriddy, which
 * both onClick and onResume use to pick analytics page names. The sign-up paths wipe stored
 * preferences and set the app's guest flag before opening the email step, and onResume clears the
 * guest flag whenever this screen comes back.
 */
package com.app.griddy.ui.shared;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.accounts.LoginActivity;
import com.app.griddy.ui.accounts.signUp.SignUpUserEmailActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LandingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LandingActivity";
    /**
     * Milliseconds shared by the root layout transition and the slide animations in onClick.
     */
    public static final int ANIMATION_DURATION = 650;
    Context context;
    GDUser user;
    private Dialog pd;
    private LinearLayout llCreateGuest , llSignUpAndGuest , llSignUp;
    private Button btnLogIn,btnNewToGriddy;
    private TextView txtWelcome;
    private GifImageView gif;
    /**
     * Shared instance that the click handlers use to clear registration and enrollment data.
     */
    private APrefs prefs = new APrefs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The status bar color is set before super.onCreate, and all setup runs in one try
            // block. A failure anywhere is only logged, and the later steps, including initUi, may
            // not run.
            getWindow().
                    setStatusBarColor(Color.parseColor("#f47725"));
            Log.i(TAG, "onCreate()");
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_landing);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // animate layout changes of the root view
                ((ViewGroup) findViewById(R.id.rllandingActivity))
                        .getLayoutTransition()
                        .enableTransitionType(LayoutTransition.CHANGING);
                ((ViewGroup) findViewById(R.id.rllandingActivity)).getLayoutTransition().setDuration(ANIMATION_DURATION);
            }
            context = this;
            // Non-cancelable progress dialog; onPause is the only place that dismisses it.
            pd = AUtils.getProgressDialog(context, false);
            pd.setCancelable(false);

            // With the goToLogin extra, the login screen opens at once on top of this one, so Back
            // from login returns here.
            if (getIntent().hasExtra("goToLogin")) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }

            initUi();
            // Stored member from preferences; its email address is passed to the login screen.
            user = getMe();
        } catch (Exception e) {
            Log.e(TAG, "Exception msg:" + e.getMessage());
            e.printStackTrace();

        }

    }

    public GDUser getMe() {

        return new APrefs().getMember();

    }

    private void initUi() {

        btnLogIn = (Button) findViewById(R.id.btnLogIn);
        btnNewToGriddy = (Button) findViewById(R.id.btnNewToGriddy);
        btnLogIn.setOnClickListener(this);
        llCreateGuest = (LinearLayout) findViewById(R.id.llCreateGuest);
        llSignUp = (LinearLayout) findViewById(R.id.llSignUp);
        llSignUpAndGuest = (LinearLayout) findViewById(R.id.llSignUpAndGuest);
        txtWelcome = (TextView) findViewById(R.id.lblWelcome);
        llCreateGuest.setOnClickListener(this);
        llSignUp.setOnClickListener(this);
        btnNewToGriddy.setOnClickListener(this);
        // The GIF plays once. Tapping it is how the user goes back from the sign-up choices to the
        // first state.
        gif = (GifImageView)findViewById(R.id.gif);
        GifDrawable gifDrawable = (GifDrawable)gif.getDrawable();
        gifDrawable.setLoopCount(1);
        gif.setOnClickListener(this);


    }

    @Override
    public Context getChildContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // Slides a view in from below: it starts v.getHeight()+1000 pixels lower and ends in
        // place, so a 150 px tall view starts 1150 px down. animation2 is the reverse and slides
        // the view out downward. Neither keeps its end transform, so the final position comes from
        // the visibility set right after.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, v.getHeight()+1000, 0.0f);
        animation.setDuration(ANIMATION_DURATION); // animation duration
        animation.setFillAfter(false);

        TranslateAnimation animation2 = new TranslateAnimation(0.0f, 0.0f,0.0f,v.getHeight()+1000);
        animation2.setDuration(ANIMATION_DURATION); // animation duration
        animation2.setFillAfter(false);
        switch (v.getId()) {
            case R.id.llSignUp:
                startSignUP(false);
                break;
            case R.id.llCreateGuest:
                startSignUP(true);
                break;
            case R.id.btnLogIn:
                // Clears partly entered registration and enrollment data before login; unlike
                // sign-up, the other preferences are kept.
                prefs.clearRegisteringUserFromAppPres();
                prefs.clearEnrollmentLoginData();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("email", user.getEmailAddress());
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in,
                        R.anim.activity_out);
                // The page name is "start" while the first state is visible and "welcomeToGriddy"
                // once the sign-up choices are shown.
                Analytics.getInstance().trackEvent("clickLogin", "page", btnNewToGriddy.getVisibility()==View.VISIBLE ? "start" : "welcomeToGriddy");
                break;
            case R.id.btnNewToGriddy:
                // Enters the second state: the options slide up into view, the new-user button
                // slides away, the welcome text drops in and the login button moves to the top.
                llSignUpAndGuest.startAnimation(animation);
                llSignUpAndGuest.setVisibility(View.VISIBLE);
                btnNewToGriddy.startAnimation(animation2);
                btnNewToGriddy.setVisibility(View.GONE);
                txtWelcome.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_from_top));
                txtWelcome.setVisibility(View.VISIBLE);
                animateLoginButton("UP",v);
                Analytics.getInstance().trackPageView(getString(R.string.track_welcome_to_griddy), this);
                break;
            case R.id.gif:
                // Acts only in the second state; in the first state a tap on the GIF does nothing.
                if(btnNewToGriddy.getVisibility()==View.GONE) {
                    llSignUpAndGuest.startAnimation(animation2);
                    llSignUpAndGuest.setVisibility(View.GONE);
                    btnNewToGriddy.startAnimation(animation);
                    btnNewToGriddy.setVisibility(View.VISIBLE);
                    txtWelcome.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_from_bottom));
                    txtWelcome.setVisibility(View.GONE);
                    animateLoginButton("DOWN",v);
                    Analytics.getInstance().trackPageView(getString(R.string.track_landing_page), this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears all preferences, dropping any stored member, then stores isGuest in the app's
     * guest-mode flag before the email step starts.
     */
    public void startSignUP(Boolean isGuest) {
        prefs.clearRegisteringUserFromAppPres();
        prefs.clearEnrollmentLoginData();
        prefs.clearAllPrefs();
        App.setGuestMode(isGuest);
        Intent intent = new Intent(this, SignUpUserEmailActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in,
                R.anim.activity_out);
    }

    /**
     * Switches the login button between a 300 px wide button aligned to the parent top for "UP"
     * and a full-width one aligned to the bottom for "DOWN". Any other type leaves it unchanged.
     */
    public void animateLoginButton(String type, View v) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btnLogIn.getLayoutParams();
        if(type.equals("UP")) {
            TranslateAnimation animation = new TranslateAnimation(-100.0f, v.getWidth() - 900, v.getHeight() + 1200, 0.0f);
            animation.setDuration(1000); // animation duration
            animation.setFillAfter(true);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.width = 300;
            btnLogIn.setLayoutParams(params);
        }else
        if(type.equals("DOWN")){
            TranslateAnimation animation = new TranslateAnimation(v.getWidth()-900,0.0f, v.getHeight()-1700, 0.0f);
            animation.setDuration(1000); // animation duration
            animation.setFillAfter(true);
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.width =RelativeLayout.LayoutParams.MATCH_PARENT;
            btnLogIn.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen turns guest mode off, so backing out of a guest sign-up
        // leaves the app out of guest mode.
        App.setGuestMode(false);
        // Logs the page that matches the state currently shown, which may be the second state if
        // the user had opened the sign-up choices before leaving.
        Analytics.getInstance().trackPageView(btnNewToGriddy.getVisibility()==View.VISIBLE?getString(R.string.track_landing_page):getString(R.string.track_welcome_to_griddy), this);
    }

    @Override
    protected void onPause() {
        // Dismissed here so the progress dialog does not outlive the activity's window.
        if (pd.isShowing()) {
            pd.dismiss();
        }
        super.onPause();
    }
}
