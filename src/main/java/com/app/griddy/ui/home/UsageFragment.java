/*
 * Shows the usage page in a WebView: it builds the page URL from the stored meter and user, and
 * after each page load it writes the stored access and refresh tokens into the page's
 * localStorage. State lives in static fields shared by every instance, so the static setWebview
 * can run from the page-finished callback, from other tabs via resetUsageGraphData, and from this
 * fragment's lifecycle. onCreate captures the context, and onCreateView inflates the layout and
 * runs initUi before setWebview, because setWebview needs webView and the banner to be looked up
 * first. setUserVisibleHint tracks visibility, refreshes the guest UI and reloads when needed.
 * When there is no network, a bundled offline page is shown instead.
 */
package com.app.griddy.ui.home;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDInsightItem.Meter;
import com.app.griddy.model.Member;
import com.app.griddy.ui.shared.GriddyGuest;
import com.app.griddy.ui.shared.RatingDialog;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.DialogManager;
import com.app.griddy.utils.DialogResponse;
import com.app.griddy.utils.Validation;

public class UsageFragment extends Fragment implements View.OnClickListener {
    /**
     * Last usage URL that was built; setUserVisibleHint and onPageFinished compare it with the
     * WebView's current URL.
     */
    private static String usageURL;
    private static View view;
    private static APrefs prefs = new APrefs();
    private static WebView webView;
    private static Context context;
    private static Member currentMember;
    private static boolean isVisible; //remember if usage tab is in view
    private static LinearLayout llOfflineBanner;
    public static boolean pageLoaded = false;//used to indicate that page is fully loaded after determining token
    /**
     * True from the start of setWebview until the page is shown, the offline page is loaded or a
     * failure is caught; setUserVisibleHint shows the spinner again while it is true.
     */
    public static boolean loading = false;
    private boolean noNetwork = false;
    private LinearLayout llGuestBanner;
    private View blurView;
    private ImageButton imgButtonToolTipUsage;
    private LinearLayout llHomeTypeDialog;

    // newInstance constructor for creating fragment with arguments
    public static UsageFragment newInstance() {
        UsageFragment f = new UsageFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Stored statically because the static setWebview needs it for connectivity checks and the
        // progress dialog.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_usage_wrapper, container, false);
        currentMember = prefs.getCurrentMember();
        initUi();
        setWebview();
        return view;
    }

    /**
     * Hides the WebView and marks loading before anything else, so a half-loaded page is never
     * shown. Any exception below is printed, and the view is shown again with loading cleared.
     */
    public static void setWebview() {
        try {
            webView.setVisibility(View.INVISIBLE);
            loading = true;
            // The offline branch returns before usageURL is rebuilt, so usageURL keeps its
            // previous value. A later visible hint then sees a mismatch with the asset page's URL
            // and reloads.
            if(!ConnectivityStatus.isNetworkAvailable(context)){
                webView.setVisibility(View.VISIBLE);
                App.showOfflineBanner(llOfflineBanner,true,null);
                webView.loadUrl("file:///android_asset/offline-usage/index.html");
                loading = false;
                App.dismissProgressDialog();
                return;
            }
            currentMember = prefs.getCurrentMember();

            Meter meter = prefs.getMeter();
            String meterID = meter.getId();
            // Falls back to a fixed zone when the meter has no service address; the zone is
            // URL-encoded before it is appended.
            String timezone = meter.getServiceAddress() != null ? meter.getServiceAddress().getTimeZoneName() : "America/Chicago";
            timezone= AUtils.encodeURL(timezone);
            String mbrID = GDDataManager.get().getMe().getUserId();

            // Each optional parameter becomes an empty string when its value is invalid. For
            // example, a meter with a start date but no end date gives
            // "...&timezone=...&meterStartDate=<date>" with no meterEndDate part.
            String timezoneStr = Validation.isValid(timezone) ? "&timezone=" + timezone : "";
            String meterEndDate = Validation.isValid(meter.getEndDate()) ? "&meterEndDate=" + AUtils.getFormattedDateYYYMMDD(meter.getEndDate()) : "";
            String meterStartDate = Validation.isValid(meter.getStartDate()) ? "&meterStartDate=" + AUtils.getFormattedDateYYYMMDD(meter.getStartDate()) : "";

            // meter.getStatus() is dereferenced here, so a meter without a status ends up in the
            // outer catch.
            usageURL = "https://app.energy-portal.example/usage_v2" + "?client=Android" + "&meterID=" + meterID + "&userID=" + mbrID + "&meterStatus=" + meter.getStatus().getStatus() + "&isGuest=" + App.isUserAGuest() + timezoneStr + meterStartDate + meterEndDate;
            // Drops cached content and form data before every load, so each rebuild fetches the
            // page fresh.
            webView.clearCache(true);
            webView.clearFormData();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.getSettings().setAppCacheEnabled(true);
            // A new client replaces the previous one on each call.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // Each token is wrapped in double quotes and then in single quotes inside
                        // the script, so localStorage stores the quote characters too: token abc
                        // is stored as "abc" with its quotes.
                        String token = "\"" + prefs.getNMToken() + "\"";
                        String refreshToken = "\"" + prefs.getNMRefreshToken() + "\"";
                        //save to localstorage
                        String script = "localStorage.setItem('access_token','" + token +
                                "'); localStorage.setItem('refresh_token','" + refreshToken +
                                "'); localStorage.setItem('mobile_access_token','mobile_webview_access');";
                        // API 19 and later run the script with evaluateJavascript; older versions
                        // load it as a javascript: URL.
                        if (Build.VERSION.SDK_INT >= 19) {
                            view.evaluateJavascript(script, null);
                        } else {
                            view.loadUrl("javascript:" + script);
                        }
                        // On the first finish of the usage URL, pageLoaded is still false, so
                        // setWebview reloads the page, which now has the tokens in localStorage.
                        // The check below then sets pageLoaded, and the second finish takes the
                        // else branch that shows the view and stops the timer. The offline page
                        // always takes the else branch.
                        if(!pageLoaded && ConnectivityStatus.isNetworkAvailable(context)) {
                            setWebview();
                        }else {
                            App.dismissProgressDialog();
                            webView.setVisibility(View.VISIBLE);
                            loading = false;
                            Analytics.getInstance().trackMixpanelTimeEventStop("usagePLT");
                        }
                        //mark the page as fully loaded once the usage URL itself has finished
                        if(view.getUrl().equals(usageURL)) {
                            pageLoaded = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // The spinner is shared, so it is opened only when this tab is in view.
            if(isVisible) {
                App.showProgressDialog(context);
            }
            // Timing event that the else branch of onPageFinished stops.
            Analytics.getInstance().trackMixpanelTimeEventStart("usagePLT");

            webView.loadUrl(usageURL);
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            // The spinner is shared with the other tabs, so it is closed only while this one is
            // in view.
            if (isVisible) {
                App.dismissProgressDialog();
            }
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on every visible hint as well as in onCreateView, and registers the listeners again
     * each time. The tooltip button is shown only for guests.
     */
    public void initUi() {
        llHomeTypeDialog = view.findViewById(R.id.llHomeTypeDialog);
        blurView = view.findViewById(R.id.blurBackground);
        webView = (WebView) view.findViewById(R.id.webview);
        llGuestBanner = (LinearLayout) view.findViewById(R.id.llGriddyGuestBanner);
        //init tooltip for guest usage
        imgButtonToolTipUsage = (ImageButton) view.findViewById(R.id.imgButtonToolTip);
        imgButtonToolTipUsage.setOnClickListener(this);
        imgButtonToolTipUsage.setVisibility(App.isUserAGuest() ? View.VISIBLE : View.GONE);
        llOfflineBanner = (LinearLayout) view.findViewById(R.id.llOfflineBanner);
        llOfflineBanner.setOnClickListener(this);
    }

    // Show guest banner if is logged in as a Guest user
    public void checkForGuest() {
        if (App.isUserAGuest()) {
            llGuestBanner.setVisibility(View.VISIBLE);
            GriddyGuest.setUpGuestBanner(llGuestBanner, GriddyGuest.GUEST_BANNER_USAGE, getActivity());

            // A guest who already has a home type stored gets the dialog and blur hidden.
            // Otherwise the background stays disabled until a choice is made, and the choice
            // reloads the page.
            if(currentMember != null && Validation.isValid(currentMember.getGuestHomeType())){
                llHomeTypeDialog.setVisibility(View.GONE);
                blurView.setVisibility(View.GONE);
                enableBackgroundViews(true);
            }else {
                Analytics.getInstance().trackGuestModals("homeSize", "usage");
                enableBackgroundViews(false);
                GriddyGuest.showHomeTypeDialog(view, context, new DialogResponse() {
                    @Override
                    public void onSelection(String choice) {
                        Analytics.getInstance().trackGuestUpdatHomesize(choice, "usage");
                        UsageFragment.setWebview();
                        enableBackgroundViews(true);
                    }
                });
            }
        } else {
            llGuestBanner.setVisibility(View.GONE);
        }
    }

    /**
     * The touch listener returns true when disabled, which consumes every touch so the page gets
     * none. When enabled it returns false and normal handling goes on.
     */
    public void enableBackgroundViews(boolean enable) {
        view.findViewById(R.id.btnGoGriddy).setEnabled(enable);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !enable;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if(isVisibleToUser){
            Analytics.getInstance().trackPageView("usage", getActivity());
        }
        // The hint can arrive before onCreateView, when view is still null, so the UI refresh is
        // skipped then.
        if (isVisibleToUser && view != null) {
            currentMember = prefs.getCurrentMember();
            initUi();
            checkForGuest();
            if(!ConnectivityStatus.isNetworkAvailable(context)){
                App.showOfflineBanner(llOfflineBanner,true,null);
            }
            new RatingDialog(getActivity(), "Usage").checkToShowRatingDialog();
        }
        // Reloads when the WebView is not showing the last built usage URL, such as while the
        // offline page is displayed, and builds it when the tab shows before any was built (a
        // guest's meter is only stored once the price tab has loaded it).
        if (Validation.isValid(usageURL) ? !usageURL.equals(webView.getUrl()) : isVisibleToUser) {
            App.showProgressDialog(context);
            setWebview();
        }
        // Opens the spinner again if a load started while the tab was hidden and has not finished
        // yet.
        if(isVisible && loading) {
            App.showProgressDialog(context);
        }
        ConnectivityStatus.isNetworkAvailable(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgButtonToolTip:
                DialogManager.openToolTipDialog(DialogManager.TOOLTIP_USAGE, getActivity());
                break;
            case R.id.llOfflineBanner:
                offlineBannerClick();
                break;
        }
    }

    /**
     * Hides the banner and retries after 1000 ms; setWebview shows the banner again if the device
     * is still offline.
     */
    public void offlineBannerClick() {
        App.showOfflineBanner(llOfflineBanner,false,null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setWebview();
            }
        }, 1000L);
    }

    /**
     * Entry point for other classes to rebuild the URL from the current preferences and reload the
     * page.
     */
    public static void resetUsageGraphData(){
        try {
            setWebview();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
