package com.fenrolix.android.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.test.core.app.ApplicationProvider;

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
import java.io.OutputStream;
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
 *   pref KEY | item N | tap VIEW_ID X Y [X2 Y2] | result ok|cancel [FILE|URI]
 * At the end it prints the visible texts of the screen and writes target/app.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private final Host host = new Host().grantPermissions();
    private MainActivity activity;
    private PreferenceFragmentCompat pref;
    private int toastsSeen;

    @Test
    public void start() throws Exception {
        // the device's camera app, which takes ACTION_IMAGE_CAPTURE (its answer: the "result" action)
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addIntentFilterForActivity(camera, capture);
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
            case "pref": // pref KEY|TITLE: the preference with this key or title on the settings screen shown
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    pref = f instanceof PreferenceFragmentCompat && f.isVisible() ? (PreferenceFragmentCompat) f : pref;
                }
                Preference chosen = preference(pref.getPreferenceScreen(), String.join(" ", words.subList(1, words.size())));
                pref.scrollToPreference(chosen);
                chosen.performClick();
                break;
            case "item": // row N of the list in the topmost window: a dialog's list, a popup menu, a spinner's drop-down
                List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
                AbsListView list = find(windows.get(windows.size() - 1), AbsListView.class);
                int row = Integer.parseInt(arg);
                list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
                break;
            case "tap": // tap VIEW_ID X Y, or drag VIEW_ID X Y X2 Y2; X, Y as fractions of the view's size
                View target = view(arg);
                float[] at = new float[4];
                String[] xy = words.get(2).split("\\s+");
                for (int i = 0; i < 4; i++) {
                    at[i] = Float.parseFloat(xy[i < xy.length ? i : i - 2]) * (i % 2 == 0 ? target.getWidth() : target.getHeight());
                }
                long t = SystemClock.uptimeMillis();
                target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
                for (int i = 1; xy.length > 2 && i <= 10; i++) {
                    target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                            at[0] + (at[2] - at[0]) * i / 10, at[1] + (at[3] - at[1]) * i / 10, 0));
                }
                target.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, at[2], at[3], 0));
                break;
            case "result": // the app started for a result (camera, gallery, ringtone picker) answers: result ok|cancel [FILE|URI]
                Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
                String what = words.size() > 2 ? words.get(2) : null;
                Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Intent data = new Intent();
                if (output != null) { // the camera writes the photo where it was asked to
                    try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                        Files.copy(Paths.get(what), out);
                    }
                } else if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(asked.getAction())) {
                    data.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, what == null ? null : Uri.parse(what));
                } else if (what != null) {
                    data.setData(what.contains(":") ? Uri.parse(what) : Uri.fromFile(new File(what)));
                }
                shadowOf(activity).receiveResult(asked, arg.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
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

    /** The dialog on top: the latest one still showing (one shown before may outlast a later one). */
    private static Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    private static Preference preference(PreferenceGroup group, String keyOrTitle) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            Preference found = keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(String.valueOf(p.getTitle())) ? p
                    : p instanceof PreferenceGroup ? preference((PreferenceGroup) p, keyOrTitle) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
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

    private int id(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private void printTexts() {
        if (ShadowToast.shownToastCount() > toastsSeen) { // the latest toast since the last print
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("-- toast --\n" + ShadowToast.getTextOfLatestToast());
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) { // what the app asked the device to open
            System.out.println("-- started --\n" + started);
        }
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
