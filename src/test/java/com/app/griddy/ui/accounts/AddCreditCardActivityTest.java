package com.app.griddy.ui.accounts;

import static com.app.griddy.AppDriver.click;
import static com.app.griddy.AppDriver.open;
import static com.app.griddy.AppDriver.shown;
import static com.app.griddy.AppDriver.text;
import static com.app.griddy.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.app.griddy.R;
import com.stripe.android.view.CardInputWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddCreditCardActivityTest {

    @Test
    public void cardNameAndZipChecksShowTheirMessages() {
        AddCreditCardActivity screen = open(AddCreditCardActivity.class);
        CardInputWidget card = screen.findViewById(R.id.card_input_widget);
        click(screen, R.id.btnPayment);
        assertEquals(screen.getString(R.string.error_payment_name), text(screen, R.id.txtErrorName));
        assertEquals(screen.getString(R.string.error_payment_zip), text(screen, R.id.txtErrorZip));
        assertEquals(screen.getString(R.string.error_payment_card), text(screen, R.id.txtErrCard));

        type(screen, R.id.edtNameOnCard, "Jane D0e");
        type(screen, R.id.edtBillingZip, "7700");
        card.setCardNumber("4242424242424241");
        card.setExpiryDate(12, 2030);
        card.setCvcCode("123");
        click(screen, R.id.btnPayment);
        assertEquals(screen.getString(R.string.error_signup_name), text(screen, R.id.txtErrorName));
        assertEquals(screen.getString(R.string.error_signup_zipcode), text(screen, R.id.txtErrorZip));
        assertEquals(screen.getString(R.string.error_payment_card), text(screen, R.id.txtErrCard));

        Object[][] cards = {{"4242424242424242", 1, 2020, "123", R.string.error_payment_exp_year},
                {"4242424242424242", 12, 2030, "1", R.string.error_payment_cvc}};
        for (Object[] c : cards) {
            card.setCardNumber((String) c[0]);
            card.setExpiryDate((Integer) c[1], (Integer) c[2]);
            card.setCvcCode((String) c[3]);
            click(screen, R.id.btnPayment);
            assertEquals(screen.getString((Integer) c[4]), text(screen, R.id.txtErrCard));
        }

        type(screen, R.id.edtNameOnCard, "Jane O'Neil-Doe");
        type(screen, R.id.edtBillingZip, "77002");
        card.setCvcCode("123");
        click(screen, R.id.btnPayment);
        assertFalse(shown(screen, R.id.txtErrorName));
        assertFalse(shown(screen, R.id.txtErrorZip));
        assertFalse(shown(screen, R.id.txtErrCard));
    }
}
