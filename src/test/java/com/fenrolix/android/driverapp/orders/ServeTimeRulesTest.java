/*
 * Calls ActionHelper.requestAcceptOrder directly on a started MainActivity, with no login, and
 * records the result for each proposal. The result is either an acceptOrder request handed to a
 * started service, read as its time and proposal type, or a SelectServeTimeDialog, read as its
 * list items. The Model is given one imperative serve time and three proposed ones at the start.
 * The results show how the proposal type, the ETA and an order's own serve time choose between
 * sending and asking.
 */
package com.fenrolix.android.driverapp.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderProposal;
import com.fenrolix.android.driverapp.util.ActionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Accepting an order: which serve times the driver is offered, per proposal type (ActionHelper.requestAcceptOrder). */
@RunWith(RobolectricTestRunner.class)
public class ServeTimeRulesTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private MainActivity activity;

    @Test
    public void serveTimeVariantsPerProposalType() {
        // Host is used only to grant permissions; this test idles the main looper itself instead
        // of running the host.
        new Host().grantPermissions();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the services started during activity setup, so the first accept sees only its own
        // request.
        sentRequest();
        // Type 1 takes its time from the imperative list and types 2, 3 and 5 list the proposed
        // one. One imperative time is sent at once, while the three proposed times are offered in
        // a dialog.
        Model.getInstance().setImperativeOrderServeTimeVariants(new ArrayList<>(Arrays.asList(5)));
        Model.getInstance().setProposedOrderServeTimeVariants(new ArrayList<>(Arrays.asList(5, 10, 15)));

        assertEquals("5 BEST", accept(new OrderProposal(order(null), 1))); // the one imperative time goes out
        for (int type : new int[] {2, 3, 5}) {
            assertEquals("[5 min, 10 min, 15 min]", accept(new OrderProposal(order(null), type)));
        }
        // The times for types 6 and 7 come from neither list: 3, 5 and 8 min with an ETA of 125 s,
        // against 0, 2 and 5 min without one.
        assertEquals("[3 min, 5 min, 8 min]", accept(new OrderProposal(order(null), 6, 125, null, null, null))); // ETA 125 s
        assertEquals("[0 min, 2 min, 5 min]", accept(new OrderProposal(order(null), 7))); // no ETA
        assertEquals("null null", accept(new OrderProposal(order("12:30"), 3))); // the order's own time: none to pick
        // Type 2 differs from type 3 only in the type sent, PROPOSED instead of null.
        assertEquals("null PROPOSED", accept(new OrderProposal(order("12:30"), 2)));
        // Type 4 has no serve-time rule: the call throws IllegalArgumentException and hands no
        // request to a service.
        try {
            accept(new OrderProposal(order(null), 4));
            fail("type 4 has no serve times");
        } catch (IllegalArgumentException expected) {
            assertNull(sentRequest());
        }
    }

    /**
     * A minimal order with an id, a token and an optional serve time; null means the order has no
     * time of its own.
     */
    private static Order order(String serveTime) {
        Order order = new Order();
        order.setId(1001L);
        order.setAcceptToken("tok1001");
        order.setServeTime(serveTime);
        return order;
    }

    /** The accept request sent ("time type"), or the serve times of the dialog shown instead. */
    private String accept(OrderProposal proposal) {
        ActionHelper.requestAcceptOrder(proposal, app, activity.getSupportFragmentManager());
        // Idling runs the pending main-thread work, so a dialog shown through a fragment
        // transaction is attached before the lookup by tag.
        shadowOf(activity.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectServeTimeDialog");
        OutputRequest sent = sentRequest();
        // A dialog means the driver still has to choose, so no request may have gone out. Its
        // choices are read from the list adapter, and the items print as "5 min" and so on.
        if (dialog != null) {
            ListView list = dialog.getDialog().findViewById(R.id.select_serve_time_dialog_list);
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                items.add(list.getAdapter().getItem(i));
            }
            // Dismissed and idled so the next call does not find this dialog under the same tag.
            dialog.dismiss();
            shadowOf(activity.getMainLooper()).idle();
            assertNull(sent);
            return items.toString();
        }
        // Without a dialog the outcome is "time type", for example "5 BEST" for the type-1 case.
        assertEquals("acceptOrder", sent.getRequestType());
        return sent.getParams().getTime() + " " + sent.getParams().getOrderProposalType();
    }

    /** The last request handed to the communication service since the last call (other started services are skipped). */
    private OutputRequest sentRequest() {
        OutputRequest request = null;
        // getNextStartedService removes each start it returns, and draining the queue is what
        // makes the next call see only new starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            request = i.hasExtra("request") ? i.getParcelableExtra("request") : request;
        }
        return request;
    }
}
