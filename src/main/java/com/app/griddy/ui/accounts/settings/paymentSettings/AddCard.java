/*
 * Collects card details, turns them into a Stripe token, and registers that token with the server
 * for the signed-in user, optionally as the primary card. Tapping Save, or Done on the zip field,
 * checks connectivity and the input through CreditCardInputController. If the primary box is
 * ticked, a confirm dialog comes first. The chain then runs addCardHelper, getStripeToken and
 * addCardOnServer. On server success the new card id is read from the response, and
 * callSuccessScreen opens the screen named by the GO_BACK_TO extra. setAsPrimary follows the
 * checkbox and is read when the token arrives, not when Save is pressed.
 */
package com.app.griddy.ui.accounts.settings.paymentSettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.accounts.settings.addFundsSettings.AddFundsActivity;
import com.app.griddy.ui.home.AccountFragment;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.ui.shared.CreditCardInputController;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.NetworkUtil;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.json.JSONObject;

public class AddCard extends BaseActivity implements View.OnClickListener {

    private Button btnSaveCard;
    private EditText zipEditText;
    private CheckBox checkBoxAddCardAsPrimary;

    private TextView mToolbarTitle;

    private Dialog pd;
    private Context context;

    /**
     * Seeded from the checkbox in initUi and kept in step by its listener; it is sent as the
     * primary flag to the server.
     */
    private boolean setAsPrimary = true;

    private APrefs prefs = new APrefs();

    //Controllers
    CreditCardInputController creditCardInputController;
    PaymentCardsListener mCallback;

    //GDUser
    GDUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.app.griddy.R.layout.activity_add_card);

        context = this;

        // The static PaymentSettings.mContext is cast here; a null value stays null, but a
        // non-null object that is not a PaymentCardsListener would throw ClassCastException.
        mCallback = (PaymentCardsListener) PaymentSettings.mContext;

        pd = AUtils.getProgressDialog(this, false);
        // Not cancelable, so the user cannot close it while the add-card request is running.
        pd.setCancelable(false);
        // Read once; its member id is the account the card is added to in addCardOnServer.
        user = GDDataManager.get().getMe();

        setActionBar();
        initUi();

        // mToolbarTitle is looked up in initUi, so this has to come after that call.
        mToolbarTitle.setText(R.string.add_new_card);

        Analytics.getInstance().trackPageView(getString(R.string.track_add_new_card), this);

    }

    private void initUi() {

        // The controller gets the root view so it can find and validate the card fields itself.
        creditCardInputController = new CreditCardInputController(this.getWindow().getDecorView().getRootView(), this);

        checkBoxAddCardAsPrimary = (CheckBox) findViewById(R.id.checkBoxAddCardAsPrimary);
        setAsPrimary = checkBoxAddCardAsPrimary.isChecked();
        btnSaveCard = (Button) findViewById(com.app.griddy.R.id.btnSaveCard);
        mToolbarTitle = (TextView) findViewById(com.app.griddy.R.id.toolbarTitle);

        checkBoxAddCardAsPrimary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAsPrimary = checkBoxAddCardAsPrimary.isChecked();
            }
        });

        zipEditText = (EditText) findViewById(com.app.griddy.R.id.edtBillingZip);
        zipEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the zip field runs the same path as tapping Save, including connectivity
                // and validation checks.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(btnSaveCard);
                    return true;
                }
                return false;
            }
        });

        btnSaveCard.setOnClickListener(this);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.app.griddy.R.anim.activity_back_in, com.app.griddy.R.anim.activity_back_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSaveCard:

                // A status of 0 from NetworkUtil is treated as no connection and stops before any
                // token request.
                if(NetworkUtil.getConnectivityStatus(context) == 0){
                    App.toast(getString(R.string.alert_no_internet));
                    return;
                }
                if (creditCardInputController.validateCardAndName()) {

                    // When primary is chosen, saving waits for the dialog; Cancel drops the save
                    // entirely.
                    if (setAsPrimary) {
                        showSetPrimaryDialog();
                    } else {
                        addCardHelper();
                    }
                }
                break;
        }
    }

    private void showSetPrimaryDialog() {
        String myMessage = this.getString(R.string.do_you_want_this_card);

        // Single-meter accounts get the generic question; otherwise the current member's meter
        // name is appended, followed by a question mark.
        if (!AccountFragment.oneMeterOnly) {
            myMessage = this.getString(R.string.do_you_want_this_card_mm) + prefs.getCurrentMember().getMeterName() + "?";
        }

        AlertDialog.Builder builder;
        // Uses the Material light dialog theme on Lollipop and newer, the default builder theme
        // below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        AlertDialog dialog = builder.setTitle(getString(R.string.set_primary_card) + "?")
                .setMessage(myMessage)
                .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addCardHelper();
                    }
                }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // The dialog can only be closed through its two buttons.
        dialog.setCancelable(false);
        dialog.show();

        App.setDefaulDialogStyle(dialog, this);

    }

    private void addCardHelper() {
        getStripeToken();
    }

    private void getStripeToken() {

        try {

            Card card = creditCardInputController.getCard();

            String stripeKey = getString(com.app.griddy.R.string.com_stripe_publishable_key);

            Stripe stripe = new Stripe(this.context);
            // Tokenization is asynchronous; on success the token id goes to the server with the
            // current setAsPrimary and doReplace set to false.
            stripe.createToken(
                    card,
                    stripeKey,
                    new TokenCallback() {
                        @Override
                        public void onSuccess(Token token) {
                            addCardOnServer(token.getId(), setAsPrimary, false);
                        }

                        @Override
                        public void onError(Exception error) {
                            Log.d("Stripe", "" + error.getLocalizedMessage());
                            // A token failure logs the message and shows a general error toast;
                            // nothing is sent to the server.
                            App.toast(getResources().getString(R.string.error_general));
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callSuccessScreen(String cardID) {
        try {
            // If there are no extras or no GO_BACK_TO value, the exception is caught before
            // finish, so this screen stays open; any other value just finishes.
            String goBackTo = getIntent().getExtras().getString("GO_BACK_TO");
            if (goBackTo.equals("AddFundsActivity")) {
                Intent intent = new Intent(this, AddFundsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // cardID can be null when the response could not be parsed.
                intent.putExtra("SELECTED_CARD_ID", cardID);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            } else if (goBackTo.equals("PaymentSettings")) {
                // PaymentSettings is reopened without a card id.
                Intent intent = new Intent(this, PaymentSettings.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addCardOnServer(String token, boolean setPrimary, boolean doReplace) {

        // As elsewhere, the dialog is shown only online, but the request is made regardless.
        if (ConnectivityStatus.isNetworkAndInternetAvailable(this)) {
            pd.show();
        }

        GDDataManager.get().getApiClient().addCreditCard(
                user.getMemberId(),
                setPrimary,
                doReplace,
                token,
                new DataCallBack() {

                    @Override
                    public void update(DataUpdate data) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        // Success needs code 0 and non-null data; the data's string form is parsed
                        // as JSON and its cardID field read.
                        if (data.code == 0 && data.data != null) {
                            String card = null;
                            try {
                                JSONObject jsonData = new JSONObject(data.data.toString());
                                card = jsonData.getString("cardID");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even when parsing failed, passing a null card id.
                            callSuccessScreen(card);
                        } else {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            App.toast(getResources().getString(R.string.error_payment_add_card));
                        }
                    }
                });
    }

    @Override
    public void finish() {
        // Every finish, including the one in callSuccessScreen, plays the back animation.
        super.finish();
        overridePendingTransition(com.app.griddy.R.anim.activity_back_in, com.app.griddy.R.anim.activity_back_out);
    }


    @Override
    public Context getChildContext() {
        return this;
    }
}
