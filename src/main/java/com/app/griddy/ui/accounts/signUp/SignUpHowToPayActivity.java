/*
 * Shows the how-to-pay step of sign-up. onCreate reads the user saved in preferences, resets its
 * recharge amount to 49, draws the toolbar at step 8 and shows that amount. It then starts the
 * PayPal service and an auto-managed Google API client for the Wallet API. Only the credit-card
 * button gets a listener: it saves the user back to preferences and opens AddCreditCardActivity,
 * forwarding the move-in flag and requested start date from the incoming intent. The service stops
 * in onDestroy; the client connects in onStart and disconnects in onStop.
 */
package com.app.griddy.ui.accounts.signUp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.accounts.AddCreditCardActivity;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;

public class SignUpHowToPayActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private TextView txtTotalAmount;

    private Button btnCreditCard;
    private Button btnPaypal;
    private Button btnAndroidPay;
    SignUpCustomToolBar toolBar;

    //data
    private int initialBalance = 49;
    private APrefs pref = new APrefs();
    private String TAG = "SignUpHowToPayActivity";
    private Context context;
    private Dialog pd;
    GDUser user;
    private String requestedStartDate;

    /**
     * Request codes that tag results returned to this activity. The masked-wallet code goes to the
     * wallet fragment, and PAYPAL_REQUEST_CODE goes to startActivityForResult.
     */
    private static final int LOAD_MASKED_WALLET_REQUEST_CODE = 1000;
    private static final int LOAD_FULL_WALLET_REQUEST_CODE = 1001;
    private boolean enrollModeMoveIn = false;
    private SupportWalletFragment walletFragment;
    private GoogleApiClient mGoogleApiClient;

    private static final int PAYPAL_REQUEST_CODE = 1003;

    /**
     * One static configuration, passed under the same extra key to both the PayPal service intent
     * and the payment intent.
     */
    private static PayPalConfiguration config = new PayPalConfiguration()
            .environment("mock").clientId("<YOUR_CLIENT_ID>");

    String publishableApiKey;


    //************************* on create **************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_sign_up_how_to_pay);
            context = this;
            pd = AUtils.getProgressDialog(context, false);
            publishableApiKey = getString(R.string.com_stripe_publishable_key);

            // Reads the member that an earlier screen stored with putMember. The null checks in
            // setData and initUi let the screen open without a stored member.
            user = getMe();

            setCustomToolBar();
            // setData must run before initUi, because initUi displays the recharge amount that
            // setData has just reset.
            setData();
            initUi();

            Intent intent = new Intent(this, PayPalService.class);
            intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
            startService(intent);

            // enableAutoManage ties the client to this activity's lifecycle and routes connection
            // failures to onConnectionFailed, whose body is empty.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                            .setEnvironment(3)
                            .build())
                    .enableAutoManage(this, this)
                    .build();

            // These are read last in the try block. If an earlier step throws, the catch skips
            // them and both keep their defaults, false and null, which moveToNextScreen then
            // forwards.
            enrollModeMoveIn = getIntent().getBooleanExtra("enrollModeMoveIn", false);
            requestedStartDate = getIntent().getStringExtra("requestedStartDate");

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public GDUser getMe() {
        APrefs prefs = new APrefs();
        return prefs.getMember();
    }

    // set up custom toolBar
    private void setCustomToolBar() {
        View view = findViewById(R.id.appBarCustom);
        toolBar = new SignUpCustomToolBar(view, context, 8);
    }

    // initialise @ui
    private void initUi() {
        try {
            btnCreditCard = (Button) findViewById(R.id.btnCreditCard);
            btnCreditCard.setOnClickListener(this);
            txtTotalAmount = (TextView) findViewById(R.id.txtTotalAmount);
            if (user != null) {
                txtTotalAmount.setText(user.getRechargeDollars());
            }

            walletFragment = ((SupportWalletFragment) getSupportFragmentManager().findFragmentById(R.id.wallet_fragment));

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void setData() {
        if (user != null) {
            user.setRechargeDollars(String.valueOf(initialBalance));
        }
    }

    // listen touch for activated views
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCreditCard:
                try {
                    // Saved before navigating, because the next screen receives no user extra,
                    // only the move-in flag and start date.
                    pref.putMember(user);
                    moveToNextScreen();
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                    e.printStackTrace();
                }
                break;
            case R.id.imgBtnBack:
                finish();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                break;
        }
    }




    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Builds a masked-wallet request that tokenizes through the Stripe gateway with this app's
     * publishable key, and hands it to the wallet fragment. It then simulates a tap on the
     * fragment's first child view, so the user does not press the wallet button.
     */
    private void onAndroidPay() {
        // tokenization type 1: payment gateway
        PaymentMethodTokenizationParameters params = PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(1)
                .addParameter("gateway","stripe")
                .addParameter("stripe:publishableKey",publishableApiKey)
                .addParameter("stripe:version","10.3.1")
                .build();
        // Requires a shipping address and quotes an estimated total of 1.00 USD, regardless of the
        // user's recharge amount.
        MaskedWalletRequest maskedWalletRequest = MaskedWalletRequest.newBuilder()
                .setPaymentMethodTokenizationParameters(params)
                .setShippingAddressRequired(true)
                .setEstimatedTotalPrice("1.00")
                .setCurrencyCode("USD")
                .build();
        WalletFragmentInitParams.Builder startParamsBuilder = WalletFragmentInitParams.newBuilder()
                .setMaskedWalletRequest(maskedWalletRequest)
                .setMaskedWalletRequestCode(LOAD_MASKED_WALLET_REQUEST_CODE);

        walletFragment.initialize(startParamsBuilder.build());
        // The simulated tap happens only once the fragment has a view holding at least one child.
        if(walletFragment!=null && walletFragment.getView()!=null && ((FrameLayout) walletFragment.getView()).getChildCount()>0){            ((FrameLayout) walletFragment.getView()).getChildAt(0).callOnClick();
        }
    }

    /**
     * Converts the recharge string with BigDecimal, so it must be a plain number such as "49"; a
     * string with a dollar sign would throw NumberFormatException. The payment activity's result
     * comes back tagged with PAYPAL_REQUEST_CODE.
     */
    public void onPayPalClicked(){
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(user.getRechargeDollars()), "USD", "Example services",
                "authorize");

        Intent intent = new Intent(this, PaymentActivity.class);

        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);

        intent.putExtra("com.paypal.android.sdk.payment", thingToBuy);

        startActivityForResult(intent, PAYPAL_REQUEST_CODE);
    }

    private void moveToNextScreen(){
        Intent intent = new Intent(new Intent(this, AddCreditCardActivity.class));
        intent.putExtra("enrollModeMoveIn", enrollModeMoveIn);
        intent.putExtra("requestedStartDate", requestedStartDate);
        Log.i(TAG, "enrollModeMoveIn: " + enrollModeMoveIn);
        Log.i(TAG, "requestedStartDate: " + requestedStartDate);
        // With CLEAR_TOP, if AddCreditCardActivity is already in the task, the activities above it
        // are removed before it is shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    @Override
    public void onDestroy() {
        // Stops the PayPal service started in onCreate, before the activity is torn down.
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }



    @Override
    public Context getChildContext() {
        return this;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Connects each time the activity becomes visible; onStop disconnects, so the client is
        // connected only between the two calls.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    private void getStatus() {

    }
}
