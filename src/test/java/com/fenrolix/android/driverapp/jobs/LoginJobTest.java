/*
 * Ticks autologin and logs in by hand, then checks the main screen: the post-login fragment, four
 * tabs, the title, the status icon and the texts in the drawer header. It then exits from the menu
 * and starts the same DriverScreen again. This time the app must log in by itself, so the server
 * sees two logins in total.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.logged.PostLoginFragment;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The driver logs in from the login screen; with autologin ticked, the next start logs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void loginShowsTheMainScreenAndAutologinLogsInOnTheNextStart() {
        DriverScreen screen = new DriverScreen().start();
        screen.click(R.id.cb_autologin);
        // The server's TCP port is passed as text, as the driver types it, together with the demo
        // password.
        screen.login(String.valueOf(standIn.server.tcpPort()), "demo101");
        // The wait dialog is already up straight after the login click, before the server answers.
        assertTrue(screen.dialogs().toString().contains("Please wait"));

        screen.until(() -> screen.shown(PostLoginFragment.class));
        TabLayout tabs = screen.activity.findViewById(R.id.tab_layout);
        // Four tabs are expected on the logged-in screen.
        assertEquals(4, tabs.getTabCount());
        assertEquals("101: Offline", screen.title());
        assertEquals(View.VISIBLE, screen.activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_status_icon).getVisibility());
        View header = ((NavigationView) screen.activity.findViewById(R.id.nv_menu)).getHeaderView(0);
        screen.drawer();
        assertEquals("101: Offline", DriverScreen.text(header.findViewById(R.id.tv_driver_callsign)));
        // The header shows the driver's callsign and status, the rating and the bonus figure sent
        // by the server.
        assertEquals("Rating 4.9", DriverScreen.text(header.findViewById(R.id.tv_company_name)));
        assertEquals("250.00", DriverScreen.text(header.findViewById(R.id.tv_bonuses_info)));

        screen.menu(R.id.menu_exit);
        // Exit finishes the activity, which the restart below then replaces.
        assertTrue(screen.activity.isFinishing());
        // Starting again builds a new activity; with autologin ticked, it logs in with no typing.
        screen.start();
        screen.until(() -> screen.shown(PostLoginFragment.class));
        assertTrue(Model.getInstance().isLoggedIn());
        // Two logins in all: the one typed by hand and the automatic one.
        assertEquals(2, java.util.Collections.frequency(standIn.server.requestNames(), "login"));
    }
}
