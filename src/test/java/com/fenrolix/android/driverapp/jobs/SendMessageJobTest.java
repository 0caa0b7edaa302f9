/*
 * Sends one message to the operators and one to driver 105 through the drawer's dialog, and checks
 * each sendMessage request through fields. It then pushes a plain-text message and a JSON "mg"
 * record and checks the dialog each one opens, and the sound played for the first.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: send a message to the operators and to a driver; messages pushed by the server open with their sound. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageJobTest {

    /**
     * The rule's server records the sendMessage requests read back below.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void sendToOperatorsAndToADriverThenPushedMessages() {
        // The driver is online before the drawer item is used, so the send reaches the server.
        Driver driver = new Driver(standIn).online();
        driver.drawer(R.id.menu_send_message);
        Dialog dialog = Driver.dialog();
        ((EditText) dialog.findViewById(R.id.create_new_message_dialog_text)).setText("Traffic jam on Khreshchatyk");
        driver.button(DialogInterface.BUTTON_POSITIVE);
        ObjectNode sent = driver.request("sendMessage", 1);
        // Read as text|recipientType|type|importance|recipientId: to operators, recipient type 3,
        // message type 1, importance 1, and an empty recipient id because the request has none.
        assertEquals("Traffic jam on Khreshchatyk|3|1|1|", fields(sent));

        driver.drawer(R.id.menu_send_message);
        dialog = Driver.dialog();
        // Choosing the driver recipient type lets a callsign be typed as the recipient.
        dialog.findViewById(R.id.create_new_message_dialog_recipient_type_driver).performClick();
        ((EditText) dialog.findViewById(R.id.create_new_message_dialog_recipient)).setText("105");
        ((EditText) dialog.findViewById(R.id.create_new_message_dialog_text)).setText("See you at the station");
        driver.button(DialogInterface.BUTTON_POSITIVE);
        // To a driver, recipient type 1, message type 2, recipient 105.
        assertEquals("See you at the station|1|2|1|105", fields(driver.request("sendMessage", 2)));

        // A plain line starting with "message" opens a Personal message dialog with the rest of
        // the line as its text.
        driver.push("message Come to the office after the shift");
        assertTrue(Driver.texts(Driver.dialog()).matches("(?s).*Personal\n.*Come to the office after the shift\n.*"));
        // That dialog plays the beep sound.
        assertEquals(Driver.raw(R.raw.beep), driver.sound());
        // The first dialog is closed before the next push.
        driver.button(DialogInterface.BUTTON_POSITIVE);
        // A pushed "mg" record with ty 4 opens under Common.
        driver.push("{\"mg\":{\"id\":50,\"ty\":4,\"te\":\"Heavy snow tonight\",\"mfm\":\"Dispatcher\",\"mdt\":1715000300000}}");
        assertTrue(Driver.texts(Driver.dialog()).matches("(?s).*Common\n.*Heavy snow tonight\n.*"));
    }

    /**
     * Joins the five request fields with "|". A field missing from the request gives "", because
     * Jackson's path() returns a missing node whose asText() is empty.
     */
    static String fields(ObjectNode p) {
        return String.join("|", p.path("messageText").asText(), p.path("messageRecipientType").asText(),
                p.path("messageType").asText(), p.path("messageImportance").asText(), p.path("messageRecipientId").asText());
    }
}
