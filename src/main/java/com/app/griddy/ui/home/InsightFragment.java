/*
 * Shows the live wholesale energy price on a rotating gauge, a horizontal strip of forecast prices
 * with hourly weather, and a countdown to the next refresh, plus guest zip-code dialogs, an
 * offline banner and a news card. A load runs getData, then getPriceData (members), callMeterData
 * (meter and settlement point) and callInsighInfo (prices). sortData builds the shared
 * mGDPriceRanges list, and both the gauge and the strip read from it. initUi must run before
 * checkForGuest, because the guest banner is used there. A per-minute Timer is started in
 * onCreateView and cancelled in onDestroyView. The countdown is cancelled in onDestroy and
 * restarted in onResume.
 */
package com.app.griddy.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.BillingAccount;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDInsightItem.InsightModel;
import com.app.griddy.data.GDInsightItem.Meter;
import com.app.griddy.data.GDInsightItem.MeterModel;
import com.app.griddy.data.GDInsightItem.SingleMeterPerAccountPolicy;
import com.app.griddy.data.GDParser;
import com.app.griddy.model.GDPriceRange;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.home.adapters.PlansInsightAdapter;
import com.app.griddy.ui.home.notifications.NewsCardManager;
import com.app.griddy.ui.home.notifications.NotificationsActivity;
import com.app.griddy.ui.shared.GriddyGuest;
import com.app.griddy.ui.shared.OnItemViewClickListener;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.DialogManager;
import com.app.griddy.utils.Validation;
import com.google.gson.JsonObject;
import com.johnhiott.darkskyandroidlib.RequestBuilder;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.tags.Tags;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InsightFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag used by the Log calls in this fragment.
     */
    private static String TAG = "InsightFragment";
    /**
     * Holds the instance made by the most recent newInstance call, which getCurrentInstance
     * returns; it is overwritten on each newInstance.
     */
    private static InsightFragment insightFragment;
    private RecyclerView mRecyclerPlan;
    private TextView mTxtTimeInsight;
    private TextView mTxtPriceAmount;
    private ImageView mImgMeterPointer;
    private Context context;
    private View view = null;
    private PlansInsightAdapter plansInsightAdapter;
    private OnItemViewClickListener<GDPriceRange> plansListAdapterInterface;
    /**
     * Angle the pointer was last left at; it is updated only when a moveMeter animation ends.
     */
    private float lastMeterPosition = 0f;
    /**
     * Countdown to the next price refresh; it is null when no countdown is running, so
     * startRefreshTimer and onFinish can tell whether one exists.
     */
    private CounterClass timer;
    private TextView txtLastUpdatedTimestamp;
    private TextView txtWeather;
    private ImageView imgWeather;
    /**
     * Settlement point of the current meter, or a fixed fallback for guests whose meter request
     * failed; it is passed to callInsighInfo.
     */
    private String settlementPoint;
    private View BottomPlaceHolder;
    private GDUser user;
    private Member currentMember;
    private APrefs prefs = new APrefs();
    private LinearLayout llGuestBanner;
    private EditText editZipCode;
    /**
     * Current price at index 0, followed by the forecast entries; it is built by sortData and read
     * by the gauge, the strip and the weather merge.
     */
    ArrayList<GDPriceRange> mGDPriceRanges;
    private ImageButton imgButtonNotificationInbox;
    private ImageView imgTooltipInfo;
    private LinearLayout llNewsCard,llOfflineBanner;
    private NewsCardManager newsCardManager;
    /**
     * Countdown length in seconds, taken from the latest insight response and read by
     * startRefreshTimer.
     */
    private int secondsUntilRefresh;
    private Timer priceUpdateTimer;
    /**
     * Static, so code outside the fragment can post to it; initUi replaces it each time a view is
     * built.
     */
    public static Handler connectionActivityHandler;

    /**
     * Read back right after setSettlementPoint inside the meter callback to choose the settlement
     * point for the insight request.
     */
    public String getSettlementPoint() {
        return settlementPoint;
    }

    public void setSettlementPoint(String settlementPoint) {
        this.settlementPoint = settlementPoint;
    }

    /**
     * An empty argument bundle is attached, and the new instance becomes the one
     * getCurrentInstance returns.
     */
    public static InsightFragment newInstance() {
        insightFragment = new InsightFragment();
        Bundle bundle = new Bundle();
        insightFragment.setArguments(bundle);
        return insightFragment;
    }

    public static InsightFragment getCurrentInstance() {
        return insightFragment;
    }

    /**
     * Records visibility for CounterClass.onFinish and tracks a page view. Guest and news checks
     * need the view, so they run only once onCreateView has set it. The load runs only when the
     * fragment is also resumed, because onResume loads by itself otherwise.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        if (isVisible) {
            Analytics.getInstance().trackPageView("Wholesale Price", getActivity());
        }
        if (this.isVisible && view != null) {
            checkForGuest();
            checkForNewsCard();
        }
        if (this.isVisible && isResumed())
            getData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    /**
     * Guest zip entry: on Enter, the trimmed input is validated and sent as the member's zip_code.
     * On success the dialog closes, and either the not-in-area dialog opens or the blur is hidden
     * and the prices reload. The zipcode argument, when valid, pre-fills the field and opens the
     * keyboard.
     */
    private void openEnterZipDialog(String zipcode) {
        HomeActivity.blurView.setVisibility(View.VISIBLE);
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_guest_enter_zipcode);
        editZipCode = (EditText) dialog.findViewById(R.id.edtBillingZip);
        final TextView txtError = (TextView) dialog.findViewById(R.id.txtErrorZipCode);
        Button btnEnter = (Button) dialog.findViewById(R.id.btnEnter);
        if (Validation.isValid(zipcode)) {
            openKeyboard();
            editZipCode.setText(zipcode);
            editZipCode.setSelection(zipcode.length());//will take care of set cursor at the end.
        }
        // Focus is cleared after the optional pre-fill, so the field is not left focused when the
        // dialog appears.
        editZipCode.clearFocus();
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidZipInput(editZipCode, txtError))
                    try {
                        currentMember = prefs.getCurrentMember();
                        GDDataManager.get().getApiClient().updateGuest(currentMember.getMemberID(), "zip_code", editZipCode.getText().toString(), new DataCallBack() {
                            @Override
                            public void update(DataUpdate obj) {
                                // Code 0 with data is the success case; any other result only
                                // shows a general error toast and leaves the dialog open for
                                // another try.
                                if (obj.code == 0 && obj.data != null) {
                                    currentMember = (Member) obj.data;
                                    closeKeyboard(editZipCode);
                                    dialog.dismiss();
                                    // When the member's stored guest zip differs from the zip the
                                    // guest provided, the out-of-area dialog follows. Otherwise
                                    // the screen unblurs and reloads for the new zip.
                                    if (!currentMember.getGuestZipCode().equals(currentMember.getGuestProvidedZipCode()))
                                        openNotInAreaDialog();
                                    else {
                                        HomeActivity.blurView.setVisibility(View.GONE);
                                        getData();
                                        Analytics.getInstance().trackGuestUpdateZipcode(currentMember.getGuestZipCode(), "wholesalePrice");
                                    }
                                } else
                                    App.toast(getString(R.string.error_general));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });

        // Shared window setup makes the dialog non-cancelable, so it can only close through the
        // Enter button's success path.
        setGuestDialogProperties(dialog);
        dialog.show();
        Analytics.getInstance().trackGuestModals("zipcode", "wholesalePrice");
    }

    public void openKeyboard() {
        // Toggles the soft keyboard into forced-shown mode so it appears with the pre-filled zip
        // field.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A null field is ignored, so onStop can call this before any zip dialog has been opened.
     */
    public void closeKeyboard(EditText editText) {
        if (editText != null) {
            InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        }
    }

    /**
     * Offers two exits, and both hide the blur and dismiss first. Continue reloads prices with the
     * zip as stored. The other link reopens the zip dialog pre-filled with the zip the guest
     * provided.
     */
    private void openNotInAreaDialog() {
        HomeActivity.blurView.setVisibility(View.VISIBLE);
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_guest_not_in_area);
        final TextView txtEnterDifferentZip = (TextView) dialog.findViewById(R.id.txtEnterDifferentZip);
        Button btnContinue = (Button) dialog.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.blurView.setVisibility(View.GONE);
                dialog.dismiss();
                getData();
                Analytics.getInstance().trackEvent("outOfAreaModal", "continue");
            }
        });
        txtEnterDifferentZip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.blurView.setVisibility(View.GONE);
                dialog.dismiss();
                Analytics.getInstance().trackEvent("outOfAreaModal", "change");
                openEnterZipDialog(currentMember.getGuestProvidedZipCode());
            }
        });


        setGuestDialogProperties(dialog);
        dialog.show();
        Analytics.getInstance().trackGuestModals("outOfArea", "wholesalePrice");
    }

    /**
     * Only the trimmed length is tested. Empty input shows the empty-zip message, 1 to 4
     * characters show the general zip message, and 5 or more pass. For example, "123" fails with
     * the general message, while " 12345 " passes after trimming. The error view's tint switches
     * between the error color and the normal color.
     */
    private boolean checkValidZipInput(EditText mEdtZip, TextView txtError) {
        String temp;
        temp = mEdtZip.getText().toString().trim();
        if (temp.length() < 5) {
            txtError.setText(getString(temp.length() == 0 ? R.string.error_signup_zipcode_empty : R.string.error_signup_zipcode));
            txtError.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(txtError, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
            return false;
        } else {
            txtError.setVisibility(View.INVISIBLE);
            ViewCompat.setBackgroundTintList(txtError, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
        }
        return true;
    }

    private void setGuestDialogProperties(Dialog dialog) {
        // A transparent window background lets the layout's own shape show. The dim is cleared
        // because HomeActivity.blurView already covers the screen behind.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(DialogManager.getDialogWidth(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Not cancelable, so back or an outside tap cannot leave the blur view showing without a
        // dialog.
        dialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // initUi must run before checkForGuest and the news card manager, since both use the
            // views it finds. Any exception is caught so a view is still returned.
            view = inflater.inflate(R.layout.fragment_insight, container, false);
            initUi(view);
            currentMember = prefs.getCurrentMember();
            checkForGuest();
            networkDebugLogs(); //This will used to detect network connection error
            // Starts the minute-aligned polling that onDestroyView cancels; each new view starts a
            // fresh Timer.
            checkForPriceUpdate();
            newsCardManager = new NewsCardManager(context, view);
            checkForNewsCard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void checkForNewsCard() {
        // A remote config flag gates both the latest news card fetch and whether the inbox button
        // is shown.
        Boolean isInAppMessagingEnabled = App.mFirebaseRemoteConfig.getBoolean("InAppMessagingEnabled");
        if (newsCardManager != null && isInAppMessagingEnabled) {
            newsCardManager.checkForLatestNewsCard();
        }
        if (imgButtonNotificationInbox != null) {
            imgButtonNotificationInbox.setVisibility(isInAppMessagingEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Re-reads the current member from prefs each time. A guest with no member, or with no valid
     * stored zip, is asked for one; the banner shows for every guest and is hidden for everyone
     * else.
     */
    public void checkForGuest() {
        currentMember = prefs.getCurrentMember();
        if (App.isUserAGuest()) {
            if (currentMember == null || !Validation.isValid(currentMember.getGuestZipCode())) {
                openEnterZipDialog((currentMember == null) ? null : currentMember.getGuestProvidedZipCode());
            }
            llGuestBanner.setVisibility(View.VISIBLE);
            GriddyGuest.setUpGuestBanner(llGuestBanner, GriddyGuest.GUEST_BANNER_PRICE, getActivity());
        } else
            llGuestBanner.setVisibility(View.GONE);
    }

    /**
     * Always replaces any running countdown with a new one of secondsUntilRefresh seconds that
     * ticks once per second. For example, 300 becomes a 300,000 ms countdown. Cancelling first
     * stops the old one from also firing onFinish and reloading.
     */
    private void startRefreshTimer() {
        if (timer == null) {
            timer = new CounterClass(secondsUntilRefresh * 1000, 1000);
            timer.start();
        } else if (timer != null) {
            timer.cancel();
            timer = null;
            timer = new CounterClass(secondsUntilRefresh * 1000, 1000);
            timer.start();
        }

    }

    /**
     * Sends two connectivity flags to analytics; any failure is only printed.
     */
    private void networkDebugLogs() {
        try {
            Analytics.getInstance().trackEventNetworkLog(ConnectivityStatus.isNetworkAndInternetAvailable(getActivity()), ConnectivityStatus.isNetworkAvailable(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getData() {
        // Re-reads the context before loading, because the value taken in onCreate is null if the
        // fragment was not attached then.
        context = getContext();
        getPriceData();
    }

    public void getPriceData() {
        try {
            // The progress dialog stays up through the chain; each failure exit in this and the
            // next two methods dismisses it, as does the final insight callback.
            App.showProgressDialog(getActivity());
            user = GDDataManager.get().getMe();
            if (user != null) {
                GDDataManager.get().getUser(user.getUserId(), new DataCallBack() {
                    @Override
                    public void update(DataUpdate obj) {

                    }
                });
            }
            // With no signed-in user, an empty user id is sent, and the guest flag goes with it.
            String userId = "";
            if (user != null) {
                userId = user.getUserId();
            }
            GDDataManager.get().getAllMembers(userId, App.isUserAGuest(), new DataCallBack() {
                @Override
                public void update(DataUpdate obj) {
                    if (obj != null && obj.code == 0 && obj.data != null) {
                        App.showOfflineBanner(llOfflineBanner, obj.fromCache, obj.lastCacheDate);
                        final ArrayList<Member> members = GDParser.parseGetAllMembersResponse((JsonObject) obj.data);
                        // The member whose id matches the user's member id becomes selected and
                        // current, and the user object is rebuilt from that member. Without a
                        // valid member id, the first member is chosen and named Meter 1.
                        if (user != null && Validation.isValid(user.getMemberId())) {

                            for (int i = 0; i < members.size(); i++) {
                                if (user.getMemberId().equals(members.get(i).getMemberID())) {
                                    members.get(i).setSelected(true);
                                    prefs.putCurrentMember(members.get(i));
                                    user = App.getUserFromMember(members.get(i));
                                    break;
                                }
                            }
                        } else {
                            members.get(0).setSelected(true);
                            members.get(0).setMeterName("Meter 1");
                            prefs.putCurrentMember(members.get(0));
                            user = App.getUserFromMember(members.get(0));
                        }
                        // The login flag and member list are saved before the per-member requests
                        // return; those requests save the list again when they finish.
                        prefs.setIsLogin(true);
                        // Starts the meter and price requests for the chosen member; the
                        // per-member loop below only fills in names and balances.
                        callMeterData(user);
                        prefs.putAllMembers(members);
                        // Two counters are needed because meter and billing callbacks come back in
                        // any order. Each callback counts itself, whether it succeeded or not, so
                        // the one that brings a counter to members.size() knows all its siblings
                        // are done.
                        final AtomicInteger counterGetMeter = new AtomicInteger();
                        final AtomicInteger counterGetBilling = new AtomicInteger();
                        for (final Member member : members) {
                            GDDataManager.get().getMeter(member.getMemberID(), new DataCallBack() {
                                @Override
                                public void update(DataUpdate obj) {
                                    if (obj.code == 0) {
                                        MeterModel meterModel = GDParser.parseAndGetMeterModel((JsonObject) obj.data);
                                        if (meterModel != null && meterModel.getMeters() != null && meterModel.getMeters().size() > 0) {
                                            Meter meter = SingleMeterPerAccountPolicy.getCorrectMeterForAccount(meterModel);
                                            if (meter != null) {
                                                member.setMeter(meter);
                                            }
                                        }
                                    }
                                    if (counterGetMeter.incrementAndGet() == members.size()) {
                                        // Only members that got a meter are numbered, in list
                                        // order. For example, members A (meter), B (none), C
                                        // (meter) become Meter 1 and Meter 2, and B keeps its
                                        // earlier name.
                                        int meterIndex = 0;
                                        for (Member memberObject : members) {
                                            if (memberObject.getMeter() != null) {
                                                meterIndex = meterIndex + 1;
                                                memberObject.setMeterName("Meter " + (meterIndex));
                                            }
                                        }
                                        // With several members, the account tab shows the current
                                        // member's meter name and that member is saved again with
                                        // its new name. A single member gets the plain guest or
                                        // account label instead.
                                        if (members.size() != 1) {
                                            for (int i = 0; i < members.size(); i++) {
                                                if (user.getMemberId().equals(members.get(i).getMemberID())) {
                                                    HomeActivity.setAccountTabLabel(members.get(i).getMeterName());
                                                    prefs.putCurrentMember(members.get(i));
                                                    break;
                                                }
                                            }
                                        } else
                                            HomeActivity.setAccountTabLabel(App.isUserAGuest() ? getString(R.string.tab_account_label_guest) : getString(R.string.tab_account_label));
                                        // Reads the current member back from prefs, so it reflects
                                        // the putCurrentMember just above when several members
                                        // exist.
                                        AccountFragment.setMeterName(prefs.getCurrentMember().getMeterName(), getActivity());
                                        prefs.putAllMembers(members);
                                    }
                                }
                            });
                            // Balances are filled in per member, and the list is saved once after
                            // the last billing callback.
                            GDDataManager.get().getBillingAccountInfo(member.getMemberID(), new DataCallBack() {
                                @Override
                                public void update(DataUpdate obj) {
                                    if (obj.code == 0) {
                                        BillingAccount billingAccount = GDParser.parseAndGetBillingAccount((JsonObject) obj.data);
                                        member.setAccountBalance(billingAccount.getAccountBalance());
                                    }
                                    if (counterGetBilling.incrementAndGet() == members.size()) {
                                        prefs.putAllMembers(members);
                                    }
                                }
                            });
                        }

                    } else {
                        // Failure of the member request ends the chain here, and the request
                        // failure is reported to analytics.
                        App.dismissProgressDialog();
                        Analytics.getInstance().trackEventRequestFailed("price", "member/get_all", obj.message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            App.dismissProgressDialog();
        }
    }

    /**
     * Fetches the chosen member's meter and stores it in prefs and on the current member. Its
     * settlement point then drives callInsighInfo, which dismisses the progress dialog. Every
     * other exit dismisses the dialog here. If the meter request fails for a guest, a fixed
     * settlement point is used so prices still load.
     */
    private void callMeterData(final GDUser user) {
        try {
            if (user != null && Validation.isValid(user.getMemberId())) {
                GDDataManager.get().getMeter(user.getMemberId(), new DataCallBack() {
                    @Override
                    public void update(DataUpdate obj) {
                        if (obj.code == 0) {
                            App.showOfflineBanner(llOfflineBanner, obj.fromCache, obj.lastCacheDate);
                            MeterModel meterModel = GDParser.parseAndGetMeterModel((JsonObject) obj.data);
                            // A meter is picked only when the model has at least one meter;
                            // otherwise nothing is stored and the chain stops.
                            if (meterModel != null && meterModel.getMeters() != null && meterModel.getMeters().size() > 0) {
                                Meter meter = SingleMeterPerAccountPolicy.getCorrectMeterForAccount(meterModel);
                                if (meter != null) {
                                    prefs.putMeter(meter);
                                    Member currentMember = prefs.getCurrentMember();
                                    if (currentMember != null) {
                                        currentMember.setMeter(meter);
                                        prefs.putCurrentMember(currentMember);
                                        Analytics.getInstance().updateMixpanelSuperprops(user, meter);
                                    }
                                    setSettlementPoint(meter.getSettlementPoint());
                                    // A null settlement point stops the chain here, because the
                                    // price request needs one.
                                    if (getSettlementPoint() != null) {
                                        callInsighInfo(getSettlementPoint());
                                    } else
                                        App.dismissProgressDialog();
                                    // Sends the settlement point and first name as push tags. The
                                    // field user is read here; getPriceData set it to the same
                                    // member-derived user passed in as the argument.
                                    Pushwoosh.getInstance().sendTags(Tags.stringTag("loadzone",meter.getSettlementPoint()));
                                    Pushwoosh.getInstance().sendTags(Tags.stringTag("Name",InsightFragment.this.user.getFirstName()));
                                } else
                                    App.dismissProgressDialog();
                            } else
                                App.dismissProgressDialog();
                        } else {
                            Analytics.getInstance().trackEventRequestFailed("price", "meter/get_meter", obj.message);
                            App.dismissProgressDialog();
                            if(App.isUserAGuest())
                            {
                                // Guest fallback: the progress dialog is already dismissed, and
                                // the insight callback dismisses it again harmlessly.
                                setSettlementPoint("LZ_HOUSTON");
                                callInsighInfo(getSettlementPoint());
                            }
                        }
                    }
                });
            } else {
                Log.i(TAG, "getMeterData() input param user is:" + user);
                App.dismissProgressDialog();
            }
        } catch (Exception e) {
            App.dismissProgressDialog();
            Log.i(TAG, "getMeterData(), Exception, msg: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests prices for a settlement point and renders them. The progress dialog is dismissed
     * first on every response. Non-zero codes change nothing on screen. Also called each minute by
     * checkForPriceUpdate with the settlement point saved in prefs.
     */
    private void callInsighInfo(String settlement) {
        try {
            if (Validation.isValid(settlement)) {
                GDDataManager.get().getInsightInfo(settlement, new DataCallBack() {
                    @Override
                    public void update(DataUpdate obj) {
                        App.dismissProgressDialog();
                        if (obj.code == 0) {
                            InsightModel insightModel = GDParser.parseAndGetInsightModel((JsonObject) obj.data);
                            App.showOfflineBanner(llOfflineBanner, obj.fromCache, obj.lastCacheDate);
                            if (insightModel != null) {
                                // The countdown length is read on every successful response, so
                                // the next startRefreshTimer uses the latest value.
                                secondsUntilRefresh = insightModel.getSecondsUntilRefresh();
                                mGDPriceRanges = sortData(insightModel);
                                setLastUpdatedTime(insightModel.getNow().getLocalTZDate());
                                if (mGDPriceRanges != null && mGDPriceRanges.size() != 0) {
                                    // Adapters need an attached context; the placeholder hides
                                    // even when the fragment is detached.
                                    if (isAdded())
                                        setAdapters();
                                    BottomPlaceHolder.setVisibility(View.GONE);
                                    // Cached prices fill the strip but leave the gauge and
                                    // countdown alone; only live data moves the gauge to index 0
                                    // and restarts the countdown.
                                    if (!obj.fromCache) {
                                        setMeterData(mGDPriceRanges.get(0));//Set initial fill gauge as live.
                                        if (user != null) {
                                            startRefreshTimer();
                                        }
                                    }
                                }
                                // The current price string is parsed as a double for the referral
                                // dialog check; weather is merged after the price list exists,
                                // because the merge walks mGDPriceRanges.
                                DialogManager.checkToShowReferralDialog(getActivity(), Double.parseDouble(insightModel.getNow().getPriceCkwh()));
                                checkToGetWeatherForcast();
                            }
                        }
                    }
                });
            } else
                App.dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
            App.dismissProgressDialog();
        }
    }

    private void checkToGetWeatherForcast() {
        // A missing timestamp defaults to 0, so the difference is huge and the first call always
        // fetches.
        long lastWeatherFetchTimestamp = prefs.get("WEATHER_LAST_FETCH_TIMESTAMP", 0l);
        Date currentDate = new Date();
        long diff = currentDate.getTime() - lastWeatherFetchTimestamp;

        // The cutoff is 3,600,000 ms. For example, a fetch 30 minutes ago gives 1,800,000, so the
        // cached response is reused for both the current weather and the strip.
        if (diff > (1000 * 60 * 60)) { // last fetch is older than one hour
            getWeatherForeCast();
        } else {
            WeatherResponse weatherForecastInfo = prefs.getWeatherResponse();
            if (weatherForecastInfo != null) {
                setCurrentWeather(weatherForecastInfo);
                addWeatherInfoToPriceForecast(weatherForecastInfo);
            }
        }
    }

    /**
     * Reads the leading date-time from the string and shows only the clock time. For example, a
     * value ending in T14:05:00 shows as 02:05 PM. Any parse failure shows N/A.
     */
    private void setLastUpdatedTime(String dateStr) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = formatter.parse(dateStr);
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
            String formattedDate = dateFormat.format(date);
            txtLastUpdatedTimestamp.setText(formattedDate);
        } catch (Exception e) {
            e.printStackTrace();
            txtLastUpdatedTimestamp.setText("N/A");
        }
    }

    /**
     * The pointer rotates about its own center, sweeping from 0 to the new angle linearly over 500
     * ms.
     */
    private void moveMeter(final float newMeterPosition) {
        App.testing("newDegree:" + newMeterPosition);
        RotateAnimation anim = new RotateAnimation(0, newMeterPosition, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(500);
        mImgMeterPointer.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the view animation is cleared, setRotation keeps the pointer at the new
                // angle; without it, the pointer would snap back when the animation detaches.
                animation.cancel();
                mImgMeterPointer.setAnimation(null);
                mImgMeterPointer.setRotation(newMeterPosition);
                lastMeterPosition = newMeterPosition;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Finds every view this fragment uses and wires clicks to onClick. The pointer and price are
     * reset before any data arrives. It also sets up analytics for drags on the forecast strip.
     */
    private void initUi(View view) {
        mImgMeterPointer = (ImageView) view.findViewById(R.id.imgMeterPointer);
        mRecyclerPlan = (RecyclerView) view.findViewById(R.id.recyclerPlan);
        mTxtTimeInsight = (TextView) view.findViewById(R.id.txtTimeInsight);
        mTxtPriceAmount = (TextView) view.findViewById(R.id.txtPriceAmount);
        BottomPlaceHolder = view.findViewById(R.id.BottomPlaceHolder);
        llGuestBanner = (LinearLayout) view.findViewById(R.id.llGriddyGuestBanner);
        llOfflineBanner = (LinearLayout) view.findViewById(R.id.llOfflineBanner);
        imgButtonNotificationInbox = (ImageButton) view.findViewById(R.id.imgButtonNotificationInbox);
        txtLastUpdatedTimestamp = (TextView) view.findViewById(R.id.txtLastUpdatedTimestamp);
        llNewsCard = (LinearLayout) view.findViewById(R.id.llNewsCard);
        imgTooltipInfo = (ImageView) view.findViewById(R.id.imgTooltipInfo);
        imgButtonNotificationInbox.setOnClickListener(this);
        imgTooltipInfo.setOnClickListener(this);
        txtWeather = (TextView) view.findViewById(R.id.txtWeather);
        imgWeather = (ImageView) view.findViewById(R.id.imgWeather);
        // Monospace keeps the countdown digits from shifting width on every tick.
        mTxtTimeInsight.setTypeface(Typeface.MONOSPACE);

        resetMeterToZero();
        // Strip item taps are given a listener that does nothing.
        plansListAdapterInterface = new OnItemViewClickListener<GDPriceRange>() {
            @Override
            public void onItemViewClick(View view, GDPriceRange obj) {
            }
        };

        mRecyclerPlan.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the start of a drag is tracked, not each scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    Analytics.getInstance().trackEvent("projectedCostScroll");
            }
        });

        llOfflineBanner.setOnClickListener(this);
        txtLastUpdatedTimestamp.setOnClickListener(this);
        // Message 1 comes when the health check passes again. It retries as a banner tap would,
        // only while the banner shows, so the reload's own checks cannot start another.
        connectionActivityHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && llOfflineBanner.isShown())
                    offlineBannerClick();
            }
        };
    }

    private void checkForPriceUpdate() {
        // The first run waits until the next whole minute. For example, at second 42 the delay is
        // 18,000 ms; at second 0 it is a full 60,000 ms. After that it repeats every 60 seconds.
        int calculatedDelay = (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
        priceUpdateTimer = new Timer();
        priceUpdateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Uses the meter saved in prefs by callMeterData; polling is skipped until a meter
                // with a valid settlement point exists.
                final Meter meter = prefs.getMeter();
                if (meter != null && Validation.isValid(meter.getSettlementPoint()))
                    callInsighInfo(prefs.getMeter().getSettlementPoint());
            }
        }, calculatedDelay /*at the start of the next minute*/, 60000 /*in every 1 min*/);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; other views registered with this listener have no case and do
        // nothing.
        switch (v.getId()) {
            case R.id.imgButtonNotificationInbox:
                startActivity(new Intent(getActivity(), NotificationsActivity.class));
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                Analytics.getInstance().trackEvent("tapInbox");
                break;
            case R.id.imgTooltipInfo:
                DialogManager.openToolTipDialog(DialogManager.TOOLTIP_PRICE, getActivity());
                break;
            case R.id.llOfflineBanner:
                offlineBannerClick();
                break;
        }
    }

    /**
     * Passes not-from-cache to the banner helper, as a live result would, then reloads after one
     * second through a Handler on the calling thread.
     */
    public void offlineBannerClick() {
        App.showOfflineBanner(llOfflineBanner, false, null);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 1000L);

    }

    private void setAdapters() {
        // The horizontal layout manager is set only before the first adapter exists; later calls
        // keep it.
        if (plansInsightAdapter == null) {
            mRecyclerPlan.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
        // The adapter gets a copy of everything after index 0, because index 0 is the current
        // price already shown on the gauge. Callers ensure the list is non-empty, since
        // subList(1, size) needs at least one element. A new copy is taken on every call, and
        // swapAdapter keeps the strip's scroll position across reloads.
        ArrayList<GDPriceRange> myList = new ArrayList<GDPriceRange>(mGDPriceRanges.subList(1, mGDPriceRanges.size()));
        plansInsightAdapter = new PlansInsightAdapter(context, myList, plansListAdapterInterface);
        mRecyclerPlan.swapAdapter(plansInsightAdapter, false);

    }

    /**
     * Rotates the meter pointer by three degrees per value score point and
     * picks the dial drawable for the score range (up to 25, 50, 75 and above).
     */
    public void setMeterData(GDPriceRange priceRange) {
        Log.d(TAG, "setMeterData(): " + priceRange.getAmount());
        // The score is multiplied by three to give the angle. For example, a score of 40 turns the
        // pointer to 120 degrees, and 100 to 300.
        moveMeter(Float.valueOf(priceRange.getValue_score()) * 3);
        mTxtPriceAmount.setText(AUtils.formatEnergyPrice(priceRange.getAmount()));
        // Ranges are inclusive at the top. For example, 25 is dark green, 50 is light green, 60 is
        // light red and 76 is dark red.
        if (Integer.valueOf(priceRange.getValue_score()) <= 25) {

            mImgMeterPointer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dial_dark_green));

        } else if (Integer.valueOf(priceRange.getValue_score()) > 25 && Integer.valueOf(priceRange.getValue_score()) <= 50) {
            mImgMeterPointer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dial_light_green));
        } else if (Integer.valueOf(priceRange.getValue_score()) > 50 && Integer.valueOf(priceRange.getValue_score()) <= 75) {
            mImgMeterPointer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dial_light_red));
        } else {
            mImgMeterPointer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dial_dark_red));
        }
    }

    /**
     * Clears the gauge when the countdown ends, before the next load fills it again: the timer
     * label is reset, the pointer goes back to 0 and the price is shown as -.--.
     */
    private void resetMeterToZero() {
        mTxtTimeInsight.setText(R.string.timer_end);
        mImgMeterPointer.setRotation(0);
        mTxtPriceAmount.setText("-.--");
    }

    /**
     * Set only by setUserVisibleHint; CounterClass.onFinish reloads only while it is true.
     */
    boolean isVisible;

    private void getWeatherForeCast() {
        // Fallback coordinates, kept when the zip lookup below fails for any reason.
        String latitude = "29.750897";
        String longitude = "-95.61255";
        String zipCode = null;
        // Guests use their member's zip; everyone else uses the postal code of the saved meter's
        // service address.
        if (App.isUserAGuest())
            zipCode = prefs.getCurrentMember().getGuestZipCode();
        else
            zipCode = prefs.getMeter().getServiceAddress().getPostalCode();
        try {
            // Zip codes are looked up in a bundled JSON asset that maps each zip to an object with
            // latitude and longitude strings. A missing zip throws and leaves the fallback
            // coordinates in place.
            String zipCodeString = AUtils.loadJSONFromAsset(getActivity(), "zipcode-mapping.json");
            JSONObject jsonObject = new JSONObject(zipCodeString);
            jsonObject = jsonObject.getJSONObject(zipCode);
            longitude = jsonObject.getString("longitude");
            latitude = jsonObject.getString("latitude");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBuilder weather = new RequestBuilder();
        final Request request = new Request();
        request.setLat(latitude);
        request.setLng(longitude);
        request.setUnits(Request.Units.US);
        request.setLanguage(Request.Language.PIG_LATIN);

        weather.getWeather(request, new Callback<WeatherResponse>() {

            @Override
            public void success(WeatherResponse weatherResponse, Response response) {
                // A successful response is cached together with its fetch time, which
                // checkToGetWeatherForcast reads to decide whether the next call needs a fetch.
                if (weatherResponse != null) {
                    prefs.putWeatherResponse(weatherResponse);
                    prefs.setLong("WEATHER_LAST_FETCH_TIMESTAMP", (new Date().getTime()));
                    setCurrentWeather(weatherResponse);
                    addWeatherInfoToPriceForecast(weatherResponse);
                }
            }

            /**
             * If any error occurred getting info from API you will get an error
             * object as return here
             *
             * @param error
             */
            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "Error while calling: " + error.getUrl());
                // On failure, the cached forecast is still merged into the strip, but the current
                // weather view is not updated.
                WeatherResponse weatherForecastInfo = prefs.getWeatherResponse();
                if (weatherForecastInfo != null) {
                    addWeatherInfoToPriceForecast(weatherForecastInfo);
                }
            }
        });
    }

    /**
     * Indexes the hourly points by their time. Each price entry's millisecond date is divided by
     * 1000 and looked up, so only entries that fall exactly on an hourly point's timestamp get a
     * temperature and icon. For example, a date of 3,600,000 ms looks up key 3,600. Entries
     * without a match keep any earlier values.
     */
    public void addWeatherInfoToPriceForecast(WeatherResponse weatherForecastInfo) {
        Map<Object, DataPoint> stringDataPointMap = new HashMap<Object, DataPoint>();
        for (com.johnhiott.darkskyandroidlib.models.DataPoint dataPoint : weatherForecastInfo.getHourly().getData()) {
            stringDataPointMap.put(dataPoint.getTime(), dataPoint);
        }
        GDPriceRange priceRange = null;
        DataPoint dataPoint = null;
        for (int i = 0; i < mGDPriceRanges.size(); i++) {
            priceRange = mGDPriceRanges.get(i);
            // hourly weather is keyed by time in seconds
            dataPoint = stringDataPointMap.get(priceRange.getDate().getTime() / 1000);
            if (dataPoint != null) {
                // The temperature is rounded to a whole number and given a degree sign.
                priceRange.setWeatherTemp(AUtils.formatToWholeNumber(dataPoint.getTemperature()) + "\u00B0");
                priceRange.setWeatherIcon(dataPoint.getIcon());
            }
        }
        // The strip is rebuilt from mGDPriceRanges, which now carries the weather.
        if (mGDPriceRanges.size() > 0)
            setAdapters();
    }

    /**
     * Does nothing unless both weather views exist and a response is given. Any failure is logged
     * to analytics rather than thrown.
     */
    private void setCurrentWeather(WeatherResponse weatherForecastInfo) {
        if (txtWeather != null && imgWeather != null && weatherForecastInfo != null) {
            try {
                DataPoint dataPoint = weatherForecastInfo.getCurrently();
                String temperature = AUtils.formatToWholeNumber(dataPoint.getTemperature()) + "\u00B0";
                txtWeather.setText(temperature);
                // The icon name, with hyphens turned into underscores, is used as a drawable name.
                // For example, partly-cloudy-day looks up partly_cloudy_day. An id of 0 means no
                // such drawable exists, and the default weather image is used.
                String weatherIcon = AUtils.replaceHyphenByUnderscore(dataPoint.getIcon());
                int iconImageId = context.getResources().getIdentifier(weatherIcon, "drawable", getActivity().getPackageName());
                Drawable defaultDrawable = context.getDrawable(R.drawable.weather_default);
                Drawable selectedDrawable = iconImageId != 0 ? getActivity().getDrawable(iconImageId) : defaultDrawable;
                imgWeather.setImageDrawable(selectedDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                Analytics.getInstance().trackEvent("DebugLogs", e.getMessage());
            }
        }
    }


    /**
     * Builds the price list with the current price first, followed by the forecast.
     */
    public ArrayList<GDPriceRange> sortData(InsightModel insightModel) {
        final ArrayList<GDPriceRange> priceList = new ArrayList<>();
        GDPriceRange priceRange = new GDPriceRange();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            SimpleDateFormat formatDay = new SimpleDateFormat("EEE", Locale.getDefault());//Mon ,Tue ,Wed
            SimpleDateFormat formatMonth = new SimpleDateFormat("MMM", Locale.getDefault());//Jun,Jul
            SimpleDateFormat formatDate = new SimpleDateFormat("dd", Locale.getDefault());
            SimpleDateFormat formatTime = new SimpleDateFormat("h a", Locale.getDefault());
            SimpleDateFormat formatYear = new SimpleDateFormat("yyyy", Locale.getDefault());

            Log.i(TAG, "default timezone:" + TimeZone.getDefault());
            Log.i(TAG, "default locale:" + Locale.getDefault());
            Date date = null;

            // A trailing Z is cut off before parsing with the local pattern; an index of 0 or -1
            // parses the string unchanged.
            if (insightModel.getNow().getDate().indexOf("Z") > 0)
                date = formatter.parse(insightModel.getNow().getDate().substring(0, insightModel.getNow().getDate().indexOf("Z")));
            else
                date = formatter.parse(insightModel.getNow().getDate());
            // The current-price entry always gets a weekday, month and day label.
            priceRange.setDataAndTime(formatDay.format(date) + ", " + formatMonth.format(date) + " " + formatDate.format(date));
            priceRange.setTime(formatTime.format(date));

            priceRange.setAmount(insightModel.getNow().getPriceCkwh());
            priceRange.setValue_score(insightModel.getNow().getValueScore());
            // The stored Date is parsed from the raw string by AUtils, separately from the display
            // date, and is what the weather merge matches on.
            priceRange.setDate(AUtils.getDateFromString(insightModel.getNow().getDate()));
            priceList.add(priceRange);

            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.setTime(date);

            // Tracks the day of the last labelled entry, so a new day label appears only when the
            // day changes.
            Date currentDate = date;
            for (int i = 0; i < insightModel.getForecast().size(); i++) {
                priceRange = new GDPriceRange();
                // The first forecast entry always gets a label, because setAdapters drops index 0
                // and the strip would otherwise start without a day.
                if (i == 0) {

                    priceRange.setDataAndTime(formatDay.format(date) + ", " + formatMonth.format(date) + " " + formatDate.format(date));
                }
                calendar.setTime(formatter.parse(insightModel.getForecast().get(i).getDate()));
                // Forecast times pass through convertTimeToCentralTime before formatting; the
                // current-price time above does not.
                date = AUtils.convertTimeToCentralTime(calendar).getTime();
                // Compares calendar days with the time removed. For example, entries at 10 PM, 11
                // PM and 12 AM give a new label only at 12 AM.
                if (AUtils.getZeroTimeDate(currentDate).compareTo(AUtils.getZeroTimeDate(date)) != 0) {

                    priceRange.setDataAndTime(formatDay.format(date) + ", " + formatMonth.format(date) + " " + formatDate.format(date));
                    currentDate = date;
                }

                priceRange.setTime(formatTime.format(date));
                priceRange.setAmount(insightModel.getForecast().get(i).getPriceCkwh());

                priceRange.setValue_score(insightModel.getForecast().get(i).getValueScore());
                priceRange.setDate(AUtils.getDateFromString(insightModel.getForecast().get(i).getDate()));
                priceList.add(priceRange);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            App.toast(getResources().getString(R.string.error_general));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return priceList;
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown and sets isTimerCancel, which onResume reads to start a fresh one.
        if (timer != null) {
            timer.cancel();
            isTimerCancel = true;
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Stops the per-minute polling tied to this view; onCreateView starts a new Timer for the
        // next view.
        if (priceUpdateTimer != null) {
            priceUpdateTimer.cancel();
            priceUpdateTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Hides the keyboard from the zip field; any exception is caught so super.onStop always
        // runs.
        try {
            closeKeyboard(editZipCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    /**
     * Set by onDestroy after cancelling the countdown; onResume reads it to restart the countdown,
     * then clears it.
     */
    private boolean isTimerCancel;

    /**
     * Shows the time left as mm:ss on each tick. When it finishes, the gauge is cleared and prices
     * reload if the fragment is visible.
     */
    public class CounterClass extends CountDownTimer {
        CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long millis = millisUntilFinished;
            // Shows the minutes within the hour and the seconds within the minute. For example,
            // 125,000 ms shows 02:05, and 3,725,000 ms (1 h 2 min 5 s) also shows 02:05, since
            // hours are dropped.
            String hms = String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            mTxtTimeInsight.setText(hms + " ");
        }

        @Override
        public void onFinish() {
            resetMeterToZero();
            if (isVisible)
                getData();
            // Clearing the field lets startRefreshTimer take its create-new branch on the next
            // live price response.
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown restarts only if onDestroy cancelled it; a load then runs on every resume.
        if (isTimerCancel) {
            startRefreshTimer();
            isTimerCancel = false;
        }
        getData();
    }
}
