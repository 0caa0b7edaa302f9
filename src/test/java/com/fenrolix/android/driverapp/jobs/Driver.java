package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.SoundHelper;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The driver at the app's main screen, logged in to the stand-in from the login screen: what the jobs' tests do and see. */
final class Driver {

    final Application app = ApplicationProvider.getApplicationContext();
    final Host host = new Host().grantPermissions();
    final StandIn standIn;
    final MainActivity activity;

    /** Starts the app and logs in as the stand-in's driver (offline). */
    Driver(StandIn standIn) {
        this.standIn = standIn;
        // the device plays the app's sounds (1 s each)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        standIn.saveConnectionSettings(app, "demo101");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run(2500);
        activity.findViewById(R.id.bt_login).performClick();
        assertTrue(host.runUntil(() -> Model.getInstance().isLoggedIn() && activity.findViewById(R.id.bt_go_online) != null, 20000));
    }

    Driver online() {
        activity.findViewById(R.id.bt_go_online).performClick();
        assertTrue(host.runUntil(() -> Model.getInstance().getDriver().isFree(), 10000));
        return this;
    }

    void tab(int n) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(n).select();
        host.run(1500);
    }

    /** Opens the drawer and taps the item, which must be shown. */
    void drawer(int itemId) {
        assertTrue(drawerShows(activity, host, itemId));
        ((NavigationView) activity.findViewById(R.id.nv_menu)).getMenu().performIdentifierAction(itemId, 0);
        frames(activity, host, () -> !((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        host.run(1000);
    }

    /** Opens the drawer (drawn frame by frame, as the screen shows it sliding in): is the item shown? */
    static boolean drawerShows(MainActivity activity, Host host, int itemId) {
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        layout.openDrawer(GravityCompat.START);
        frames(activity, host, () -> layout.isDrawerOpen(GravityCompat.START));
        return ((NavigationView) activity.findViewById(R.id.nv_menu)).getMenu().findItem(itemId).isVisible();
    }

    static void frames(MainActivity activity, Host host, BooleanSupplier until) {
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50 && !until.getAsBoolean(); i++) {
            host.run(50);
            activity.getWindow().getDecorView().draw(frame);
        }
        assertTrue(until.getAsBoolean());
    }

    /** The dialog on top, or null. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Taps a button of the dialog on top (DialogInterface.BUTTON_*). */
    void button(int which) {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(which).performClick();
        host.run(500);
    }

    String screen() {
        return Host.visibleTexts(activity.getWindow().getDecorView());
    }

    static String texts(Dialog dialog) {
        return Host.visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Runs until the stand-in has had n requests of that name; returns the params of the last one. */
    ObjectNode request(String name, int n) {
        assertTrue(name, host.runUntil(() -> count(name) >= n, 10000));
        host.run(500);
        List<ObjectNode> all = standIn.server.requests();
        for (int i = all.size() - 1; ; i--) {
            if (all.get(i).path("request").asText().equals(name)) {
                return (ObjectNode) all.get(i).path("params");
            }
        }
    }

    int count(String name) {
        return (int) standIn.server.requestNames().stream().filter(name::equals).count();
    }

    /** A console line on the stand-in (a push), then time for the app to take it. */
    void push(String line) {
        standIn.server.command(line);
        host.run(1500);
    }

    List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            texts.add(String.valueOf(ReflectionHelpers.<Object>getField(Shadow.extract(toast), "text")));
        }
        return texts;
    }

    /** The raw resource of the last sound played (SoundHelper's ringtone). */
    String sound() {
        Object ringtone = ReflectionHelpers.getField(SoundHelper.getInstance(app), "ringtone");
        return ringtone == null ? null : ReflectionHelpers.callInstanceMethod(ringtone, "getUri").toString();
    }

    static String raw(int id) {
        return "android.resource://com.fenrolix.android.driverapp/" + id;
    }
}
