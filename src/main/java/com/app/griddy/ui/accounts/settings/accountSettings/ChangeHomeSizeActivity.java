/*
 * Lets a guest member pick one of three home sizes and saves it through updateGuest under the
 * field "home_size". Each row maps to a code: apartment to "small", small home to "medium", large
 * home to "large". select() records the code and repaints all three markers and icons. init loads
 * currentMember from APrefs, and setData then preselects the member's stored guest home type, so
 * init must run first. On success the formatted label is returned under "HOME_SIZE_UPDATED" and
 * analytics records the size with the COMING_FROM_PAGE extra.
 */
package com.app.griddy.ui.accounts.settings.accountSettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.Member;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.ui.shared.GriddyGuest;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.Validation;

public class ChangeHomeSizeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded from APrefs at the end of init; setData checks it for null before reading it.
     */
    Member currentMember;

    private TextView mToolbarTitle;
    APrefs pref=new APrefs();
    private Button btnSave;

    private LinearLayout llApartment;

    private LinearLayout llSmallHome;

    private LinearLayout llLargeHome;

    private ImageView imgSelectionApartment;
    private ImageView imgSelectionSmallHome;
    private ImageView imgSelectionLargeHome;

    private ImageView imgApartment;
    private ImageView imgSmallHome;
    private ImageView imgLargeHome;

    /**
     * Null until a row is tapped or setData preselects a stored type; holds one of the codes sent
     * to the server.
     */
    private String selection;

    /**
     * Taken from the launching intent and only passed to analytics; it is null when the extra is
     * absent.
     */
    private String comingFromPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_home_size);

        comingFromPage=getIntent().getStringExtra("COMING_FROM_PAGE");
        setActionBar();
        init();
        setData();
    }

    public void setData() {

        // A stored "medium", for example, highlights the middle row and makes Save send "medium"
        // without a tap. A stored value outside the three codes leaves all rows inactive, but it
        // still becomes the selection.
        if (currentMember != null && Validation.isValid(currentMember.getGuestHomeType())) {
           select(currentMember.getGuestHomeType());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            // The row labels and codes differ by one step: the apartment row sends "small" and the
            // small-home row sends "medium".
            case R.id.llApartment: {
                selection = "small";
                select(selection);
                break;
            }
            case R.id.llSmallHome: {
                selection = "medium";
                select(selection);
                break;
            }
            case R.id.llLargeHome: {
                selection = "large";
                select(selection);
                break;
            }
            case R.id.btnSaveChanges: {
                // If no row was preselected or tapped, selection is still null: nothing is sent
                // and the error is shown.
                if (selection != null) {
                    updateHomeSize(selection);
                } else {
                    App.toast(getString(R.string.error_general));
                }
                break;
            }
        }
    }

    public void updateHomeSize(final String homeSize) {

        // Success needs both code 0 and non-null data. Otherwise a toast is shown and the
        // selection is kept for a retry.
        GDDataManager.get().getApiClient().updateGuest(currentMember.getMemberID(),
                "home_size", homeSize, new DataCallBack() {
                    @Override
                    public void update(DataUpdate dataUpdate) {
                        if (dataUpdate.code == 0
                                && dataUpdate.data != null) {
                            Intent i = new Intent();
                            // This uses homeSize, the value that was sent to the server.
                            i.putExtra("HOME_SIZE_UPDATED", GriddyGuest.getFormattedHomeType(homeSize));
                            setResult(RESULT_OK, i);
                            finish();
                            overridePendingTransition(R.anim.activity_back_in,
                                    R.anim.activity_back_out);
                            Analytics.getInstance().trackGuestUpdatHomesize(homeSize,comingFromPage);
                        } else {
                            App.toast(getString(R.string.error_general));
                        }
                    }
                });
    }

    /**
     * Also assigns the field, so a preselected value can be saved directly. selection must be
     * non-null: callers pass a literal or a value that passed Validation.isValid. Each of the six
     * images is set to its active form only when its code matches.
     */
    public void select(String selection) {
        this.selection = selection;
        imgSelectionApartment.setImageDrawable(selection.equals("small")
                ? getDrawable(R.drawable.oval_selected) : getDrawable(R.drawable.oval));
        imgSelectionSmallHome.setImageDrawable(selection.equals("medium")
                ? getDrawable(R.drawable.oval_selected) : getDrawable(R.drawable.oval));
        imgSelectionLargeHome.setImageDrawable(selection.equals("large")
                ? getDrawable(R.drawable.oval_selected) : getDrawable(R.drawable.oval));
        imgApartment.setImageDrawable(getDrawable(selection.equals("small")
                ? R.drawable.apartment_active : R.drawable.apartment_inactive));
        imgSmallHome.setImageDrawable(getDrawable(selection.equals("medium")
                ? R.drawable.small_home_active : R.drawable.small_home_inactive));
        imgLargeHome.setImageDrawable(getDrawable(selection.equals("large")
                ? R.drawable.large_home_active : R.drawable.large_home_inactive));
    }

    public void init() {

        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText(getString(R.string.account_settings_home_size));
        btnSave = (Button) findViewById(R.id.btnSaveChanges);

        llApartment = (LinearLayout) findViewById(R.id.llApartment);
        llSmallHome = (LinearLayout) findViewById(R.id.llSmallHome);
        llLargeHome = (LinearLayout) findViewById(R.id.llLargeHome);
        imgSelectionApartment = (ImageView) findViewById(R.id.imgSelectionApartment);
        imgSelectionSmallHome = (ImageView) findViewById(R.id.imgSelectionSmallHome);
        imgSelectionLargeHome = (ImageView) findViewById(R.id.imgSelectionLargeHome);
        imgApartment = (ImageView) findViewById(R.id.imgApartment);
        imgSmallHome = (ImageView) findViewById(R.id.imgSmallHome);
        imgLargeHome = (ImageView) findViewById(R.id.imgLargeHome);

        llApartment.setOnClickListener(this);
        llSmallHome.setOnClickListener(this);
        llLargeHome.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        currentMember = pref.getCurrentMember();

    }


    @Override
    public Context getChildContext() {
        return this;
    }
}
