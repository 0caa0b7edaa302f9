package com.fenrolix.android.driverapp.orders;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;

/** The start of the order job tests (the app logged in to the stand-in, the driver online) and the driver's hands. */
final class OrderJobs {
    final Host host = new Host().grantPermissions();
    final StandIn standIn;
    final MainActivity activity;

    OrderJobs(StandIn standIn) {
        this.standIn = standIn;
        standIn.saveConnectionSettings(ApplicationProvider.getApplicationContext(), "demo101");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run(2500);
        click(R.id.bt_login);
        assertTrue(host.runUntil(() -> Model.getInstance().isLoggedIn() && activity.findViewById(R.id.bt_go_online) != null, 20000));
        host.run(500);
        click(R.id.bt_go_online);
        assertTrue(host.runUntil(() -> Model.getInstance().getDriver().isFree(), 10000));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        host.run(300);
    }

    void tab(int index) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(index).select();
        host.run(500);
    }

    /** Pushes a stand-in console line (a packet or a shortcut such as "propose 1001 2"). */
    void push(String line) {
        standIn.server.command(line);
        host.run(300);
    }

    /** Runs until the stand-in got a request of that name, and gives the last one. */
    ObjectNode request(String name) {
        assertTrue(name, host.runUntil(() -> last(name) != null, 10000));
        return last(name);
    }

    ObjectNode last(String name) {
        ObjectNode found = null;
        for (ObjectNode r : standIn.server.requests()) {
            found = name.equals(r.path("request").asText()) ? r : found;
        }
        return found;
    }

    /** The dialog of the showing dialog fragment with that tag, after running until it shows. */
    Dialog dialog(String tag) {
        assertTrue(tag, host.runUntil(() -> shownDialog(tag) != null, 10000));
        host.run(200);
        return shownDialog(tag);
    }

    Dialog shownDialog(String tag) {
        return shownDialog(activity.getSupportFragmentManager(), tag);
    }

    /** Searches the manager and its fragments' child managers (the orders tab shows its dialogs in its own). */
    private static Dialog shownDialog(FragmentManager fm, String tag) {
        for (Fragment f : fm.getFragments()) {
            Dialog d = f instanceof DialogFragment && tag.equals(f.getTag()) ? ((DialogFragment) f).getDialog() : null;
            d = d != null && d.isShowing() ? d : f.isAdded() ? shownDialog(f.getChildFragmentManager(), tag) : null;
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    String screen() {
        return Host.visibleTexts(activity.getWindow().getDecorView());
    }

    static String texts(Dialog dialog) {
        return Host.visibleTexts(dialog.getWindow().getDecorView());
    }

    boolean shows(int id) {
        return activity.findViewById(id).isShown();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the topmost visible view showing the text: its list row, or its clickable parent. */
    void tap(View root, String text) {
        View v = withText(root, text);
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), 0);
                break;
            } else if (v.isClickable()) {
                v.performClick();
                break;
            }
        }
        assertTrue("tapped " + text, v != null);
        host.run(300);
    }

    private static View withText(View view, String text) {
        View found = null;
        if (view.getVisibility() == View.VISIBLE) {
            found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View inChild = withText(((ViewGroup) view).getChildAt(i), text);
                found = inChild != null ? inChild : found;
            }
        }
        return found;
    }

    /** Presses the positive button of the alert dialog with that tag. */
    void ok(String tag) {
        ((AlertDialog) dialog(tag)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
    }

    /** Types the value into the input of the dialog with that tag and presses its positive button. */
    void enter(String tag, String value) {
        input(dialog(tag).getWindow().getDecorView()).setText(value);
        ok(tag);
    }

    private static EditText input(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    /** Accepts a proposal the stand-in pushes for the order (type 1: one serve time, so none to pick). */
    void take(long orderId) {
        push("propose " + orderId + " 1");
        dialog("OrderProposalDialog").findViewById(R.id.positive_button).performClick();
        assertTrue(host.runUntil(() -> Model.getInstance().getExecutingOrder() != null, 10000));
        host.run(500);
    }

    /** Clicks a driver tab button and runs until the executing order has the status. */
    void toStatus(int buttonId, int status) {
        click(buttonId);
        assertTrue(host.runUntil(() -> Model.getInstance().getExecutingOrder().getStatus() == status, 10000));
        host.run(500);
    }
}
