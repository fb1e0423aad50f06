/*
 * Shows the current member's transactions one page at a time, under a header with the account
 * balance and above a footer that loads more. onCreate builds the toolbar, header and footer,
 * requests page 1, then binds the adapter to the shared transactions list. Each successful
 * response appends the parsed page to that list, refreshes the adapter and shows or hides the
 * footer from the server's has-next flag. A footer click requests the next page, and a failed
 * request steps PAGE_NUMBER back.
 */
package com.app.griddy.ui.home.transactions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDParser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class TransactionsActivity extends BaseActivity implements View.OnClickListener{

    private TextView mToolbarTitle, txtAccountBlance;
    private ListView listviewTransactions;
    private LinearLayout llListviewFooter, llListviewHeader;

    private final String HEADER_MONTH_FORMAT = "MMMM yyyy";
    /**
     * The adapter holds this same list instance, so responses append to it in place, and it must
     * never be reassigned.
     */
    private ArrayList<Transaction> transactions = new ArrayList<>();

    private TransactionsListAdapter listAdapter;

    private Member member;
    private APrefs prefs = new APrefs();
    /**
     * The highest page requested so far; pages start at 1.
     */
    private int PAGE_NUMBER = 1;
    private final int NO_OF_TRANSACTIONS_PER_PAGE = 25;
    /**
     * Only updateData applies this flag to the footer's visibility.
     */
    private boolean hasMoreTransactions = false;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);

        member = prefs.getCurrentMember();

        setActionBar();
        initUi();
        // The callback calls updateData, which needs the adapter that setData creates, so the
        // response must arrive after setData returns.
        getDeposits(PAGE_NUMBER);
        setData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.llTransactionsListFooter){
            // Incremented before the request so the failure branch can tell whether the failed
            // page is still the latest one.
            PAGE_NUMBER++;
            getDeposits(PAGE_NUMBER);
            Analytics.getInstance().trackEvent("clickMoreTransactions");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().trackPageView (getString (R.string.track_transactions_history), this);
    }

    @Override
    public Context getChildContext () {
        return this;
    }
    public void initUi(){
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText(getString(R.string.title_activity_transactions));

        listviewTransactions = (ListView) findViewById(R.id.listViewTransactions);

        // Header and footer are inflated without a parent so they can be handed to the ListView as
        // header and footer views.
        llListviewHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.transaction_list_header, null);
        llListviewFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.transaction_list_footer, null);
        llListviewFooter.setOnClickListener(this);

        txtAccountBlance = (TextView) llListviewHeader.findViewById(R.id.txtAccountBalance);

        if (listviewTransactions != null) {
            // Removing before adding keeps a repeated initUi call from attaching them twice; this
            // also runs before setData calls setAdapter.
            listviewTransactions.removeHeaderView(llListviewHeader);
            listviewTransactions.addHeaderView(llListviewHeader);
            listviewTransactions.removeFooterView(llListviewFooter);
            listviewTransactions.addFooterView(llListviewFooter);
        }
    }

    private void setData(){
        listAdapter = new TransactionsListAdapter(transactions, TransactionsActivity.this);
        listviewTransactions.setAdapter(listAdapter);
        // The header's balance comes from the cached member data in GDDataManager, not from the
        // transaction pages.
        txtAccountBlance.setText(AUtils.formatDollarAmount(GDDataManager.get().getMe().currentBalanceDollars));
    }

    private void updateData(){
        listAdapter.notifyDataSetChanged();
        llListviewFooter.setVisibility((hasMoreTransactions)? View.VISIBLE : View.GONE);
    }

    //Communicate with network
    public void getDeposits(final int page) {
        // Requests one page of up to 25 transactions for the member loaded in onCreate.
        GDDataManager.get().getDeposits(member.getMemberID(), page , NO_OF_TRANSACTIONS_PER_PAGE, new DataCallBack() {
            @Override
            public void update(DataUpdate u) {
                // A response counts as success only when its code is 0 and it carries data, which
                // is read as a JsonObject.
                if (u.code == 0 && u.data!=null){
                    JsonObject result = (JsonObject) u.data;
                    transactions.addAll(GDParser.getDeposits(result));
                    hasMoreTransactions = GDParser.getDepositsHasNext(result);
                    updateData();
                }
                else{
                    // Rolls back only the latest page. Example: two clicks raise PAGE_NUMBER to 3.
                    // If page 2 fails, nothing changes; if page 3 fails, PAGE_NUMBER becomes 2, so
                    // the next click asks for page 3 again.
                    if (page == PAGE_NUMBER) {
                        PAGE_NUMBER = page - 1;
                    }
                    App.toast(getString(R.string.error_general));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the back animation replaces the default exit transition.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
}
