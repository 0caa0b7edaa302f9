/*
 * Runs the withdrawal job against `StandIn`: from the balance screen to the withdrawal list,
 * loaded through `getWithdrawalInfo`, then to a new request. The new request is confirmed in a
 * dialog and then shows up in the list. The test then checks the card id in the request the server
 * received. Last, it shows that the `Single` from `ActionHelper.requestWithdrawalInfoRx` still
 * gives a value when subscribed to after a 2000 run.
 */
package com.fenrolix.android.driverapp.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.settings.BalanceFragment;
import com.fenrolix.android.driverapp.activities.fragments.settings.CreateWithdrawalRequestFragment;
import com.fenrolix.android.driverapp.activities.fragments.settings.WithdrawalRequestsFragment;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.WithdrawalInfo;
import com.fenrolix.android.driverapp.util.ActionHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

/** The withdrawal list from the balance screen, and a new request. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalJobTest {

    /**
     * The rule gives the test its own server with its request log.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void withdrawalListLoadsAndANewRequestIsSent() {
        MoneyScreens s = new MoneyScreens(standIn);
        s.activity.showModalFragment(BalanceFragment.class);
        s.click(R.id.bt_withdrawal_requests);
        assertTrue(s.top(WithdrawalRequestsFragment.class));
        // Waits until the server has been asked for the withdrawal info before the list is read.
        s.until(() -> standIn.server.requestNames().contains("getWithdrawalInfo"));
        ListView list = (ListView) s.view(R.id.lv_withdrawal_history);
        // The adapter holds no entries after that load.
        assertEquals(0, list.getAdapter().getCount());

        s.click(R.id.bt_add_withdrawal_request);
        assertTrue(s.top(CreateWithdrawalRequestFragment.class));
        // Commission and preselected card are checked before anything is typed.
        assertEquals("Withdrawal commission: 1.5", s.text(R.id.tv_withdrawal_commission));
        assertEquals("Visa **** 1111 (Main card)", ((Spinner) s.view(R.id.sp_payment_cards)).getSelectedItem().toString());
        s.type(R.id.et_withdrawal_amount, "50");
        s.click(R.id.bt_add_withdrawal_request);
        // The request is sent only after the confirmation dialog's positive button.
        s.dialogOk();
        // Waits for the return to the list and for one drawn row, the new pending request.
        s.until(() -> s.top(WithdrawalRequestsFragment.class) && list.getChildCount() == 1);
        assertEquals("Pending", s.text(R.id.tv_withdrawal_status));
        assertEquals("50 UAH", s.text(R.id.tv_withdrawal_amount));
        // The first "requestWithdrawal" position in `requestNames()` is used as an index into
        // `requests()`, so both lists must keep the same order.
        assertEquals("card-1", standIn.server.requests().get(standIn.server.requestNames().indexOf("requestWithdrawal"))
                .path("params").path("cardId").asText());

        // a caller that subscribes only after the server could have answered still gets the answer
        Single<WithdrawalInfo> late = ActionHelper.requestWithdrawalInfoRx(s.activity);
        // The host runs before any subscriber exists, so the answer can arrive before `test()`
        // subscribes.
        s.host.run(2000);
        TestObserver<WithdrawalInfo> answer = late.test();
        // Waits for exactly one emitted value.
        s.until(() -> answer.valueCount() == 1);
    }
}
