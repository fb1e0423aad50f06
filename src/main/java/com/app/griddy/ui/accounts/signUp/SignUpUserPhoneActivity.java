/*
 * Collects the user's phone number during sign-up, reformatting it as it is typed and requiring
 * ten characters after normalization before moving on. The sign-up draft lives in the static
 * APrefs.registeringUser. onResume reloads it from prefs, and onPause and Next write the phone
 * back, so the entry survives leaving the screen. On Next, getMember looks up existing members for
 * the user id. Its callback calls updateMember when a member exists, or createMember when none is
 * found, and each ends in moveToNextScreen on success. updateUserPhone is sent at the same time as
 * the lookup, and its reply is ignored.
 */
package com.app.griddy.ui.accounts.signUp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDParser;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.Validation;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

public class SignUpUserPhoneActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Log tag used by createMember and updateMember.
     */
    private static String TAG = SignUpUserPhoneActivity.class.getSimpleName();
    private Context context;

    SignUpCustomToolBar toolBar;
    private Button btnNext;
    private EditText edtPhone;
    private TextView txtError;

    /**
     * Progress dialog shown while a member request runs. It is dismissed in each callback and in
     * onPause, and rebuilt on every resume.
     */
    private Dialog pd;
    private APrefs prefs = new APrefs();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_sign_up_user_phone);
            this.context = this;
            this.pd = AUtils.getProgressDialog(context, false);
            setCustomToolBar();
            initUi();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause()
    {
        try
        {
            super.onPause();
            if (pd != null && pd.isShowing())
            {
                pd.dismiss();
            }
            // Stores the normalized phone, the same form validate checks, while the field itself
            // shows the formatted form.
            APrefs.registeringUser.setPhone(AUtils.phoneNumberNormal(edtPhone.getText().toString()).trim());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs even if reading or normalizing the field throws, so the draft is always written
            // back when the screen pauses.
            prefs.putRegisteringUser(APrefs.registeringUser);
        }
    }

    @Override
    protected void onResume()
    {
        try
        {
            super.onResume();
            Analytics.getInstance().trackPageView(this.getString(R.string.track_phone_number), this);
            // Replaces the dialog built in onCreate, so each resume works with a fresh instance.
            pd = AUtils.getProgressDialog(context, false);
            // The draft is reloaded before the field is filled, so the field shows the phone saved
            // by the last pause or Next rather than a stale in-memory value.
            APrefs.registeringUser = prefs.getRegisteringUserFromAppPresAndReturn();
            edtPhone.setText(AUtils.formatNumber(APrefs.registeringUser.getPhone()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setCustomToolBar()
    {
        View v = findViewById(R.id.appBarCustom);
        toolBar = new SignUpCustomToolBar(v, context, 4);
    }

    private void initUi()
    {
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        txtError = (TextView) findViewById(R.id.txtError);
        edtPhone.addTextChangedListener(new TextWatcher()
        {
            // Guards against re-entry, because the setText call in afterTextChanged fires this
            // watcher again.
            private boolean isInAfterTextChanged;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Toggles rather than sets. For one keystroke, the outer call flips false to true
                // and afterTextChanged reformats. That setText makes the nested beforeTextChanged
                // flip true to false, so the nested afterTextChanged does nothing. The next
                // keystroke flips the flag back to true.
                isInAfterTextChanged = !isInAfterTextChanged;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // left empty after text changed is the only one that matters
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (isInAfterTextChanged)
                {
                    // Reformats the whole text, not just the typed character, so pasted or deleted
                    // input is also normalized to the display format.
                    edtPhone.setText(AUtils.formatNumber(edtPhone.getText().toString()));
                    // Formatting can change the text length, so the cursor is put at the end to
                    // keep the user typing after the last digit.
                    edtPhone.setSelection(edtPhone.getText().toString().length());
                    // Leaves the flag false after the nested call, ready for the next keystroke's
                    // toggle.
                    isInAfterTextChanged = false;
                }
            }
        });
        edtPhone.requestFocus();
        // Keyboard action "Done" triggers onClick for the btnNext button
        edtPhone.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // Goes through the same click path as the button, so validation and the
                    // network calls behave identically.
                    onClick(btnNext);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            switch (v.getId())
            {
                case R.id.btnNext:
                    if (validate())
                    {
                        // The phone is stored and persisted before any request, so the later
                        // member builders read the new number from the draft.
                        APrefs.registeringUser.setPhone(AUtils.phoneNumberNormal(edtPhone.getText().toString()).trim());
                        prefs.putRegisteringUser(APrefs.registeringUser);
                        // Without an address, a meter and a valid user id, the phone is only
                        // saved, and the screen neither calls the server nor navigates.
                        if (APrefs.registeringUser != null && APrefs.registeringUser.getGdAddress() != null
                                && APrefs.registeringUser.getMeter() != null
                                && Validation.isValid(APrefs.registeringUser.getUserId()))
                        {
                            String userId = APrefs.registeringUser.getUserId();
                            // getMember and updateUserPhone are started back to back without
                            // waiting on each other. Only getMember's reply drives navigation.
                            getMember(userId);
                            updateUserPhone(userId, APrefs.registeringUser.getPhone());
                        }
                    }
                    break;
                // Closes the screen with the back animation, matching onBackPressed.
                case R.id.imgBtnBack:
                    finish();
                    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On any failure while handling a click, the draft is still persisted.
            prefs.putRegisteringUser(APrefs.registeringUser);
        }
    }

    public void moveToNextScreen()
    {
        // Small non-residential premises go to the business membership screen and all others to
        // the how-much-paying screen. Both receive the member last stored in prefs as
        // "userObject".
        if(APrefs.registeringUser != null && APrefs.registeringUser.getMeter() != null
                && APrefs.registeringUser.getMeter().getPremise().equals("premise_small_non_residential"))
        {
            startActivity(new Intent(new Intent(this, SignUpBusinessMembershipActivity.class)).putExtra("userObject", prefs.getMember()));
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        else
        {
            startActivity(new Intent(new Intent(this, SignUpHowMuchPayingActivity.class)).putExtra("userObject", prefs.getMember()));
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    private boolean validate()
    {
        // The initial true is always overwritten by the length check below.
        boolean validate = true;
        // Normalized phone must be 10 characters
        validate = AUtils.phoneNumberNormal(edtPhone.getText().toString()).trim().length() == 10;
        if (!validate)
        {
            ViewCompat.setBackgroundTintList(edtPhone, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
            txtError.setVisibility(View.VISIBLE);
        }
        else
        {
            // Restores the normal tint and hides the error, so a corrected entry clears a previous
            // failure.
            ViewCompat.setBackgroundTintList(edtPhone, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
            txtError.setVisibility(View.GONE);
        }
        return validate;
    }

    @Override
    public Context getChildContext()
    {
        // Supplies this activity as the context BaseActivity asks for.
        return this;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    public void getMember(String userId)
    {
        try
        {
            // An invalid id returns before the dialog is shown, so nothing is left spinning.
            if (!Validation.isValid(userId))
            {
                return;
            }
            if (pd != null)
            {
                pd.show();
            }
            GDDataManager.get().getAllMembers(userId, false, new DataCallBack()
            {
                @Override
                public void update(DataUpdate msg)
                {
                    // This dismisses the dialog shown before the lookup, and also covers a dialog
                    // left open elsewhere.
                    if(pd.isShowing())
                    {
                        pd.dismiss();
                    }
                    // Code 0 means the lookup succeeded. The response is parsed into a member
                    // list, which may still be empty.
                    if (msg.code == 0)
                    {
                        JsonObject jsonObject = JsonObject.class.cast(msg.data);
                        ArrayList<Member> members = GDParser.parseGetAllMembersResponse(jsonObject);

                        // Only the first member is used. Its record is kept as the base, but its
                        // user id, name, phone, meter, address, birthday and agreement flag are
                        // overwritten from the draft, and critical care is forced to false.
                        if (members.size() > 0)
                        {
                            GDUser user = App.getUserFromMember(members.get(0));
                            user.setUserId(userId);
                            user.setAgreed(APrefs.registeringUser.isAgreed());
                            user.setFirstName(APrefs.registeringUser.getFirstName());
                            user.setLastName(APrefs.registeringUser.getLastName());
                            user.setPhoneNumber(APrefs.registeringUser.getPhone());
                            user.setMeter(APrefs.registeringUser.getMeter());
                            user.getAddress().setLineOne(APrefs.registeringUser.getMeter().getAddress().getLineOne());
                            user.getAddress().setLineTwo(APrefs.registeringUser.getMeter().getAddress().getLineTwo());
                            user.getAddress().setCity(APrefs.registeringUser.getMeter().getAddress().getCity());
                            user.getAddress().setState(APrefs.registeringUser.getMeter().getAddress().getState());
                            user.getAddress().setCountry(APrefs.registeringUser.getMeter().getAddress().getCountry());
                            user.getAddress().setPostalCode(APrefs.registeringUser.getMeter().getAddress().getPostalCode());
                            user.setCriticalCare(false);
                            user.setDateOfBirth(APrefs.registeringUser.getBirthday());
                            // The merged user is stored before the update request, so prefs hold
                            // it even if the update fails.
                            prefs.putMember(user);
                            updateMember(user);
                        }
                        else
                        {
                            // A successful lookup with no members falls through to creating one.
                            createMember();
                        }
                    }
                    else if (msg.code == 1
                            || msg.message.contains("no") && msg.message.contains("record") && msg.message.contains("found"))
                    {
                        // && binds tighter than ||, so code 1 alone is enough. Otherwise the
                        // message must contain all three lowercase words, for example "no record
                        // found", to be treated as "no member yet".
                        createMember();
                    }
                    else
                    {
                        // Any other failure leaves the user on this screen with a generic network
                        // error.
                        App.toast(getResources().getString(R.string.general_network_error));
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void createMember()
    {
        try
        {
            Log.i(TAG, "createMember()");
            if (pd != null)
            {
                pd.show();
            }
            // Builds the new member from the draft with the same field mapping as the lookup path,
            // except that the user id also comes from the draft.
            final GDUser user = new GDUser();
            user.setUserId(APrefs.registeringUser.getUserId());
            user.setAgreed(APrefs.registeringUser.isAgreed());
            user.setFirstName(APrefs.registeringUser.getFirstName());
            user.setLastName(APrefs.registeringUser.getLastName());
            user.setPhoneNumber(APrefs.registeringUser.getPhone());
            user.setMeter(APrefs.registeringUser.getMeter());
            user.getAddress().setLineOne(APrefs.registeringUser.getMeter().getAddress().getLineOne());
            user.getAddress().setLineTwo(APrefs.registeringUser.getMeter().getAddress().getLineTwo());
            user.getAddress().setCity(APrefs.registeringUser.getMeter().getAddress().getCity());
            user.getAddress().setState(APrefs.registeringUser.getMeter().getAddress().getState());
            user.getAddress().setCountry(APrefs.registeringUser.getMeter().getAddress().getCountry());
            user.getAddress().setPostalCode(APrefs.registeringUser.getMeter().getAddress().getPostalCode());
            user.setCriticalCare(false);
            user.setDateOfBirth(APrefs.registeringUser.getBirthday());
            // Stored before the request, because the success callback reads the member back from
            // prefs.
            prefs.putMember(user);

            GDDataManager.get().createMember(user, new DataCallBack()
            {
                @Override
                public void update(DataUpdate msg)
                {
                    if(pd.isShowing())
                    {
                        pd.dismiss();
                    }
                    if (msg.code == 0)
                    {
                        // With no stored member, the callback returns without tracking or
                        // navigating.
                        if (prefs == null || prefs.getMember() == null)
                        {
                            return;
                        }
                        GDUser currentUser = prefs.getMember();
                        APrefs.userEmail = currentUser.getEmailAddress();

                        if (user != null)
                        {
                            // Copies the member id from the member read back from prefs onto the
                            // built user, stores it again and tracks a successful creation. The
                            // move-in flag defaults to false.
                            user.setMemberId(currentUser.getMemberId());
                            prefs.putMember(user);
                            Analytics.getInstance().trackEventCreateMember(
                                    APrefs.registeringUser, true, null,
                                    currentUser.getMemberId(),
                                    prefs.get("enrollModeMoveIn", false),
                                    false);
                        }
                        // Navigation happens after the member is stored, so the next screen
                        // receives it through prefs.getMember.
                        moveToNextScreen();
                    }
                    else
                    {
                        // Failures are tracked with the server message and no member id, and the
                        // user stays on this screen.
                        Analytics.getInstance().trackEventCreateMember(
                                APrefs.registeringUser, false, msg.message, null,
                                prefs.get("enrollModeMoveIn", false),
                                false);
                        App.toast(getResources().getString(R.string.general_network_error));
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void updateMember(final GDUser user)
    {
        try
        {
            Log.i(TAG, "updateMember()");
            if (pd != null)
            {
                pd.show();
            }

            String val;
            // Request body for the update. Keys are the field names sent to the server, with the
            // address nested under "address".
            final HashMap<String, Object> map = new HashMap<>();
            //Building address
            final HashMap<String, Object> addressMap = new HashMap<>();
            addressMap.put("city", user.getAddress().getCity());
            addressMap.put("state", user.getAddress().getState());
            // Country is sent as "usa" whatever the address holds.
            addressMap.put("country", "usa");
            addressMap.put("postal_code", user.getAddress().getPostalCode());

            // With line one "12 Main St" and line two "Apt 4", street_address becomes "12 Main St
            // Apt 4". Without line two it is line one alone, and without line one the key is
            // omitted.
            if (user.getAddress().getLineOne() != null)
            {
                if (user.getAddress().getLineTwo() != null)
                {
                    val = user.getAddress().getLineOne() + " " + user.getAddress().getLineTwo();
                    addressMap.put("street_address", val);
                }
                else
                {
                    addressMap.put("street_address", user.getAddress().getLineOne());
                }
            }
            map.put("address", addressMap);
            //Email
            map.put("email", user.getEmailAddress());
            //First Name
            map.put("first_name", user.getFirstName());
            //Last Name
            map.put("last_name", user.getLastName());
            //Member agreement
            map.put("member_agreement", user.agreed);
            //Phone
            map.put("phone", user.getPhoneNumber());
            //Recharge dollars
            map.put("recharge_dollars", user.getRechargeDollars());
            //Birthday
            map.put("birthday", user.getDateOfBirth());
            //User ID
            map.put("userID", user.getUserId());
            // The member id comes from the record found by getMember, identifying which member is
            // updated.
            map.put("memberID", user.getMemberId());
            GDDataManager.get().updateMember(map, new DataCallBack()
            {
                @Override
                public void update(DataUpdate msg)
                {
                    if(pd.isShowing())
                    {
                        pd.dismiss();
                    }
                    if (msg.code == 0)
                    {
                        // The user is stored again only on success, then the next screen opens
                        // before the update is tracked.
                        prefs.putMember(user);
                        moveToNextScreen();
                        Analytics.getInstance().trackEventUpdateMember(APrefs.registeringUser, true, null, user.getMemberId(), false);
                    }
                    else
                    {
                        // On failure the user stays here with a network error, and the server
                        // message is tracked.
                        App.toast(getResources().getString(R.string.general_network_error));
                        Analytics.getInstance().trackEventUpdateMember(APrefs.registeringUser, false, msg.message, user.getMemberId(), false);
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void updateUserPhone(String userId, String userPhone)
    {
        // Sends only the phone, with empty strings for the other two arguments. The empty callback
        // means neither success nor failure affects this screen.
        GDDataManager.get().updateUser(userId, userPhone, "", "", new DataCallBack()
        {
            @Override
            public void update(DataUpdate msg)
            {

            }
        });
    }
}
