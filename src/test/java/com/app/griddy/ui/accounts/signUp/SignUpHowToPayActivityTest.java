/*
 * Checks the how-to-pay sign-up step with a stored member whose recharge is "100": opening it
 * starts the PayPal service and shows a total of 49, PayPal payment starts PaymentActivity for 49
 * USD, and the card button opens the credit-card screen and leaves 49 as the stored recharge.
 * Order matters because the started-service and started-activity queues are read and popped in
 * turn.
 */
package com.app.griddy.ui.accounts.signUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.griddy.AppDriver;
import com.app.griddy.R;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.accounts.AddCreditCardActivity;
import com.app.griddy.utils.APrefs;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// card.io (inside PayPal) ships Java 7 classes without stack map frames, which the JVM refuses; instrumenting
// them lets Robolectric write them out with frames.
@Config(instrumentedPackages = "io.card")
public class SignUpHowToPayActivityTest {

    @Test
    public void startsPayPalAndWalletAndPaysByPayPalOrGoesOnToTheCard() {
        // The member stored in preferences gives the screen its recharge amount; the total shown
        // is 49 although "100" is stored here.
        GDUser user = new GDUser();
        user.setRechargeDollars("100");
        new APrefs().putMember(user);

        SignUpHowToPayActivity pay = AppDriver.open(SignUpHowToPayActivity.class);
        assertEquals(PayPalService.class.getName(), shadowOf(pay).getNextStartedService().getComponent().getClassName());
        assertEquals("49", AppDriver.text(pay, R.id.txtTotalAmount));

        pay.onPayPalClicked();
        Intent payPal = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), payPal.getComponent().getClassName());
        // The PayPal SDK carries the payment under this extra key; its JSON must hold amount 49
        // and currency USD.
        PayPalPayment payment = payPal.getParcelableExtra("com.paypal.android.sdk.payment");
        String json = payment.toJSONObject().toString();
        assertTrue(json, json.contains("\"amount\":\"49\"") && json.contains("\"currency_code\":\"USD\""));
        // The PayPal start is popped from the activity's plain started-activity queue as well,
        // leaving the card screen as the next one started.
        shadowOf(pay).getNextStartedActivity();

        AppDriver.click(pay, R.id.btnCreditCard);
        AppDriver.next(AddCreditCardActivity.class);
        // After the card path the stored member's recharge reads "49" instead of the "100" set
        // above.
        assertEquals("49", new APrefs().getMember().getRechargeDollars());
    }
}
