/*
 * Drives the Price tab after a member logs in and checks it against the cached insight reply. The
 * shown price must match the cache's now.price_ckwh, the forecast strip must hold one row per
 * forecast entry, and the temperature must follow the stored weather response. It then advances
 * the main looper's clock until the countdown reads its end text, and checks that the cache entry
 * gets a later date and a price shows again.
 */
package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.app.griddy.R;
import com.app.griddy.model.GDPriceRange;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.google.gson.JsonObject;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InsightFragmentTest {

    @Test
    public void memberSeesLivePriceForecastWeatherAndRefresh() throws InterruptedException {
        HomeActivity home = logIn(MEMBER, PASSWORD);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(HomeActivity.PRICE_TAB).select();
        // The test treats "-.--" as the text shown before a price arrives, and the cache reads
        // below depend on that load being done.
        waitFor("the price", () -> !text(home, R.id.txtPriceAmount).equals("-.--"));

        APrefs prefs = new APrefs();
        // The key joins the request name with the meter's settlement point, so a meter in another
        // zone reads another entry, as SwitchMetersTest does with LZ_NORTH.
        String key = "getInsightInfo-" + prefs.getMeter().getSettlementPoint();
        JsonObject insight = (JsonObject) prefs.getDataUpdate(key).data;
        assertEquals(AUtils.formatEnergyPrice(insight.getAsJsonObject("now").get("price_ckwh").getAsString()), text(home, R.id.txtPriceAmount));
        RecyclerView plans = home.findViewById(R.id.recyclerPlan);
        assertEquals(insight.getAsJsonArray("forecast").size(), plans.getAdapter().getItemCount());
        // The countdown is two two-digit fields and a trailing space, such as "14:05 ". The
        // timestamp carries an AM or PM suffix, such as "03:07 PM".
        assertTrue(text(home, R.id.txtTimeInsight).matches("\\d\\d:\\d\\d "));
        assertTrue(text(home, R.id.txtLastUpdatedTimestamp).matches("\\d\\d:\\d\\d [AP]M"));

        waitFor("the weather", () -> prefs.getWeatherResponse() != null && text(home, R.id.txtWeather).endsWith("°"));
        WeatherResponse weather = prefs.getWeatherResponse();
        assertEquals(AUtils.formatToWholeNumber(weather.getCurrently().getTemperature()) + "°", text(home, R.id.txtWeather));
        // The range at index 1 is taken as the next hour. Its weather fills in later than the
        // current one, so it gets its own wait.
        GDPriceRange nextHour = InsightFragment.getCurrentInstance().mGDPriceRanges.get(1);
        waitFor("the forecast's weather", () -> nextHour.getWeatherTemp() != null);

        // the countdown's end fetches the price again; answers of earlier loads still on their way
        // restart the countdown, so the clock runs on until it has ended
        waitFor("the countdown's end", () -> {
            // Each poll moves the paused main looper's clock on by five seconds, so the countdown
            // advances without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return text(home, R.id.txtTimeInsight).equals(home.getString(R.string.timer_end));
        });
        // This date, read once the countdown has ended, is the baseline the refreshed entry must
        // pass.
        Date fetched = prefs.getDataUpdate(key).lastCacheDate;
        Thread.sleep(1000); // the cache stamps whole seconds
        // Both parts are needed: a newer cache date alone can land while the view still shows the
        // placeholder.
        waitFor("the refreshed price", () -> prefs.getDataUpdate(key).lastCacheDate.after(fetched)
                && !text(home, R.id.txtPriceAmount).equals("-.--"));
    }
}
