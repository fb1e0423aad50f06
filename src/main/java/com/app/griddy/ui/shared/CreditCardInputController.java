/*
 * Drives a payment form inside a given view: a Stripe CardInputWidget plus fields for the
 * cardholder name and billing ZIP, each with an error label. The name and ZIP fields validate when
 * they lose focus. validateCardAndName runs every check, shows any errors, and on success stores
 * the widget's Card with the name and ZIP added, which getCard then returns. Card errors come from
 * the widget's inner edit texts and show one message at a time, in a fixed order of priority.
 */
package com.app.griddy.ui.shared;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.griddy.R;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardInputWidget;
import com.stripe.android.view.CardNumberEditText;
import com.stripe.android.view.StripeEditText;

import java.util.Calendar;
import java.util.regex.Pattern;

public class CreditCardInputController {

    private View view;
    private TextView errNameTextView;
    private EditText nameEditText;

    /**
     * Null until validateCardAndName runs; it holds the widget's card from that call even when
     * validation then returns false.
     */
    private Card card;
    private Context context;

    private ImageView mIconView;
    private CardInputWidget mCardInputWidget;
    private CardNumberEditText mCardNumberEditText;
    private StripeEditText mExpiryEditText;
    private StripeEditText mCvcEditText;
    private TextView errCardTextView;
    private EditText zipEditText;
    private TextView txtErrorZip;

    public CreditCardInputController (View view, Context context){
        this.view = view;
        this.context = context;

        initUi();
    }

    private void initUi(){
        mCardInputWidget = (CardInputWidget) view.findViewById(R.id.card_input_widget);

        nameEditText = (EditText) view.findViewById(R.id.edtNameOnCard);
        errNameTextView = (TextView) view.findViewById(R.id.txtErrorName);

        errCardTextView = (TextView) view.findViewById(R.id.txtErrCard);

        zipEditText = (EditText) view.findViewById(R.id.edtBillingZip);
        txtErrorZip = (TextView) view.findViewById(R.id.txtErrorZip);

        // Reaches into the widget for its inner fields by Stripe's view ids, so showCardErrors can
        // read the raw text.
        mExpiryEditText = (StripeEditText) mCardInputWidget.findViewById(R.id.et_expiry_date);
        mCvcEditText = (StripeEditText) mCardInputWidget.findViewById(R.id.et_cvc_number);
        mCardNumberEditText = (CardNumberEditText) mCardInputWidget.findViewById(R.id.et_card_number);



        // The name field starts focused, so leaving it triggers the first blur check.
        nameEditText.requestFocus();

        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fields are checked on blur only, not while typing.
                if (!hasFocus) {
                    checkNameInput();
                }
            }
        });

        zipEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkZipInput();
                }
            }
        });

    }

    public boolean validateCardAndName() {
        // CardInputWidget.getCard returns null when the widget's own input is incomplete or
        // invalid.
        card = mCardInputWidget.getCard();
        // Only shows messages; success below depends on the card being non-null, not on this call.
        showCardErrors();
        // The ZIP result is stored first so the name check also runs and both errors show at once,
        // which a short-circuited && alone would not ensure.
        boolean zipCardIsValid = checkZipInput();
        if (checkNameInput() && zipCardIsValid) { // checks name on card
            if (card != null) {
                // Card is rebuilt through its builder to add the name, then the ZIP.
                card = card.toBuilder().name(nameEditText.getText().toString()).build();
                card = card.toBuilder().addressZip(zipEditText.getText().toString()).build();
                mCardInputWidget.setBackground(ContextCompat.getDrawable(context, R.drawable.textfield_gray));
                return true;
            }
        }

        return false;
    }

    public Card getCard(){
        return card;
    }

    //check user input for name
    private Boolean checkNameInput() {
        String name = nameEditText.getText().toString();

        // Finds any character other than an ASCII letter, space, apostrophe or hyphen. "Mary-Jane
        // O'Neil" passes; "J0hn" and "José" fail.
        boolean isFind = Pattern.compile("[^A-Za-z '-]").matcher(name).find();
        // A name made only of spaces counts as empty.
        boolean valid = (name.trim().length() < 1 || isFind) ? false : true;

        // An empty name gets its own message, which takes priority over the invalid-character
        // message.
        if (name.trim().length() <= 0){
            errNameTextView.setText(context.getString(R.string.error_payment_name));
            errNameTextView.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(nameEditText, ColorStateList.valueOf(context.getResources().getColor(R.color.cherry)));
        }
        else {
            if (isFind==true) {
                errNameTextView.setText(context.getString(R.string.error_signup_name));
                errNameTextView.setVisibility(View.VISIBLE);
                ViewCompat.setBackgroundTintList(nameEditText, ColorStateList.valueOf(context.getResources().getColor(R.color.cherry)));
            } else {
                errNameTextView.setVisibility(View.GONE);
                ViewCompat.setBackgroundTintList(nameEditText, ColorStateList.valueOf(context.getResources().getColor(R.color.edit_text_background_tint)));
            }
        }

        return valid;
    }

    private boolean checkZipInput() {
        // Only the trimmed length is tested: empty gets one message, 1 to 4 characters get
        // another, and 5 or more pass.
        String zipString = zipEditText.getText().toString().trim();
        if (zipString.length() == 0) {
            txtErrorZip.setText(context.getString(R.string.error_payment_zip));
            txtErrorZip.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(zipEditText, ColorStateList.valueOf(context
                    .getResources().getColor(R.color.cherry)));
            return false;
        } else if (zipString.length() < 5) {
            txtErrorZip.setText(context.getString(R.string.error_signup_zipcode));
            txtErrorZip.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(zipEditText, ColorStateList.valueOf(context
                    .getResources().getColor(R.color.cherry)));
            return false;
        } else {
            txtErrorZip.setVisibility(View.GONE);
            ViewCompat.setBackgroundTintList(zipEditText, ColorStateList.valueOf(context
                    .getResources().getColor(R.color.edit_text_background_tint)));
            return true;
        }
    }


    private void showCardErrors() {
        String cvc = mCvcEditText.getText().toString();
        String expiry = mExpiryEditText.getText().toString();
        // -1 marks a month or year that could not be parsed, so the checks below fail on it.
        int month = -1;

        int year = -1;
        try {
            // Expiry text "08/27" gives month 8 and year 27. "08" leaves year at -1, and "" throws
            // in parseInt, which leaves both at -1.
            month = Integer.parseInt(expiry.split("/")[0]);
            if (expiry.split("/").length>1) year = Integer.parseInt(expiry.split("/")[1]);
        }
        catch (Exception e){
            e.printStackTrace();
        }



        String cardNumber = mCardNumberEditText.getText().toString();

        // Builds a separate Card from the raw text purely for validation, independent of the
        // widget's getCard.
        Card newCard = new Card.Builder(cardNumber,month,year,cvc).build();

        // Checks run in order: number, month, year, full expiry, CVC, then the whole card. Only
        // the first failure is shown.
        if (!newCard.validateNumber()) {
            errCardTextView.setText(context.getString(R.string.error_payment_card));
            errCardTextView.setVisibility(View.VISIBLE);
            mCardInputWidget.setBackground(ContextCompat.getDrawable(context,R.drawable.textfield_red));
        } else if(!newCard.validateExpMonth()) {
            errCardTextView.setText(context.getString(R.string.error_payment_exp_month));
            errCardTextView.setVisibility(View.VISIBLE);
            mCardInputWidget.setBackground(ContextCompat.getDrawable(context,R.drawable.textfield_red));
        } else if (year < Calendar.getInstance().get(Calendar.YEAR) % 100) {
            errCardTextView.setText(context.getString(R.string.error_payment_exp_year));
            errCardTextView.setVisibility(View.VISIBLE);
            mCardInputWidget.setBackground(ContextCompat.getDrawable(context,R.drawable.textfield_red));
        } else if (!newCard.validateExpiryDate()) {
            errCardTextView.setText(context.getString(R.string.error_payment_exp));
            errCardTextView.setVisibility(View.VISIBLE);
            mCardInputWidget.setBackground(ContextCompat.getDrawable(context,R.drawable.textfield_red));
        } else if (!newCard.validateCVC()) {
            errCardTextView.setText(context.getString(R.string.error_payment_cvc));
            errCardTextView.setVisibility(View.VISIBLE);
            mCardInputWidget.setBackground(ContextCompat.getDrawable(context,R.drawable.textfield_red));
        } else if (!newCard.validateCard()) {
            errCardTextView.setText(context.getString(R.string.error_payment_card));
            errCardTextView.setVisibility(View.VISIBLE);
            mCardInputWidget.setBackground(ContextCompat.getDrawable(context, R.drawable.textfield_red));
        } else {
            errCardTextView.setVisibility(View.GONE);
            mCardInputWidget.setBackground(ContextCompat.getDrawable(context,R.drawable.textfield_gray));
        }
    }
}
