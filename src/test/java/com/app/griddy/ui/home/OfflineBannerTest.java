package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.utils.APrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** Failed calls on the home tabs: the offline banner over the last copy, or the code's error, and the retry. */
@RunWith(RobolectricTestRunner.class)
public class OfflineBannerTest {

    @Test
    public void failedCallsShowBannerOrErrorAndRetryRecovers() {
        HomeActivity home = logIn(MEMBER, PASSWORD);
        TabLayout tabs = home.findViewById(R.id.tabs);
        tabs.getTabAt(HomeActivity.PRICE_TAB).select();
        waitFor("the price", () -> !text(home, R.id.txtPriceAmount).equals("-.--"));
        String price = text(home, R.id.txtPriceAmount);

        // the server stops answering this session
        APrefs prefs = new APrefs();
        String token = prefs.getNMToken(), refresh = prefs.getNMRefreshToken();
        session(prefs, "revoked", "");

        // price: coming back to the tab reloads; the last copy is shown under the banner
        tabs.getTabAt(HomeActivity.USAGE_TAB).select();
        tabs.getTabAt(HomeActivity.PRICE_TAB).select();
        View priceBanner = banner(home, InsightFragment.class);
        waitFor("the price tab's banner", priceBanner::isShown);
        assertTrue(((TextView) priceBanner.findViewById(R.id.txtOffline)).getText().toString().startsWith(home.getString(R.string.offline_banner)));
        assertEquals(price, text(home, R.id.txtPriceAmount));

        // statement: a month never loaded has no copy, so the error shows and the picker stays on the month shown
        tabs.getTabAt(HomeActivity.STATEMENT_TAB).select();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        String month = new SimpleDateFormat("MMMM yyyy").format(last.getTime());
        String shownMonth = text(home, R.id.txtBillDropDown);
        RecyclerView months = home.findViewById(R.id.listBillingDates);
        for (int i = 0; i < months.getChildCount(); i++) {
            TextView label = months.getChildAt(i).findViewById(R.id.simple_text);
            if (label != null && label.getText().toString().equals(month)) months.getChildAt(i).performClick();
        }
        waitFor("the statement's error", () -> home.getString(R.string.error_general).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shownMonth, text(home, R.id.txtBillDropDown));

        // the connection is back: once the health check passes, the price tab retries after a second and hides its banner
        // The cached copy is dropped, as its date has whole seconds only: the live price caches it again.
        session(prefs, token, refresh);
        String cache = "getInsightInfo-" + prefs.getMeter().getSettlementPoint();
        prefs.setString(cache, "");
        ConnectivityStatus.checkActiveConnection(home);
        waitFor("the retry", () -> !priceBanner.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the live price", () -> !priceBanner.isShown() && prefs.getDataUpdate(cache).lastCacheDate != null);
    }

    private static void session(APrefs prefs, String token, String refresh) {
        prefs.putNMToken(token);
        prefs.putNMRefreshToken(refresh);
        GDDataManager.get().clearApiManager();
    }

    private static View banner(HomeActivity home, Class<? extends Fragment> tab) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.llOfflineBanner);
        throw new AssertionError("no " + tab.getSimpleName());
    }
}
