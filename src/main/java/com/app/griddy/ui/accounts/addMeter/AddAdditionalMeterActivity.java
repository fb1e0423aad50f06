/*
 * Prepares the add-meter flow before the user starts it and shows an intro screen whose next
 * button opens EnterMeterAddressActivity. On creation it clears the registering-user preferences,
 * then builds a fresh GDUser from the signed-in member and stores it with putGDUserForAddingMeter,
 * which later screens such as AreYouMovingActivity read back. If the last stored member has no
 * meter yet, that member's id and address are carried into the new user too.
 */
package com.app.griddy.ui.accounts.addMeter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.model.GDAddress;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.GDUtils;

import java.util.ArrayList;

public class AddAdditionalMeterActivity extends BaseActivity implements View.OnClickListener {

    private APrefs prefs;
    private Button buttonGoToWebsite;
    private TextView toolbarTitle;
    private TextView toolbarCancel;

    public AddAdditionalMeterActivity() {
        prefs = new APrefs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_additional_meter);
        setActionBar();
        showCancelToolBarAndHideCustomToolBar();
        initUi();
        prefs.clearRegisteringUserFromAppPres();
        // Runs after the prefs clear so that the GDUser stored here is written after that clear.
        retrieveAbandonMember();

    }

    /**
     * Uses only the last entry of getAllMembers(); an empty list makes get(size - 1) throw before
     * anything is stored.
     */
    private void retrieveAbandonMember() {
        ArrayList<Member> members = prefs.getAllMembers();
        int size = members.size();
        Member member = members.get(size - 1);

        GDUser user = new GDUser();
        user = copyBasicUserInfo(user);
        // A member without a meter lends its member id and address to the new user; a null member
        // or one that already has a meter leaves the user with basic info only.
        if(member != null && member.getMeter() == null) {
            user = copyMemberIdAndAddress(user, member);
        }
        prefs.putGDUserForAddingMeter(user);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionCancel: {
                onBackPressed();
                break;
            }
            case R.id.imgBtnBack: {
                onBackPressed();
                break;
            }

            case R.id.next: {
                startActivity(new Intent(this, EnterMeterAddressActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            }
        }
    }

    private void initUi() {
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarCancel = (TextView) findViewById(R.id.actionCancel);
        buttonGoToWebsite = (Button) findViewById(R.id.next);

        buttonGoToWebsite.setOnClickListener(this);
        toolbarCancel.setOnClickListener(this);
        toolbarTitle.setText("Add Additional Meter");
        Analytics analytics = Analytics.getInstance();
        analytics.trackPageView(getString(R.string.track_add_additional_meter), this);
    }

    /**
     * Fills the given user from the signed-in member held in prefs and returns the same object.
     * The date of birth passes through GDUtils before it is stored, and agreed is set to true on
     * every call.
     */
    private GDUser copyBasicUserInfo(GDUser user) {
        GDUser member = prefs.getMember();
        user.setUserId(member.getUserId());
        user.setFirstName(member.getFirstName());
        user.setLastName(member.getLastName());
        user.setPhoneNumber(member.getPhoneNumber());
        user.setEmailAddress(member.getEmailAddress());
        user.setDateOfBirth(GDUtils.formateDobToyyyyMMddd(member.getDateOfBirth()));
        user.setAgreed(true);
        return user;
    }

    /**
     * Builds a new GDAddress from the member's address: streetAddress becomes lineOne, and city,
     * state, postal code and country are copied field for field. Throws if the member's address is
     * null.
     */
    private GDUser copyMemberIdAndAddress(GDUser user, Member member) {
        user.setMemberId(member.getMemberID());
        GDAddress address = new GDAddress();
        address.setLineOne(member.getAddress().getStreetAddress());
        address.setCity(member.getAddress().getCity());
        address.setState(member.getAddress().getState());
        address.setPostalCode(member.getAddress().getPostalCode());
        address.setCountry(member.getAddress().getCountry());
        user.setAddress(address);
        return user;
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
