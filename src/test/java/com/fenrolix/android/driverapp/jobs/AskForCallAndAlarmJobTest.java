/*
 * Uses the drawer to ask for a call, then cancels and then confirms the alarm dialog. Each
 * sendMessage request the server received is compared through SendMessageJobTest.fields.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: ask the operator for a call; raise the alarm after its confirmation (cancel sends nothing). */
@RunWith(RobolectricTestRunner.class)
public class AskForCallAndAlarmJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void askForCallThenAlarm() {
        Driver driver = new Driver(standIn).online();
        driver.drawer(R.id.menu_ask_for_call);
        assertEquals("Please call me.|3|7|2|", SendMessageJobTest.fields(driver.request("sendMessage", 1)));

        driver.drawer(R.id.menu_alarm);
        assertTrue(Driver.texts(Driver.dialog()).contains("Send an alarm signal to the dispatcher?"));
        driver.button(DialogInterface.BUTTON_NEGATIVE);
        // After a second of stepping the count is still 1, so the cancelled alarm sent nothing.
        driver.host.run(1000);
        assertEquals(1, driver.count("sendMessage"));
        driver.drawer(R.id.menu_alarm);
        driver.button(DialogInterface.BUTTON_POSITIVE);
        // The confirmed alarm is the server's second sendMessage request.
        assertEquals("ALARM! The driver needs help.|4|7|3|", SendMessageJobTest.fields(driver.request("sendMessage", 2)));
    }
}
