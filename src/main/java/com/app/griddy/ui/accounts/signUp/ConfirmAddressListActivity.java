/*
 * Lists the meters from the address lookup passed in the launching intent and lets the user pick
 * one before moving on. Each row tap highlights that row, sets the meter on APrefs.registeringUser
 * and saves the registering user; moveToNextScreen then reads the meter back from preferences. A
 * supported meter opens ConfirmAddressActivity with the same GeographySupported extra. An
 * unsupported one shows a dialog that cannot be cancelled and offers to edit the address or leave
 * sign-up.
 */
package com.app.griddy.ui.accounts.signUp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.components.CBTextView;
import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.GDMeterLookup.GeographySupported;
import com.app.griddy.data.GDMeterLookup.Meter;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.accounts.adapter.MeterFromMeterLookupAdapter;
import com.app.griddy.ui.shared.LandingActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;

public class ConfirmAddressListActivity extends Activity implements View.OnClickListener {

    private String TAG = "ConfirmAddressActivity";

    private Context context;
    private SignUpCustomToolBar toolBar;
    private APrefs prefs;
    private GeographySupported geographySupported;
    /**
     * Views of the row that is highlighted now, kept so the next tap can reset them to the
     * unselected look; both are null until the first tap.
     */
    private View imageSelection, listItem;
    private Meter selectedAddressMeter;
    private CBTextView txtBarHeaderView, txtBarFooterView;
    private Button addressconfirmedButtonNext, btnNext;
    TextView txtDontSeeAddress;
    /**
     * Becomes true on the first row tap and is never set back to false in this class.
     */
    private boolean addressSelected = false;
    TextView txtError;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.confirm_address_list_activity);

        context = this;
        prefs = new APrefs();
        geographySupported = getIntent().getParcelableExtra("GeographySupported");
        // Clears any meter left from an earlier pass, so the next screen sees only a meter tapped
        // here.
        APrefs.registeringUser.setMeter(null);
        setCustomToolBar();
        initUi();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().trackPageView(getString(R.string.track_select_address), this);
    }

    public GDUser getMe() {
        return new APrefs().getMember();
    }

    private void setCustomToolBar() {
        View customToolBarView = findViewById(R.id.appBarCustom);
        toolBar = new SignUpCustomToolBar(customToolBarView, context, 13);
    }

    private void initUi() {
        try {
            addressconfirmedButtonNext = (Button) findViewById(R.id.btnAddressConfirmedNext);
            txtBarHeaderView = (CBTextView) findViewById(R.id.txtBarHeader);
            txtBarHeaderView.setText("Select your address from below to continue");
            txtBarFooterView = (CBTextView) findViewById(R.id.txtBarFooter);
            txtBarFooterView.setText("");
            btnNext = (Button) findViewById(R.id.btnNext);
            txtDontSeeAddress = (TextView) findViewById(R.id.txtDontSeeAddress);
            txtError = (TextView) findViewById(R.id.txtError);
            btnNext.setOnClickListener(this);
            txtDontSeeAddress.setOnClickListener(this);

            // Without a registering user or a geography, no list is set up and no row can be
            // picked, so Next only shows txtError.
            if (APrefs.registeringUser != null && geographySupported != null) {

                ListView listView = (ListView) findViewById(R.id.metersFromMeterLookup);
                final MeterFromMeterLookupAdapter meterAdapter = new MeterFromMeterLookupAdapter(this, R.layout.list_item, geographySupported.getMeters());
                listView.setAdapter(meterAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Resets the previously highlighted row before highlighting the tapped
                        // one, so only one row looks selected.
                        if (imageSelection != null) {
                            imageSelection.setBackground(getDrawable(R.drawable.oval));
                        }

                        if (listItem != null) {
                            listItem.setBackground(getDrawable(R.drawable.address_list_background));
                        }

                        imageSelection = view.findViewById(R.id.imgCardNumberCheck);
                        listItem = view.findViewById(R.id.llHolder);

                        imageSelection.setBackground(getDrawable(R.drawable.oval_selected));
                        listItem.setBackground(getDrawable(R.drawable.address_list_selector));

                        Meter meterSelected = meterAdapter.getItem(position);
                        APrefs.registeringUser.setMeter(meterSelected);
                        // Saving right away lets moveToNextScreen and ConfirmAddressActivity read
                        // the choice from preferences.
                        prefs.putRegisteringUser(APrefs.registeringUser);
                        addressSelected = true;
                    }
                });
            }



        } catch (Exception e) {
            Log.e(TAG, "initUi(), exception msg: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnNext) {
            moveToNextScreen();
        }else if (view.getId() == R.id.txtDontSeeAddress || view.getId() == R.id.imgBtnBack) {
            Analytics.getInstance().trackEvent("dontSeeMyAddress");
            onBackPressed();
        }
    }

    private void moveToNextScreen() {
        try {
            // Read from the saved registering user, not from the list, so this is the meter that
            // was persisted on the last tap.
            selectedAddressMeter = prefs.getRegisteringUserFromAppPresAndReturn().getMeter();

            if (addressSelected) {
                // A supported meter proceeds. A large non-residential premise gets its own dialog,
                // and any other unsupported meter, with or without an ESI, gets the generic one.
                if (selectedAddressMeter != null && selectedAddressMeter.getSupportedMeter()) {
                    Intent intent = new Intent(new Intent(this, ConfirmAddressActivity.class));
                    intent.putExtra("GeographySupported", geographySupported);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    // INVISIBLE hides the error but keeps its space in the layout, unlike GONE.
                    txtError.setVisibility(View.INVISIBLE);
                } else if (selectedAddressMeter != null && selectedAddressMeter.getPremise().equals("premise_large_non_residential")) {
                    // The body has the form: first message, blank line, address line one, "<city>,
                    // <state> <postalCode>", blank line, second message.
                    showNotSupportedMeterDialog(getString(R.string.address_meter_large_commercial_titile), getString(R.string.address_meter_large_commercial_msg_1) + "\n\n" + AUtils.capitalizeFirstWord(selectedAddressMeter.getAddress().getLineOne()) + "\n" + AUtils.capitalizeFirstWord(selectedAddressMeter.getAddress().getCity()) + ", " + selectedAddressMeter.getAddress().getState() + " " + selectedAddressMeter.getAddress().getPostalCode() + "\n\n" + getString(R.string.address_meter_large_commercial_msg_2));
                } else if (selectedAddressMeter != null && !selectedAddressMeter.getSupportedMeter()) {
                    // Meter from the lookup is not supported
                    showNotSupportedMeterDialog(getString(R.string.address_meter_not_supp_head), getString(R.string.address_meter_not_des) + "\n\n" + AUtils.capitalizeFirstWord(selectedAddressMeter.getAddress().getLineOne()) + "\n" + AUtils.capitalizeFirstWord(selectedAddressMeter.getAddress().getCity()) + ", " + selectedAddressMeter.getAddress().getState() + " " + selectedAddressMeter.getAddress().getPostalCode() + "\n\n" + getString(R.string.address_meter_not_des2));
                }
            }else{
                // Next with no row tapped only shows the error and stays on this screen.
                txtError.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            // Exceptions are only printed; the user stays on this screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    // Shows a warning that the selected meter is not supported
    private void showNotSupportedMeterDialog(String headTxt, String bodyTxt) {
        AlertDialog.Builder builder;
        AlertDialog alertDialog;

        // Material dialog theme on API 21+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        String buttonEditAddress = getString(R.string.edit_address);
        String buttonExitSignUp = getString(R.string.exit_sign_up);

        alertDialog = builder.setTitle(headTxt).setMessage(bodyTxt).setPositiveButton(buttonEditAddress, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Edit address" goes back to the previous screen through onBackPressed, with the
                // back animation.
                onBackPressed();
            }
        }).setNegativeButton(buttonExitSignUp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitSignUp();
            }
        }).create();
        // Back presses and outside taps do not close it, so the user must choose one of the two
        // buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
        // Applied after show(), once the dialog exists on screen.
        App.setDefaulDialogStyle(alertDialog, this);

        // Logged each time an unsupported-meter dialog is shown, for either kind.
        Analytics.getInstance().trackEvent("unsupportedMeter", "unsupportedMeter");
    }

    // Exit out and bring to landing activity
    public void exitSignUp() {
        // Opens the landing screen without finishing this activity and without intent flags.
        Intent intent = new Intent(new Intent(this, LandingActivity.class));
        startActivity(intent);
    }
}
