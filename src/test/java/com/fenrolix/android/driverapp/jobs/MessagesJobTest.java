package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ExpandableListView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the messages tab, a message's details, delete (details dialog and context menu). */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void groupsDetailsAndDelete() {
        Driver driver = new Driver(standIn).online();
        driver.tab(3);
        ExpandableListView list = driver.activity.findViewById(R.id.messages_fragment_list);
        // Expanding all four groups puts their children into the list, so their texts show up in
        // the screen dump.
        for (int group = 0; group < 4; group++) {
            list.expandGroup(group);
        }
        driver.host.run(500);
        // (?s) lets .* cross line breaks. The pattern fixes the group order Notices, Common,
        // Personal, each with one of its messages.
        assertTrue(driver.screen(), driver.screen().matches("(?s).*Notices\n.*licence by June.\n.*Common\n.*bridge on Paton St.*\n"
                + ".*Personal\n.*Welcome to Demo Taxi.\n.*"));

        // With Notices at position 0 expanded, position 1 is its only child, the licence notice.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1)); // the notice
        driver.host.run(500);
        assertTrue(Driver.texts(Driver.dialog()).contains("Please renew your licence by June."));
        driver.button(DialogInterface.BUTTON_NEUTRAL); // delete
        assertEquals("3", driver.request("deleteMessage", 1).path("messageId").asText());
        assertFalse(driver.screen().contains("licence"));

        // After the delete, Notices is empty at position 0 and Common is at 1. Expanding Common
        // puts its message at flat position 2.
        list.expandGroup(1);
        driver.host.run(500);
        list.getChildAt(2).performLongClick(); // Notices, Common, the common message
        driver.host.run(500);
        ((AlertDialog) Driver.dialog()).getListView().performItemClick(null, 1, 1); // Delete
        // The second deleteMessage must name the common message, id 1.
        assertEquals("1", driver.request("deleteMessage", 2).path("messageId").asText());
        assertFalse(driver.screen().contains("Paton"));
    }
}
