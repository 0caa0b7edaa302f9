package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.filters.OrderFilterEditorFragment;
import com.fenrolix.android.driverapp.activities.fragments.filters.OrderFiltersFragment;
import com.fenrolix.android.driverapp.host.StandIn;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The filter editor's rules: a filter without a name is refused, switched-off values are not saved, sectors as chips. */
@RunWith(RobolectricTestRunner.class)
public class OrderFilterEditorRulesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void editorValidationSwitchesAndSectorChips() {
        DriverSteps d = new DriverSteps().online(standIn);
        d.menu(R.id.menu_filters);

        // no name: the server refuses, the editor stays open with the error shown
        d.click(R.id.fb_add);
        // Saving a new filter with no name typed.
        d.click(R.id.bt_save);
        d.host.run(2000);
        assertTrue(d.modal() instanceof OrderFilterEditorFragment);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("The filter needs a name"));
        d.click(R.id.bt_cancel);
        assertTrue(d.modal() instanceof OrderFiltersFragment);
        // The refused filter never reaches the server's state, which still holds its single
        // filter.
        assertEquals(1, standIn.server.state().path("orderFilters").size());

        // the existing filter: price switched off, radius at its least, sectors changed by chips
        d.click(R.id.iv_menu_trigger);
        d.item(0); // edit
        ChipGroup chips = d.view(R.id.cg_selected_sectors);
        // The existing filter arrives with one sector chip, Airport.
        assertEquals("Airport", ((Chip) chips.getChildAt(0)).getText().toString());
        // The price switch starts on here, so this click turns it off. The 500 typed next is
        // therefore not saved, and dofpf is missing from the result.
        d.click(R.id.sw_price_from);
        d.type(R.id.et_price_from, "500");
        ((SeekBar) d.view(R.id.sb_radius_to)).setProgress(0);
        Spinner sectors = d.view(R.id.sp_sectors);
        for (int i = 0; i < 2; i++) {
            // Picking the same sector twice adds only one chip, so there are no duplicate sectors.
            sectors.setSelection(1); // Center, twice: one chip
            d.host.run(300);
        }
        ((Chip) chips.getChildAt(0)).performCloseIconClick();
        assertEquals(1, chips.getChildCount());
        d.click(R.id.bt_save);
        assertTrue(d.host.runUntil(() -> d.modal() instanceof OrderFiltersFragment, 10000));
        JsonNode saved = standIn.server.state().path("orderFilters").get(0);
        assertFalse(saved.has("dofpf"));
        assertEquals(500, saved.path("dofrt").asInt());
        // Sector ids are saved, not names: Center is 1.
        assertEquals("[1]", saved.path("dofst").toString());
        // dofac is read from the request the app sent, not from the server's stored state.
        assertTrue(DriverSteps.lastRequest(standIn, "saveOrderFilter").path("orderFilter").path("dofac").asBoolean());
    }
}
