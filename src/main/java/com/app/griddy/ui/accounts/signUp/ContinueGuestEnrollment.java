/*
 * Screen inviting a guest to finish enrolling: Next opens SignUpUserAddress with a forward slide,
 * while the back or Cancel control leaves through onBackPressed. The page view is logged once, in
 * onCreate.
 */
package com.app.griddy.ui.accounts.signUp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.ui.shared.BaseActivity;

public class ContinueGuestEnrollment extends BaseActivity implements View.OnClickListener {

    private TextView toolbarTitle;
    private Button btnNext;
    private TextView toolbarCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continue_guest_enrollment);
        setActionBar();
        showCancelToolBarAndHideCustomToolBar();
        initUi();
        Analytics.getInstance().trackPageView(getString(R.string.track_finsih_enrolling), this);
    }

    private void initUi() {
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarCancel = (TextView) findViewById(R.id.actionCancel);
        btnNext = (Button) findViewById(R.id.next);
        btnNext.setOnClickListener(this);
        toolbarCancel.setOnClickListener(this);
        toolbarTitle.setText(getString(R.string.ready_to_go_griddy));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Back and Cancel share one path; R.id.next is the last case, so it needs no break.
            case R.id.imgBtnBack:
            case R.id.actionCancel:
                onBackPressed();
                break;

            case R.id.next:
                Intent intent = new Intent(new Intent(this, SignUpUserAddress.class));
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
