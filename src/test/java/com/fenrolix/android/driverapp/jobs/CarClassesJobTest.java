package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.settings.SelectCarClassFragment;
import com.fenrolix.android.driverapp.host.StandIn;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the car classes: the server's selection as chips, changed and submitted. */
@RunWith(RobolectricTestRunner.class)
public class CarClassesJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void selectedCarClassesAreShownChangedAndSubmitted() {
        DriverSteps d = new DriverSteps().online(standIn);
        d.menu(R.id.menu_select_car_class);
        assertTrue(standIn.server.requestNames().contains("getSelectedCarClasses"));
        ChipGroup chips = d.view(R.id.chip_group_car_classes);
        Chip standard = (Chip) chips.getChildAt(0), comfort = (Chip) chips.getChildAt(1);
        assertEquals("Standard", standard.getText().toString());
        assertTrue(standard.isChecked());
        assertFalse(comfort.isChecked());

        // After both clicks only the second chip is checked, so the submitted list should hold a
        // single id.
        comfort.performClick();
        standard.performClick();
        d.click(R.id.bt_change_car_classes);
        // The submit is treated as done once the modal placeholder no longer holds
        // SelectCarClassFragment; runUntil gives false if that takes more than 10000 ms.
        assertTrue(d.host.runUntil(() -> !(d.modal() instanceof SelectCarClassFragment), 10000));
        // The params' selectedCarClassIds node prints as a JSON array, so one id gives the text
        // "[2]".
        assertEquals("[2]", DriverSteps.lastRequest(standIn, "submitSelectedCarClasses").path("selectedCarClassIds").toString());
        assertTrue(standIn.server.state().path("carClasses").get(1).path("ccs").asBoolean());
        assertFalse(standIn.server.state().path("carClasses").get(0).path("ccs").asBoolean());
    }
}
