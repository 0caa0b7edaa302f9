package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.filters.OrderFiltersFragment;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the order filters: the server's list, a new filter from the editor, the active switch, delete after confirming. */
@RunWith(RobolectricTestRunner.class)
public class OrderFiltersJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void addActivateAndDeleteAFilter() {
        DriverSteps d = new DriverSteps().online(standIn);
        d.menu(R.id.menu_filters);
        RecyclerView list = d.view(R.id.rv_order_filters);
        assertEquals(1, list.getAdapter().getItemCount()); // "Airport runs", from the server

        d.click(R.id.fb_add);
        d.type(R.id.et_filter_name, "Station evening");
        ((Spinner) d.view(R.id.sp_sectors)).setSelection(2); // Railway Station
        d.click(R.id.sw_price_from);
        d.type(R.id.et_price_from, "150");
        d.click(R.id.sw_radius_to);
        ((SeekBar) d.view(R.id.sb_radius_to)).setProgress(2500);
        d.click(R.id.bt_save);
        assertTrue(d.host.runUntil(() -> d.modal() instanceof OrderFiltersFragment, 10000));
        // The server appends the new filter after the existing one, so it sits at index 1.
        JsonNode saved = filters().get(1);
        assertEquals("Station evening", saved.path("dofn").asText());
        assertEquals("150", saved.path("dofpf").asText());
        assertEquals(3000, saved.path("dofrt").asInt());
        assertEquals(2, saved.path("dofst").get(0).asInt());
        // The list refreshes after the modal closes, so the host runs before the count is read.
        d.host.run(500);
        assertEquals(2, list.getAdapter().getItemCount());

        // d.click finds the first sw_active in the list, the Airport runs row.
        d.click(R.id.sw_active); // the first row's switch
        assertTrue(d.host.runUntil(() -> filters().get(0).path("dofa").asBoolean(), 10000));

        d.click(R.id.iv_menu_trigger);
        // Row menu item 1 is delete. It only asks; the positive button confirms.
        d.item(1); // delete
        d.button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.host.runUntil(() -> filters().size() == 1, 10000));
        // The first row was the one deleted: the one left is not Airport runs.
        assertFalse(filters().get(0).path("dofn").asText().equals("Airport runs"));
        d.host.run(500);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Reads the server's state on every call, so the runUntil polls see new saves.
     */
    private JsonNode filters() {
        return standIn.server.state().path("orderFilters");
    }
}
