/*
 * Runs a screen where the user enters a dollar amount and pays it with a stored card. On create it
 * finds the views and reads the member, user, meter and balance from preferences. From these it
 * decides which notices show, whether save is enabled and what the amount cap is. It then fetches
 * the card list and picks either the card named by the SELECTED_CARD_ID extra or the default card.
 * Each edit rewrites the amount field as "$" plus comma-grouped digits, kept in amount. Save needs
 * an unexpired card and an amount from 1 to the cap; a confirmation dialog then sends the request,
 * and success returns home with a success flag.
 */
package com.app.griddy.ui.accounts.settings.addFundsSettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDInsightItem.Meter;
import com.app.griddy.model.GDCard;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.home.AccountFragment;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.Validation;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddFundsActivity extends BaseActivity implements View.OnClickListener{

	private EditText edtTextAddFunds;
	private TextView txtPowerDisconnected, mToolbarTitle;
	private TextView txtPendingConnection;
	private TextView txtError;
	private Button btnAddFunds;
	/**
	 * Mirrors the field's displayed text. It starts as "$" and the text watcher rebuilds it,
	 * comparing against it to skip its own setText calls.
	 */
	private String amount="$";
	private APrefs prefs = new APrefs();
	Dialog pd;
	/**
	 * Stays 0.0 when no balance is stored, which counts as below 10 and shows the disconnected
	 * notice.
	 */
	double accountBalance = 0.0;
	private String memberId;
	private GDUser user;
	private final String addFundsDebugLogs = "addFundsDebugsLogs";
	private Meter meter;
	/**
	 * Upper bound in whole dollars for one top-up. setData lowers it to 500 for residential
	 * meters, and the error text quotes it.
	 */
	private int maxAddFundsAmount = 25000;
	private Member currentMember;
	private TextView txtCardLabel, txtCardExpiry,txtCardChange, txtErrorCardExpiry;
	private ImageView imgCard;
	/**
	 * Static so PaymentMethodListAdapter can read it to mark the chosen card. It is set when a
	 * card list arrives and is sent with the add-funds request.
	 */
	public static String selectedCardId;
	private GDCard selectedCard;
	/**
	 * Set only by validateCardExpiry, so it stays false until a card list loads, and save does
	 * nothing before then.
	 */
	private boolean isCardValid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_funds);

		setActionBar();

		// initUi must run before setData, which uses the views it finds. getPaymentCardList must
		// come after setData, which sets memberId.
		initUi();
		setData();
		getPaymentCardList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().trackPageView("Add Funds", this);
	}

	@Override
	public Context getChildContext() {
		return this;
	}

	@Override
	public void setActionBar() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.back_arrow));
		getSupportActionBar().setDisplayShowTitleEnabled(false);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.btnSave:

				// validateAmount is also run for its side effects: it shows or hides the error
				// text and tints the field.
				if (isCardValid && validateAmount()) {
					showConfirmationDialog();
				}
				else
				{
					if (!isCardValid) {
						Analytics.getInstance().trackEvent(addFundsDebugLogs, "credit card not valid");
					}
					else if(!validateAmount()){
						Analytics.getInstance().trackEvent(addFundsDebugLogs, "Amount not valid");

					}
				}

				break;

			case R.id.payment_method_card_change:

				// Opens the card list screen. This screen reads a chosen card only from its
				// launching intent's SELECTED_CARD_ID extra.
				Intent intent = new Intent(this, PaymentMethodsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
				break;
		}
	}

	private void initUi() {

		mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
		edtTextAddFunds =  (EditText) findViewById(R.id.edtAddFunds);
		txtError = (TextView) findViewById(R.id.txtError);
		btnAddFunds = (Button) findViewById(R.id.btnSave);
		txtPendingConnection =(TextView) findViewById(R.id.pending_connection_description);
		txtPowerDisconnected = (TextView) findViewById(R.id.power_disconnected_description);
		txtCardLabel =(TextView)findViewById(R.id.payment_method_card_label);
		txtCardExpiry =(TextView)findViewById(R.id.payment_method_card_expiry);
		txtCardChange =(TextView)findViewById(R.id.payment_method_card_change);
		imgCard =(ImageView)findViewById(R.id.img_card);
		txtErrorCardExpiry = (TextView)findViewById(R.id.txtError_card_expriy);

		txtCardChange.setOnClickListener(this);
		btnAddFunds.setOnClickListener(this);

		edtTextAddFunds.setText(amount);
		// Non-cancelable progress dialog shown while the add-funds request runs.
		pd = AUtils.getProgressDialog(this,false);

		edtTextAddFunds.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				// Skips the callback fired by this watcher's own setText below, since that text
				// equals amount. Without the check the watcher would recurse.
				if(!charSequence.toString().equals(amount)) {

					amount = AUtils.formatToNumbersOnly(charSequence.toString());
					// The lookahead keeps at least one character, so "000" becomes "0" rather than
					// empty.
					if(amount.length() > 0){
						// Leading zeros are dropped, e.g. "0012" becomes "12".
						amount = amount.replaceFirst("^0+(?=.)", "");
					}

					amount = "$" + AUtils.formatNumberWithCommas(amount);

					if (amount.length() < 1){
						amount = "$";
					}

					edtTextAddFunds.setText(amount);
					// Puts the caret back at the end after setText, so typing keeps appending
					// digits.
					edtTextAddFunds.setSelection(edtTextAddFunds.getText().toString().length());
				}

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

	}


	private void setData() {

		// Any exception here is printed and every later step is skipped. For example, a
		// non-numeric balance string makes parseDouble throw before the meter checks run.
		try {

			mToolbarTitle.setText(getString(R.string.settings_add_funds));
			edtTextAddFunds.setSelection(edtTextAddFunds.getText().toString().length());
			setupLinks();

			//Getting current member.
			currentMember = prefs.getCurrentMember();
			//Get user;
			user = prefs.getMember();
			meter = prefs.getMeter();
			// memberId comes from the current member if present, else from the stored user, else
			// stays empty. An empty id makes getPaymentCardList return without a request.
			memberId = currentMember != null ? currentMember.getMemberID() : "";
			memberId = currentMember == null && user != null ? user.getMemberId() : memberId;


			if (user != null && user.getCurrentBalanceDollars() != null) {
				accountBalance =Double.parseDouble(user.getCurrentBalanceDollars());
			}

			if (accountBalance < 10) {
				txtPowerDisconnected.setVisibility(View.VISIBLE);
			}
			else {
				txtPowerDisconnected.setVisibility(View.GONE);
			}

			if (meter == null) {
				Analytics.getInstance().trackEvent(addFundsDebugLogs, "meter is null");
				// Falls back to the current member's meter when preferences hold none.
				meter = currentMember != null ? currentMember.getMeter() : null;
			}

			// A meter pending connection hides the disconnected notice and disables save.
			// setButtonState later keeps save disabled for such a meter.
			if (meter != null && meter.getStatus().getStatus().equals ("pending_connection")) {
				txtPendingConnection.setVisibility(View.VISIBLE);
				txtPowerDisconnected.setVisibility(View.GONE);
				btnAddFunds.setEnabled(false);
				Analytics.getInstance().trackEvent(addFundsDebugLogs, "showing pending connection screen");

			}
			else
			{
				txtPendingConnection.setVisibility(View.GONE);
				btnAddFunds.setEnabled(true);
			}

			//For residential max add funds amount will be 500
			if (meter != null && meter.getRateClass().equals("residential")) {
				maxAddFundsAmount = 500;
			}

			// The message ends with the cap, e.g. the error string followed by "500." for a
			// residential meter.
			txtError.setText(getString(R.string.error_add_funds_amount) + maxAddFundsAmount +".");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Enables save only when the card is valid and the meter is not pending connection. Any
	 * exception is printed and leaves the button as it was.
	 */
	public void setButtonState() {
		try {

			if (isCardValid &&  !meter.getStatus().getStatus().equals ("pending_connection")) {
				btnAddFunds.setEnabled(true);
			} else {
				btnAddFunds.setEnabled(false);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//Make email and phone contact text clickable.
	public void setupLinks() {

		// Both helpers add spans to this same SpannableString and each sets it on the notice, so
		// after the second call the text carries both links.
		String myString = getString(R.string.add_funds_power_disconnected);

		SpannableString myUrlSpannableStringBuilder = new SpannableString(myString);

		setupEmailLink(myUrlSpannableStringBuilder);
		setupPhoneLink(myUrlSpannableStringBuilder);
	}

	/**
	 * Locates the support address inside the notice string and makes that range open a chooser for
	 * a plain-text email addressed to it.
	 */
	public void setupEmailLink(SpannableString myUrlSpannableStringBuilder) {

		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View view) {

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				String aEmailList[] = { "support@provider.example" };

				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
				startActivity(Intent.createChooser(emailIntent, ""));
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Keeps the link styling from the superclass but removes the underline.
				ds.setUnderlineText(false);
			}

		};

		String myString = getString(R.string.add_funds_power_disconnected);
		String emailString = "support@provider.example";

		int indexOfEmailTextStart = myString.indexOf(emailString);
		int indexOfEmailTextEnd = indexOfEmailTextStart + emailString.length();

		myUrlSpannableStringBuilder.setSpan(clickableSpan, indexOfEmailTextStart, indexOfEmailTextEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtPowerDisconnected.setMovementMethod(LinkMovementMethod.getInstance());
		txtPowerDisconnected.setText(myUrlSpannableStringBuilder);

	}

	/**
	 * Same pattern as setupEmailLink, but the phone number's range opens the dialer with the
	 * number filled in; it does not place the call.
	 */
	public void setupPhoneLink(SpannableString myUrlSpannableStringBuilder) {

		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View view) {

				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:5550100199"));
				startActivity(callIntent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}

		};

		String myString = getString(R.string.add_funds_power_disconnected);
		String phoneString = "(555) 010-0199";

		int indexOfPhoneTextStart = myString.indexOf(phoneString);
		int indexOfPhoneTextEnd = indexOfPhoneTextStart + phoneString.length();

		myUrlSpannableStringBuilder.setSpan(clickableSpan, indexOfPhoneTextStart, indexOfPhoneTextEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtPowerDisconnected.setMovementMethod(LinkMovementMethod.getInstance());
		txtPowerDisconnected.setText(myUrlSpannableStringBuilder);

	}

	public void getPaymentCardList() {

		// With no valid memberId no card is ever shown and isCardValid stays false.
		if (!Validation.isValid(memberId)) {
			return;
		}
		GDDataManager.get().getPaymentCardsList(memberId, new DataCallBack() {
			@Override
			public void update(DataUpdate data) {
			// Code 0 means success. Any other code is ignored and nothing is shown.
			if (data.code == 0) {
					ArrayList<GDCard> myList = (ArrayList<GDCard>) data.data;
					GDCard card = getSelectedOrDefaultCard(myList);
					if (card != null) {
						setCardData(card);
					}
					}
			}
		});

	}

	/**
	 * A card id in the launching intent wins; without one, the first card flagged default is used.
	 * If the requested id is absent it returns null even when a default exists, and selectedCardId
	 * keeps the requested id.
	 */
	private GDCard getSelectedOrDefaultCard(ArrayList<GDCard> myList) {

		selectedCardId = getIntent().getStringExtra("SELECTED_CARD_ID");

		if (selectedCardId != null) {

			for (GDCard card : myList) {
				if (card.getCardID().equals(selectedCardId)) {
					selectedCard = card;
					return card;
				}
			}
		}
		else {
			for (GDCard card: myList) {
				if (card.isDefault) {
					selectedCardId = card.getCardID();
					selectedCard = card;
					return card;
				}
			}
		}

		return null;
	}

	private void setCardData(GDCard card) {

		//Setting card label.
		txtCardLabel.setText(card.cardType + getString(R.string.ending_in_with_space)+ card.lastFour);

		//Setting card images.
		 if (card.getCardType() != null) {

			 // The lower-cased type picks the logo. Only four networks get their own image; every
			 // other type, empty included, gets the placeholder. A null type shows the add-card
			 // icon instead.
			 switch (card.getCardType().toLowerCase()) {

				 case "":
					 imgCard.setImageResource(R.drawable.placeholder);
					 break;

				 case "visa":
					 imgCard.setImageResource(R.drawable.visa);
					 break;

				 case "mastercard":
					 imgCard.setImageResource(R.drawable.mastercard);
					 break;

				 case "american express":
					 imgCard.setImageResource(R.drawable.amex);
					 break;

				 case "discover":
					 imgCard.setImageResource(R.drawable.discover);
					 break;

				 case "jcb":
					 imgCard.setImageResource(R.drawable.placeholder);
					 break;

				 case "diners club":
					 imgCard.setImageResource(R.drawable.placeholder);
					 break;

				 case "UnionPay":
					 imgCard.setImageResource(R.drawable.placeholder);
					 break;

				 default:
					 imgCard.setImageResource(R.drawable.placeholder);
					 break;

			 }

		 } else {
			 imgCard.setImageResource(R.drawable.icon_addcard);
		 }

		//Setting Card expiry date.
		validateCardExpiry(card);
		// Must follow validateCardExpiry, because that call sets the isCardValid flag this method
		// reads.
		setButtonState();
	}


	/**
	 * Shows the expiry as the month in MM format, a slash, then the year. An expired card gets red
	 * text, the error line and isCardValid false; otherwise neutral text and true.
	 */
	private boolean validateCardExpiry(GDCard card) {

		boolean isCardExpired = AUtils.isCardExpiredHelper(card.getExpirationYear(), card.getExpirationMonth());
		//Card is expired.
		if (isCardExpired) {
			txtCardExpiry.setText(getString(R.string.expired) + " "+ AUtils.getMonthInMMFormat(card.getExpirationMonth()) + "/" + card.getExpirationYear());
			txtErrorCardExpiry.setVisibility(View.VISIBLE);
			txtCardExpiry.setTextColor(getResources().getColor(R.color.cherry));
			isCardValid = false;
			return false;
		} else {
			txtCardExpiry.setText(getString(R.string.expires) + " "+ AUtils.getMonthInMMFormat(card.getExpirationMonth()) + "/" + card.getExpirationYear());
			txtErrorCardExpiry.setVisibility(View.GONE);
			txtCardExpiry.setTextColor(getResources().getColor(R.color.neutral01));
			isCardValid = true;
			return true;
		}

	}


	/**
	 * Parses the field's numeric characters as an int and accepts 1 through maxAddFundsAmount. For
	 * example, "$1,250" yields 1250, which fails at cap 500 and passes at 25000. A field left as
	 * "$" fails to parse, so the catch shows the error without the red tint.
	 */
	private boolean validateAmount(){

		try {
			String formattedAmount = AUtils.formatToNumbersOnly(edtTextAddFunds.getText().toString());
			int addFundsAmountInteger = Integer.parseInt(formattedAmount);


			if(addFundsAmountInteger > maxAddFundsAmount || addFundsAmountInteger < 1){
				txtError.setVisibility(View.VISIBLE);
				ViewCompat.setBackgroundTintList(edtTextAddFunds, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
				return false;
			}

			txtError.setVisibility(View.GONE);
			ViewCompat.setBackgroundTintList(edtTextAddFunds, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
			return true;

		}
		catch (Exception ex) {
			ex.printStackTrace();
			txtError.setVisibility(View.VISIBLE);
			return false;
		}


	}

	private void showConfirmationDialog() {

		// The message is the field text, then the confirm line, then the meter part, then line2 on
		// a new line. The meter part is the plain meter line when AccountFragment.oneMeterOnly is
		// set, or the current member's meter name before it.
		String amountConfirmationLine = edtTextAddFunds.getText().toString() + " " + getString(R.string.dialog_confirm_add_funds_line);

		if(AccountFragment.oneMeterOnly) {
			amountConfirmationLine += getString(R.string.dialog_confirm_add_funds_line1);
		}
		else if(currentMember!= null){
			amountConfirmationLine += " " + currentMember.getMeterName() + " " + getString(R.string.dialog_confirm_add_funds_line1);
		}

		amountConfirmationLine += "\n" + getString(R.string.dialog_confirm_add_funds_line2);

		AlertDialog.Builder builder = null;
		// API 21 and above get the Material light dialog theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
 			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
		} else {
			builder = new AlertDialog.Builder(this);
		}


		AlertDialog dialog = builder.setTitle(getString(R.string.confirm_adding_funds))
				.setMessage(amountConfirmationLine)
				.setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the watcher-held amount reduced to numbers, e.g. "$1,250" becomes
						// the digits 1250.
						billingAddFunds(AUtils.formatToNumbersOnly(amount));
					}
				})
				.setNegativeButton(getString(R.string.btn_cancel),  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();

		// Non-cancelable, so only Confirm or Cancel closes it.
		dialog.setCancelable(false);
		dialog.show();
		App.setDefaulDialogStyle(dialog, this);
	}

	private void showErrorDialog(String errorMessage) {

		// Falls back to a stock message when none is given, as the exception path does. OK just
		// closes the dialog.
		if (!Validation.isValid(errorMessage)) {
			errorMessage = getString(R.string.dialog_add_funds_error_description);
		}

		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
		} else {
			builder = new AlertDialog.Builder(this);
		}

		AlertDialog dialog = builder.setTitle(getString(R.string.dialog_add_funds_error_title))
				.setMessage(errorMessage)
				.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}) .create();

		dialog.setCancelable(false);
		dialog.show();
		App.setDefaulDialogStyle(dialog, this);
	}

	private void billingAddFunds(final String amount){

		// The progress dialog appears only when a network is reported available, but the request
		// is sent either way. Each later path dismisses it only if it is showing.
		if (ConnectivityStatus.isNetworkAndInternetAvailable(this))
			pd.show();

		try {

			// The request carries memberId, the amount as a double, a hash derived from memberId,
			// and the static selectedCardId.
			String hashedId = AUtils.hashdIdHelperForBillingAddFunds(memberId);
			GDDataManager.get().billingAddFunds(memberId, Double.valueOf(amount), hashedId, false, selectedCardId, new DataCallBack() {
				@Override
				public void update(DataUpdate data) {

					if (pd.isShowing())
						pd.dismiss();

					// Success needs both code 0 and non-null data. Either failure logs a failure
					// event and shows the message from getErrorMessage.
					if (data.code == 0){

						if (data.data != null) {
							// selectedCard is set by this point, because save requires
							// isCardValid, which is only set after a found card reaches
							// setCardData.
							trackEventaddFunds(amount, selectedCard.isDefault, "success");
							// Closes this screen with its back animation, then opens home with an
							// extra asking it to show the success dialog.
							AddFundsActivity.this.onBackPressed();
							Intent intent = new Intent(AddFundsActivity.this, HomeActivity.class);
							intent.putExtra("SHOW_ADD_FUNDS_SUCCES_DIALOG", true);
							startActivity(intent);
						}
						else {
							trackEventaddFunds(amount, selectedCard.isDefault, "failure");
							showErrorDialog(AUtils.getErrorMessage(data.message));
						}
					}
					else {
						trackEventaddFunds(amount, selectedCard.isDefault, "failure");
						showErrorDialog(AUtils.getErrorMessage(data.message));
					}
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
			if (pd.isShowing())
				pd.dismiss();
			showErrorDialog(null);
		}
	}

	@Override
	public void onBackPressed() {
		// Every exit from this screen, including after success, uses the back slide animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	}



	/**
	 * Sends one addFunds analytics event holding the amount, the outcome text and whether the card
	 * is the default. A JSON error is printed, and the partly filled object is still sent.
	 */
	public static void trackEventaddFunds(String amount, Boolean isPrimaryCard, String paymentResponse) {

		JSONObject JsonObject = new JSONObject();
		try {
			JsonObject.put("amount", amount);
			JsonObject.put("paymentResponse", paymentResponse);
			JsonObject.put("isPrimaryCard", isPrimaryCard);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Analytics.getInstance().trackEvent("addFunds", JsonObject);

	}

}
