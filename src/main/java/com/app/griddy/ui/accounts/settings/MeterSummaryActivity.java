/*
 * Lists the account's meters. initUi reads all members from preferences, keeps those that have a
 * meter and builds the adapter; setUi then sets the title and attaches the adapter to the list.
 * The list is built once in onCreate, and onResume only logs a page view.
 */
package com.app.griddy.ui.accounts.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.model.Member;
import com.app.griddy.ui.accounts.adapter.MeterSummaryListAdapter;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;

import java.util.ArrayList;

public class MeterSummaryActivity extends BaseActivity implements View.OnClickListener {
    private ListView meterListView;
    private MeterSummaryListAdapter meterListAdapter;
    private ArrayList<Member> members;
    private APrefs prefs = new APrefs();
    private TextView mToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_summary);
        setActionBar();
        // initUi must run before setUi, which uses the list view, title view and adapter that
        // initUi creates.
        initUi();
        setUi();
    }

    public void initUi() {
        mToolbarTitle =findViewById(R.id.toolbarTitle);
        meterListView = findViewById(R.id.meterListView);
        members = prefs.getAllMembers();
        meterListAdapter = new MeterSummaryListAdapter(MeterSummaryActivity.this, filterOutIncompleteMembers(members));
    }


    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().trackPageView("Meter Summary", MeterSummaryActivity.this);
    }

    public void setUi() {
        mToolbarTitle.setText(getString(R.string.settings_meter_summary));
        meterListView.setAdapter(meterListAdapter);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns a new list holding, in their original order, only the members whose meter is
     * non-null: three members with one meter missing give a list of two. An empty input is
     * returned as the same list object, not as a copy.
     */
    public ArrayList<Member> filterOutIncompleteMembers(ArrayList<Member> membersUnfiltered){
        ArrayList<Member> membersFiltered = new ArrayList<Member>();;
        if (membersUnfiltered.size() == 0){
            membersFiltered = membersUnfiltered;
        }
        else{
            for (Member membA : membersUnfiltered){
                if (membA.getMeter() != null){membersFiltered.add(membA);}
            }
        }
        return membersFiltered;
    }


    @Override
    public Context getChildContext() {
        return this;
    }


}
