/*
 * Shows the member's saved payment cards, newest expiry first with the default card on top, and
 * lets the user pick one or add another. onCreate builds the toolbar and views, then
 * getPaymentCardList asks GDDataManager for the cards of the current Member, or of the stored
 * GDUser when there is no current member. The callback sorts the result into cardList and installs
 * a fresh adapter. Tapping an unexpired card sends its id back to AddFundsActivity. The footer
 * label opens AddCard with GO_BACK_TO set so AddCard returns here afterwards.
 */
package com.app.griddy.ui.accounts.settings.addFundsSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDCard;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.accounts.settings.paymentSettings.AddCard;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.Validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PaymentMethodsActivity extends BaseActivity implements View.OnClickListener {

    private TextView lblAddNewCard;
    private ListView listViewPaymentMethods;

    private PaymentMethodListAdapter paymentMethodListAdapter;

    /**
     * Stays null until the card-list callback succeeds, which is why the item click handler checks
     * it.
     */
    ArrayList<GDCard> cardList;

    /*Window Components*/
    private TextView mToolbarTitle;

    private Context context;
    /**
     * Created in initUi and shown only while the card request is pending and a connection exists.
     */
    Dialog pd;
    APrefs prefs = new APrefs();
    Member currentMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.app.griddy.R.layout.activity_payment_methods);
        setActionBar();
        // initUi must run before getPaymentCardList, because that method uses pd, currentMember
        // and listViewPaymentMethods.
        initUi();
        setData();
        getPaymentCardList();

        Analytics.getInstance().trackPageView("Payment Method", this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lblAddNewCard:
                Analytics.getInstance().trackEvent("clickAddNewCard","addFunds");
                Intent intent = new Intent(this, AddCard.class);
                // AddCard reads this extra in callSuccessScreen to decide which screen to open
                // after the card is saved.
                intent.putExtra("GO_BACK_TO", "AddFundsActivity");
                startActivity(intent);
                overridePendingTransition(com.app.griddy.R.anim.activity_in, com.app.griddy.R.anim.activity_out);
                break;

            default:
                break;
        }

    }

    private void initUi() {

        context = this;
        pd = AUtils.getProgressDialog(context, false);

        currentMember = prefs.getCurrentMember();


        mToolbarTitle = (TextView) findViewById(com.app.griddy.R.id.toolbarTitle);
        listViewPaymentMethods = (ListView) findViewById(R.id.listViewPaymentMethods);
        View view = getLayoutInflater().inflate(R.layout.footer_payment_list, null);
        lblAddNewCard = (TextView) view.findViewById(R.id.lblAddNewCard);
        lblAddNewCard.setOnClickListener(this);
        // The footer sits after the last card, so its list position equals cardList.size().
        listViewPaymentMethods.addFooterView(view);

        listViewPaymentMethods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignores taps on the footer row (position cardList.size()) and taps made before
                // any list has loaded; the footer label handles its own click.
                if (cardList == null || position >= cardList.size()) return;

                // Tapping an expired card does nothing.
                if (!AUtils.isCardExpiredHelper(cardList.get(position).getExpirationYear(), cardList.get(position).getExpirationMonth())) {

                    paymentMethodListAdapter.notifyDataSetChanged();
                    backToAddFunds(cardList.get(position).getCardID());

                }

            }
        });

    }

    @Override
    public void setActionBar() {

        Toolbar toolbar = (Toolbar) findViewById(com.app.griddy.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.back_arrow));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    private void setData() {

        mToolbarTitle.setText(getString(com.app.griddy.R.string.settings_payment_methods));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.app.griddy.R.anim.activity_back_in, com.app.griddy.R.anim.activity_back_out);
    }

    private void getPaymentCardList() {

        // The request below is made even offline; only the dialog depends on connectivity, and
        // dismissPorgressDialog copes with either case.
        if (ConnectivityStatus.isNetworkAndInternetAvailable(this)) {
            pd.show();
        }

        GDUser gdUser = prefs.getMember();

        // Starts empty so Validation.isValid always gets a string; the current member's id is used
        // first and the stored user's id only when no current member exists.
        String memberId = "";
        if (currentMember != null) memberId = currentMember.getMemberID();

        if (currentMember == null) {
            if (gdUser != null) {
                memberId = gdUser.getMemberId();
            }
        }

        // With no valid id no request is made and the dialog is closed.
        if (Validation.isValid(memberId)) {
            GDDataManager.get().getPaymentCardsList(memberId, new DataCallBack() {

                @Override
                public void update(DataUpdate data) {

                    dismissPorgressDialog();

                    // On a nonzero code the list and adapter are left as they were.
                    if (data.code == 0) {

                        cardList = (ArrayList<GDCard>) data.data;


                        try
                        {
                            // Comparing rhs to lhs sorts in descending order, so a card expiring
                            // 12/2027 comes before one expiring 03/2025. If building an expiry
                            // date throws NumberFormatException, the sort is abandoned and the
                            // list is used as it stands.
                            if (cardList.size() > 1) {
                                Collections.sort(cardList, new Comparator<GDCard>() {
                                    @Override
                                    public int compare(GDCard lhs, GDCard rhs) {
                                        return rhs.getExpirationMonthYearCalendar().getTime().compareTo(lhs.getExpirationMonthYearCalendar().getTime());
                                    }
                                });
                            }
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }

                        // Moves only the first card flagged default to index 0, keeping the rest
                        // in sorted order: [A, B(default), C] becomes [B, A, C].
                        for (int i = 0; i < cardList.size(); i++) {
                            if (cardList.get(i).isDefault()) {
                                GDCard gdCard = cardList.remove(i);
                                cardList.add(0, gdCard);
                                break;
                            }
                        }

                        // A new adapter is built on each successful load instead of updating the
                        // old one.
                        paymentMethodListAdapter = new PaymentMethodListAdapter(context, cardList);
                        listViewPaymentMethods.setAdapter(paymentMethodListAdapter);

                    }


                }
            });
        } else {
            dismissPorgressDialog();
        }

    }

    private void backToAddFunds(String cardId) {
        Intent intent = new Intent(this, AddFundsActivity.class);
        // CLEAR_TOP returns to an existing AddFundsActivity and removes the screens above it,
        // including this one, passing the chosen card id.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SELECTED_CARD_ID", cardId);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * Checks isShowing so it can be called whether or not the dialog was shown.
     */
    private void dismissPorgressDialog() {
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    public Context getChildContext() {
        return this;
    }

}
