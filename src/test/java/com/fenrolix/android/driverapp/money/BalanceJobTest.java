/*
 * Opens the balance screen from the drawer and waits for the getBalance answer to fill it. It then
 * checks the limits, the commission and the top-up and withdrawal controls, and opens the history
 * with its two entries.
 */
package com.fenrolix.android.driverapp.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.settings.BalanceFragment;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The balance screen from the drawer, and its history. */
@RunWith(RobolectricTestRunner.class)
public class BalanceJobTest {

    /**
     * The rule's server supplies the balance, limits and history shown.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void balanceScreenShowsTheServersFiguresAndHistory() {
        MoneyScreens s = new MoneyScreens(standIn);
        // Clicks the drawer's balance item through Robolectric's activity shadow.
        shadowOf(s.activity).clickMenuItem(R.id.menu_balance);
        // Waits until the screen is on top and shows the server's 250.00.
        s.until(() -> s.top(BalanceFragment.class) && "250.00".equals(s.text(R.id.tv_balance)));

        assertTrue(standIn.server.requestNames().contains("getBalance"));
        assertEquals("-100.00", s.text(R.id.tv_minimal_permitted_balance));
        // The order commission is shown as a bare number.
        assertEquals("10", s.text(R.id.tv_ds_order_commission));
        // the card aggregator came with the login: top-up and (WayForPay) withdrawals are offered
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.lt_add_to_balance).getVisibility());
        // The withdrawal-requests button exists only when withdrawals are offered.
        assertTrue(s.view(R.id.bt_withdrawal_requests) != null);

        s.click(R.id.bt_balance_history);
        ListView history = (ListView) s.view(R.id.lv_balance_history);
        // The history adapter holds exactly the server's two entries.
        assertEquals(2, history.getAdapter().getCount());
        // The comment checked is the first history comment view that s.text finds.
        assertEquals("Commission, order 990", s.text(R.id.tv_balance_history_comment));
    }
}
