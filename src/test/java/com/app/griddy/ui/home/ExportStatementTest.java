package com.app.griddy.ui.home;

import static com.app.griddy.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.utils.APrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ExportStatementTest {

    @Test
    public void exportOpensTheStatementLinkOfThePickedMonth() {
        HomeActivity home = logIn(MEMBER, PASSWORD);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(HomeActivity.STATEMENT_TAB).select();
        waitFor("the statement", () -> text(home, R.id.txtBillDropDown).length() > 0);

        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        String month = new SimpleDateFormat("MMMM yyyy").format(last.getTime());
        click(home, R.id.datesFilterLayout);
        RecyclerView months = home.findViewById(R.id.listBillingDates);
        for (int i = 0; i < months.getChildCount(); i++) {
            TextView label = months.getChildAt(i).findViewById(R.id.simple_text);
            if (label != null && label.getText().toString().equals(month)) months.getChildAt(i).performClick();
        }
        waitFor("the picked month", () -> text(home, R.id.txtBillDropDown).equals(month.split(" ")[0]));

        click(home, R.id.exportBtn);
        Intent browser = shadowOf(home).getNextStartedActivity();
        APrefs prefs = new APrefs();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app.powerco.example/sup/" + prefs.getMember().getMemberId() + "/" + last.get(Calendar.YEAR) + "-"
                + (last.get(Calendar.MONTH) + 1) + "?token=" + prefs.getNMToken(), browser.getDataString());
    }
}
