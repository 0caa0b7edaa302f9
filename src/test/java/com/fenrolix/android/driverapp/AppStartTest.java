/*
 * Checks what the app shows at start under Robolectric, with permissions granted through Host:
 * first the splash in the fragment placeholder, then the login screen with its deployment and
 * password fields. With no one logged in, the drawer offers login but hides filters and leaving a
 * sector.
 */
package com.fenrolix.android.driverapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.activities.fragments.login.NewLoginFragment;
import com.fenrolix.android.driverapp.activities.fragments.login.SplashFragment;
import com.fenrolix.android.driverapp.host.Host;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts: the splash, then the login screen, with the offline drawer. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashThenLoginScreenWithTheOfflineDrawer() {
        Host host = new Host().grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only 100 ms have passed, so the splash must still be the fragment shown.
        host.step(100);
        assertTrue(shown(activity, SplashFragment.class));

        // 2.6 s in total lets the splash's 2 s run out and the login fragment replace it.
        host.run(2500);
        assertTrue(shown(activity, NewLoginFragment.class));
        assertNotNull(activity.findViewById(R.id.et_connection_deployment));
        assertNotNull(activity.findViewById(R.id.et_connection_password));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // The drawer opens over several frames, so time must pass before its menu is read.
        host.run(500);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nv_menu)).getMenu();
        assertTrue(menu.findItem(R.id.menu_login).isVisible());
        assertFalse(menu.findItem(R.id.menu_filters).isVisible());
        assertFalse(menu.findItem(R.id.menu_leave_sector).isVisible());
    }

    /**
     * A fragment that is in the placeholder but not visible counts as not shown.
     */
    private static boolean shown(MainActivity activity, Class<? extends Fragment> type) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.lo_fragment_placeholder);
        return type.isInstance(fragment) && fragment.isVisible();
    }
}
