package com.fenrolix.android.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.host.Host;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app: the real MainActivity under Robolectric, with the host's part done by {@link Host}.
 * Not matched by surefire's default includes; the README's start command runs it:
 *   mvn -q test -Dtest=AppLauncher [-Dseconds=N] [-Dscript=FILE] [-Dconsole=FILE] [-Dgraphics.mode=NATIVE]
 * A script file holds one action a line, as the driver would do them on the screen (README lists them).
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
        String rest = words.size() > 2 ? words.get(2) : "";
        switch (words.get(0)) {
            case "type": // type VIEW_ID|- TEXT; "-": the first input of the dialog on top
                ((EditText) (arg.equals("-") ? find(topDialog().getWindow().getDecorView(), EditText.class) : view(arg))).setText(rest);
                break;
            case "click":
                view(arg).performClick();
                break;
            case "menu":
                shadowOf(activity).clickMenuItem(id(arg));
                break;
            case "button":
                int which = arg.equals("negative") ? DialogInterface.BUTTON_NEGATIVE
                        : arg.equals("neutral") ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE;
                Dialog dialog = topDialog();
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
            case "drawer": // drawer [close|items|MENU_ITEM_ID]
                drawer(arg);
                break;
            case "tab": // tab N: the main screen's tab N (0 driver, 1 orders, 2 sectors, 3 messages)
                ((TabLayout) view("tab_layout")).getTabAt(Integer.parseInt(arg)).select();
                break;
            case "item": // item LIST_ID|dialog N [long]: taps (or long-presses) row N of a list, or of the topmost window's list
                AbsListView list = arg.equals("dialog") ? find(topWindow(), AbsListView.class) : (AbsListView) view(arg);
                String[] row = rest.split("\\s+");
                int n = Integer.parseInt(row[0]);
                View rowView = list.getChildAt(n - list.getFirstVisiblePosition());
                if (row.length > 1) {
                    rowView.performLongClick();
                } else {
                    list.performItemClick(rowView, n, list.getItemIdAtPosition(n));
                }
                break;
            case "select": // select SPINNER_ID N
                ((AdapterView<?>) view(arg)).setSelection(Integer.parseInt(rest));
                break;
            case "tap": // tap TEXT: the topmost view showing TEXT, its list row or clickable parent
                tap(String.join(" ", words.subList(1, words.size())));
                break;
            case "touch": // touch VIEW_ID X Y [X2 Y2]: a tap (or a drag) at fractions of the view's size
                touch(view(arg), rest.split("\\s+"));
                break;
            case "scroll": // scroll VIEW_ID: down by its height; then what the window's next draw does
                View scrolled = view(arg);
                scrolled.scrollBy(0, scrolled.getHeight());
                scrollChanged(scrolled);
                break;
            case "pref": // pref KEY|TITLE: the preference on the settings screen shown
                PreferenceFragmentCompat settings = null;
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    settings = f instanceof PreferenceFragmentCompat && f.isVisible() ? (PreferenceFragmentCompat) f : settings;
                }
                Preference chosen = preference(settings.getPreferenceScreen(), String.join(" ", words.subList(1, words.size())));
                settings.scrollToPreference(chosen);
                chosen.performClick();
                break;
            case "result": // result ok|cancel [FILE|URI]: the app the app started for a result answers
                result(arg.equals("ok"), words.size() > 2 ? rest : null);
                break;
            case "location": // location LAT LNG: a GPS fix of the device
                Host.location("gps", Double.parseDouble(arg), Double.parseDouble(rest), 10);
                break;
            case "locationservices": // locationservices on|off
                Host.locationServices(arg.equals("on"));
                break;
            case "console": // console LINE: a line for the stand-in's console, written to the file -Dconsole names (its fifo)
                Files.write(Paths.get(System.getProperty("console")), (String.join(" ", words.subList(1, words.size())) + "\n").getBytes(),
                        StandardOpenOption.APPEND);
                break;
            case "start": // the app started again in this process (the next start, e.g. after Exit)
                if (activity.isFinishing()) { // a finished activity is destroyed first, as Android does
                    InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
                    InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
                    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
                }
                activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                host.run(3000);
                break;
            case "home": // the driver leaves the app; notices then go to the system notifications
                Host.toBackground(activity);
                break;
            case "notifications": // the system notifications shown
                System.out.println("-- system notifications --\n" + host.systemNotifications());
                break;
            case "notification": // notification ID: taps the system notification with this id
                host.tapNotification(Integer.parseInt(arg), activity);
                break;
            case "push": // push TITLE BODY: a Firebase message with a notification
                host.firebasePush(arg, rest);
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + words);
        }
    }

    private void drawer(String arg) {
        DrawerLayout drawer = (DrawerLayout) view("drawer_layout");
        Menu items = ((NavigationView) view("nv_menu")).getMenu();
        if (arg.equals("items")) {
            StringBuilder out = new StringBuilder("-- drawer --\n");
            for (int i = 0; i < items.size(); i++) {
                if (items.getItem(i).isVisible()) {
                    out.append(items.getItem(i).getTitle()).append('\n');
                }
            }
            System.out.println(out);
            return;
        }
        boolean open = arg.isEmpty();
        if (arg.equals("close")) {
            drawer.closeDrawers();
        } else if (open) {
            drawer.openDrawer(GravityCompat.START);
        } else if (!items.findItem(id(arg)).isVisible() || !items.performIdentifierAction(id(arg), 0)) {
            throw new IllegalArgumentException("no such item in the drawer: " + arg);
        }
        // the drawer slides frame by frame as the screen is drawn
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50 && drawer.isDrawerOpen(GravityCompat.START) != open; i++) {
            host.run(100);
            activity.getWindow().getDecorView().draw(frame);
        }
    }

    private void tap(String text) {
        for (View v = withText(topWindow(), text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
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

    private static void touch(View target, String[] xy) {
        float[] at = new float[4];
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
    }

    /**
     * A scrolled view marks its window (View.onScrollChanged); the window's next draw (ViewRootImpl.draw) tells the
     * window's OnScrollChangedListeners. Robolectric does not draw, so the host does that part here.
     */
    private static void scrollChanged(View scrolled) {
        Object window = ReflectionHelpers.getField(scrolled, "mAttachInfo"); // the window's AttachInfo, as the draw reads it
        if (window != null && ReflectionHelpers.<Boolean>getField(window, "mViewScrollChanged")) {
            ReflectionHelpers.setField(window, "mViewScrollChanged", false);
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(window, "mTreeObserver"), "dispatchOnScrollChanged");
        }
    }

    private void result(boolean ok, String what) throws Exception {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        if (output != null) { // the camera writes the photo where it was asked to; a cancelled one writes none
            if (ok) {
                try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                    Files.copy(Paths.get(what), out);
                }
            }
        } else if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(asked.getAction())) {
            data.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, what == null ? null : Uri.parse(what));
        } else if (what != null) {
            data.setData(what.contains(":") ? Uri.parse(what) : Uri.fromFile(new File(what)));
        }
        shadowOf(activity).receiveResult(asked, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** A view with this id on the screen: in the dialog on top, else the one shown (screens underneath share ids). */
    private View view(String name) {
        int id = id(name);
        Dialog dialog = topDialog();
        View found = dialog != null ? dialog.findViewById(id) : null;
        found = found != null ? found : shown(activity.getWindow().getDecorView(), id);
        found = found != null ? found : activity.findViewById(id);
        if (found == null) {
            throw new IllegalArgumentException("no view on the screen: " + name);
        }
        return found;
    }

    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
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

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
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

    /** The topmost window: a dialog, a popup menu, a spinner's drop-down, or the screen. */
    private static View topWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    private int id(String name) {
        return name.startsWith("android:") ? activity.getResources().getIdentifier(name.substring(8), "id", "android")
                : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The toasts since the last print, the apps the app asked the device to open, the dialog on top and the screen. */
    private void printTexts() {
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("-- toast --\n" + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("-- started --\n" + started);
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            System.out.println("-- dialog --\n" + Host.visibleTexts(dialog.getWindow().getDecorView()));
        }
        System.out.println("-- screen --\n" + Host.visibleTexts(activity.getWindow().getDecorView()));
    }

    private void shot(String name) throws Exception {
        Dialog dialog = topDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/" + name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen -> " + out.getAbsolutePath());
    }
}
