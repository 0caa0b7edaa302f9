/*
 * Checks that a personal card number changed in settings is sent once to the server, while a
 * number pushed by the server is stored without being sent back. The test edits the preference
 * through `tapPreference`, `type` and `dialogOk`, and waits for the server state to match. It then
 * pushes new startup info, waits for the preference to take the server's number, and counts the
 * submit requests.
 */
package com.fenrolix.android.driverapp.money;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** A changed personal card number goes to the server; the number the server sends is kept, not sent back. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCardJobTest {

    /**
     * The rule gives the test its own server, whose state and request log the test reads.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void changedNumberIsSubmittedAndTheServersNumberIsNotSentBack() throws Exception {
        MoneyScreens s = new MoneyScreens(standIn);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(s.app);
        // Opens settings and taps the preference with this key, which opens its edit dialog.
        s.tapPreference("SETTINGS_PREFS_PERSONAL_PAYMENT_CARD_NUMBER");
        // `android.R.id.edit` is the text field inside the preference's edit dialog.
        s.type(android.R.id.edit, "4111222233334444");
        s.dialogOk();
        // Waits until the server has stored the typed number under "personalPaymentCard".
        s.until(() -> "4111222233334444".equals(standIn.server.state().path("personalPaymentCard").asText()));

        // the server's startup info carries another number (e.g. set by the dispatcher)
        ObjectNode si = (ObjectNode) new com.fasterxml.jackson.databind.ObjectMapper()
                .readTree(new java.io.File("stubs/dispatch-server/data.json")).get("startupInfo");
        // Sets "ccv", "ppcn" and an empty "cc" array on the startup info read from the base data
        // file.
        si.put("ccv", "ad-1.0").put("ppcn", "5168000011112222").putArray("cc");
        // Sent wrapped under "si".
        standIn.server.push("{\"si\":" + si + "}");
        s.until(() -> "5168000011112222".equals(prefs.getString("SETTINGS_PREFS_PERSONAL_PAYMENT_CARD_NUMBER", null)));
        // Extra run time, so a submit caused by the pushed number would have had time to arrive.
        s.host.run(2000);
        // Exactly one submit means only the dialog's change was sent, and storing the pushed
        // number started none.
        assertEquals(1, Collections.frequency(standIn.server.requestNames(), "submitPersonalPaymentCard"));
    }
}
