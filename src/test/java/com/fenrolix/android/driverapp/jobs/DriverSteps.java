package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The driver's steps on the app's screens, shared by the settings and drawer tools tests. */
final class DriverSteps {

    final Host host = new Host().grantPermissions();
    /**
     * The activity is built and set up during field initialisation, before the constructor's wait
     * runs.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();

    DriverSteps() {
        host.run(2500); // the splash, then the login screen
    }

    /** Logs in on the login screen to the stand-in, as the driver types it, and goes online. */
    DriverSteps online(StandIn standIn) {
        type(R.id.et_connection_deployment, "demo");
        type(R.id.et_connection_port, String.valueOf(standIn.server.tcpPort()));
        type(R.id.et_connection_ds_name, "DemoDS");
        type(R.id.et_connection_callsign, "101");
        type(R.id.et_connection_password, "demo101");
        click(R.id.bt_login);
        // Waits for both the model's login and the go-online button, so the tap that follows has a
        // target; the limit is 20000 ms.
        assertTrue(host.runUntil(() -> Model.getInstance().isLoggedIn() && activity.findViewById(R.id.bt_go_online) != null, 20000));
        click(R.id.bt_go_online);
        // Online here means isOnline, after which another 1000 ms lets the screens update.
        assertTrue(host.runUntil(() -> Model.getInstance().getDriver().isOnline(), 10000));
        host.run(1000);
        return this;
    }

    <T extends View> T view(int id) {
        // The dialog is searched first, so an id present in both the dialog and the activity
        // resolves to the dialog's view.
        Dialog dialog = dialog();
        View found = dialog != null ? dialog.findViewById(id) : null;
        // The cast is unchecked, so a wrong type fails only where the caller assigns it; the
        // result is null if neither place has the id.
        return (T) (found != null ? found : activity.findViewById(id));
    }

    void click(int id) {
        view(id).performClick();
        host.run(500);
    }

    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        host.run(1000);
    }

    /** The dialog on top, if one is showing. */
    Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searching from the end gives the most recent dialog that is still showing, or null.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    void button(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        // Each tap on a dialog button is followed by 1000 ms of host time.
        host.run(1000);
    }

    /** Row N of the list in the topmost window: a dialog's list or a popup menu. */
    void item(int row) {
        // The last window view is taken as the topmost. Its first AbsListView is found
        // depth-first, which covers both a dialog's list and a popup menu.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        AbsListView list = find(windows.get(windows.size() - 1), AbsListView.class);
        // getChildAt counts only the rows on screen, so the adapter row is shifted by the first
        // visible position. For example, row 5 with row 3 first visible gives child 2.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        host.run(1000);
    }

    /** The modal screen shown on top. */
    Fragment modal() {
        // The loop keeps the last visible fragment that sits in the modal placeholder, in the
        // manager's order; it gives null if there is none.
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            shown = f.isVisible() && f.getId() == R.id.lt_modal_fragment_placeholder ? f : shown;
        }
        return shown;
    }

    /** The preference with this key or title on the settings screen shown. */
    Preference pref(String keyOrTitle) {
        // This assumes the modal on top is a PreferenceFragmentCompat.
        return preference(((PreferenceFragmentCompat) modal()).getPreferenceScreen(), keyOrTitle);
    }

    void clickPref(String keyOrTitle) {
        pref(keyOrTitle).performClick();
        host.run(1000);
    }

    /** The app that was started for a result answers it. */
    void answer(int resultCode, Intent data) {
        // Feeds the result to the next activity started for a result, using that activity's own
        // intent, then gives the app 2000 ms to handle it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        host.run(2000);
    }

    /** The params of the last request of this name that the stand-in received. */
    static ObjectNode lastRequest(StandIn standIn, String name) {
        // Each later match overwrites the earlier one, so the last matching request wins; null
        // means that name never arrived.
        ObjectNode last = null;
        for (ObjectNode request : standIn.server.requests()) {
            last = name.equals(request.path("request").asText()) ? (ObjectNode) request.get("params") : last;
        }
        return last;
    }

    private static Preference preference(PreferenceGroup group, String keyOrTitle) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // A preference matches by key or by title. Otherwise a group is searched recursively,
            // depth-first, and the first match found is returned.
            Preference found = keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(String.valueOf(p.getTitle())) ? p
                    : p instanceof PreferenceGroup ? preference((PreferenceGroup) p, keyOrTitle) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T> T find(View view, Class<T> type) {
        // The view itself is checked before its children. For a non-group view the loop condition
        // is false at once, so the method returns null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
