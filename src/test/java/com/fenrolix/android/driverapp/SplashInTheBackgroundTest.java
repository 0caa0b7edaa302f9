/*
 * Leaves the app 100 ms into the splash, lets 2.5 s pass while it is in the background, then
 * brings it back. The placeholder must then hold a visible login fragment.
 */
package com.fenrolix.android.driverapp;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.activities.fragments.login.NewLoginFragment;
import com.fenrolix.android.driverapp.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app starts and the driver leaves it during the splash: the login screen is there on return. */
@RunWith(RobolectricTestRunner.class)
public class SplashInTheBackgroundTest {

    @Test
    public void loginScreenFollowsASplashLeftForTheBackground() {
        Host host = new Host().grantPermissions();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.step(100);
        Host.toBackground(controller.get());
        // The splash's time runs out while the activity is stopped.
        host.run(2500);
        // Restart and then resume, the order Android uses to bring back a stopped activity.
        controller.restart().resume();
        host.run(500);
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.lo_fragment_placeholder);
        assertTrue(fragment instanceof NewLoginFragment && fragment.isVisible());
    }
}
