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
 *   wait SECONDS | texts | shot NAME | drawer [close|items] | tab N | item N | start | toast          (# starts a comment)
 * At the end it prints the visible texts of the screen and writes target/app.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private final Host host = new Host().grantPermissions();
    private MainActivity activity;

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
                Dialog dialog = shownDialog();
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
            case "drawer": // opens the navigation drawer as the menu icon would; "drawer close" closes it;
                // "drawer items" prints the titles of its visible items, also those scrolled off the screen
                androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(id("drawer_layout", "id"));
                android.view.Menu items = ((com.google.android.material.navigation.NavigationView) view("nv_menu")).getMenu();
                if (arg.equals("close")) {
                    drawer.closeDrawers();
                } else if (arg.equals("items")) {
                    StringBuilder out = new StringBuilder("-- drawer --\n");
                    for (int i = 0; i < items.size(); i++) {
                        if (items.getItem(i).isVisible()) out.append(items.getItem(i).getTitle()).append('\n');
                    }
                    System.out.println(out);
                } else {
                    drawer.openDrawer(androidx.core.view.GravityCompat.START);
                }
                break;
            case "tab": // taps the main screen's tab N (0 driver, 1 orders, 2 sectors, 3 messages)
                ((com.google.android.material.tabs.TabLayout) view("tab_layout")).getTabAt(Integer.parseInt(arg)).select();
                break;
            case "item": // taps item N of the shown dialog's list
                android.widget.ListView list = ((AlertDialog) shownDialog()).getListView();
                int n = Integer.parseInt(arg);
                list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
                break;
            case "start": // starts the app again in this process, as the driver's next start (e.g. after Exit);
                // a finished activity is first destroyed, as Android does
                if (activity.isFinishing()) {
                    android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
                    instrumentation.callActivityOnPause(activity);
                    instrumentation.callActivityOnStop(activity);
                    instrumentation.callActivityOnDestroy(activity);
                }
                activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                host.run(3000);
                break;
            case "toast": // prints the text of the latest toast
                System.out.println("-- toast --\n" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + words);
        }
    }

    private View view(String name) {
        int id = id(name, "id");
        Dialog dialog = shownDialog();
        View found = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        found = found != null ? found : activity.findViewById(id);
        if (found == null) {
            throw new IllegalArgumentException("no view on the screen: " + name);
        }
        return found;
    }

    /** The topmost dialog still showing (a later one, e.g. a networking dialog, may already be gone). */
    private static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private int id(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private void printTexts() {
        Dialog dialog = shownDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --\n" + Host.visibleTexts(dialog.getWindow().getDecorView()));
        }
        System.out.println("-- screen --\n" + Host.visibleTexts(activity.getWindow().getDecorView()));
    }

    private void shot(String name) throws Exception {
        Dialog dialog = shownDialog();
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
