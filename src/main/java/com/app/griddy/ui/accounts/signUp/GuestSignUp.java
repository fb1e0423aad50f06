/*
 * Lets a newly registered user either carry on as a guest or go on to full enrollment. Continue as
 * guest calls the static enrollAsGuest, which asks GDDataManager to create a guest member. On
 * success it saves that member with guest and demo modes switched on, then opens HomeActivity. The
 * other button opens SignUpUserAddress to start address entry.
 */
package com.app.griddy.ui.accounts.signUp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.Validation;

public class GuestSignUp extends BaseActivity implements View.OnClickListener {

    Button btnContinueAsGuest,btnGetPoweredByGriddy;
    APrefs prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_sign_up);
        setActionBar();
        prefs = new APrefs();
        initUi();
    }

    public void initUi(){
        btnGetPoweredByGriddy= (Button) findViewById(R.id.btnGetPoweredByGriddy);
        btnContinueAsGuest= (Button) findViewById(R.id.btnContinueAsGuest);

        btnContinueAsGuest.setOnClickListener(this);
        btnGetPoweredByGriddy.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().trackPageView("Member or Guest", this);
    }

    @Override
    public void setActionBar() {
        // The title goes into the custom TextView, and the default action bar title is turned off
        // so only that text shows, with the back arrow as the up indicator.
        Toolbar toolbar = (Toolbar) findViewById(R.id.appBar).findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        tvTitle.setText(getString(R.string.member_or_guest));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.back_arrow));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            case R.id.btnContinueAsGuest:
                // Uses the id of the registering user, so APrefs.registeringUser has to be set
                // before this button is tapped.
                enrollAsGuest(APrefs.registeringUser.getUserId(),this);
                break;

            case R.id.btnGetPoweredByGriddy:
                continueEnrollment();
                break;
        }
    }

    public void continueEnrollment () {
        Intent home = new Intent(new Intent(this, SignUpUserAddress.class));
        startActivity(home);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    /**
     * Static so it can be called with any Context. The request runs through a callback, and
     * success requires code 0 with non-null data; any other response shows the general error toast
     * and leaves the user where they are.
     */
    public static void enrollAsGuest(final String userId, final Context context) {
        final APrefs prefs = new APrefs();
        // Read before the request so the postal code of the member already stored can still be
        // copied after putCurrentMember replaces it.
        final Member abandonMember = prefs.getCurrentMember();
        GDDataManager.get().createGuestMember(userId, new DataCallBack() {
            @Override
            public void update(DataUpdate dataUpdate) {
                App.dismissProgressDialog();
                if (dataUpdate.code == 0 && dataUpdate.data != null) {
                    final  Member member = (Member) dataUpdate.data;
                    GDUser user = new GDUser();
                    // The user id comes from APrefs.registeringUser at the time of the response,
                    // not from the userId argument.
                    user.setUserId(APrefs.registeringUser.getUserId());
                    user.setMemberId(member.getMemberID());
                    if(abandonMember!=null){
                        // The old postal code is copied as the guest zip only when a previous
                        // member exists and Validation.isValid accepts the code.
                        if(Validation.isValid(abandonMember.getAddress().getPostalCode())){
                            member.setGuestProvidedZipCode(abandonMember.getAddress().getPostalCode());
                        }
                    }
                    App.setGuestMode(true);
                    App.setUserDemoMode(true);
                    // Both the new member and the user that links it are saved before HomeActivity
                    // starts, so the home screen can read them from preferences.
                    prefs.putCurrentMember(member);
                    prefs.putMember(user);
                    Intent homeIntent = new Intent(context, HomeActivity.class);
                    context.startActivity(homeIntent);
                } else {
                    App.toast(context.getString(R.string.error_general));
                }
            }
        });
    }

    @Override
    public Context getChildContext() {
        return this;
    }

}
