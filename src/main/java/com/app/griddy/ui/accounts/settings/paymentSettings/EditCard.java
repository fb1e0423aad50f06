/*
 * Lets the user change the expiry month/year and billing zip of an existing payment card, while
 * the card number stays masked and read-only. The card arrives as JSON in the "CARD" extra and
 * fills the form. After that, every edit to the zip or expiry field re-runs validation, which
 * shows an error label, tints the field and enables Save only while both fields are error-free.
 * Save opens a confirmation dialog, then a progress dialog while the API call runs. On success the
 * listener taken from PaymentSettings is told, and the activity finishes with RESULT_OK.
 */
package com.app.griddy.ui.accounts.settings.paymentSettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDCard;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.dialog.MonthYearPickerDialog;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.AUtils;
import com.google.gson.Gson;
import com.stripe.android.model.Card;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EditCard extends BaseActivity implements View.OnClickListener {

    private TextView mToolbarTitle;
    private EditText edtCardNumber;
    private EditText edtBillingZip;
    private ImageView imgCardLogo;
    private TextView txtCardNumberHintHeader;
    private TextView txtMonthHintHeader;
    private EditText edtExpiration;
    private Button btnSaveChanges;
    private TextView txtErrorZip;
    private TextView txtErrorExpire;

    private Context context;
    /**
     * Maximum length of the billing zip field; the zip watcher trims any longer text back to this
     * many characters.
     */
    private static int CARD_CVC_TOTAL_SYMBOLS = 5;
    /**
     * Receives onCardEdited after a successful save; it is taken in onCreate from the static
     * context that PaymentSettings stores.
     */
    PaymentCardsListener mCallback;
    GDUser mUser;
    GDCard mGDCard;
    /**
     * Picker results: the year is kept as its last two characters and the month as the picker
     * returned it, and together they form the MM/yy expiry text.
     */
    private String selectedYear;
    private String selectedMonth;
    GDUser user;
    /**
     * Non-cancelable progress dialog, shown from the confirm button and dismissed by
     * updateCreditCardInfo on its early return and in its API callback.
     */
    private Dialog pd;

    Card card;

    private MonthYearPickerDialog monthYearPickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card);
        this.context = this;

        // Casts the static context PaymentSettings sets in its own onCreate, so this screen
        // assumes it was opened from there.
        mCallback = (PaymentCardsListener) PaymentSettings.mContext;

        pd = AUtils.getProgressDialog(this, false);
        pd.setCancelable(false);
        mUser = GDDataManager.get().getMe();
        //Create an empty Card
        mGDCard = new GDCard();
        //Get GDCard from the intent extras as JSON
        Bundle b = getIntent().getExtras();
        // The "CARD" extra is the Gson JSON written by PaymentSettings.launchEditCardActivity; it
        // must be parsed here before initUi and setData read mGDCard.
        String cardJson = b.getString("CARD");
        mGDCard = (new Gson()).fromJson(cardJson, GDCard.class);

        user = GDDataManager.get().getMe();
        card = new Card.Builder("", 1, 0, "").build();

        // Order matters: initUi binds the views that setData then fills.
        setActionBar();
        initUi();
        setData();
    }

    /**
     * Shows three masked groups of four followed by the stored last four digits, and picks a logo
     * by the lower-cased card type; jcb, diners club and any unknown type all fall to the
     * placeholder image.
     */
    private void setData() {
        //Build card number
        edtCardNumber.setText("\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 " + mGDCard.lastFour);
        txtCardNumberHintHeader.setVisibility(View.VISIBLE);

        String cardType = mGDCard.getCardType().toLowerCase();

        switch (cardType) {
            case "visa":
                imgCardLogo.setImageResource(R.drawable.visa);
                break;
            case "mastercard":
                imgCardLogo.setImageResource(R.drawable.mastercard);
                break;
            case "discover":
                imgCardLogo.setImageResource(R.drawable.discover);
                break;
            case "jcb":
                imgCardLogo.setImageResource(R.drawable.placeholder);
                break;
            case "american express":
                imgCardLogo.setImageResource(R.drawable.amex);
                break;
            case "diners club":
                imgCardLogo.setImageResource(R.drawable.placeholder);
                break;
            default:
                imgCardLogo.setImageResource(R.drawable.placeholder);
        }

    }

    /**
     * Builds the MM/yy text for the expiry field: a one-digit month such as "7" becomes "07", and
     * substring(2) drops the first two characters of a four-digit year. The parsers in
     * showExpirationErrorIfNeeded and updateCreditCardInfo expect this shape.
     */
    private CharSequence getCardFormatedDate() {
        String month = mGDCard.getExpirationMonth();
        String year = mGDCard.getExpirationYear();
        if (month.length() == 1) {
            month = "0" + month;
        }
        return TextUtils.concat(month, "/", year.substring(2));//01/66
    }

    private void initUi() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText("Edit Payment Method");
        txtCardNumberHintHeader = (TextView) findViewById(R.id.txtCardNumberHintHeader);
        txtMonthHintHeader = (TextView) findViewById(R.id.txtMonthHintHeader);
        imgCardLogo = (ImageView) findViewById(R.id.imgCardLogo);
        edtCardNumber = (EditText) findViewById(R.id.edtCardNumber);
        // The number cannot be edited here; only expiry and zip are sent on save.
        edtCardNumber.setEnabled(false);

        edtExpiration = (EditText) findViewById(R.id.edtExpiration);
        CharSequence cardFormatedDate = getCardFormatedDate();
        // The text is set before the expiry watcher below is attached, so the loaded date is not
        // validated until it changes.
        edtExpiration.setText(cardFormatedDate);
        View expiryHolder = findViewById(R.id.expiryHolder);
        // Taps on the holder reach onClick, which opens the month/year picker.
        expiryHolder.setOnClickListener(this);
        btnSaveChanges = (Button) findViewById(R.id.btnSaveChanges);// This is used to edit card.
        btnSaveChanges.setOnClickListener(this);
        edtBillingZip = (EditText) findViewById(R.id.edtBillingZip);
        // Like the expiry, the zip is filled before its watcher is attached, so the loaded value
        // is not checked on open.
        edtBillingZip.setText(TextUtils.concat(mGDCard.getAddress().getPostalCode()));
        edtCardNumber.setTextIsSelectable(false);
        txtErrorZip = (TextView) findViewById(R.id.txtErrorZip);
        txtErrorExpire = (TextView) findViewById(R.id.txtErrorExpire);


        edtBillingZip.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Text past the limit is cut off; the delete fires this watcher again with exactly
                // five characters, and that second pass runs the validation.
                if (s.length() > CARD_CVC_TOTAL_SYMBOLS) {
                    s.delete(CARD_CVC_TOTAL_SYMBOLS, s.length());
                } else {
                    showZipErrorIfNeeded();
                }
            }
        });
        edtExpiration.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Runs after every change, including text set by the picker in onExpireDateClick.
                showExpirationErrorIfNeeded();
            }
        });

    }

    /**
     * Splits the MM/yy text and treats yy as 2000 + yy. The date is an error when its year is
     * before the current year, or when it falls in the current year with a month before the
     * current one; the current month itself passes. For example, if the current month is 6, a
     * month of 5 in the same year is flagged and 6 is accepted.
     */
    private void showExpirationErrorIfNeeded() {
        String[] mmyy = edtExpiration.getText().toString().split("/");
        Calendar currentDateCal = Calendar.getInstance();
        int month = Integer.parseInt(mmyy[0]);
        int year = Integer.parseInt(mmyy[1]) + 2000;
        int currentMonth = currentDateCal.get(Calendar.MONTH) + 1;
        int currentYear = currentDateCal.get(Calendar.YEAR);
        boolean isYearCorrect = year >= currentYear;
        boolean isMonthCorrect = isYearCorrect && !(currentYear == year && month < currentMonth);
        showViewErrorIfNeeded(!isMonthCorrect, edtExpiration, txtErrorExpire);
    }

    private void showZipErrorIfNeeded() {
        String zipCode = edtBillingZip.getText().toString();
        // Valid only at exactly five characters, so an empty or shorter zip shows the error.
        boolean isZipValid = zipCode.length() == 5;
        showViewErrorIfNeeded(!isZipValid, edtBillingZip, txtErrorZip);
    }

    /**
     * Shows or hides one error label and tints its field with the error colour or grey.
     */
    private void showViewErrorIfNeeded(boolean showError, View viewWithHint, View viewWithError) {
        int errorVisibility = showError ? View.VISIBLE : View.INVISIBLE;
        int viewBackgroundColorRes = showError ? R.color.error_text_light_theme : R.color.colorGrey;
        // The Save button stays enabled only while neither field shows an error.
        viewWithError.setVisibility(errorVisibility);
        // The label's visibility is set first so this check sees its new state together with the
        // other field's label.
        btnSaveChanges.setEnabled(txtErrorZip.getVisibility() != View.VISIBLE
                && txtErrorExpire.getVisibility() != View.VISIBLE);
        // mutate gives this view its own drawable state, so the colour filter does not spread to
        // other views sharing the same background drawable.
        Drawable background = viewWithHint.getBackground().mutate();
        background.setColorFilter(getResources().getColor(viewBackgroundColorRes), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the back transition after the default back handling finishes the activity.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Save goes through a confirmation dialog first; the expiry holder opens the picker.
        if (vId == R.id.btnSaveChanges) {
            confirmCreditCardInfo();
        } else if (vId == R.id.expiryHolder) {
            onExpireDateClick();

        }
    }


    /**
     * Sends the edited expiry and zip for this card. parseInt turns a month of "07" into "7", and
     * a two-digit year yy is sent as 2000 + yy. The progress dialog shown by the confirm button is
     * dismissed both on the early return and in the callback.
     */
    private void updateCreditCardInfo() {
        final GDCard card = mGDCard;
        String[] mmyy = edtExpiration.getText().toString().split("/");
        String month = Integer.toString(Integer.parseInt(mmyy[0]));
        String year = Integer.toString(Integer.parseInt(mmyy[1]) + 2000);
        String billingZip = edtBillingZip.getText().toString();
        // Rechecked at send time; a zip that is not five characters long gets the error dialog,
        // and no request is made.
        if (billingZip.length() != 5) {
            pd.dismiss();
            showErrorDialog();
            return;
        }
        GDDataManager.get().getApiClient().updateCardInfo(
                mUser.getMemberId(),
                mGDCard.cardID, month,
                year, billingZip, new DataCallBack() {
                    @Override
                    public void update(DataUpdate data) {

                        if ( pd.isShowing()) pd.dismiss();

                        // Success needs both code 0 and non-null data; anything else shows the
                        // error dialog and keeps the screen open.
                        if (data.code == 0 && data.data != null) {
                            // Passes mGDCard as it was loaded; this method does not write the new
                            // month, year or zip into it.
                            mCallback.onCardEdited(card);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("editTextValue", "value_here");
                            // RESULT_OK is what PaymentSettings.onActivityResult checks before
                            // showing its success dialog.
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            showErrorDialog();
                        }
                    }
                });
    }

    /**
     * Cancelable error dialog shared by the local zip check and a failed API response.
     */
    private void showErrorDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.error_edit_card)
                .setMessage(R.string.invalid_data_error)
                .create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Asks for confirmation before saving. On Lollipop and later the dialog uses the Material
     * light dialog theme, otherwise the default builder, with the same buttons either way. Confirm
     * shows the progress dialog, closes this dialog and starts updateCreditCardInfo.
     */
    private void confirmCreditCardInfo() {
        String message = getString(R.string.do_you_want_to_update_card);

        AlertDialog dialog = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ? new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog)
                .setTitle(getString(R.string.update_card_info))
                .setMessage(message)
                .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with update
                        pd.show();
                        dialog.dismiss();
                        updateCreditCardInfo();
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create() :
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.update_card_info))
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with update
                                pd.show();
                                dialog.dismiss();
                                updateCreditCardInfo();
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
        // Not cancelable, so the user must pick confirm or cancel.
        dialog.setCancelable(false);
        dialog.show();
        App.setDefaulDialogStyle(dialog, this);

    }

    @Override
    public Context getChildContext() {
        return this;
    }

    /**
     * Opens the month/year picker seeded with the current field text, or with the current month in
     * MM/yy form when the field is empty.
     */
    private void onExpireDateClick() {
        String currentDateStr = edtExpiration.getText().toString().trim();
        if (currentDateStr.isEmpty()) {
            Calendar currentDateCal = Calendar.getInstance();
            currentDateStr = new SimpleDateFormat("MM/yy").format(currentDateCal.getTime());
        }
        monthYearPickerDialog = new MonthYearPickerDialog(this);
        monthYearPickerDialog.setWeightDialogListener(new MonthYearPickerDialog.WeightDialogListener() {
            @Override
            public void onDoneClick(MonthYearPickerDialog weightDialog, String year, String month) {
                weightDialog.dismiss();
                // Keeps the last two characters of the picked year so the field stays in MM/yy
                // form; setting the text fires the expiry watcher, which re-validates it.
                selectedYear = year.substring(2);
                selectedMonth = month;
                edtExpiration.setText(selectedMonth + "/" + selectedYear);
                // The hint header is shown once a date has been picked.
                txtMonthHintHeader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelClick(MonthYearPickerDialog weightDialog) {
                weightDialog.dismiss();
            }

        }, currentDateStr);
        monthYearPickerDialog.show();
    }
}
