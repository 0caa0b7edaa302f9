/*
 * Runs the card job against `StandIn`: login, then phone confirmation, then the cards list,
 * reached from the top-up screen. Registering a card opens an external `ACTION_VIEW` intent and
 * returns to the list, which is reloaded from the server. A long press on the first row opens the
 * delete action, and afterwards both the list and the server's stored state are checked to be
 * empty.
 */
package com.fenrolix.android.driverapp.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.payment.PaymentCardsFragment;
import com.fenrolix.android.driverapp.activities.fragments.payment.RegisterWfpPaymentCardFragment;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WayForPay: the card list, registering through the browser page, deleting a card. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardsJobTest {

    /**
     * The rule gives each test its own server, whose received requests and state the test reads.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void cardsListRegisterInTheBrowserAndDelete() {
        MoneyScreens s = new MoneyScreens(standIn);
        // The phone is confirmed first, since the cards screen is reached through the top-up
        // screen.
        s.confirmPhone("501234567");
        s.click(R.id.bt_add_to_balance);
        s.click(R.id.bt_manage_payment_cards);
        assertTrue(s.top(PaymentCardsFragment.class));
        ListView cards = (ListView) s.view(R.id.lv_payment_cards);
        // Waits until the list has drawn its one row from the server's data.
        s.until(() -> cards.getChildCount() == 1);
        assertEquals("Visa **** 1111", s.text(R.id.tv_payment_card_title));

        s.click(R.id.bt_register_card);
        assertTrue(s.top(RegisterWfpPaymentCardFragment.class));
        s.click(R.id.bt_register_wfp_card);
        // Waits for both the return to the list and a `getPaymentCards` request, that is, the
        // reload after registering.
        s.until(() -> s.top(PaymentCardsFragment.class) && standIn.server.requestNames().contains("getPaymentCards"));
        // The page is opened as a started activity, read from the shadow activity.
        Intent browser = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://pay.dispatch.example/wfp?ref="));

        // Calls the list's long-click listener directly for row 0, as a long press on the first
        // card would.
        cards.getOnItemLongClickListener().onItemLongClick(cards, cards.getChildAt(0), 0, 0);
        s.click(R.id.bt_delete_payment_card);
        s.until(() -> cards.getChildCount() == 0);
        assertTrue(standIn.server.requestNames().contains("deletePaymentCards"));
        // Reads the server's own state, so the deletion is proved to have reached it and not only
        // the list on the screen.
        assertEquals(0, standIn.server.state().path("paymentCards").path("pcd").size());
    }
}
