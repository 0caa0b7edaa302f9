package com.fenrolix.android.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app: the real MainActivity under Robolectric, with the host's part done by {@link Host}.
 * Not matched by surefire's default includes; the README's start command runs it:
 *   mvn -q test -Dtest=AppLauncher [-Dseconds=N] [-Dscript=FILE] [-Dgraphics.mode=NATIVE]
 * A script file holds one action a line, as the driver would do them on the screen:
 *   type VIEW_ID|- TEXT | click VIEW_ID | menu MENU_ITEM_ID | button positive|negative|neutral | back
 *   wait SECONDS | texts | shot NAME | tap TEXT | scroll VIEW_ID
 *   location LAT LNG | console LINE          (# starts a comment)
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
                // "type - TEXT": the first input of the dialog on top (inputs built in code have no id)
                ((EditText) (arg.equals("-") ? firstInput(topDialog().getWindow().getDecorView()) : view(arg))).setText(words.size() > 2 ? words.get(2) : "");
                break;
            case "click":
                view(arg).performClick();
                break;
            case "menu":
                shadowOf(activity).clickMenuItem(id(arg, "id"));
                break;
            case "button":
                Dialog dialog = topDialog();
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
            case "tap": // tap TEXT: the topmost view showing TEXT, its list row or clickable parent (tabs, rows, list items)
                tap(String.join(" ", words.subList(1, words.size())));
                break;
            case "scroll": // scroll VIEW_ID: scrolls a list or scroll view down by its height
                view(arg).scrollBy(0, view(arg).getHeight());
                break;
            case "location": // location LAT LNG: a GPS fix of the device
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(arg));
                fix.setLongitude(Double.parseDouble(words.get(2)));
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                break;
            case "console": // console LINE: a line for the stand-in's console (push), written to the file -Dconsole names (its fifo)
                Files.write(Paths.get(System.getProperty("console")), (String.join(" ", words.subList(1, words.size())) + "\n").getBytes(), StandardOpenOption.APPEND);
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + words);
        }
    }

    private View view(String name) {
        int id = id(name, "id");
        Dialog dialog = topDialog();
        View found = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        found = found != null ? found : activity.findViewById(id);
        if (found == null) {
            throw new IllegalArgumentException("no view on the screen: " + name);
        }
        return found;
    }

    private void tap(String text) {
        Dialog dialog = topDialog();
        View v = withText(dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), text);
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int at = list.getPositionForView(v);
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                return;
            } else if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("nothing to tap shows: " + text);
    }

    /** The last (topmost drawn) visible view showing the text. */
    private static View withText(View view, String text) {
        View found = null;
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                found = view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View inChild = withText(((ViewGroup) view).getChildAt(i), text);
                found = inChild != null ? inChild : found;
            }
        }
        return found;
    }

    private static View firstInput(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstInput(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText && view.getVisibility() == View.VISIBLE ? view : null;
    }

    /** The last shown dialog still showing (a later one, e.g. a request's progress dialog, may be gone already). */
    private static Dialog topDialog() {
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
        Dialog dialog = topDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --\n" + Host.visibleTexts(dialog.getWindow().getDecorView()));
        }
        System.out.println("-- screen --\n" + Host.visibleTexts(activity.getWindow().getDecorView()));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("-- latest toast --\n" + ShadowToast.getTextOfLatestToast());
        }
    }

    private void shot(String name) throws Exception {
        Dialog dialog = topDialog();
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
