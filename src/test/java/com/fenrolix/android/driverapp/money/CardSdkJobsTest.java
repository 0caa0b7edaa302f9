/*
 * Registers a card through the card SDK's MfsRunner and sees it synced to the server's card list.
 * It then pays 100 twice from the top-up form: first while MfsRunner.PAYMENTS_PAID is false, then
 * after setting it to true. The flag is a static shared by every test in the JVM, so the @After
 * method sets it back.
 */
package com.fenrolix.android.driverapp.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.payment.MasterPassTermsAndConditionsFragment;
import com.fenrolix.android.driverapp.activities.fragments.payment.PaymentCardsFragment;
import com.fenrolix.android.driverapp.activities.fragments.payment.RegisterMasterPassCardFragment;
import com.fenrolix.android.driverapp.activities.fragments.settings.AddToBalanceFragment;
import com.fenrolix.android.driverapp.host.StandIn;
import com.phaymobile.mastercard.android.MfsRunner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Top-up and card registration through the card SDK stand-in (phone country code 90, MasterPass): a card is
 * registered in the SDK and synced to the server; a payment answered unpaid ends in the failure
 * message; only this test sets the stand-in to paid, and then the payment is committed.
 */
@RunWith(RobolectricTestRunner.class)
public class CardSdkJobsTest {

    /**
     * The rule is built with the money screens' card-SDK data, which leads to the card SDK flow.
     */
    @Rule
    public final StandIn standIn = new StandIn(MoneyScreens.masterPassData());

    @After
    public void unpaidAgain() {
        // Resets the shared static so that tests run later see unpaid payments again.
        MfsRunner.PAYMENTS_PAID = false;
    }

    @Test
    public void registerThroughTheSdkThenPayUnpaidAndPaid() {
        MoneyScreens s = new MoneyScreens(standIn);
        // A phone with country code 90 must be confirmed before the top-up form opens.
        s.confirmPhone("5321234567");
        s.click(R.id.bt_add_to_balance);
        s.click(R.id.bt_manage_payment_cards);
        s.click(R.id.bt_register_card);
        assertTrue(s.top(RegisterMasterPassCardFragment.class));
        s.click(R.id.tv_check_terms_link);
        assertTrue(s.top(MasterPassTermsAndConditionsFragment.class));
        s.activity.onBackPressed(); // closes the terms and, by the app's design, the form under them
        s.host.run(500);
        // Back closed both the terms and the form, so the form is opened again from the cards
        // list.
        s.click(R.id.bt_register_card);

        s.type(R.id.et_card_name, "Salary");
        s.type(R.id.et_card_number, "4111 1111 1111 1111");
        ((Spinner) s.view(R.id.sp_expiry_month)).setSelection(5);
        ((Spinner) s.view(R.id.sp_expiry_year)).setSelection(3);
        // The terms box must be ticked before registration goes ahead.
        s.click(R.id.cb_check_terms);
        s.click(R.id.bt_register_card);
        ListView cards = (ListView) s.view(R.id.lv_payment_cards);
        // Waits for the cards list to be back on top with the one new card.
        s.until(() -> s.top(PaymentCardsFragment.class) && cards.getChildCount() == 1);
        // The card number is shown masked, with its first six and last four digits kept.
        assertEquals("4111 11** **** 1111", s.text(R.id.tv_payment_card_title));
        // The server's stored card records which payment aggregator it belongs to.
        assertEquals("MASTER_PASS", standIn.server.state().path("paymentCards").path("pcd").get(0).path("pca").asText());

        s.activity.onBackPressed();
        // Waits for the top-up form's amount field before typing into it.
        s.until(() -> s.top(AddToBalanceFragment.class) && s.text(R.id.et_balance_delta_value) != null);
        s.type(R.id.et_balance_delta_value, "100");
        s.click(R.id.bt_add_to_balance);
        s.dialogOk();
        // String.valueOf turns a missing toast into "null", so the check cannot throw while
        // waiting.
        s.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("E_PAYMENT_NOT_PAID"));
        assertTrue(s.top(AddToBalanceFragment.class));
        // An unpaid payment stays on the form and never commits to the server.
        assertFalse(standIn.server.requestNames().contains("addToBalance"));

        MfsRunner.PAYMENTS_PAID = true;
        // The amount is still in the form, so paying again needs only the button and the
        // confirmation.
        s.click(R.id.bt_add_to_balance);

        s.dialogOk();
        s.until(() -> !s.top(AddToBalanceFragment.class));
        ObjectNode commit = standIn.server.requests().get(standIn.server.requestNames().indexOf("addToBalance"));
        // The commit carries a payment token that is not empty.
        assertFalse(commit.path("params").path("masterPassPaymentToken").asText().isEmpty());
        // The committed 100 brings the server's balance to 350.00.
        assertEquals("350.00", standIn.server.state().path("balance").path("bl").asText());
    }
}
