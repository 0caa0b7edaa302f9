/*
 * Tops up the balance by 100 from the default card and waits for the balance screen to show the
 * new figure. It then checks the addToBalance request sent and the server's stored balance. A
 * confirmed financial phone is needed first, so that the button leads to the top-up form.
 */
package com.fenrolix.android.driverapp.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.settings.AddToBalanceFragment;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding to the balance, server path: a card and an amount from the balance screen; addToBalance, and the balance follows. */
@RunWith(RobolectricTestRunner.class)
public class AddToBalanceJobTest {

    /**
     * The rule's server keeps the requests and the balance state checked at the end.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void topUpGoesToTheServerAndTheBalanceFollows() {
        MoneyScreens s = new MoneyScreens(standIn);
        // Without a confirmed phone, the button opens the phone screen instead (see
        // FinancialPhoneJobTest).
        s.confirmPhone("501234567");
        s.click(R.id.bt_add_to_balance);
        assertTrue(s.top(AddToBalanceFragment.class));
        // The main card is selected in the spinner without any user choice.
        assertEquals("Visa **** 1111 (Main card)", ((Spinner) s.view(R.id.sp_payment_cards)).getSelectedItem().toString());
        assertEquals("Payment commission 2%", s.text(R.id.tv_ds_payment_commission));

        s.type(R.id.et_balance_delta_value, "100");
        s.click(R.id.bt_add_to_balance);
        s.dialogOk();
        // 250.00 before plus 100 gives 350.00, and the form must also have closed.
        s.until(() -> !s.top(AddToBalanceFragment.class) && "350.00".equals(s.text(R.id.tv_balance)));

        // Picks the first addToBalance request; if none was sent, indexOf gives -1 and get throws.
        ObjectNode request = standIn.server.requests().get(standIn.server.requestNames().indexOf("addToBalance"));
        assertEquals("card-1", request.path("params").path("cardId").asText());
        assertEquals("WAY_FOR_PAY", request.path("params").path("paymentAggregator").asText());
        // The server's own balance matches what the screen showed.
        assertEquals("350.00", standIn.server.state().path("balance").path("bl").asText());
    }
}
