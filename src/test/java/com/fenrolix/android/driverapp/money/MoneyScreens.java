/*
 * Gives the tests a driver's hands on the app: a Robolectric `MainActivity` plus a `Host` that
 * runs the app for set spans or until a condition holds. The constructor without `StandIn` only
 * starts the app. The one with `StandIn` also saves the connection settings, taps login and waits
 * for the post-login screen. Lookups search the latest showing dialog first, then the activity
 * window, and return only visible views. `click`, `type` and `confirmPhone` wait through `until()`
 * for their view before acting. `confirmPhone` chains them from the balance screen through the
 * phone and SMS code screens.
 */
package com.fenrolix.android.driverapp.money;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.activities.fragments.logged.PostLoginFragment;
import com.fenrolix.android.driverapp.activities.fragments.settings.SettingsFragment;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** The driver's hands on the money screens: the app from its start, logged in to the stand-in. */
final class MoneyScreens {

    /**
     * The same application object the activity runs in, which tests use for preferences and
     * started services.
     */
    final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The host starts with permissions already granted.
     */
    final Host host = new Host().grantPermissions();
    final MainActivity activity;

    /** Starts the app without logging in. */
    MoneyScreens() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the host run for 3000 before any view is touched.
        host.run(3000);
    }

    /** Starts the app and logs in to the stand-in from the login screen. */
    MoneyScreens(StandIn standIn) {
        Application context = ApplicationProvider.getApplicationContext();
        // The settings are saved under "demo101" before the activity is built, so they are in
        // place when the login screen comes up.
        standIn.saveConnectionSettings(context, "demo101");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run(3000);
        click(R.id.bt_login);
        // All three must hold at once: logged in, balance info present, and `PostLoginFragment` in
        // the placeholder. If they do not within the `until` limit, the test fails.
        until(() -> Model.getInstance().isLoggedIn() && Model.getInstance().getBalanceInfo() != null
                && activity.getSupportFragmentManager().findFragmentById(R.id.lo_fragment_placeholder) instanceof PostLoginFragment);
        // A further run after the post-login screen appears.
        host.run(1000);
    }

    /** The stand-in's data file with the card SDK (MasterPass) as aggregator and phone country code 90. */
    static Path masterPassData() {
        try {
            ObjectMapper json = new ObjectMapper();
            // Reads the base data file by a path relative to the working directory.
            ObjectNode data = (ObjectNode) json.readTree(new File("stubs/dispatch-server/data.json"));
            ((ObjectNode) data.get("startupInfo")).put("pcc", "90");
            // Replaces the whole "paymentCards" node with an aggregator entry and an empty "pcd"
            // list, so the account starts with no cards.
            data.set("paymentCards", json.readTree("{\"pag\":{\"pan\":\"MASTER_PASS\",\"paal\":\"MasterPass\",\"pact\":\"TR\"},\"pgp\":\"DEMO\",\"pcd\":[]}"));
            // Each call overwrites the same file under target.
            File file = new File("target/standin-masterpass.json");
            json.writeValue(file, data);
            return file.toPath();
        } catch (IOException e) {
            // The I/O failure is rethrown unchecked, so callers need no `throws` clause.
            throw new IllegalStateException(e);
        }
    }

    void until(BooleanSupplier condition) {
        // Fails the test when `runUntil` gives up after 20000 without the condition holding.
        assertTrue(host.runUntil(condition, 20000));
    }

    /** The shown view with the id (screens below the top one keep theirs, hidden). */
    View view(int id) {
        // A dialog counts only while it is showing, so ids left in a dismissed dialog fall through
        // to the activity window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? shown(dialog.getWindow().getDecorView(), id) : null;
        return found != null ? found : shown(activity.getWindow().getDecorView(), id);
    }

    private static View shown(View v, int id) {
        // A matching view that is not shown, or has a hidden ancestor, is passed over, and the
        // search goes on into its children and the later siblings.
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    boolean busy() {
        // True while any showing dialog is a `ProgressDialog`, whatever it shows.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof android.app.ProgressDialog && d.isShowing()) return true;
        return false;
    }

    String text(int id) {
        View v = view(id);
        // Returns `null` when no visible view has the id, and throws `ClassCastException` when the
        // view is not a `TextView`.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Taps when the view is there and no progress dialog covers the screen, as the driver would. */
    void click(int id) {
        // The run before the wait lets pending work settle. The run after the click lets the app
        // react before the caller checks anything.
        host.run(300);
        until(() -> view(id) != null && !busy());
        view(id).performClick();
        host.run(300);
    }

    void type(int id, String text) {
        until(() -> view(id) != null);
        ((TextView) view(id)).setText(text);
    }

    void dialogOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The host runs after the tap so the dialog's action has taken effect.
        host.run(300);
    }

    boolean top(Class<? extends Fragment> type) {
        // Finds the fragment by a tag equal to the class's full name, and is true only if it is
        // there and visible.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getName());
        return f != null && f.isVisible();
    }

    /** Opens the settings screen and taps the preference with the key. */
    void tapPreference(String key) {
        activity.showModalFragment(SettingsFragment.class);
        until(() -> top(SettingsFragment.class));
        ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName()))
                .findPreference(key).performClick();
        host.run(500);
    }

    /** Balance screen → add to balance → financial phone → SMS code, as the app leads the driver. */
    void confirmPhone(String nationalNumber) {
        activity.showModalFragment(com.fenrolix.android.driverapp.activities.fragments.settings.BalanceFragment.class);
        // The top-up button is the way into the phone screen while the financial phone is not yet
        // validated.
        click(R.id.bt_add_to_balance);
        type(R.id.et_phone, nationalNumber);
        click(R.id.bt_confirm_phone);
        // Always enters the code "1234".
        type(R.id.et_sms_code, "1234");
        click(R.id.bt_confirm_sms_code);
        // Done only when the model marks the phone validated and the balance history button is
        // visible again.
        until(() -> Model.getInstance().isFinancialPhoneValidated() && view(R.id.bt_balance_history) != null);
    }
}
