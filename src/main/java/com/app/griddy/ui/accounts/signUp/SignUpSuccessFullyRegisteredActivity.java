/*
 * Shows the congratulations screen that follows a finished enrollment and sends the user on to the
 * home screen. onCreate loads the stored member, wires the views, fills the greeting and
 * start-date text from preferences, then sets the enrollment-completed flag and clears the stored
 * registering user. The order matters: setupRelevantTextOnScreen reads the registering user before
 * it is cleared. The explore button opens HomeActivity as the root of a new task and finishes this
 * screen, and the back key is ignored.
 */
package com.app.griddy.ui.accounts.signUp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.pojos.RegisteringUser;
import com.app.griddy.ui.dialog.GeneralTwoButtonDialog;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.ui.shared.LandingActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.GDUtils;
import com.app.griddy.utils.Validation;

import java.util.Date;

/**
 * This is the activity where the user comes after a successful enrollment process
 * <p/>
 */
public class SignUpSuccessFullyRegisteredActivity extends BaseActivity implements View.OnClickListener{

    private static String TAG="SignUpSuccessFully";
    private Button btnExplore;
    private VideoView viewVideoCongrats;
    private TextView textViewWelcome;
    private TextView textViewAddressTheUserByName;
    private Context context;
    /**
     * Non-cancelable progress dialog made in onCreate; onPause and the onClick error path dismiss
     * it only if it is showing.
     */
    private Dialog pd;
    private String settlementPoint;
    private String startDate;
    SignUpCustomToolBar toolBar;
    private TextView txtAccountNumber;
    private TextView txtStartDate;
    private TextView txtThird;
    GDUser user;
    /**
     * Reads preferences and sets the completion flag; the separate prefs instance below does the
     * clearing.
     */
    private APrefs pref=new APrefs();
    private boolean isUserLoggedIn=false;
    private boolean isLoggedInButtonClicked=false;
    private APrefs prefs=new APrefs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pd = AUtils.getProgressDialog(SignUpSuccessFullyRegisteredActivity.this, false);
        pd.setCancelable(false);
        setContentView(R.layout.activity_sign_up_success_fully_enrolled);
        context=this;
        // Must run before setupRelevantTextOnScreen, which calls user.getFirstName() with no null
        // check.
        user=getMe();
        setCustomToolBar();
        initUi();
        setupRelevantTextOnScreen();
        // Set after the text is built, together with clearing the registering user, so this
        // screen's inputs are read before they go.
        pref.setBoolean("REGISTERING_USER_ENROLLMENT_COMPLETED",true);

        //Clearing not needed saved things
        prefs.clearRegisteringUserFromAppPres();
    }

    public GDUser getMe() {
        APrefs prefs=new APrefs();
        return prefs.getMember();
    }

    /**
     * Method to setup up the congrats scren text, depending on if moveIn or switch
     */
    public void setupRelevantTextOnScreen()
    {
        // A missing key reads as false, so the switch wording is the default.
        Boolean isMoveIn=pref.get("enrollModeMoveIn",false);
        RegisteringUser registeringUser=pref.getRegisteringUserFromAppPresAndReturn();
        // Appended to whatever text the layout already gives the view; a first name "Ann" adds
        // "Ann!".
        String firstNameEditedToGrammaallowEdit=user.getFirstName()+"!";
        textViewAddressTheUserByName.append(firstNameEditedToGrammaallowEdit);

        // For a small non-residential premise, setText replaces the whole greeting, appended name
        // included. The registering user and its meter are null-checked, but getPremise() is not.
        if(registeringUser!=null&&registeringUser.getMeter()!=null&&registeringUser.getMeter().getPremise().equals("premise_small_non_residential")){
            textViewAddressTheUserByName.setText(getString(R.string.success_screen_fully_enrolled_business));
        }

        // Empty string when no date is stored or parsing or formatting fails.
        String relevantDate=getReqeustedStartDate();

        if(isMoveIn) {
            txtStartDate.setText(this.getString(R.string.signup_move_in_1));
            txtStartDate.append(Html.fromHtml("<b>"+relevantDate+".</b> "));
            txtStartDate.append(getString(R.string.signup_move_in_2));
        } else {
            // Switch wording: a date that passes Validation.isValid is shown bold after "on ",
            // otherwise the within-seven-days text is bolded instead.
            if (Validation.isValid(relevantDate)) {
                txtStartDate.setText(this.getString(R.string.signup_switch) + "on ");
                txtStartDate.append(Html.fromHtml("<b>"+relevantDate+".</b> "));
            } else {
                txtStartDate.setText(this.getString(R.string.signup_switch) + "");
                txtStartDate.append(Html.fromHtml("<b>"+getString(R.string.within_seven_days)+".</b> "));
            }
        }
    }

    //region Formats the requested start date for display
    private String getReqeustedStartDate(){
        // Stays null if the stored string cannot be parsed or formatted; the catch only prints the
        // trace, and the return turns null into "".
        String dateAsString=null;
        try{
            String relevantDate=pref.get("requestedStartDate","");
            Date dateObject=GDUtils.getDateFromString(relevantDate);

            dateAsString= GDUtils.sdfForDisplayingActivationDate.format(dateObject);
        }catch(Exception e){
            e.printStackTrace();
        }
        return dateAsString!=null?dateAsString:"";
    }
    //endregion

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen logs the page view and the purchase
        // event again.
        Analytics.getInstance( ).trackPageView(getString(R.string.track_congrats), SignUpSuccessFullyRegisteredActivity.this);
        Analytics.getInstance().trackFbEvent("fb_mobile_purchase");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissing here keeps the dialog from outliving the activity's visible window.
        if (pd != null && pd.isShowing()){
            pd.dismiss();
        }
    }

    private void setCustomToolBar(){
        View toolbarView = findViewById(R.id.appBarCustom);
        toolBar = new SignUpCustomToolBar(toolbarView, context, 9);
    }

    private void initUi(){
        btnExplore = (Button) findViewById(R.id.btnExplore);
        btnExplore.setOnClickListener(this);
        textViewAddressTheUserByName=((TextView) findViewById(R.id.TextViewAddressTheUserByName));
        txtAccountNumber = (TextView) findViewById(R.id.txtAccountNumber);
        txtStartDate = (TextView) findViewById(R.id.txtStartDate);
        viewVideoCongrats = (VideoView) findViewById(R.id.congrats_video);
    }

    @Override
    public void onClick(View v) {
        try{
            int id = v.getId();
            switch (id) {
                case R.id.imgBtnBack:
                    finish();
                    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                    break;
                case R.id.btnExplore:
                    isLoggedInButtonClicked=true;
                    loginUser();
                    break;
            }
        }catch(Exception e){
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Log.e(TAG, "onClick(), Exception msg: "+e.getMessage());
            e.printStackTrace();
        }
    }

    private void loginUser(){
        try{
            Intent intent = null;

            intent = new Intent(getApplicationContext(), HomeActivity.class);
            // TaskStackBuilder.startActivities also clears the existing task, so HomeActivity
            // becomes the root of a fresh task and earlier sign-up screens are dropped.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passed as an extra, so GDUser must be Serializable or Parcelable for this call to
            // compile.
            intent.putExtra("userObject", user);

            TaskStackBuilder.create(this)
                    .addNextIntent(intent)
                    .startActivities();

            // The transition is set before finish() so the animation applies to the switch to the
            // home screen.
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            finish();
        }catch(Exception e){
            Log.i(TAG, "loginUser(), Exception: "+e.getMessage());
            e.printStackTrace();
        }
    }

    private void startDemo(){
        Intent intentDashboard = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intentDashboard);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    private void showDialog() {
        final GeneralTwoButtonDialog generalTwoButtonDialog = new GeneralTwoButtonDialog (context);
        generalTwoButtonDialog.setClickDialogListener (new GeneralTwoButtonDialog.ClickDialogListener( ) {
            @Override
            public void onYesClick() {
                if (generalTwoButtonDialog.isShowing( )) {
                    generalTwoButtonDialog.dismiss( );
                }

                // go to login activity
                Intent intent = new Intent (SignUpSuccessFullyRegisteredActivity.this, LandingActivity.class);
                intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra ("goToLogin","goToLogin");
                startActivity( intent);
                overridePendingTransition (R.anim.activity_in, R.anim.activity_out);
                finish( );
            }

            @Override
            public void onCancelClick() {
                if (generalTwoButtonDialog.isShowing( )) {
                    generalTwoButtonDialog.dismiss( );
                }
            }
        }, "Demo is under development", "Login", "Cancel");
        generalTwoButtonDialog.show ();
    }

    @Override
    public void onBackPressed() {
            }

    @Override
    public Context getChildContext() {
        // Hands this activity to BaseActivity as its context.
        return this;
    }
}
