package com.fenrolix.android.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app: the real MainActivity under Robolectric, with the host's part done by {@link Host}.
 * Not matched by surefire's default includes; the README's start command runs it:
 *   mvn -q test -Dtest=AppLauncher [-Dseconds=N] [-Dscript=FILE] [-Dgraphics.mode=NATIVE]
 * A script file holds one action a line, as the driver would do them on the screen:
 *   type VIEW_ID TEXT | click VIEW_ID | menu MENU_ITEM_ID | button positive|negative|neutral | back
 *   wait SECONDS | texts | shot NAME          (# starts a comment)
 *   tab N | item LIST_ID|dialog N [long] | seen (toasts since, started activities) | pref KEY | drawer [MENU_ITEM_ID]
 *   (VIEW_ID android:NAME for the platform's ids)
 * At the end it prints the visible texts of the screen and writes target/app.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private final Host host = new Host().grantPermissions();
    private MainActivity activity;
    private int toastsSeen;

    @Test
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run(3000); // the splash stays up for 2 s
        String script = System.getProperty("script");
        if (script != null && !script.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(script))) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    perform(Arrays.asList(line.split("\\s+", 3)));
                    host.run(500);
                }
            }
        }
        host.run(Long.parseLong(System.getProperty("seconds", "3")) * 1000);
        printTexts();
        shot("app");
    }

    private void perform(List<String> words) throws Exception {
        String arg = words.size() > 1 ? words.get(1) : "";
        switch (words.get(0)) {
            case "type":
                ((EditText) view(arg)).setText(words.size() > 2 ? words.get(2) : "");
                break;
            case "click":
                view(arg).performClick();
                break;
            case "menu":
                shadowOf(activity).clickMenuItem(id(arg, "id"));
                break;
            case "button":
                Dialog dialog = dialog();
                int which = arg.equals("negative") ? DialogInterface.BUTTON_NEGATIVE
                        : arg.equals("neutral") ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE;
                if (dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).getButton(which).performClick();
                } else if (dialog instanceof android.app.AlertDialog) {
                    ((android.app.AlertDialog) dialog).getButton(which).performClick();
                }
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "wait":
                host.run(Long.parseLong(arg) * 1000);
                break;
            case "texts":
                printTexts();
                break;
            case "shot":
                shot(arg);
                break;
            case "tab": // tab N: selects the main screen's tab N (0 driver, 1 orders, 2 sectors, 3 messages)
                ((com.google.android.material.tabs.TabLayout) view("tab_layout")).getTabAt(Integer.parseInt(arg)).select();
                break;
            case "item": // item LIST_ID|dialog N [long]: taps (or long-presses) row N (flat position) of a list
                android.widget.AbsListView list = arg.equals("dialog")
                        ? ((android.app.AlertDialog) dialog()).getListView() : (android.widget.AbsListView) view(arg);
                String[] rest = words.get(2).split("\\s+");
                int n = Integer.parseInt(rest[0]);
                if (rest.length > 1) {
                    list.getChildAt(n - list.getFirstVisiblePosition()).performLongClick();
                } else {
                    list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
                }
                break;
            case "seen": // what the app showed besides the screen: the latest toast and the activities it started
                List<android.widget.Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
                for (; toastsSeen < toasts.size(); toastsSeen++) {
                    System.out.println("toast: " + org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(toasts.get(toastsSeen)), "text"));
                }
                for (android.content.Intent i; (i = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                    System.out.println("started: " + i.getAction() + " " + i.getData());
                }
                break;
            case "pref": // pref KEY: taps the preference with that key on the settings screen shown
                for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f instanceof androidx.preference.PreferenceFragmentCompat && f.isVisible()) {
                        ((androidx.preference.PreferenceFragmentCompat) f).findPreference(arg).performClick();
                    }
                }
                break;
            case "drawer": // drawer [MENU_ITEM_ID]: opens the drawer, or taps a (visible) item of the drawer opened
                androidx.drawerlayout.widget.DrawerLayout drawer = (androidx.drawerlayout.widget.DrawerLayout) view("drawer_layout");
                android.view.Menu items = ((com.google.android.material.navigation.NavigationView) view("nv_menu")).getMenu();
                if (arg.isEmpty()) {
                    drawer.openDrawer(androidx.core.view.GravityCompat.START);
                } else if (!items.findItem(id(arg, "id")).isVisible() || !items.performIdentifierAction(id(arg, "id"), 0)) {
                    throw new IllegalArgumentException("no such item in the drawer: " + arg);
                }
                // the drawer slides frame by frame as the screen is drawn
                Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                int start = androidx.core.view.GravityCompat.START;
                for (int i = 0; i < 50 && drawer.isDrawerOpen(start) != arg.isEmpty(); i++) {
                    host.run(100);
                    activity.getWindow().getDecorView().draw(frame);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + words);
        }
    }

    /** The dialog on top: the last one shown that is still showing (a networking dialog shown later may be gone). */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View view(String name) {
        int id = id(name, "id");
        Dialog dialog = dialog();
        View found = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        found = found != null ? found : activity.findViewById(id);
        if (found == null) {
            throw new IllegalArgumentException("no view on the screen: " + name);
        }
        return found;
    }

    private int id(String name, String type) {
        return name.startsWith("android:") ? activity.getResources().getIdentifier(name.substring(8), type, "android")
                : activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private void printTexts() {
        Dialog dialog = dialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --\n" + Host.visibleTexts(dialog.getWindow().getDecorView()));
        }
        System.out.println("-- screen --\n" + Host.visibleTexts(activity.getWindow().getDecorView()));
    }

    private void shot(String name) throws Exception {
        Dialog dialog = dialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/" + name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen -> " + out.getAbsolutePath());
    }
}
