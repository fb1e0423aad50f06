/*
 * Checks that the address steps refuse places the service cannot serve, each time by the title of
 * the alert dialog that appears. The first test goes through the email step, then tries an
 * out-of-area zip and afterwards a large commercial meter. The second test builds a lookup result
 * by hand with an empty ESI and starts the meter list from it directly. dialogTitle waits for the
 * latest alert and reads its title.
 */
package com.app.griddy.ui.accounts.signUp;

import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.next;
import static com.app.griddy.AppDriver.open;
import static com.app.griddy.AppDriver.type;
import static com.app.griddy.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.app.griddy.R;
import com.app.griddy.data.GDMeterLookup.GeographySupported;
import com.app.griddy.data.GDMeterLookup.Meter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SignUpUserAddressTest {

    @Test
    public void addressesOutOfTheAreaAndLargeBusinessMetersAreRefused() {
        SignUpUserEmailActivity email = open(SignUpUserEmailActivity.class);
        // A fresh email keeps the email step from refusing an account that already exists.
        type(email, R.id.edtEmail, "far" + System.currentTimeMillis() + "@example.com");
        type(email, R.id.edtPassword, "Passw0rd1");
        click(email, R.id.btnNext);

        SignUpUserAddress address = next(SignUpUserAddress.class);
        type(address, R.id.edtBillingAddress1, "11 Ocean Ave");
        type(address, R.id.edtBillingZip, "90025");
        click(address, R.id.btnNext);
        // An address outside the area is refused at the address step itself, before any meter list
        // is shown.
        assertEquals(address.getString(R.string.address_not_in_area_head), dialogTitle());

        // Clearing the recorded alerts makes dialogTitle wait for a new dialog instead of reading
        // the previous one.
        ShadowAlertDialog.reset();
        type(address, R.id.edtBillingAddress1, "4400 Post Oak Pkwy");
        type(address, R.id.edtBillingZip, "77056");
        click(address, R.id.btnNext);
        ConfirmAddressListActivity list = next(ConfirmAddressListActivity.class);
        ListView meters = list.findViewById(R.id.metersFromMeterLookup);
        // The refusal for a large commercial meter comes only after a meter is picked and next is
        // pressed on the list.
        meters.performItemClick(meters.getAdapter().getView(0, null, meters), 0, 0);
        click(list, R.id.btnNext);
        assertEquals(list.getString(R.string.address_meter_large_commercial_titile), dialogTitle());
    }

    @Test
    public void anUnsupportedMeterWithNoEsiIsRefusedToo() {
        Meter meter = new Meter();
        // An empty ESI, together with a residential premise, is the case expected to get the
        // not-supported dialog.
        meter.setEsi("");
        meter.setPremise("premise_residential");
        meter.getAddress().setLineOne("12 Elm St");
        meter.getAddress().setCity("Houston");
        meter.getAddress().setState("TX");
        meter.getAddress().setPostalCode("77002");
        GeographySupported found = new GeographySupported();
        found.setMeters(Collections.singletonList(meter));
        // The hand-built lookup result goes in under the extra key that ConfirmAddressListActivity
        // reads, which avoids a real address search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmAddressListActivity.class).putExtra("GeographySupported", found);
        // setup takes the activity through its lifecycle to resumed, so the list and its adapter
        // exist before the row is clicked.
        ConfirmAddressListActivity list = Robolectric.buildActivity(ConfirmAddressListActivity.class, intent).setup().get();
        ListView meters = list.findViewById(R.id.metersFromMeterLookup);
        meters.performItemClick(meters.getAdapter().getView(0, null, meters), 0, 0);
        click(list, R.id.btnNext);
        assertEquals(list.getString(R.string.address_meter_not_supp_head), dialogTitle());
    }

    private static String dialogTitle() {
        // The alert may appear only after work on the main thread, so the title is read only once
        // a dialog has been recorded.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }
}
