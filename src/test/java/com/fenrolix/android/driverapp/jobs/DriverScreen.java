/*
 * Wraps one MainActivity and a Host with permissions granted. Callers start the app, log in by
 * filling the form, and wait for conditions with until. Each action (click, menu, drawer) runs the
 * host for a while afterwards so the app can react before the next read. Readers give the
 * action-bar title, the drawer's visible item names, the texts of the showing dialogs, the topmost
 * dialog and the fragment in the main placeholder.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.activities.fragments.logged.PostLoginFragment;
import com.fenrolix.android.driverapp.activities.fragments.login.NewLoginFragment;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The screen as the driver uses it in the login, drawer and status tests: MainActivity run by the Host. */
final class DriverScreen {

    final Host host = new Host().grantPermissions();
    MainActivity activity;
    /**
     * The controller is kept so that a later start can take the old activity through pause, stop
     * and destroy.
     */
    private ActivityController<MainActivity> controller;

    /** Starts the app (again, in this process, after the finished one is destroyed, as Android does) and waits through the splash. */
    DriverScreen start() {
        // Tear-down happens only if an earlier activity exists and is finishing. On the first call
        // controller is null. An activity that is not finishing is left alive while a second one
        // is built.
        if (controller != null && activity.isFinishing()) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // 2500 ms covers the splash before the login screen appears.
        host.run(2500);
        return this;
    }

    /** Types the settings on the login screen and taps Login. */
    void login(String port, String password) {
        // Only port and password vary. The callsign typed here is the "101" that the titles in the
        // status tests begin with.
        type(R.id.et_connection_deployment, "demo");
        type(R.id.et_connection_port, port);
        type(R.id.et_connection_ds_name, "DemoDS");
        type(R.id.et_connection_callsign, "101");
        type(R.id.et_connection_password, password);
        click(R.id.bt_login);
    }

    void loginAndWait(StandIn standIn) {
        login(String.valueOf(standIn.server.tcpPort()), "demo101");
        until(() -> shown(PostLoginFragment.class) && standIn.server.requestNames().contains("getBalance"));
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Each click is followed by 300 ms of host time so the app can handle it.
        host.run(300);
    }

    void until(java.util.function.BooleanSupplier condition) {
        if (!host.runUntil(condition, 15000)) {
            // A timeout fails the test after 15000 ms instead of letting it continue with the
            // wrong state.
            throw new AssertionError("timed out");
        }
        // A further 300 ms after the condition holds lets the UI that depends on it settle.
        host.run(300);
    }

    boolean shown(Class<? extends Fragment> type) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.lo_fragment_placeholder);
        // isInstance is false for null, so an empty placeholder counts as not shown, and so does a
        // fragment that is not visible.
        return type.isInstance(fragment) && fragment.isVisible();
    }

    boolean loginScreen() {
        return shown(NewLoginFragment.class);
    }

    String title() {
        // The title is read from the action bar's custom view, not from the activity's layout.
        return text(activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_title));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Opens the drawer (which updates its groups) and gives the titles of its visible items. */
    List<String> drawer() {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Opening the drawer is what updates its groups, so the items are read only after 500 ms
        // of host time.
        host.run(500);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nv_menu)).getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // Gives resource entry names such as "menu_exit" rather than titles, so the tests
            // compare ids and not text.
            if (menu.getItem(i).isVisible()) items.add(activity.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
        }
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
        // The drawer is closed again, so the next call opens it afresh and triggers the update
        // once more.
        host.run(500);
        return items;
    }

    /** The texts of the dialogs still showing, topmost last. */
    List<String> dialogs() {
        List<String> texts = new ArrayList<>();
        // Shown dialogs can include ones that were later dismissed; the isShowing filter keeps
        // only those still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) texts.add(Host.visibleTexts(dialog.getWindow().getDecorView()));
        }
        return texts;
    }

    Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searching from the end finds the most recently shown dialog that is still showing; it
        // returns null if none is.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    void menu(int itemId) {
        // Robolectric's clickMenuItem delivers the item to the activity as an options-menu
        // selection.
        shadowOf(activity).clickMenuItem(itemId);
        host.run(300);
    }
}
