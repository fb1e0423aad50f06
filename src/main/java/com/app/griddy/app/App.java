/*
 * The Application subclass sets up process-wide services at start-up. It registers crash
 * reporting, a connectivity receiver, preferences, the data manager, a main-thread error-message
 * handler, remote config, in-app messaging and the weather API, then exposes static helpers for
 * the rest of the app. Shared state lives in static fields: the application context, one
 * preferences object, one progress dialog and several flags. The static helpers read context and
 * appPrefs, so they depend on onCreate having run. The demo and guest flags are stored in
 * preferences, and the cached fields are refreshed on every read.
 */
package com.app.griddy.app;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.griddy.BuildConfig;
import com.app.griddy.R;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDAddress;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.accounts.settings.SettingsActivity;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.home.InsightFragment;
import com.app.griddy.ui.home.notifications.CustomIterableInAppHandler;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableConfig;
import com.johnhiott.darkskyandroidlib.ForecastApi;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

public class App extends Application {
    /**
     * Created once in onCreate through prefs(). Every demo and guest getter and setter goes
     * through this instance.
     */
    private static APrefs appPrefs;
    /**
     * Receives messages whose what field is an ApplicationStates ordinal and shows the matching
     * toast on the main thread.
     */
    public static Handler errorMessageHandler;

    private static final String TAG = "com.griddy.app.App";
    /**
     * Cached copies only: the getters overwrite them from preferences, which hold the real value.
     */
    private static boolean isDemoMode = false;
    private static boolean isGuest = false;

    public static boolean iAmDeveloper = false;
    private static Context context;
    /**
     * The single shared progress dialog. Showing a new one first dismisses and then replaces this
     * reference.
     */
    public static Dialog pd;
    /**
     * Chooses where cancelAddMeterFlow goes: true opens settings, false returns home.
     */
    public static boolean addMeterReturnToSettingsOnCancel = true;

    public static boolean isInCompleteEnrollment;
    public static String deviceModel;
    public static String deviceManufac;

    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static boolean appOpenFromNotification;

    public static Context getAppContext() {
        return context;
    }

    /**
     * Re-checks connectivity on each CONNECTIVITY_ACTION broadcast, using the broadcast's own
     * context. It is registered in onCreate and unregistered in onTerminate.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "CONNECTIVITY_ACTION");
            if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityStatus.checkActiveConnection(context);
            }
        }
    };

    @Override
    public void onCreate() {
        // All set-up runs in one try block, so an exception at any step skips every later step but
        // the process keeps running.
        try {
            super.onCreate();
            Fabric.with(this, new Crashlytics());
            Log.i(TAG, "BASE_URL: " + BuildConfig.baseUrl);

            registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // Must be assigned before the steps below, because prefs, connectivity checks and
            // initIterable all use this static context.
            context = getApplicationContext();
            appPrefs = prefs(context);
            ConnectivityStatus.checkActiveConnection(context);
            GDDataManager.init(this);
            initErrorHandler();
            deviceModel = Build.MODEL;
            deviceManufac = Build.MANUFACTURER;
            initFirebaseRemoteConfig();
            initIterable();
            initForecastDarkSky();
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(TAG, "Exception msg:" + exception.getMessage());
        }
    }

    private void initErrorHandler(){
        // Bound to the main looper, so any thread can trigger these toasts by sending a message.
        errorMessageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is used as the ordinal of the state
                ApplicationStates statusCode = ApplicationStates.values()[msg.what];

                switch (statusCode) {
                    case SERVER_ERROR:
                        if (getAppContext() != null) {
                            toast(context.getResources().getString(R.string.general_server_error_message));
                        }
                        break;
                    case CONNECTION_ERROR:
                        if (getAppContext() != null) {
                            toast(context.getResources().getString(R.string.alert_no_internet));
                        }
                        break;
                    case SESSION_EXPIRED_ERROR:
                        if (getAppContext() != null) {
                            // Session expiry uses a long toast, while the other two errors use the
                            // short toast helper.
                            Toast.makeText(App.getAppContext(), R.string.your_session_has_expired, Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Balances the registerReceiver call made in onCreate.
        context.unregisterReceiver(receiver);
    }

    public void initIterable(){
        // Uses the application id as the push integration name and sends in-app messages to the
        // custom handler.
        IterableConfig config = new IterableConfig.Builder()
                .setPushIntegrationName(BuildConfig.APPLICATION_ID)
                .setInAppHandler(new CustomIterableInAppHandler())
                // push registration is not done automatically
                .setAutoPushRegistration(false)
                .build();

        // The API key comes from a string resource.
        IterableApi.initialize(context, getResources().getString(R.string.iterable_api_key), config);
    }

    /**
     * Guarded by a null check, so only the first call sets anything up and later calls do nothing.
     */
    public static void initFirebaseRemoteConfig() {
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Activates values from any earlier fetch before defaults are set and a new fetch
            // starts, so this session can use them right away.
            mFirebaseRemoteConfig.activateFetched();
            mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

            // A cache expiration of 0 asks the server for fresh values every time. On success they
            // are activated, so later getString calls see them.
            mFirebaseRemoteConfig.fetch(0L)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            App.mFirebaseRemoteConfig.activateFetched();
                            Log.i(TAG, " FIREBASE_blackoutDates: " + App.mFirebaseRemoteConfig.getString("blackoutDates"));
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            exception.printStackTrace();
                        }
                    });
        }
    }

    public void initForecastDarkSky(){
        ForecastApi.create(getResources().getString(R.string.dark_sky_forcast_api_key));
    }

    /**
     * Creates the preferences object lazily. If construction throws, the error is logged and the
     * existing value is returned, which may be null.
     */
    private APrefs prefs(Context ctx) {
        try {
            if (appPrefs == null)
                appPrefs = new APrefs(ctx);
            return appPrefs;
        } catch (Exception e) {
            Log.e(TAG, "prefs(), exception msg: " + e.getMessage());
            e.printStackTrace();
            return appPrefs;
        }
    }
    /**
     * Writes preferences first and then the cached field, so both agree.
     */
    public static void setUserDemoMode(boolean isUserInDemoMode) {
        appPrefs.setBoolean("isDemoMode", isUserInDemoMode);
        isDemoMode = isUserInDemoMode;
    }

    public static boolean isUserInDemoMode() {
        // The default is false when the key was never stored.
        isDemoMode = appPrefs.get("isDemoMode", false);
        return isDemoMode;
    }

    public static void setGuestMode(boolean guestMode) {
        appPrefs.setBoolean("isGriddyGuest", guestMode);
        isGuest = guestMode;
    }

    public static boolean isUserAGuest() {
        isGuest = appPrefs.get("isGriddyGuest", false);
        return isGuest;
    }

    /**
     * Does nothing unless iAmDeveloper is set. The toast is posted to the main looper, so this can
     * be called from any thread.
     */
    public static void testing(final String msg) {
        if (iAmDeveloper) {
            Handler mainHandler = new Handler(context.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    /**
     * Unlike testing, these helpers show the toast directly, so the caller must be on a thread
     * with a Looper, normally the main thread.
     */
    public static void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void toast(String msg, int length) {
        Toast.makeText(context, msg, length).show();
    }

    /**
     * Needs a dialog whose window has the platform message view and both the first and second
     * buttons. If any of these is absent, findViewById gives null and the styling call throws.
     */
    public static void setDefaulDialogStyle(Dialog dialog, Context _context) {
        TextView tv = dialog.getWindow().findViewById(android.R.id.message);
        Button btnPositive = dialog.getWindow().findViewById(android.R.id.button1);
        Button btnNegative = dialog.getWindow().findViewById(android.R.id.button2);
        Typeface font = Typeface.createFromAsset(_context.getAssets(), "Gilroy-Regular.otf");

        tv.setTypeface(font);
        btnPositive.setTypeface(font);
        btnPositive.setAllCaps(false);
        btnPositive.setTextColor(ColorStateList.valueOf(_context.getResources().getColor(R.color.colorPrimaryDark)));
        btnNegative.setTypeface(font);
        btnNegative.setTextColor(ColorStateList.valueOf(_context.getResources().getColor(R.color.colorPrimaryDark)));
        btnNegative.setAllCaps(false);
        tv.setTextColor(ColorStateList.valueOf(_context.getResources().getColor(R.color.neutral01)));

        // The title id is looked up by name at run time. A result of 0 means it was not found, and
        // the title is then left unstyled.
        int dividerId = _context.getResources().getIdentifier("alertTitle", "id", "android");
        if (dividerId > 0) {
            TextView title = dialog.getWindow().findViewById(dividerId);
            Typeface font2 = Typeface.createFromAsset(_context.getAssets(), "Gilroy-Bold.otf");
            title.setTypeface(font2);
            title.setTextColor(ColorStateList.valueOf(_context.getResources().getColor(R.color.neutral01)));
        }
    }

    /**
     * Starts from the member stored in preferences and overwrites name, ids, recharge amount,
     * birthday and creation date. It replaces the address only when the member has one, otherwise
     * the stored address is kept. It then saves and returns the merged user.
     */
    public static GDUser getUserFromMember(Member member){
        APrefs appPrefs = new APrefs();
        GDUser user = appPrefs.getMember();

        user.setFirstName(member.getFirstName());
        user.setLastName(member.getLastName());
        user.setMemberId(member.getMemberID());
        user.setUserId(member.getUserID());
        user.setRechargeDollars(member.getRechargeDollars());
        user.setDateOfBirth(member.getBirthday());
        user.setCreatedDate(member.getCreatedDate());

        if(member.getAddress() != null){
            GDAddress address = new GDAddress();
            address.setLineOne(member.getAddress().getStreetAddress());
            address.setCity(member.getAddress().getCity());
            address.setState(member.getAddress().getState());
            address.setPostalCode(member.getAddress().getPostalCode());
            address.setCountry(member.getAddress().getCountry());
            user.setAddress(address);
        }

        appPrefs.putMember(user);

        return user;
    }

    public static void cancelAddMeterFlow(Activity activity) {
        // Refreshes the insight screen's data, if one is live, before leaving the flow.
        if (InsightFragment.getCurrentInstance() != null) {
            InsightFragment.getCurrentInstance().getData();
        }
        Intent intent;
        if (addMeterReturnToSettingsOnCancel) {
            intent = new Intent(activity, SettingsActivity.class);
            // Home uses CLEAR_TOP with SINGLE_TOP, so an existing HomeActivity is brought forward
            // and reused instead of recreated. Settings instead gets NEW_TASK with CLEAR_TOP.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * Always builds a new dialog and assigns it to pd. If a step throws, the exception is printed
     * and pd is returned as far as it was set up.
     */
    public static Dialog initProgressDialog(Context activity) {
        try {
            pd = new Dialog(activity, activity.getApplicationInfo().theme);
            pd.setCanceledOnTouchOutside(false);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setContentView(R.layout.progress_dialog);
            // Black with alpha 150 of 255, about 59% opaque, dims the screen behind the spinner.
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(150, 0, 0, 0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pd;
    }

    public static void showProgressDialog(Context activity) {
        try {
            // Dismisses first, because pd is about to be reassigned and the old dialog could no
            // longer be reached to close it.
            dismissProgressDialog();
            initProgressDialog(activity);
            // The dialog is shown only when the network is up, so no spinner appears while
            // offline.
            if (ConnectivityStatus.isNetworkAndInternetAvailable(activity) && pd != null) {
                pd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissProgressDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * When offline, a hidden banner is shown with haptic feedback and its text set. A non-null
     * time then sets the text again, which keeps a visible banner's time current. When online, the
     * layout must already have a LayoutTransition, which gets CHANGING enabled before the banner
     * is hidden.
     */
    public static void showOfflineBanner(LinearLayout bannerlayout, boolean isOffline, Date lastOnlineAt) {
        if (isOffline) {

            // isShown is also false when an ancestor is hidden, so the banner can be re-shown with
            // feedback in that case.
            if (!bannerlayout.isShown()) {
                bannerlayout.setVisibility(View.VISIBLE);
                bannerlayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                setBannerCopy(bannerlayout, lastOnlineAt);
            }

            if (lastOnlineAt != null) {
                setBannerCopy(bannerlayout, lastOnlineAt);
            }
        } else {
            bannerlayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            bannerlayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds either the offline message plus the formatted last-online time, or the no-internet
     * message, then appends the tap-to-refresh text. It underlines the first place the underline
     * part occurs; for example, if the text is 30 chars and the part is 7 chars at index 23, the
     * span covers 23 to 30. The part must occur in the text, because indexOf returns -1 otherwise.
     */
    private static void setBannerCopy(LinearLayout bannerLayout, Date lastOnlineAt) {
        String banner = "";
        if (lastOnlineAt != null) {
            banner = getAppContext().getString(R.string.offline_banner) + " " + AUtils.getFormattedtime(lastOnlineAt);
        } else {
            banner = getAppContext().getString(R.string.alert_no_internet);
        }
        banner += " " + getAppContext().getString(R.string.tap_to_refresh);

        String refreshString = getAppContext().getString(R.string.tap_to_refresh_underline_part);
        TextView txtOfflineview = bannerLayout.findViewById(R.id.txtOffline);
        SpannableString content = new SpannableString(banner);
        int startIndexOfLink = banner.indexOf(refreshString);
        content.setSpan(new UnderlineSpan(), startIndexOfLink, startIndexOfLink + refreshString.length(), 0);
        txtOfflineview.setText(content);
    }
}
