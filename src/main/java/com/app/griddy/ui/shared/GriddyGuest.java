/*
 * Static helpers for the guest experience: a banner whose button opens guest enrollment and logs
 * the page it came from, an in-layout home-size picker that saves the choice to the server, labels
 * for the stored home-size values, and a recursive enable/disable for view trees. The picker works
 * on views already present in the caller's layout: the panel, blur background, error text, Select
 * button and enrollment button. It keeps the centred position in the static selectedItem, which is
 * reset on every call. After a successful save the caller hears of it through DialogResponse and
 * the enrollment button is enabled again.
 */
package com.app.griddy.ui.shared;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.Member;
import com.app.griddy.ui.accounts.signUp.ContinueGuestEnrollment;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.home.StatementFragment;
import com.app.griddy.ui.home.UsageFragment;
import com.app.griddy.ui.shared.homeSize.HomeType;
import com.app.griddy.ui.shared.homeSize.HomeTypesAdapter;
import com.app.griddy.ui.shared.homeSize.LinePagerIndicatorDecoration;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.DialogManager;
import com.app.griddy.utils.DialogResponse;
import com.app.griddy.utils.OnItemClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GriddyGuest {

    /**
     * Values sent to and read from the API as home_size. The names do not match the values: the
     * apartment type is stored as "small" and the small home as "medium".
     */
    public static final String HOME_TYPE_APARTMENT ="small";
    public static final String HOME_TYPE_SMALL_HOME = "medium";
    public static final String HOME_TYPE_LARGE_HOME = "large";

    public static final String API_ATTRIBUTE_HOME_SIZE = "home_size";
    public static final String API_ATTRIBUTE_ZIP_CODE = "zip_code";
    public static final String API_ATTRIBUTE_CONTRACT_END_DATE = "contract_end_date";

    /**
     * Banner ids passed to setUpGuestBanner, which maps each one to the page name sent with the
     * enrollment click event.
     */
    public static final int GUEST_BANNER_PRICE = 0;
    public static final int GUEST_BANNER_STATEMENT = 1;
    public static final int GUEST_BANNER_USAGE = 2;
    public static final int GUEST_BANNER_SAVINGS = 3;
    public static final int GUEST_BANNER_ACCOUNT = 4;

    public static final String GG_STATUS_ACTIVE = "active";
    public static final String GG_STATUS_AVAILABLE="available";
    public static final String GG_STATUS_CONVERTED="converted";
    public static final String GG_STATUS_UNAVAILABLE="unavailable";

    /**
     * Adapter position the picker last scrolled to. It starts at 1, the middle item, which matches
     * the initial scroll in showHomeTypeDialog.
     */
    static int selectedItem=1;

    public static void setUpGuestBanner(View guestView , final int banner , final Activity context) {
        TextView txtMarketing = (TextView) guestView.findViewById(R.id.txtMarketing);
        Button btnGoGriddy = (Button) guestView.findViewById(R.id.btnGoGriddy);
        // An id outside the five banner constants leaves the page name empty, so the click is
        // still tracked, but with an empty page.
        String screenTrackName = "";
        switch (banner){
            case GUEST_BANNER_PRICE:
                screenTrackName = "wholesalePrice";
                break;
            case GUEST_BANNER_STATEMENT:
                screenTrackName = "statement";
                break;
            case GUEST_BANNER_USAGE:
                screenTrackName = "usage";
                break;
            case GUEST_BANNER_SAVINGS:
                screenTrackName = "savings";
                break;
            case GUEST_BANNER_ACCOUNT:
                screenTrackName = "account";
                break;
        }
        // Captured in a final copy so the click listener can read the page name resolved above.
        final String finalScreenTrackName = screenTrackName;
        // Clears the translucent status bar and paints it with the app's neutral color. This needs
        // the activity's window, so context must be an Activity.
        Window window = context.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.neutral01));
        btnGoGriddy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentEnrollment = new Intent(context, ContinueGuestEnrollment.class);
                Intent intent = new Intent(intentEnrollment);
                context.startActivity(intent);
                context .overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                Analytics.getInstance().trackEvent("clickFinishEnrolling","page", finalScreenTrackName);
            }
        });
    }

    public static void showHomeTypeDialog(final View mainView, final Context context, final DialogResponse dialogResponse) {
        final LinearLayout llHomeTypeDialog = (LinearLayout) mainView.findViewById(R.id.llHomeTypeDialog);
        final View blurView = mainView.findViewById(R.id.blurBackground);
        final TextView txtError = (TextView) mainView.findViewById(R.id.txtError);
        llHomeTypeDialog.setVisibility(View.VISIBLE);
        blurView.setVisibility(View.VISIBLE);
        Button btnSelect = (Button) mainView.findViewById(R.id.btnSelect);
        final RecyclerView recyclerViewHomeTypes = (RecyclerView) mainView.findViewById(R.id.rcHomeTypes);
        final View btnGoGriddy = mainView.findViewById(R.id.btnGoGriddy);

        // The enrollment button stays disabled until a home size has been saved; only the success
        // branch of the Select handler turns it back on.
        btnGoGriddy.setEnabled(false);

        ViewGroup.LayoutParams params = llHomeTypeDialog.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The height wraps the content and the width comes from DialogManager, so the in-layout
        // panel matches the size of the app's other dialogs.
        params.width = DialogManager.getDialogWidth(context);
        llHomeTypeDialog.setLayoutParams(params);

        final ArrayList<HomeType> homeTypesList = new ArrayList<>();
        // Listed smallest to largest and all unselected, so the Select handler finds a size only
        // after an entry has been marked selected.
        homeTypesList.add(new HomeType(HOME_TYPE_APARTMENT , false));
        homeTypesList.add(new HomeType(HOME_TYPE_SMALL_HOME ,false));
        homeTypesList.add(new HomeType(HOME_TYPE_LARGE_HOME , false));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        PagerSnapHelper snapHelper = new PagerSnapHelper();

        recyclerViewHomeTypes.setLayoutManager(layoutManager);
        // Reset on every call because the field is static and would otherwise keep the position
        // from an earlier showing of the picker.
        selectedItem=1;
        recyclerViewHomeTypes.setAdapter(new HomeTypesAdapter(context, homeTypesList, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the card that is already centred does nothing; any other tap scrolls
                // that card to the centre and records its position.
                if(position != selectedItem) {
                    recyclerViewHomeTypes.smoothScrollToPosition(position);
                    selectedItem = position;
                }
            }
        }));
        // PagerSnapHelper.attachToRecyclerView throws if an OnFlingListener is already set, which
        // is the case when the picker is shown again on the same RecyclerView. Clearing it first
        // lets the new snap helper attach each time.
        recyclerViewHomeTypes.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(recyclerViewHomeTypes);

        // The page indicator is added only once, so repeated showings do not stack several
        // indicators on the list.
        if (recyclerViewHomeTypes.getItemDecorationCount() == 0) {
            recyclerViewHomeTypes.addItemDecoration(new LinePagerIndicatorDecoration());
        }
        Handler handler=new Handler();
        // Posting with zero delay runs the scroll after the current layout pass, when the
        // adapter's items exist, so the middle entry (index 1, the small home) starts centred.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerViewHomeTypes.smoothScrollToPosition(1);
            }
        },0);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String homesize = "";
                // Takes the first entry whose selected flag is set. If none is set, homesize stays
                // empty and the error text is shown instead of calling the server.
                Iterator it = homeTypesList.iterator();
                while (it.hasNext()){
                    HomeType obj = (HomeType)it.next();
                    if (obj.getSelected()){
                        homesize = obj.getHomeType();
                        break;
                    }
                }
                if(!homesize.equals("")) {
                    Member member = new APrefs().getCurrentMember();
                    txtError.setVisibility(View.GONE);
                    final String selectedHomeSize = homesize;
                    // Sends only the home_size attribute for the current member. The panel stays
                    // open until the server answers.
                    GDDataManager.get().getApiClient().updateGuest(member.getMemberID(), GriddyGuest.API_ATTRIBUTE_HOME_SIZE, homesize, new DataCallBack() {
                        @Override
                        public void update(final DataUpdate update) {
                            // Success needs both code 0 and a non-null payload. On any other
                            // answer the panel stays open and a generic error toast lets the user
                            // try again.
                            if (update.code == 0 && update.data != null) {
                                llHomeTypeDialog.setVisibility(View.GONE);
                                blurView.setVisibility(View.GONE);
                                dialogResponse.onSelection(selectedHomeSize);
                                mainView.findViewById(R.id.btnGoGriddy).setEnabled(true);
                            } else {
                                App.toast(context.getString(R.string.error_general));
                            }
                        }
                    });
                }else{
                    txtError.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Clears cached billing and usage data, then asks the current home activity to reload its
     * billing fragment, so screens rebuilt after a guest profile change use fresh data. A live
     * HomeActivity instance is required.
     */
    public static void resetDataOnGuestProfileUpdate() {
        StatementFragment.resetUserBilling();
        UsageFragment.resetUsageGraphData();
        HomeActivity.currentInstance().onBillingFragmentAttach();
    }

    /**
     * Maps stored API values to display labels; for example, "medium" gives "Small Home". Unknown
     * values give an empty string, and type must be non-null.
     */
    public static String getFormattedHomeType(String type){
        if(type.equals(HOME_TYPE_APARTMENT)){
            return "Apartment/Condo";
        }else if (type.equals(HOME_TYPE_SMALL_HOME)){
            return "Small Home";
        }else if(type.equals(HOME_TYPE_LARGE_HOME)){
            return "Large Home";
        }else{
            return "";
        }
    }

    /**
     * Walks the whole tree depth first and sets the enabled state on every view except the
     * btnSelect button, ViewPagers and ScrollViews. The skipped containers are still descended
     * into, so their children do change state. As a result, disabling a screen behind the
     * home-size panel leaves its Select button usable.
     */
    public static void enableDisableView(View view, boolean enabled) {
        if((!(view instanceof Button) || view.getId() != R.id.btnSelect) && !(view instanceof ViewPager) && !(view instanceof ScrollView)){
            view.setEnabled(enabled);
        }
        if ( view instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup)view;

            for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

}
