/*
 * Checks the app's own rules for messages and calls with no server involved. Each test starts from
 * a fresh Model and a Robolectric-built MainActivity, then calls DialogHelper and ActionHelper
 * directly. It reads back what they leave behind: dialog state, field errors, toasts, and started
 * services or activities. After each dialog is shown, host.run(300) lets the fragment appear
 * before its views are looked up.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.model.Message;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules under the message and call jobs: what the new-message dialog refuses, when delete is offered, calls without a phone. */
@RunWith(RobolectricTestRunner.class)
public class MessageAndCallRulesTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own Host and
     * activity.
     */
    private final Host host = new Host().grantPermissions();
    private MainActivity activity;

    @Before
    public void start() {
        Model.clearInstance(); // a Model of this test's app
        // The activity is built only after the Model is cleared, so it works with the fresh
        // instance. The run lets the activity's posted start-up work finish before a test touches
        // it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run(300);
    }

    @Test
    public void newMessageRefusesAnEmptyTextAndADriverWithoutCallsign() {
        // The dialog is a fragment, so it exists only after the fragment manager commits and the
        // host runs.
        DialogHelper.showCreateNewMessageDialog(activity.getSupportFragmentManager());
        host.run(300);
        Dialog dialog = Driver.dialog();
        EditText text = dialog.findViewById(R.id.create_new_message_dialog_text);
        EditText callsign = dialog.findViewById(R.id.create_new_message_dialog_recipient);
        // The recipient callsign field stays disabled until the driver recipient type is chosen.
        assertTrue(!callsign.isEnabled());
        // Text of spaces only counts as empty. The send is refused, the dialog stays open and the
        // error sits on the text field.
        text.setText("   ");
        send(dialog);
        assertTrue(dialog.isShowing() && text.getError() != null);

        // Choosing the driver recipient enables the callsign field. Sending with real text but an
        // empty callsign must then fail on the callsign instead.
        dialog.findViewById(R.id.create_new_message_dialog_recipient_type_driver).performClick();
        assertTrue(callsign.isEnabled());
        text.setText("See you at the station");
        send(dialog);
        assertTrue(dialog.isShowing() && callsign.getError() != null);
        // Both refusals happen before any service is started, so no message left the app.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService()); // nothing sent

        try {
            // A view id that is not one of the recipient-type ids goes where the type belongs.
            // sendMessage must throw IllegalArgumentException before it starts a service.
            ActionHelper.sendMessage("Hi", R.id.create_new_message_dialog_text, null, activity, activity.getSupportFragmentManager());
            // Reached only when sendMessage returns normally, which fails the test.
            throw new AssertionError("an unknown recipient type is sent");
        } catch (IllegalArgumentException expected) {
            assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        }
    }

    @Test
    public void deleteIsOfferedOnlyInTheListAndForAMessageWithId() {
        // A notice with id 3, shown once from the list and once as pushed, so that only the
        // fromList flag changes.
        Message listed = new Message(3L, Message.TYPE_NOTICE, "Please renew your licence", false, null, "Dispatcher", 0L);
        assertEquals(View.VISIBLE, deleteButton(listed, true));
        // The dialog title comes from the message type: a notice gets "Notices".
        assertEquals("Notices", ((androidx.appcompat.widget.DialogTitle) Driver.dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(View.GONE, deleteButton(listed, false)); // pushed: no delete
        // A message with a null id gets no delete button, even from the list.
        assertEquals(View.GONE, deleteButton(new Message(null, Message.TYPE_PERSONAL, "Hi", false, null, "Dispatcher", 0L), true));
    }

    @Test
    public void callsWithoutAPhonePlaceNoCall() {
        // An empty operator phone has to produce the toast rather than a call.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("SETTINGS_PREFS_OPERATOR_PHONE", "").commit();
        ActionHelper.callToOperator(activity);
        assertEquals("The operator phone is not set", ShadowToast.getTextOfLatestToast());
        // The toast count taken here shows that the two client calls below add no toast.
        int toasts = ShadowToast.shownToastCount();

        ActionHelper.callToClient(activity); // no order
        // An executing order whose client phone was never set.
        Model.getInstance().setExecutingOrder(new Order());
        ActionHelper.callToClient(activity); // an order without a phone
        // Neither missing case shows a toast or starts an activity such as a dialer.
        assertEquals(toasts, ShadowToast.shownToastCount()); // silent
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Taps the positive (send) button, then runs the host so that validation or a dismissal can
     * take effect.
     */
    private void send(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
    }

    /**
     * Gives the visibility of the neutral button, which these dialogs use as delete.
     */
    private int deleteButton(Message message, boolean fromList) {
        DialogHelper.showMessageDialog(message, activity.getSupportFragmentManager(), fromList);
        host.run(300);
        return ((AlertDialog) Driver.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility();
    }
}
