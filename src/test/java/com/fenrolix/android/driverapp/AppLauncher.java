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
import org.robolectric.shadows.ShadowToast;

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
 *   home | notifications | tap NOTIFICATION_ID | toast | location LAT LNG | locationservices on|off | push TITLE BODY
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
                Dialog dialog = ShadowDialog.getLatestDialog();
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
            case "home": // the driver leaves the app; notices then go to the system notifications
                Host.toBackground(activity);
                break;
            case "notifications":
                System.out.println("-- system notifications --\n" + host.systemNotifications());
                break;
            case "tap": // tap the system notification with this id
                host.tapNotification(Integer.parseInt(arg), activity);
                break;
            case "toast":
                System.out.println("-- toast --\n" + ShadowToast.getTextOfLatestToast());
                break;
            case "location": // location LAT LNG: a GPS fix
                Host.location("gps", Double.parseDouble(arg), Double.parseDouble(words.get(2)), 10);
                break;
            case "locationservices": // on | off
                Host.locationServices(arg.equals("on"));
                break;
            case "push": // push TITLE BODY: a Firebase message with a notification
                host.firebasePush(arg, words.size() > 2 ? words.get(2) : "");
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + words);
        }
    }

    private View view(String name) {
        int id = id(name, "id");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        found = found != null ? found : activity.findViewById(id);
        if (found == null) {
            throw new IllegalArgumentException("no view on the screen: " + name);
        }
        return found;
    }

    private int id(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private void printTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --\n" + Host.visibleTexts(dialog.getWindow().getDecorView()));
        }
        System.out.println("-- screen --\n" + Host.visibleTexts(activity.getWindow().getDecorView()));
    }

    private void shot(String name) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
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
