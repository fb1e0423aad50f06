/*
 * Runs the payment step of sign-up. The pay button validates the card form, creates a billing
 * account, turns the card into a Stripe token and registers the card, then adds funds, registers
 * the stored meter and reads back its settlement point. After that it logs in and loads members
 * before opening the success screen. Each step starts inside the previous step's callback, and one
 * non-cancelable progress dialog stays up across the chain until a failure branch or the member
 * load dismisses it. The user object shared by all steps comes from preferences in onCreate and is
 * written back after balance updates and in onPause. If billing creation reports that the account
 * already exists, enrollment is skipped and the token goes straight to card registration.
 */
package com.app.griddy.ui.accounts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.app.griddy.data.ExternalHttpManager;
import com.app.griddy.data.GDBaseResponse;
import com.app.griddy.data.GDBillingAddFundResponse;
import com.app.griddy.data.GDBillingItem.GDBillingCreateResponse;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDInsightItem.Meter;
import com.app.griddy.data.GDInsightItem.MeterModel;
import com.app.griddy.data.GDInsightItem.SingleMeterPerAccountPolicy;
import com.app.griddy.data.GDParser;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.accounts.signUp.SignUpCustomToolBar;
import com.app.griddy.ui.accounts.signUp.SignUpSuccessFullyRegisteredActivity;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.ui.shared.CreditCardInputController;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.Validation;
import com.google.gson.JsonObject;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * add credit card screen with card validation
 */

public class AddCreditCardActivity extends BaseActivity implements View.OnClickListener {

    SignUpCustomToolBar toolBar;

    private Button btnCheckOut;

    /**
     * Preference store shared by every step; it holds the user, the chosen meter, the member list
     * and the login flags.
     */
    private APrefs pref = new APrefs();

    private Context context;

    private Dialog pd;
    CreditCardInputController creditCardInputController;
    private EditText zipEditText;

    /**
     * Filled in callMeterData from the first meter returned; a null value sends the flow to the
     * error branch of callSuccessScreen instead of logging in.
     */
    private String settlementPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_credit_card);

            context = this;
            // The dialog is made non-cancelable so it cannot be dismissed while the asynchronous
            // chain is still running; each failure branch has to dismiss it explicitly.
            pd = AUtils.getProgressDialog(this, false);
            pd.setCancelable(false);
            // This user instance is mutated and persisted by the callbacks below; if preferences
            // hold no member it is null and createBilling only dismisses the dialog.
            user = this.getMe();

            setCustomToolBar();
            initUi();
            // Defaults are false and an empty string; both values are later passed to meter
            // registration, analytics and the success screen.
            enrollModeMoveIn = pref.get("enrollModeMoveIn", false);
            requestedStartDate = pref.get("requestedStartDate", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCustomToolBar() {
        View view = findViewById(R.id.appBarCustom);
        toolBar = new SignUpCustomToolBar(view, context, 12);
    }

    /**
     * Shared by all callbacks; createBilling and meterMeters receive it as a parameter, but the
     * other steps read this field directly.
     */
    GDUser user;
    private boolean enrollModeMoveIn = false;
    private String requestedStartDate;

    /**
     * setSettlementPoint
     *
     * @param settlementPoint
     */
    public void setSettlementPoint(String settlementPoint) {
        this.settlementPoint = settlementPoint;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().trackPageView(getString(R.string.track_secure_payment), this);
    }

    /**
     * The member is saved in finally so the latest balances are persisted even if super.onPause
     * throws.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pref.putMember(user);
        }
    }

    /**
     * get user
     *
     * @return
     */
    public GDUser getMe() {
        // Builds a new preference helper on each call and returns whatever member is currently
        // stored.
        return new APrefs().getMember();
    }

    /**
     * get settlementPoint
     *
     * @return
     */
    public String getSettlementPoint() {
        return settlementPoint;
    }

    private void initUi() {
        creditCardInputController =
                new CreditCardInputController(
                        this.getWindow().getDecorView().getRootView(),
                        this);

        btnCheckOut = (Button) findViewById(R.id.btnPayment);
        zipEditText = (EditText) findViewById(R.id.edtBillingZip);
        // Pressing Done on the billing zip field runs the same path as tapping the pay button.
        zipEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(btnCheckOut);
                    return true;
                }
                return false;
            }
        });
        btnCheckOut.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnPayment:
                // Billing creation starts only when the card input controller accepts the card and
                // name; otherwise nothing is sent and no dialog is shown.
                if (creditCardInputController.validateCardAndName()) {
                    createBilling(user);
                }
                break;

            // Goes through onBackPressed so the back animation is applied.
            case R.id.imgBtnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Stores the settlement point and opens the success screen, or shows an error
     */
    private void callSuccessScreen(int isMeterCode) {
        // The settlement point is copied onto both this screen's user and the data manager's
        // current user, and only the latter is persisted; this overwrites the member just stored
        // by getMember.
        user.setSettlementPoint(getSettlementPoint());
        GDUser loggedInUser = GDDataManager.get().getMe();
        APrefs aPrefs = new APrefs();
        loggedInUser.setSettlementPoint(user.getSettlementPoint());
        aPrefs.putMember(loggedInUser);

        // Zero is the only success value: getMember passes 0, and every error path passes 1, which
        // dismisses the dialog and shows a general error toast.
        if (isMeterCode == 0) {

            Intent intent = new Intent(context, SignUpSuccessFullyRegisteredActivity.class);
            Intent activityIntent = new Intent(intent);
            activityIntent.putExtra("userObject", user);
            activityIntent.putExtra("requestedStartDate", requestedStartDate);
            // CLEAR_TOP removes any sign-up screens above an existing success activity instance in
            // the task.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(activityIntent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

        } else {
            dismissProgressDialog();
            App.toast(getString(R.string.error_general));
        }
    }

    /**
     * existingCustomer true sends the token ID straight to addCardOnServer; false goes through
     * enrollUser first, which then calls addCardOnServer with the same token. A tokenization error
     * shows a payment-service toast and ends the chain.
     */
    private void getStripeToken(final boolean existingCustomer) {
        try {
            Card card = creditCardInputController.getCard();
            Stripe stripe = new Stripe(context);
            // Stripe needs the publishable key from resources to create a card token on the
            // client, so raw card data is not sent to the app's own API.
            String publishableKey = getString(R.string.com_stripe_publishable_key);

            stripe.createToken(card, publishableKey, new TokenCallback() {
                @Override
                public void onSuccess(Token token) {
                    if (existingCustomer) {
                        addCardOnServer(token.getId());
                    } else {
                        enrollUser(token.getId());
                    }
                }

                @Override
                public void onError(Exception error) {
                    App.toast(getResources().getString(R.string.error_payment_service));
                    dismissProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * api call for creating the billing account
     */
    private void createBilling(final GDUser user) {
        try {
            if (pd != null)
                pd.show();

            if (user != null) {
                GDDataManager.get().billingCreate(user.getMemberId(), new DataCallBack() {
                    @Override
                    public void update(DataUpdate dataUpdate) {
                        if (dataUpdate != null && dataUpdate.code == 0 && dataUpdate.data != null) {
                            GDBillingCreateResponse response = (GDBillingCreateResponse) dataUpdate.data;
                            if (response.getMemberID() != null) {
                                user.setCurrentBalanceDollars(response.getAccount_balance());
                                user.setAccountPendingBalance(response.getAccount_pending_balance());
                                user.setEstTopOffDate(response.getEst_top_off_date());
                                user.setTopOff(response.getTop_off());
                                pref.putMember(user);
                                getStripeToken(false);
                            } else {
                                dismissProgressDialog();
                            }
                        } else {
                            // The existing-account case is detected by matching a substring of the
                            // error message, so a change in the server's wording would route it to
                            // the plain dismiss branch.
                            if (dataUpdate != null && dataUpdate.message.contains("account already exists")) {
                                getStripeToken(true);

                            } else {
                                dismissProgressDialog();
                            }
                        }

                    }
                });
            } else {
                dismissProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * api call for adding credit card
     */
    private void addCardOnServer(final String creditCardToken) {
        try {
            if (Validation.isValid(creditCardToken)) {

                GDDataManager.get().getApiClient().addCreditCard(user.getMemberId(), true, true, creditCardToken, new DataCallBack() {
                    @Override
                    public void update(DataUpdate dataUpdate) {
                        if (dataUpdate.code == 0 && dataUpdate.data != null) {
                            JsonObject resObj = (JsonObject) dataUpdate.data;
                            billingAddFunds(resObj.getAsJsonPrimitive("cardID").getAsString());
                        } else {
                            dismissProgressDialog();
                            App.toast(getResources().getString(R.string.error_unable_to_process_payment));
                        }
                    }
                });
            }
        } catch (Exception e) {
            dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * api call for adding funds to the account
     */
    private void billingAddFunds(String cardId) {
        try {
            // The amount is the user's recharge value parsed with Double.valueOf, so "50" becomes
            // 50.0; a non-numeric value throws NumberFormatException, which is caught below and
            // dismisses the dialog. The hashed ID is derived from the member ID by the AUtils
            // helper.
            GDDataManager.get().billingAddFunds(user.getMemberId(), Double.valueOf(user.getRechargeDollars()), AUtils.hashdIdHelperForBillingAddFunds(user.getMemberId()), true, cardId, new DataCallBack() {
                @Override
                public void update(DataUpdate dataUpdate) {
                    if (dataUpdate.code == 0 && dataUpdate.data != null) {
                        GDBillingAddFundResponse response = (GDBillingAddFundResponse) dataUpdate.data;
                        if (response != null) {

                            if (user != null) {
                                // The member ID is replaced with the one in the funding response
                                // before the user is persisted, so the later meter, login and
                                // member calls use it.
                                user.setMemberId(response.getMemberID());
                                user.setCurrentBalanceDollars(response.getAccountBalance());
                                user.setAccountPendingBalance(response.getAccountPendingBalance());
                                user.setInitialPayment(response.getInitialPayment());
                                pref.putMember(user);

                            }

                            // Meter registration continues the chain while the referral conversion
                            // request is sent alongside it; nothing waits on the conversion
                            // result.
                            meterMeters(user, enrollModeMoveIn, requestedStartDate);
                            convertUserIfNeededInReferralSaasquatch(user);
                        } else {
                            dismissProgressDialog();
                        }
                    } else {
                        dismissProgressDialog();
                        App.toast(getString(R.string.error_general));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * Builds a PUT to the referral service using the alias resource and the user ID as both
     * account and user ID. The body marks referredBy.isConverted true and adds the name and email,
     * and a JSONException returns before anything is sent.
     */
    private void convertUserIfNeededInReferralSaasquatch(GDUser user) {
        String url = "https://app.referralsaasquatch.com/api/v1/" + getResources().getString(R.string.saasquatch_alias) +
                "/open/account/" + user.getUserId() + "/user/" + user.getUserId();

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject referredBy = new JSONObject();
            referredBy.put("isConverted", true);
            jsonObject.put("referredBy", referredBy);
            jsonObject.put("firstName", user.getFirstName());
            jsonObject.put("lastName", user.getLastName());
            jsonObject.put("email", user.getEmailAddress());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        ExternalHttpManager.sendJson(url, "PUT", jsonObject);
    }

    /**
     * enroll the user and create the meter and wallet instances
     */
    private void enrollUser(final String creditCardToken) {
        try {
            if (user != null && user.getMemberId() != null && user.getEmailAddress() != null) {

                // sending the email for enroll call
                GDDataManager.get().enrollUser(user.getMemberId(), user.getEmailAddress(), new DataCallBack() {
                    @Override
                    public void update(DataUpdate dataUpdate) {
                        if (dataUpdate.code == 0 && dataUpdate.data != null) {
                            addCardOnServer(creditCardToken);
                        } else {
                            dismissProgressDialog();
                        }
                    }
                });
            } else {
                dismissProgressDialog();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * check complete meter look up api
     */
    private void callMeterData(final GDUser user) {
        if (user != null) {
            try {
                GDDataManager.get().getMeter(user.getMemberId(), new DataCallBack() {
                    @Override
                    public void update(DataUpdate dataUpdate) {
                        if (dataUpdate.code == 0) {
                            MeterModel meterInfo = GDParser.parseAndGetMeterModel((JsonObject) dataUpdate.data);
                            if (meterInfo != null && meterInfo.getMeters() != null && meterInfo.getMeters().size() > 0) {
                                if (meterInfo.getMeters().get(0) != null) {
                                    Meter meter = SingleMeterPerAccountPolicy.getCorrectMeterForAccount(meterInfo);
                                    if (meter != null) {
                                        pref.putMeter(meter);
                                    }
                                    setSettlementPoint(meterInfo.getMeters().get(0).getSettlementPoint());
                                    if (getSettlementPoint() != null) {
                                        tryLogin();
                                    } else {
                                        callSuccessScreen(1);
                                    }
                                }
                            } else {
                                callSuccessScreen(1);
                            }
                        } else {
                            callSuccessScreen(1);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
        }
    }

    /**
     * Registers the stored meter for the member
     */
    private void meterMeters(final GDUser user, final boolean enrollMode, final String requestedEnrollDate) {
        try {
            if (user != null) {
                com.app.griddy.data.GDMeterLookup.Meter meter = pref.getMember().getMeter();

                if (meter != null && Validation.isValid(meter.getEsi())) {
                    GDDataManager.get().meters(user.getMemberId(), meter.getEsi(), String.valueOf(enrollMode), requestedEnrollDate, new DataCallBack() {
                        @Override
                        public void update(DataUpdate dataUpdate) {
                            if (dataUpdate.data != null && dataUpdate.code == 0) {
                                GDBaseResponse response = (GDBaseResponse) dataUpdate.data;

                                Analytics.getInstance().trackEventSignupComplete(user, enrollMode, requestedEnrollDate);
                                if (response.getSuccess()) {
                                    if (response.getData().get("success").getAsBoolean() == true) {
                                        App.setGuestMode(false);
                                        callMeterData(user);
                                    } else {
                                        dismissProgressDialog();
                                        callSuccessScreen(1);
                                    }
                                } else {
                                    dismissProgressDialog();
                                    callSuccessScreen(1);
                                }
                            } else {
                                dismissProgressDialog();
                            }
                        }
                    });
                } else {
                    dismissProgressDialog();
                }
            } else {
                dismissProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * On code 0 it starts the asynchronous member load and then clears the enrollment data at
     * once, so clearEnrollmentDataAndSetLogin runs before the members arrive.
     */
    private void tryLogin() {

        try {
            if (user != null) {
                user.setEmailAddress(user.getEmailAddress());
                GDDataManager.get().login(user, new DataCallBack() {
                    @Override
                    public void update(DataUpdate dataUpdate) {
                        if (dataUpdate.code == 0) {
                            getMember();
                            clearEnrollmentDataAndSetLogin();
                        } else {
                            dismissProgressDialog();
                        }
                    }
                });
            } else {
                dismissProgressDialog();
            }
        } catch (Exception e) {
            dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Loads all members for the data manager's current user ID. The first member is marked
     * selected, named "Meter 1" and stored as the current member; the whole list is stored too,
     * and that first member is converted to a user and persisted before callSuccessScreen(0). The
     * dialog is dismissed on every response.
     */
    public void getMember() {
        try {
            GDUser me = GDDataManager.get().getMe();
            GDDataManager.get().getAllMembers(me.userId, false, new DataCallBack() {
                @Override
                public void update(DataUpdate dataUpdate) {
                    dismissProgressDialog();
                    if (dataUpdate.code == 0) {
                        ArrayList<Member> members = GDParser.parseGetAllMembersResponse((JsonObject) dataUpdate.data);
                        members.get(0).setSelected(true);
                        members.get(0).setMeterName("Meter 1");
                        pref.putCurrentMember(members.get(0));
                        pref.putAllMembers(members);
                        GDUser loggedInUser = App.getUserFromMember(members.get(0));
                        pref.putMember(loggedInUser);
                        callSuccessScreen(0);
                    }
                }
            });
        } catch (Exception e) {
            dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Removes the stored enrollment login data and saved password, ends incomplete-enrollment and
     * guest mode, and marks the app as logged in.
     */
    private void clearEnrollmentDataAndSetLogin() {
        pref.clearEnrollmentLoginData();
        pref.clearSavedPassword();
        App.isInCompleteEnrollment = false;
        pref.setIsLogin(true);
        App.setGuestMode(false);
    }


    /**
     * dismiss progress dialog
     */
    private void dismissProgressDialog() {
        // The isShowing guard makes repeated calls from different failure branches harmless.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
