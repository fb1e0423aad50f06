package com.app.griddy.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.data.GDBillingItem.GDTopOffsItem;
import com.app.griddy.model.GDCard;
import com.app.griddy.ui.home.adapters.TopOffsListAdapter;
import com.app.griddy.ui.shared.homeSize.HomeSizePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

/** The dialogs, pager and adapter no screen uses yet open with their layouts. */
@RunWith(RobolectricTestRunner.class)
public class UnusedPiecesTest {

    private static View opened(Dialog dialog, int id) {
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.findViewById(id);
        assertTrue(view != null && view.isShown());
        return view;
    }

    @Test
    public void unusedDialogsPagerAndAdapterOpenWithTheirLayouts() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);

        opened(new ForgotPasswordSuccessDialog(host), R.id.btnReturn);
        opened(new ExitDemo_Dialog(host), R.id.btnExitDemo);
        assertEquals("member@example.com", ((TextView) opened(new EmailChangeCloseDialog(host, "member@example.com"), R.id.txtEmail)).getText().toString());
        opened(new DeletePaymentMethodDialog(host, new GDCard(), new GDCard()), R.id.btnYes);
        opened(new SetPrimaryPaymentMethodDialog(host, new GDCard()), R.id.btnYes);
        opened(new FutureActivationDatePickerDialog(host).setFutureActivationDatePickerDialog(null, Calendar.getInstance(), "Start date"), R.id.futureActivationBirthday);
        assertEquals("$60", ((NumberPicker) opened(new AmountPickerDialog(host, "60").setWeightDialogListener(null, "60"), R.id.npWeight)).getDisplayedValues()[2]);

        ViewPager pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        pager.setAdapter(new HomeSizePagerAdapter(host.getSupportFragmentManager(), host));
        shadowOf(Looper.getMainLooper()).idle();
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        View page = pager.getChildAt(0);
        assertEquals(host.getString(R.string.apartment_condo), ((TextView) page.findViewById(R.id.txtHomeType)).getText().toString());
        assertTrue(page.getWidth() > 0);

        GDTopOffsItem topOff = new GDTopOffsItem();
        topOff.setName("topoff");
        topOff.setDate("Dec 1");
        topOff.setTime("02:30 PM");
        topOff.setAmountDollers("50");
        ArrayList<GDTopOffsItem> items = new ArrayList<>();
        items.add(topOff);
        View row = new TopOffsListAdapter(host, 0, items).getView(0, null, new ListView(host));
        assertEquals(host.getString(R.string.recharge), ((TextView) row.findViewById(R.id.txtTopOffType)).getText().toString());
    }
}
