/*
 * Saves a member with a known address and opens the billing-address form. It checks that the form
 * is prefilled from that address, that Save is enabled only when the fields are valid, and that
 * saving finishes the activity with the edited address as its result.
 */
package com.app.griddy.ui.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.griddy.AppDriver;
import com.app.griddy.R;
import com.app.griddy.model.GDAddress;
import com.app.griddy.model.GDUser;
import com.app.griddy.utils.APrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddBillingAddressActivityTest {

    @Test
    public void formStartsFromTheMembersAddressAndReturnsTheEditedOne() {
        GDAddress address = new GDAddress();
        address.setLineOne("2400 Rice Blvd");
        address.setCity("Houston");
        address.setState("TX");
        address.setPostalCode("77005");
        GDUser member = new GDUser();
        member.setAddress(address);
        // The form reads the stored member when it opens, so the member must be saved before
        // `open`.
        new APrefs().putMember(member);

        AddBillingAddressActivity form = AppDriver.open(AddBillingAddressActivity.class);
        assertEquals("2400 Rice Blvd", AppDriver.text(form, R.id.edtBillingAddress));
        assertEquals("77005", AppDriver.text(form, R.id.edtBillingZip));

        // A city of only a space counts as empty and disables Save.
        AppDriver.type(form, R.id.edtCity, " ");
        assertFalse(form.findViewById(R.id.btnSave).isEnabled());
        AppDriver.type(form, R.id.edtBillingAddress, "5015 Westheimer Rd");
        AppDriver.type(form, R.id.edtCity, "Houston");
        AppDriver.type(form, R.id.edtBillingZip, "77056");
        assertTrue(form.findViewById(R.id.btnSave).isEnabled());

        // Saving finishes the activity with RESULT_OK and the address in the result extras.
        AppDriver.click(form, R.id.btnSave);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("5015 Westheimer Rd", result.getStringExtra("street_address"));
        assertEquals("Houston", result.getStringExtra("city"));
        // The state was never edited, so it comes back as it was prefilled.
        assertEquals("TX", result.getStringExtra("state"));
        assertEquals("77056", result.getStringExtra("postal_code"));
    }
}
