/*
 * Opens the Usage tab and checks the web view's loaded address against the stored meter and
 * member. It then calls the web view client's onPageFinished by hand twice. After the first call,
 * the access token must be written into local storage and the view must stay invisible. After the
 * second, the view must be visible.
 */
package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;

import com.app.griddy.R;
import com.app.griddy.data.GDInsightItem.Meter;
import com.app.griddy.utils.APrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class UsageFragmentTest {

    @Test
    public void memberSeesUsagePageOfTheirMeter() {
        HomeActivity home = logIn(MEMBER, PASSWORD);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(HomeActivity.USAGE_TAB).select();
        WebView page = home.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(page);
        waitFor("the usage page", () -> web.getLastLoadedUrl() != null);

        APrefs prefs = new APrefs();
        Meter meter = prefs.getMeter();
        String url = web.getLastLoadedUrl();
        // The query must carry the meter id, user id, meter status and guest flag in this order,
        // right after the path.
        assertTrue(url, url.startsWith("https://app.energy-portal.example/usage_v2?client=Android&meterID=" + meter.getId()
                + "&userID=" + prefs.getMember().getUserId() + "&meterStatus=" + meter.getStatus().getStatus() + "&isGuest=false"));
        // Only the first ten characters of the stored start date are expected at the end of the
        // address.
        assertTrue(url, url.endsWith("&meterStartDate=" + meter.getStartDate().substring(0, 10)));

        // the first finished load stores the tokens and loads once more; the second shows the page
        web.getWebViewClient().onPageFinished(page, url);
        // The token sits inside escaped double quotes, so the stored item is a JSON string.
        assertTrue(web.getLastEvaluatedJavascript().contains("localStorage.setItem('access_token','\"" + prefs.getNMToken() + "\"')"));
        assertEquals(View.INVISIBLE, page.getVisibility());
        web.getWebViewClient().onPageFinished(page, url);
        // The same address finishing a second time is what makes the page visible.
        assertEquals(View.VISIBLE, page.getVisibility());
    }
}
