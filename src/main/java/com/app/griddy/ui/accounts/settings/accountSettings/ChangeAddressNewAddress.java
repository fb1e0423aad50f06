/*
 * Lets the user type an address, lists autocomplete suggestions from
 * GooglePlacesAutocompleteAdapter, looks up the postal code of the tapped suggestion and returns
 * both to the calling activity. Each qualifying text edit calls adapter.getLocations with the full
 * text. The adapter reports progress through the Loader callbacks, which toggle the progress bar
 * and the empty-result views. A tap sets isSelected and starts getZip; a successful reply finishes
 * with RESULT_OK, and Cancel finishes with RESULT_CANCELED. isSelected is shared by the item
 * click, the text watcher and the zip callback: while it is true, the next qualifying edit clears
 * it instead of searching.
 */
package com.app.griddy.ui.accounts.settings.accountSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.pojos.PlacesModel;
import com.app.griddy.ui.accounts.adapter.GooglePlacesAutocompleteAdapter;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.AUtils;

public class ChangeAddressNewAddress extends BaseActivity implements View.OnClickListener {
    GooglePlacesAutocompleteAdapter adapter;

    private ProgressBar            progressBar;
    private TextView               txtCancel;
    private View                   imgEmptyScreen;
    private View                   txtEmptyScreen;
    private TextView               txtSelectFromList;
    private EditText               edtAddress;
    private ListView               lvPlaces;
    /**
     * Callbacks the adapter invokes around a search; it is built at the top of initUi because the
     * adapter constructor takes it.
     */
    private GooglePlacesAutocompleteAdapter.Loader loader;

    // Google API Client
    private final static int GOOGLE_API_CLIENT_ID = 0;

    private Context context;

    /**
     * Non-cancelable progress dialog, shown only while the postal-code lookup is running.
     */
    private Dialog pd;

    /**
     * True from a list tap until either the next qualifying text edit or a failed zip lookup
     * clears it.
     */
    private boolean isSelected;

    PlacesModel placesModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address_new_address);
        context = this;
        pd = AUtils.getProgressDialog(context, false);
         initUi();
        placesModel = new PlacesModel();
        placesModel.setDescription("");

    }

    private void initUi() {

        // progressBar and adapter are read when a callback runs, not when it is created, so they
        // only need to be assigned before the adapter first calls it.
        loader = new GooglePlacesAutocompleteAdapter.Loader() {
            @Override
            public void showLoader() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideLoader() {
                progressBar.setVisibility(View.GONE);
                // With zero results the empty views appear and the prompt hides; this branch never
                // re-hides them, so afterTextChanged resets them before each new search.
                if (adapter.getCount() == 0) {
                    txtEmptyScreen.setVisibility(View.VISIBLE);
                    imgEmptyScreen.setVisibility(View.VISIBLE);
                    txtSelectFromList.setVisibility(View.GONE);
                }
            }
        };
        txtCancel = (TextView) findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(this);

        txtSelectFromList = (TextView) findViewById(R.id.txtSelectFromList);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtEmptyScreen = findViewById(R.id.txtEmptyScreen);
        imgEmptyScreen = findViewById(R.id.imgEmptyScreen);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        lvPlaces = (ListView) findViewById(R.id.lvPlaces);

        adapter = new GooglePlacesAutocompleteAdapter(this, R.layout.list_item, loader);
        lvPlaces.setAdapter(adapter);
        lvPlaces.setDivider(null);
        lvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                PlacesModel locationsModel = adapter.getItem(position);
                // Set before the lookup starts, so an edit arriving during the request skips one
                // search.
                isSelected = true;
                getPostalCode(locationsModel, view);

            }
        });

        edtAddress.addTextChangedListener(new TextWatcher() {
            // beforeTextChanged flips this and afterTextChanged clears it. For a single edit it
            // goes false, true, false, so afterTextChanged acts once per edit.
            private boolean isInAfterTextChanged;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                isInAfterTextChanged = !isInAfterTextChanged;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isInAfterTextChanged) {
                    // A normal edit resets the empty views, shows the list and prompt, and
                    // queries. An edit while a selection is pending only consumes the flag.
                    if (!isSelected) {
                        txtEmptyScreen.setVisibility(View.GONE);
                        imgEmptyScreen.setVisibility(View.GONE);
                        lvPlaces.setVisibility(View.VISIBLE);
                        txtSelectFromList.setVisibility(View.VISIBLE);
                        getLocations();
                    } else {
                        isSelected = false;
                    }
                    isInAfterTextChanged = false;
                }
            }
        });
    }

    public void getLocations() {

        adapter.getLocations(edtAddress.getText().toString());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txtCancel) {
            // The keyboard is hidden using the window token of the clicked Cancel view before the
            // activity closes.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    /**
     * Shows the dialog and asks the API client for the zip code of locationsModel's reference,
     * using the API key from string resources. The dialog is dismissed in both outcomes. Only code
     * 0 with non-null data counts as success; the data is then cast to String.
     */
    private void getPostalCode(final PlacesModel locationsModel, final View view) {

        String gApi=getString(R.string.google_places_api_key);
        pd.show();

        GDDataManager.get().getApiClient().getZip(locationsModel.getReference(), gApi, new DataCallBack() {
            @Override
            public void update(DataUpdate dataUpdate) {

                if (pd.isShowing()) pd.dismiss();

                if (dataUpdate.code == 0 && dataUpdate.data != null) {
                    // success, data is not null


                    String postCode = (String) dataUpdate.data;
                    // An empty postal code is passed on as it is; no default is put in its place.
                    moveToNextScreen(locationsModel, postCode);
                    // INFO : Moving to another screen

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                } else {

                    // After a failure the user stays on this screen, and the next edit searches
                    // again.
                    isSelected = false;
                    App.toast(getResources().getString(R.string.error_general));

                }
            }
        });
    }

    /**
     * The caller reads the extras "Location_obj" (the PlacesModel) and "zip_code_obj" (the postal
     * code). Passing PlacesModel through putExtra requires it to be Serializable or Parcelable.
     */
    private void moveToNextScreen(PlacesModel locationsModel, String pinCode) {
        Intent intent = new Intent();
        intent.putExtra("Location_obj", locationsModel);
        intent.putExtra("zip_code_obj",pinCode);
        setResult(RESULT_OK,intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in,
                R.anim.activity_back_out);
    }

    /**
     * Every exit path (cancel, success or back) goes through here, so each one plays the back
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_back_in,
                R.anim.activity_back_out);
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
