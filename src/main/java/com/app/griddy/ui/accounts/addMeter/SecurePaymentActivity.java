/*
 * Collects card details for the add-meter flow and runs a chain of server calls, each started from
 * the previous call's callback: create billing, get a Stripe token, enrol, store the card, add the
 * first funds, attach the meter and read it back. A press of the payment button, or Done on the
 * ZIP field, validates the card and starts createBilling. A new billing account goes through
 * enrollUser before addCardOnServer, while an "account already exists" reply skips enrolment. The
 * GDUser in progress is read from APrefs in onCreate and saved back after each step that changes
 * it. One progress dialog, shown by createBilling, is closed through dismissProgressDialog on
 * failure branches and when callMeterData replies.
 */
package com.app.griddy.ui.accounts.addMeter;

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
import com.app.griddy.data.GDBaseResponse;
import com.app.griddy.data.GDBillingAddFundResponse;
import com.app.griddy.data.GDBillingItem.GDBillingCreateResponse;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDInsightItem.MeterModel;
import com.app.griddy.data.GDParser;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.accounts.signUp.SignUpCustomToolBar;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.ui.shared.CreditCardInputController;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.Validation;
import com.google.gson.JsonObject;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurePaymentActivity extends BaseActivity implements View.OnClickListener {

    private APrefs pref = new APrefs();
    CreditCardInputController creditCardInputController;
    private Button btnCheckOut;
    /**
     * Set to this in onCreate and used to construct the Stripe client.
     */
    private Context context;
    /**
     * Non-cancelable progress dialog shown by createBilling and left up across the whole callback
     * chain until some branch calls dismissProgressDialog.
     */
    private Dialog pd;
    private EditText zipEditText;
    private TextView mToolbarTitle;
    private SignUpCustomToolBar toolBar;
    private Token currentStripeToken;

    GDUser addMeterUser;

    /**
     * Both values are read from prefs in onCreate, with defaults "" and false, and are passed to
     * the meters request; the start date is also forwarded to the success screen.
     */
    String requestedStartDate;
    boolean enrollModeMoveIn = false;

    private TextView toolbarTitle;
    private TextView toolbarCancel;
    /**
     * Filled from the first meter returned by callMeterData; whether it is null decides the code
     * passed to callSuccessScreen.
     */
    private String settlementPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is called outside the try, so only the layout, dialog and view setup
        // below have their exceptions swallowed.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_credit_card);
            context = this;
            pd = AUtils.getProgressDialog(this, false);
            pd.setCancelable(false);

            // fetch GDUser from prefs
            addMeterUser =  pref.getGDUserForAddingMeter();

            setActionBar();
            showCancelToolBarAndHideCustomToolBar();
            initUi();

            enrollModeMoveIn = pref.get("enrollModeMoveIn", false);
            requestedStartDate = pref.get("requestedStartDate", "");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().trackPageView(getString(R.string.track_mm_secure_payment), this);
    }

    public String getSettlementPoint() {
        return settlementPoint;
    }

    public void setSettlementPoint(String settlementPoint) {
        this.settlementPoint = settlementPoint;
    }

    /**
     * Builds the hash argument for billingAddFunds. Only the placeholder names are replaced, so
     * the braces stay: for memberId "m1" at time 1234, the hashed text is "{{m1}}{{1234}}". The
     * SHA-256 digest of that text then replaces "hash" in "{{hash}}". The current time is read on
     * each call, so repeated calls give different results. Returns null if SHA-256 is unavailable.
     */
    private String hashdIdHelperForBillingAddFunds(String memberId) {
        String template = "{{MEMBER_ID}}{{TIMESTAMP}}";
        String hash_result = null;
        String timestamp = null;
        try {
            // set the timestamp
            timestamp = String.valueOf(System.currentTimeMillis());
            // inject the memberId and timestamp into the template
            template = template.replaceFirst("MEMBER_ID", memberId);
            template = template.replaceFirst("TIMESTAMP", timestamp);
            // placeholder that receives the digest
            hash_result = "{{hash}}";
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return null;
        }

        // run the SHA256 hasing function
        try {
            MessageDigest crypt;
            crypt = MessageDigest.getInstance("SHA-256");
            byte[] sha256hash = crypt.digest(template.getBytes());
            StringBuilder hexString = new StringBuilder();
            // Each digest byte is appended as its signed decimal value; for example, a byte 0xFF
            // adds "-1". The 32 bytes therefore give a variable-length run of digits and minus
            // signs.
            for (byte aHash : sha256hash)
                hexString.append(aHash);
            if(hash_result != null) {
                hash_result = hash_result.replaceFirst("hash", hexString.toString());
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hash_result = null;
        }
        return hash_result;
    }

    private void initUi(){
         // The controller is given the activity's root view and later supplies validateCardAndName
         // and getCard for the payment path.
         creditCardInputController=new CreditCardInputController(getWindow().getDecorView().getRootView(),this);
         mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
         btnCheckOut=(Button)findViewById(R.id.btnPayment);
         zipEditText=(EditText)findViewById(R.id.edtBillingZip);
         toolbarTitle = (TextView)findViewById(R.id.toolbarTitle);
         toolbarCancel = (TextView)findViewById(R.id.actionCancel);
         toolbarCancel.setOnClickListener(this);
         toolbarTitle.setText(R.string.secure_payment_label);
        // Pressing Done on the ZIP field goes through the same onClick path as tapping the payment
        // button, including card validation.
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
        switch (v.getId()){
            case R.id.btnPayment:
                // The server chain starts only when validateCardAndName returns true; otherwise no
                // dialog is shown and nothing is sent.
                if(creditCardInputController.validateCardAndName()) {
                    createBilling(addMeterUser);
                }
                break;
            case R.id.actionCancel:
                App.cancelAddMeterFlow(this);
                break;
            case R.id.imgBtnBack:
                onBackPressed();
                break;

        }
    }

    /**
     * Asks Stripe to tokenize the card from creditCardInputController with the app's publishable
     * key. alreadyExists picks the next step: addCardOnServer directly for an existing billing
     * account, or enrollUser first for a new one. A Stripe error shows a payment-service toast and
     * closes the progress dialog.
     */
    private void getStripeToken(boolean alreadyExists){
        try {
            Stripe stripe = new Stripe(context);
            String publishableKey = getString(R.string.com_stripe_publishable_key);
            stripe.createToken(creditCardInputController.getCard(), publishableKey,
                    new TokenCallback() {
                        public void onSuccess(Token token) {
                            if (alreadyExists) {
                                addCardOnServer(token.getId());
                            } else {
                                enrollUser(token.getId());
                            }
                        }

                        public void onError(Exception error) {
                            App.toast(getResources().getString(R.string.error_payment_service));
                            dismissProgressDialog();
                        }
                    });
        }catch(Exception ex){
            ex.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * Copies the settlement point found by callMeterData onto the user and saves it before
     * leaving. Code 0, used when a settlement point was found, also forwards requestedStartDate.
     * Any other code opens the same screen without that extra. FLAG_ACTIVITY_CLEAR_TOP clears any
     * activities above an existing MeterAddSuccessActivity in the task.
     */
    private void callSuccessScreen(int code){

        addMeterUser.setSettlementPoint(getSettlementPoint());
        pref.putGDUserForAddingMeter(addMeterUser);

        if(code == 0) {
            Intent secondAddMeterIntent = new Intent(new Intent(this, MeterAddSuccessActivity.class));
            secondAddMeterIntent.putExtra("requestedStartDate", requestedStartDate);
            secondAddMeterIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(secondAddMeterIntent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }else{
            Intent secondAddMeterIntent = new Intent(new Intent(this, MeterAddSuccessActivity.class));
            secondAddMeterIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(secondAddMeterIntent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    /**
     * First server step of the chain; it shows the progress dialog that the later steps rely on.
     * On success with a non-null member id, it copies the balance, pending balance, top-off date
     * and top-off values onto the user, saves the user, and requests a token for a new account.
     */
    private void createBilling(GDUser addMeterUser) {
        try {

            // start progress dialog
            if(pd != null){
                pd.show();
            }

            if(addMeterUser != null) {
                GDDataManager.get().billingCreate(addMeterUser.getMemberId(), new DataCallBack() {
                    @Override
                    public void update(DataUpdate update) {
                        if (update != null && update.code == 0 && update.data != null) {
                            GDBillingCreateResponse billingCreateResponse = (GDBillingCreateResponse) update.data;
                            if (billingCreateResponse.getMemberID() != null) {
                                addMeterUser.setCurrentBalanceDollars(billingCreateResponse.getAccount_balance());
                                addMeterUser.setAccountPendingBalance(billingCreateResponse.getAccount_pending_balance());
                                addMeterUser.setEstTopOffDate(billingCreateResponse.getEst_top_off_date());
                                addMeterUser.setTopOff(billingCreateResponse.getTop_off());
                                pref.putGDUserForAddingMeter(addMeterUser);
                                getStripeToken(false);
                            }
                        } else {
                            // A failure whose message contains "account already exists" still
                            // continues, requesting a token for adding a card to the existing
                            // account. Any other failure closes the dialog.
                            if (update != null && update.message.contains("account already exists")) {
                                getStripeToken(true);
                            } else {
                                dismissProgressDialog();
                            }
                        }
                    }
                });
            }else{
                dismissProgressDialog();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * Sends the Stripe token id to addCreditCard for the member, with two true flags. The "cardID"
     * string in the JSON reply is the id that billingAddFunds charges. When Validation.isValid
     * rejects the id, no request is made.
     */
    private void addCardOnServer(String id) {

        try {
            if (Validation.isValid(id)) {
                GDDataManager.get().getApiClient().addCreditCard(addMeterUser.getMemberId()
                        , true, true, id, new DataCallBack() {
                    @Override
                    public void update(DataUpdate update) {
                        if (update.code == 0 && update.data != null) {
                            // This is our cardID
                            JsonObject json = (JsonObject) update.data;
                            String cardID = json.getAsJsonPrimitive("cardID").getAsString();
                            billingAddFunds(cardID);
                        } else {
                            dismissProgressDialog();
                            App.toast(getResources().getString(R.string.error_unable_to_process_payment));
                        }
                    }
                });
            }
        } catch (Exception ex) {
            dismissProgressDialog();
            ex.printStackTrace();
        }
    }

    /**
     * Charges the recharge amount saved by PaymentSummaryActivity (for example "49" parsed to
     * 49.0) to the stored card id, along with the hash from hashdIdHelperForBillingAddFunds. A
     * null or non-numeric amount throws inside the try and only closes the dialog. On success, the
     * returned member id, balances and initial payment overwrite the user's values, the user is
     * saved, and meterMeters runs.
     */
    private void billingAddFunds(String id) {

        try {
            GDDataManager.get().billingAddFunds(
                    addMeterUser.getMemberId(),
                    Double.valueOf(addMeterUser.getRechargeDollars()),
                    hashdIdHelperForBillingAddFunds(addMeterUser.getMemberId()),
                    true,
                    id,
                    new DataCallBack() {
                        @Override
                        public void update(DataUpdate update) {
                            if (update.code == 0 && update.data != null) {
                                GDBillingAddFundResponse billingAddFundObj = (GDBillingAddFundResponse) update.data;
                                if (billingAddFundObj != null) {
                                    if (addMeterUser != null) {
                                        addMeterUser.setMemberId(billingAddFundObj.getMemberID());
                                        addMeterUser.setCurrentBalanceDollars(billingAddFundObj.getAccountBalance());
                                        addMeterUser.setAccountPendingBalance(billingAddFundObj.getAccountPendingBalance());
                                        addMeterUser.setInitialPayment(billingAddFundObj.getInitialPayment());
                                        pref.putGDUserForAddingMeter(addMeterUser);
                                    }
                                    meterMeters(addMeterUser, enrollModeMoveIn, requestedStartDate);
                                } else {
                                    dismissProgressDialog();
                                }
                            } else {
                                dismissProgressDialog();
                                // Any reply without code 0 and data shows a general error toast
                                // after closing the dialog.
                                App.toast(getString(R.string.error_general));
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * Registers the member by id and email, and passes the card token on to addCardOnServer only
     * when that succeeds. If the user, id or email is missing, the dialog closes without a server
     * call.
     */
    private void enrollUser(final String token){
        try {
            if (addMeterUser != null &&
                    addMeterUser.getMemberId() != null &&
                    addMeterUser.getEmailAddress() != null) {
                GDDataManager.get().enrollUser(addMeterUser.getMemberId(), addMeterUser.getEmailAddress(), new DataCallBack() {
                    @Override
                    public void update(DataUpdate update) {
                        if (update.code == 0 && update.data != null) {
                            addCardOnServer(token);
                        } else {
                            dismissProgressDialog();
                        }
                    }
                });
            } else {
                dismissProgressDialog();
            }
        }catch(IllegalStateException st){
            st.printStackTrace();
        }
        catch(Exception ex) {
            ex.printStackTrace();
            dismissProgressDialog();
        }
    }

    @Override
    public Context getChildContext() {
        return this;
    }

    /**
     * Last server step. It fetches the member's meters, closes the dialog before anything else,
     * and takes the settlement point from the first meter in the parsed MeterModel. A non-null
     * point leads to callSuccessScreen(0). A null point, an empty or missing list, or a failed
     * request leads to callSuccessScreen(1).
     */
    private void callMeterData(GDUser addMeterUser){
        if(addMeterUser != null) {
            try {
                GDDataManager.get().getMeter(addMeterUser.getMemberId(), new DataCallBack() {
                    @Override
                    public void update(DataUpdate update) {
                        dismissProgressDialog();
                        if (update.code == 0) {
                            JsonObject jsonObject = (JsonObject) update.data;
                            MeterModel meterModel = GDParser.parseAndGetMeterModel(jsonObject);
                            if (meterModel != null && meterModel.getMeters() != null && meterModel.getMeters().size() > 0) {
                                if(meterModel.getMeters().get(0) != null) {
                                    setSettlementPoint(meterModel.getMeters().get(0).getSettlementPoint());
                                    if(getSettlementPoint() != null)
                                        callSuccessScreen(0);
                                    else {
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
            } catch (Exception ex) {
                ex.printStackTrace();
                dismissProgressDialog();
            }
        }
    }

    /**
     * Attaches the looked-up meter to the member by its ESI, sending the move-in flag as "true" or
     * "false" together with the requested start date. The parameters shadow the fields of the same
     * names. If the user or meter is missing, or Validation rejects the ESI, the dialog closes
     * without a request.
     */
    private void meterMeters(GDUser addMeterUser, boolean enrollModeMoveIn, String requestedStartDate){
        try {
            if (addMeterUser != null) {
                com.app.griddy.data.GDMeterLookup.Meter mMeter = null;
                mMeter = addMeterUser.getMeter();
                if (mMeter != null && Validation.isValid(mMeter.getEsi())) {
                    GDDataManager.get().meters(addMeterUser.getMemberId(),
                            mMeter.getEsi(),
                            String.valueOf(enrollModeMoveIn),
                            requestedStartDate,
                            new DataCallBack() {
                                @Override
                                public void update(DataUpdate update) {
                                    if (update.data != null && update.code == 0) {

                                        GDBaseResponse baseResponse = (GDBaseResponse) update.data;
                                        // Completion is tracked whenever the request returns data
                                        // with code 0, before either success flag is checked.
                                        Analytics.getInstance().trackMixpanelAddMeterComplete(addMeterUser, enrollModeMoveIn, requestedStartDate);

                                        // callMeterData runs only when both the response's own
                                        // success flag and the "success" field inside its data are
                                        // true. In every other case the dialog closes and the
                                        // success screen opens with code 1.
                                        if (baseResponse.getSuccess()) {
                                            JsonObject jsonObject = baseResponse.getData();
                                            boolean successFromData = jsonObject.get("success").getAsBoolean();
                                            if (successFromData) {
                                                callMeterData(addMeterUser);
                                            } else {
                                                dismissProgressDialog();
                                                callSuccessScreen(1);
                                            }
                                        }else{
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
        }catch(Exception ex){
            ex.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * The isShowing check makes repeated calls from several failure branches do nothing after the
     * first dismissal.
     */
    private void dismissProgressDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
