/*
 * Hosts the whole driver screen. On creation it makes sure the shared Model exists and applies the
 * stored theme. It then builds the toolbar, the navigation drawer and a receiver for notification
 * broadcasts, and picks a start screen: splash, login or the logged-in screen. Server
 * notifications can arrive through an ordered broadcast, the launching intent or a replay of
 * stored must-see entries; all of them pass through processNotification, which turns them into
 * dialogs, toasts, sounds and tab refreshes. Modal screens are added on the fragment back stack
 * under their class name. Their tags, the shown root classes and a saved-state flag decide which
 * fragment counts as active.
 */
package com.fenrolix.android.driverapp.activities;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.BackPressedListener;
import com.fenrolix.android.driverapp.activities.fragments.common.BaseFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.CallbackActionListener;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.activities.fragments.common.TabFragment;
import com.fenrolix.android.driverapp.activities.fragments.filters.OrderFiltersFragment;
import com.fenrolix.android.driverapp.activities.fragments.location.ManualLocationFragment;
import com.fenrolix.android.driverapp.activities.fragments.logged.DriverFragment;
import com.fenrolix.android.driverapp.activities.fragments.logged.MessagesFragment;
import com.fenrolix.android.driverapp.activities.fragments.logged.PostLoginFragment;
import com.fenrolix.android.driverapp.activities.fragments.logged.SectorsFragment;
import com.fenrolix.android.driverapp.activities.fragments.login.LoginFragment;
import com.fenrolix.android.driverapp.activities.fragments.login.NewLoginFragment;
import com.fenrolix.android.driverapp.activities.fragments.login.SplashFragment;
import com.fenrolix.android.driverapp.activities.fragments.orders.OrdersHostFragment;
import com.fenrolix.android.driverapp.activities.fragments.settings.BalanceFragment;
import com.fenrolix.android.driverapp.activities.fragments.settings.PreferenceModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.settings.SelectCarClassFragment;
import com.fenrolix.android.driverapp.activities.fragments.settings.SettingsFragment;
import com.fenrolix.android.driverapp.adapters.DriverTabsAdapter;
import com.fenrolix.android.driverapp.comm.listeners.NetworkStatusListener;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.comm.notifications.ActionInProgressNotification;
import com.fenrolix.android.driverapp.comm.notifications.BroadcastMessageNotification;
import com.fenrolix.android.driverapp.comm.notifications.ConfirmationNotification;
import com.fenrolix.android.driverapp.comm.notifications.DriverLateNotification;
import com.fenrolix.android.driverapp.comm.notifications.ErrorNotification;
import com.fenrolix.android.driverapp.comm.notifications.ExecutingOrderChangedNotification;
import com.fenrolix.android.driverapp.comm.notifications.InfoNotification;
import com.fenrolix.android.driverapp.comm.notifications.ModelUpdateNotification;
import com.fenrolix.android.driverapp.comm.notifications.NewOrderOnAirNotification;
import com.fenrolix.android.driverapp.comm.notifications.NewPreliminaryOrderNotification;
import com.fenrolix.android.driverapp.comm.notifications.NewReservedOrderNotification;
import com.fenrolix.android.driverapp.comm.notifications.NotifId;
import com.fenrolix.android.driverapp.comm.notifications.Notification;
import com.fenrolix.android.driverapp.comm.notifications.OrderAssignedByAutoCaptureFilterNotification;
import com.fenrolix.android.driverapp.comm.notifications.OrderProposalNotification;
import com.fenrolix.android.driverapp.comm.notifications.PersonalMessageNotification;
import com.fenrolix.android.driverapp.comm.notifications.PreliminaryOrderConfirmationNotification;
import com.fenrolix.android.driverapp.comm.notifications.ToastNotification;
import com.fenrolix.android.driverapp.comm.notifications.UpdateAvailableNotification;
import com.fenrolix.android.driverapp.comm.notifications.UpdateNeededNotification;
import com.fenrolix.android.driverapp.comm.notifications.WarningNotification;
import com.fenrolix.android.driverapp.geo.LocationService;
import com.fenrolix.android.driverapp.model.ActionInProgress;
import com.fenrolix.android.driverapp.model.BalanceInfo;
import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.DriverPriorityInfo;
import com.fenrolix.android.driverapp.model.DriverRating;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderAutoprocessingFilterType;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.AppControlHelper;
import com.fenrolix.android.driverapp.util.Arg;
import com.fenrolix.android.driverapp.util.ColorHelper;
import com.fenrolix.android.driverapp.util.Const;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.DialogHelper;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.fenrolix.android.driverapp.util.PermissionHelper;
import com.fenrolix.android.driverapp.util.ReceiverUtil;
import com.fenrolix.android.driverapp.util.SoundHelper;
import com.fenrolix.android.driverapp.util.SoundHelper.SoundEvent;
import com.fenrolix.android.driverapp.util.ThemeHelper;
import com.fenrolix.android.driverapp.util.ToastHelper;
import com.fenrolix.android.driverapp.util.ViewHelper;
import com.google.android.material.navigation.NavigationView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as the listener for default shared preferences, so edits to connection and card
 * settings reach onSharedPreferenceChanged. As a FragmentHolder it gives fragments a way to open
 * modal screens, report their detachment and reach the drawer and a context.
 */
public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, FragmentHolder {

    /**
     * Static, so it outlives this activity instance. initLocationService shows the
     * turn-on-location dialog only while this is false and then sets it. Only exit() clears it
     * again, so within one process the startup prompt appears once until the driver logs out.
     */
    private static boolean locationServicesDialogInvoked;

    /**
     * True from onSaveInstanceState until the next onStart or onPostResume. During that window,
     * committing a fragment transaction with commit() throws, so the delayed splash step checks
     * this flag and defers the login screen instead.
     */
    private boolean savedInstanceStateDone = false;
    /**
     * Every root fragment class passed to showFragment is recorded here. findActiveBaseFragment
     * looks each one up by its simple name, which is the tag used in processFragmentShowingType.
     * HashSet iteration order is unspecified, so only visibility, not order, decides which one is
     * returned.
     */
    private final Set<Class<? extends BaseFragment>> shownFragmentClasses = new HashSet<>();
    /**
     * Holds the tags (full class names) of modal fragments added by showModalFragment. It is
     * written into and restored from the saved state, and entries are dropped in
     * onFragmentDetached. findModalFragment searches only these tags.
     */
    public final HashSet<String> activeModalFragmentTags = new HashSet<>();

    private static final String LOG_TAG = "MainActivity";
    /**
     * Two seconds, in milliseconds, that the splash stays before the login screen replaces it.
     */
    private static final long SPLASH_MIN_SHOWING_TIME = 2 * 1000;

    /**
     * Set only by exit(). Once it is true, processNotification drops every notification, so
     * nothing is shown while the app shuts down.
     */
    private volatile boolean quit = false;
    /**
     * Read from the auto-login preference in onCreate only when the app may run.
     * showStartupFragment consumes it once and clears it.
     */
    private boolean autologinShouldBePerformed = false;
    /**
     * Set by onNewIntent when the intent carried a notification. onResume skips cancelling the
     * periodic sound in that case, so a sound started for that notification keeps playing.
     */
    private boolean notificationCreated = false;
    /**
     * Set when the splash delay ends after the state was saved; the login screen is shown on the
     * next onPostResume.
     */
    private boolean loginAfterSplashPending = false;

    /**
     * Comes from the PostLoginFragment in initTabsAdapter and stays null until then. Every use
     * checks for null, and processModelUpdate routes refresh maps to initTabsAdapter while it is
     * still null.
     */
    private DriverTabsAdapter tabsAdapter;

    /**
     * The modal placeholder view. It is shown while the back stack has entries and hidden when the
     * stack is empty.
     */
    private View modalFragmentContainer;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private MenuItem filterHomeItem;
    private SwitchCompat manualLocationSwitch;

    /**
     * Created once in initBroadcastReceivers, registered in onResume and unregistered in onPause.
     * Broadcast notifications therefore reach this activity only while it is in the foreground.
     */
    private BroadcastReceiver notificationBroadcastReceiver;
    private IntentFilter notificationIntentFilter;

    /**
     * Collects the subscriptions for the home-filter change, logout and card submission. It is
     * disposed in onDestroy, so their callbacks do not run against a destroyed activity.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Created on the main thread in onCreate, so posted work runs on the UI thread. It carries the
     * delayed splash step and is handed to LocationService.init. onDestroy removes all of its
     * callbacks.
     */
    private Handler handler;

    @Override
    protected void onStart() {
        super.onStart();
        // Fragment state can be changed again once the activity is started, so the flag is cleared
        // here as well as in onPostResume.
        savedInstanceStateDone = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a process restart the activity can be created before anything else has initialised
        // the Model. getInstance below depends on this call.
        if(!Model.isInitialized()){
            Model.init(this);
        }
        Model model = Model.getInstance();
        // Must run before setContentView so the layout is inflated with the chosen theme and font
        // size.
        ThemeHelper.setTheme(this, model.getCurrentThemeType(), model.getCurrentFontSize());
        setContentView(R.layout.main_activity);
        modalFragmentContainer = findViewById(R.id.lt_modal_fragment_placeholder);
        handler = new Handler();
        // Order matters: the action bar must exist before updateHomeButton sets its icon. The
        // drawer must exist before its header and menu are filled.
        initActionBar();
        initDrawer();
        initBroadcastReceivers();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.registerOnSharedPreferenceChangeListener(this);
        // When ActionHelper.isAppCanRun refuses, auto-login is dropped for this creation and the
        // first-start steps are skipped. onRequestPermissionsResult runs doFirstStartActions later
        // if the check then passes.
        if(!ActionHelper.isAppCanRun(this, getSupportFragmentManager())){
            autologinShouldBePerformed = false;
        } else {
            // Auto-login is off when the preference is absent.
            autologinShouldBePerformed = preferences.getBoolean("SETTINGS_CONN_AUTOLOGIN", false);
            doFirstStartActions();
        }

        // Keeps the screen from turning off while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Every push or pop on the back stack switches the modal container, the home button and
        // the action-bar title.
        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);

        if(savedInstanceState != null){
            if(tabsAdapter != null){
                tabsAdapter.processSavedInstance(savedInstanceState);
            }
            // The tags are restored before showStartupFragment, so findModalFragment can find
            // modal fragments the framework has re-added during recreation.
            ArrayList<String> savedActiveModalFragmentTags = savedInstanceState.getStringArrayList(SavedStateVars.activeModalFragmentTags.name());
            if(savedActiveModalFragmentTags != null){
                activeModalFragmentTags.clear();
                activeModalFragmentTags.addAll(savedActiveModalFragmentTags);
            }
            boolean modalFragmentShown = savedInstanceState.getBoolean(SavedStateVars.modalFragmentIsShown.name(), false);
            // If a modal screen was visible when the state was saved, the container and its title
            // are restored right away. The back-stack listener does not fire for the restored
            // stack.
            if(modalFragmentShown){
                toggleModalFragmentContainer(true);
                setActionBarTitle(savedInstanceState.getString(SavedStateVars.shownModalFragmentTitle.name(), ""));
            }
        }

        // Runs on every creation, including recreation. The chosen root fragment replaces the
        // placeholder only when a fragment of the same class is not already active.
        showStartupFragment();
        updateMainTitle();

        // Handles the launch intent the same way as a later one, so a notification that started
        // the activity is processed immediately.
        onNewIntent(getIntent());
    }

    /**
     * Picks the first screen. For example, with network status unknown, splash not yet shown and
     * auto-login off, the splash becomes root and NewLoginFragment replaces it 2000 ms later. With
     * auto-login on, login starts at once and no login screen is scheduled. With a known network
     * status, defineFragmentToShow picks PostLoginFragment or LoginFragment.
     */
    private void showStartupFragment(){
        Model model = Model.getInstance();
        if(model.getCurrentNetworkStatus() == NetworkStatusListener.NETWORK_STATUS_UNKNOWN) {
            final boolean splashShown;
            if(!model.isSplashShown()){
                splashShown = true;
                showFragment(new FragmentToShow(SplashFragment.class, FragmentShowingType.ROOT));
            } else {
                splashShown = false;
            }

            // Auto login block
            if(autologinShouldBePerformed){
                // Cleared before logging in, so a second call cannot start another login.
                autologinShouldBePerformed = false;
                ActionHelper.login(this, getSupportFragmentManager(), false);
            } else if(splashShown){
                handler.postDelayed(() -> {
                    // When the delay ends after the state was saved, the transaction would throw.
                    // The flag hands the login screen to onPostResume instead.
                    if(savedInstanceStateDone){
                        loginAfterSplashPending = true;
                    } else {
                        showFragment(new FragmentToShow(NewLoginFragment.class, FragmentShowingType.ROOT));
                    }
                }, SPLASH_MIN_SHOWING_TIME);
            } else {
                // The splash was already shown earlier in this process, so the login screen is
                // shown without a delay.
                showFragment(new FragmentToShow(NewLoginFragment.class, FragmentShowingType.ROOT));
            }
        } else {
            showFragment(defineFragmentToShow());
        }
    }

    /**
     * Replaces the toolbar title with a custom view that holds the title, the status icon, the
     * priority icon and its time. Tapping the title opens the change-status dialog.
     */
    private void initActionBar() {
        Toolbar toolbar = findViewById(R.id.tb_main);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given a
        // toolbar.
        getSupportActionBar().setCustomView(R.layout.action_bar_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        updateHomeButton(DrawerDisplayOn.mainScreen);
        getSupportActionBar().getCustomView().findViewById(R.id.tv_title).setOnClickListener((v) -> {
            DialogHelper.showChangeDriverStatusDialog(getSupportFragmentManager());
        });
    }

    private void initDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);

        // Set up the navigation drawer.
        navigationView = findViewById(R.id.nv_menu);
        // Drawer items go through onOptionsItemSelected, so the drawer and the toolbar menu share
        // one switch of actions.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        drawerLayout.closeDrawers();
                        // Closing first lets the drawer slide away while the chosen action runs.
                        return onOptionsItemSelected(menuItem);
                    }
                });

        // Both items get custom action views: the filter item's title is toggled later, and the
        // manual-location item carries a switch.
        filterHomeItem = navigationView.getMenu().findItem(R.id.menu_filter_home);
        filterHomeItem.setActionView(R.layout.filter_item_view);
        MenuItem manualLocationItem = navigationView.getMenu().findItem(R.id.menu_manual_location);
        manualLocationItem.setActionView(R.layout.manual_location_item_view);
        manualLocationSwitch = (SwitchCompat) manualLocationItem.getActionView().findViewById(R.id.sw_manual_location_enabled);
        // Checking the switch closes the drawer and opens the manual location screen. Its CONFIRM
        // callback sets the switch checked again, which does not fire this listener because the
        // state is unchanged. Unchecking clears the manual location.
        manualLocationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                drawerLayout.closeDrawers();
                showManualLocationFragment();
            } else {
                LocationService.clearManualLocation(getApplicationContext());
            }
        });

        // The header is required: the click handler here and setupDrawerHeader both read header 0,
        // so a missing header fails at once with an explicit exception.
        if (navigationView.getHeaderCount() > 0){
            View headerView = navigationView.getHeaderView(0);
            headerView.setOnClickListener(v -> drawerLayout.closeDrawers());
        } else {
            throw new NullPointerException("Header is not defined in drawer: " + navigationView);
        }

        setupDrawerHeader();

        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // STATE_SETTLING occurs whenever the drawer starts moving to open or close. Header
                // text and menu group visibility are rebuilt from the Model at that moment, so
                // they match the driver's current status.
                if(newState == DrawerLayout.STATE_SETTLING){
                    setupDrawerHeader();
                    updateNavigationDrawerMenu(navigationView.getMenu());
                }
            }
        });
    }

    /**
     * Opened from both the drawer item and the switch. Only the CONFIRM action is wired, and it
     * marks the switch as on.
     */
    private void showManualLocationFragment(){
        showModalFragment(ManualLocationFragment.class, new Bundle(), new CallbackActionListener()
                .addAction(CallbackActionListener.StandardAction.CONFIRM, (f) -> manualLocationSwitch.setChecked(true)));
    }

    /**
     * Looks the navigation view up again rather than using the field, then fills the header from
     * the Model. The bonus line is hidden when there is no balance info. The view with id
     * tv_driver_callsign gets the driver status string, and tv_company_name gets the rating
     * string.
     */
    private void setupDrawerHeader(){
        NavigationView navigationView = findViewById(R.id.nv_menu);
        View header = navigationView.getHeaderView(0);
        TextView driverName = header.findViewById(R.id.tv_driver_callsign);
        TextView companyName = header.findViewById(R.id.tv_company_name);
        TextView bonusInfo = header.findViewById(R.id.tv_bonuses_info);
        Model model = Model.getInstance();
        BalanceInfo balanceInfo = model.getBalanceInfo();
        bonusInfo.setVisibility(balanceInfo == null ? View.GONE : View.VISIBLE);
        bonusInfo.setText(DataPopulator.populateBalance(balanceInfo));
        driverName.setText(DataPopulator.composeDriverStatusString(model.getDriver(), getContext()));
        companyName.setText(DataPopulator.composeDriverRatingString(getContext()));
    }

    private void initBroadcastReceivers() {
        // Priority 100 matters for ordered broadcasts: this receiver runs before lower-priority
        // receivers of the same action. abortBroadcast then stops those receivers from getting the
        // notification while this activity is registered.
        notificationIntentFilter = new IntentFilter("com.fenrolix.android.driverapp.ACTION_BROADCAST_NOTIFICATION");
        notificationIntentFilter.setPriority(100);

        notificationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a notification extra yields null here, and
                // processNotification ignores null.
                Notification notification = intent.getParcelableExtra("notification");
                processNotification(notification);
                abortBroadcast();
            }
        };

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both request codes end by rerunning doFirstStartActions once ActionHelper.isAppCanRun
        // passes. The first code checks only the first entry of grantResults. The second asks
        // PermissionHelper whether the important permission is now granted.
        switch (requestCode) {
            case Const.REQUEST_PERMISSION_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if(ActionHelper.isAppCanRun(this, getSupportFragmentManager())){
                        doFirstStartActions();
                    }
                }

                break;
            }
            case Const.REQUEST_NOT_RATIONALE_PERMISSION_CODE: {
                if(PermissionHelper.importantPermissionGranted(this)){
                    if(ActionHelper.isAppCanRun(this, getSupportFragmentManager())){
                        doFirstStartActions();
                    }
                }
            }
        }
    }

    private void initLocationService() {
        // Runs only on devices that report location services. The handler passed in is the
        // main-thread handler created in onCreate.
        if(LocationService.isLocationServicesPresent(getApplicationContext())){
            LocationService.init(handler, getApplicationContext());
            // The prompt appears only when services are present but disabled and the static flag
            // shows it has not been invoked yet.
            if(!LocationService.isLocationServicesEnabled(getApplicationContext()) && !locationServicesDialogInvoked){
                DialogHelper.showTurnOnLocationServicesDialog(getSupportFragmentManager());
                locationServicesDialogInvoked = true;
            }
        }
    }

    /**
     * May run from onCreate and again from a permission result. setSharedPreferencesInitialValues
     * writes only a missing key, so a repeat run does not overwrite it. Getting the SoundHelper
     * instance prepares the sound singleton before the first notification.
     */
    private void doFirstStartActions(){
        setSharedPreferencesInitialValues();
        initLocationService();
        SoundHelper.getInstance(getApplicationContext());
    }

    /**
     * Writes a default only when the GPS taximeter key is absent. For example, on a first run with
     * location services present it stores true and shows the turned-on toast. On later runs the
     * key exists and nothing happens, so a value the user changed is kept.
     */
    private void setSharedPreferencesInitialValues(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(!preferences.contains("SETTINGS_PREFS_USE_GPS_TAXIMETER")){
            boolean gpsPresent = LocationService.isLocationServicesPresent(getApplicationContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("SETTINGS_PREFS_USE_GPS_TAXIMETER", gpsPresent);
            editor.apply();
            ToastHelper.showToast(this, getString(gpsPresent ? R.string.notif_gps_taximeter_turned_on : R.string.notif_gps_taximeter_turned_off), Toast.LENGTH_LONG, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onNewIntent runs before onResume, so this flag reflects the latest intent. An ordinary
        // resume stops the periodic sound, while a resume caused by a notification leaves it
        // running.
        if(!notificationCreated){
            SoundHelper.getInstance(this.getApplicationContext()).cancelPeriodicalSoundPlaying();
        }
        // Paired with the unregister in onPause.
        ReceiverUtil.registerReceiver(notificationBroadcastReceiver, notificationIntentFilter, this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // State can no longer be lost after this point, so deferred transactions are safe to
        // commit.
        savedInstanceStateDone = false;
        // Completes the login screen that the splash delay postponed because the state had been
        // saved.
        if(loginAfterSplashPending){
            loginAfterSplashPending = false;
            showFragment(new FragmentToShow(NewLoginFragment.class, FragmentShowingType.ROOT));
        }
        // Replays notifications the Model kept as must-see, then processes finished actions in
        // progress, now that dialogs can be shown.
        processMustSeeNotifications();
        processDoneActionsInProgress();
    }

    /**
     * Lets other code check whether a fragment transaction would be committed after the state was
     * saved.
     */
    public boolean isSavedInstanceStateDone() {
        return savedInstanceStateDone;
    }

    /**
     * Only TYPE_COMPLETE_ORDER is handled. Any other type throws IllegalStateException before that
     * entry is marked processed. Each handled entry is reported back through
     * doneActionInProgressProcessed.
     */
    private void processDoneActionsInProgress(){
        Model model = Model.getInstance();
        for (ActionInProgress aip : model.getDoneActionInProgresses()) {
            switch (aip.getType()) {
                case ActionInProgress.TYPE_COMPLETE_ORDER:
                    ActivityCommunicationHelper.processActionInProgress(aip, getSupportFragmentManager());
                    break;
                default:
                    throw new IllegalStateException("Unsupported action in progress type: " + aip.getType());
            }
            model.doneActionInProgressProcessed(aip);
        }
    }

    /**
     * Each replayed notification goes through processNotification, which removes it from the
     * must-see store by its NotifId.
     */
    private void processMustSeeNotifications(){
        Model model = Model.getInstance();
        for (Notification notification : model.getMustSeeNotifications()) {
            processNotification(notification);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final Notification notification = intent.getParcelableExtra("notification");
        if(notification != null){
            notificationCreated = true;
            // The extra is removed before processing, so the same intent object does not deliver
            // the notification twice.
            intent.removeExtra("notification");
            processNotification(notification);
        } else {
            notificationCreated = false;
        }
        // Lets the tabs react to the intent, for example on a later delivery once the adapter
        // exists.
        if(tabsAdapter != null){
            tabsAdapter.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, so no broadcast is handled while the activity is
        // leaving the foreground.
        unregisterReceiver(notificationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before the state is written, so the splash callback sees it even if it runs right
        // after this method.
        savedInstanceStateDone = true;
        super.onSaveInstanceState(outState);
        // Copied into an ArrayList because Bundle stores string lists, not sets.
        outState.putStringArrayList(SavedStateVars.activeModalFragmentTags.name(), new ArrayList<>(activeModalFragmentTags));
        Fragment modalFragment = findModalFragment();
        // Only a visible modal fragment is recorded. Its title is stored so onCreate can put it
        // back in the action bar.
        if(modalFragment != null){
            outState.putBoolean(SavedStateVars.modalFragmentIsShown.name(), true);
            outState.putString(SavedStateVars.shownModalFragmentTitle.name(), getModalFragmentTitle(modalFragment));
        }
        if(tabsAdapter != null) {
            tabsAdapter.onSaveInstanceState(outState);
        }
    }

    /**
     * Only the two modal base types expose a title. Any other fragment, or a null title, gives an
     * empty string, so the saved value and the action bar never receive null.
     */
    private String getModalFragmentTitle(Fragment modalFragment){
        String shownModalFragmentTitle = null;
        if(modalFragment instanceof AppCompatModalFragment){
            shownModalFragmentTitle = ((AppCompatModalFragment)modalFragment).getTitle();
        } else if(modalFragment instanceof PreferenceModalFragment){
            shownModalFragmentTitle = ((PreferenceModalFragment)modalFragment).getTitle();
        }
        return shownModalFragmentTitle != null ? shownModalFragmentTitle : "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The drawer has its own menu, so this inflated menu only concerns the toolbar.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows drawer groups by driver status. For example, STATUS_HOLD hides offline, free and busy
     * and shows online and free_and_hold, then adjusts the sector items. A status not listed in
     * the switch leaves every group as it was. Nothing is done before the Model exists.
     */
    private void updateNavigationDrawerMenu(Menu menu) {
        if(!Model.isInitialized()){
            return;
        }
        Model model = Model.getInstance();
        Driver driver = model.getDriver();
        switch (driver.getStatus()) {
            case Driver.STATUS_NOT_LOGGED_IN:
            case Driver.STATUS_OFFLINE:
                menu.setGroupVisible(R.id.menu_group_offline, true);
                menu.setGroupVisible(R.id.menu_group_online, false);

                menu.setGroupVisible(R.id.menu_group_free, false);
                menu.setGroupVisible(R.id.menu_group_free_and_hold, false);
                menu.setGroupVisible(R.id.menu_group_busy, false);
                break;
            case Driver.STATUS_FREE:
                menu.setGroupVisible(R.id.menu_group_free, true);
                menu.setGroupVisible(R.id.menu_group_offline, false);
                menu.setGroupVisible(R.id.menu_group_online, true);

                menu.setGroupVisible(R.id.menu_group_free_and_hold, true);
                menu.setGroupVisible(R.id.menu_group_busy, false);

                prepareFreeAndHoldDriverMenu(menu, driver);
                break;
            case Driver.STATUS_HOLD:
            case Driver.STATUS_PAUSED:
                menu.setGroupVisible(R.id.menu_group_offline, false);
                menu.setGroupVisible(R.id.menu_group_online, true);

                menu.setGroupVisible(R.id.menu_group_free, false);
                menu.setGroupVisible(R.id.menu_group_free_and_hold, true);
                menu.setGroupVisible(R.id.menu_group_busy, false);

                prepareFreeAndHoldDriverMenu(menu, driver);
                break;
            case Driver.STATUS_BUSY:
                menu.setGroupVisible(R.id.menu_group_offline, false);
                menu.setGroupVisible(R.id.menu_group_online, true);

                menu.setGroupVisible(R.id.menu_group_free, false);
                menu.setGroupVisible(R.id.menu_group_free_and_hold, false);
                menu.setGroupVisible(R.id.menu_group_busy, true);

                prepareBusyDriverMenu(menu, model);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * The leave-sector and down-in-queue items are shown only while the driver is assigned to a
     * sector.
     */
    private void prepareFreeAndHoldDriverMenu(Menu menu, Driver driver) {
        MenuItem leaveSector = menu.findItem(R.id.menu_leave_sector);
        leaveSector.setVisible(driver.getSector() != null);
        MenuItem downInQueue = menu.findItem(R.id.menu_down_in_queue);
        downInQueue.setVisible(driver.getSector() != null);
    }

    /**
     * The call-to-client item is shown only when the executing order has a phone number. With no
     * executing order its visibility is left unchanged.
     */
    private void prepareBusyDriverMenu(Menu menu, Model model) {
        Order order = model.getExecutingOrder();
        if(order != null) {
            MenuItem callToClient = menu.findItem(R.id.menu_call_to_client);
            callToClient.setVisible(!TextUtils.isEmpty(order.getClientPhone()));
        }
    }

    /**
     * Shared by the toolbar and the drawer. Returns false before the Model exists, so no action
     * can reach an uninitialised Model. Each handled id returns true. Unknown ids return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(!Model.isInitialized()){
            return false;
        }
        // Handle item selection
        Model model = Model.getInstance();
        int id = item.getItemId();
        // The home button behaves like back for the active fragment: super handles the item first,
        // then a BackPressedListener fragment is told.
        if (id == android.R.id.home) {
            boolean result = super.onOptionsItemSelected(item);
            processBackPressed();
            return result;
        }
        switch (id) {
            case R.id.menu_login:
                // Logging in from the menu needs the same run check as startup.
                if(ActionHelper.isAppCanRun(this, getSupportFragmentManager())){
                    ActionHelper.login(this, getSupportFragmentManager());
                }
                return true;
            case R.id.menu_refresh:
                refresh();
                return true;
            case R.id.menu_call_to_operator:
                ActionHelper.callToOperator(this);
                return true;
            case R.id.menu_exit:
                logout();
                return true;
            case R.id.menu_down_in_queue:
                ActionHelper.downInQueue(getApplicationContext(), getSupportFragmentManager());
                return true;
            case R.id.menu_leave_sector:
                DialogHelper.showLeaveSectorConfirmationDialog(this, getSupportFragmentManager());
                return true;
            case R.id.menu_call_to_client:
                ActionHelper.callToClient(this);
                return true;
            case R.id.menu_alarm:
                DialogHelper.showAlarmConfirmationDialog(getSupportFragmentManager());
                return true;
            case R.id.menu_order_details:
                Order order = model.getExecutingOrder();
                if(model.getExecutingOrder() != null){
                    // The number passed to the detail dialog is kept as it stands.
                    DialogHelper.showOrderDetailDialog(order, 4, getSupportFragmentManager());
                }
                return true;
            case R.id.menu_app_info:
                DialogHelper.showAppInfoDialog(getSupportFragmentManager());
                return true;
            case R.id.menu_location_stat:
                DialogHelper.showLocationStatDialog(getSupportFragmentManager());
                return true;
            case R.id.menu_order_stat:
                ActionHelper.requestOrderStat(0, getApplicationContext(), getSupportFragmentManager());
                return true;
            case R.id.menu_send_message:
                DialogHelper.showCreateNewMessageDialog(getSupportFragmentManager());
                return true;
            case R.id.menu_ask_for_call:
                ActionHelper.askForCall(this, getSupportFragmentManager());
                return true;
            case R.id.menu_settings:
                showModalFragment(SettingsFragment.class);
                return true;
            case R.id.menu_balance:
                showModalFragment(BalanceFragment.class);
                return true;
            case R.id.menu_check_update:
                String url = Model.getInstance().getAppUpdateUrl();
                // Opens the update URL with any app that handles ACTION_VIEW. When none exists,
                // the exception is caught and a toast is shown instead of crashing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    ToastHelper.showToast(this, getApplicationContext().getString(R.string.error_google_play_error), Toast.LENGTH_LONG, true);
                }
                return true;
            case R.id.menu_take_profile_photo:
                DialogHelper.showProfilePhotoDialog(getSupportFragmentManager());
                return true;
            case R.id.menu_select_car_class:
                showModalFragment(SelectCarClassFragment.class);
                return true;
            case R.id.menu_filter_home:
                // Toggles the home filter: NONE becomes TO_HOME_LOCATION, TO_HOME_LOCATION becomes
                // NONE, and any other type becomes NONE. The Model, the item title and the driver
                // tab change only after the server request completes. On error the Model keeps the
                // old filter and the error is reported briefly.
                final OrderAutoprocessingFilterType currentFilter = Model.getInstance().getDriver().getAutoprocessingFilterType();
                final OrderAutoprocessingFilterType newFilter;
                switch (currentFilter) {
                    case NONE:
                        newFilter = OrderAutoprocessingFilterType.TO_HOME_LOCATION;
                        break;
                    case TO_HOME_LOCATION:
                        newFilter = OrderAutoprocessingFilterType.NONE;
                        break;
                    default:
                        newFilter = OrderAutoprocessingFilterType.NONE;
                        break;
                }
                compositeDisposable.add(ActionHelper.requestChangeFilter(newFilter, this, getSupportFragmentManager())
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                Model.getInstance().getDriver().setAutoprocessingFilterType(newFilter);
                                if(OrderAutoprocessingFilterType.TO_HOME_LOCATION == newFilter){
                                    filterHomeItem.setTitle(R.string.menu_filter_home_cancel);
                                } else {
                                    filterHomeItem.setTitle(R.string.menu_filter_home);
                                }
                                if(tabsAdapter != null){
                                    tabsAdapter.updateTabFragment(DriverFragment.class);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ErrorProcessingHelper.getInstance().processError(e, ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, false);
                            }
                        }));
                return true;
            case R.id.menu_filters:
                showModalFragment(OrderFiltersFragment.class);
                return true;
            case R.id.menu_manual_location:
                showManualLocationFragment();
                return true;
            default:
                return false;
        }
    }

    /**
     * Brings the filter item title back in line with the Model, for example after a status change
     * notification.
     */
    private void updateMenuItems(){
        if(OrderAutoprocessingFilterType.TO_HOME_LOCATION == Model.getInstance().getDriver().getAutoprocessingFilterType()){
            filterHomeItem.setTitle(R.string.menu_filter_home_cancel);
        } else {
            filterHomeItem.setTitle(R.string.menu_filter_home);
        }
    }

    /**
     * A busy driver cannot log out and gets a warning instead. Otherwise location tracking stops
     * first. When online, a logout request is sent and exit follows whether it succeeds or fails.
     * When offline, exit happens at once.
     */
    private void logout() {
        if(Model.getInstance().getDriver().getStatus() == Driver.STATUS_BUSY) {
            ToastHelper.showToast(this, getString(R.string.warning_busy_driver_cannot_go_offline), Toast.LENGTH_LONG, true);
        } else {
            LocationService.stop(getApplicationContext());
            if (Model.getInstance().isOnline()) {
                final OutputRequest logoutRequest = new OutputRequest("logout");
                compositeDisposable.add(
                        ActivityCommunicationHelper.createServerRequestCompletable(logoutRequest, getContext(), getSupportFragmentManager(), true)
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableCompletableObserver(){
                                    @Override
                                    public void onComplete() {
                                        exit();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        exit();
                                    }
                                })
                );
            } else {
                exit();
            }
        }
    }

    /**
     * quit is set first, so notifications arriving during shutdown are dropped. Resetting the
     * static flag lets the next start in the same process prompt for location services again.
     */
    private void exit(){
        quit = true;

        locationServicesDialogInvoked = false;
        AppControlHelper.prepareShutdown(getApplicationContext());
        finish();
    }

    /**
     * Returns null until the tabs adapter exists.
     */
    public Class<?> getSelectedTabClass() {
        return tabsAdapter != null ? tabsAdapter.getSelectedTabClass() : null;
    }

    /**
     * Does nothing unless logged in with tabs ready. When offline, only the driver tab reloads
     * balance info. When online, the current location is sent, a toast warns if services are on
     * but there is no fix yet, and a request for the selected tab is sent. For example, the orders
     * tab requests getData with "ordersOnAir preliminaryOrders". A tab not listed sends nothing
     * further.
     */
    private void refresh() {
        Model model = Model.getInstance();
        if (model.isLoggedIn() && tabsAdapter != null) {
            Class<?> selectedTabClass = tabsAdapter.getSelectedTabClass();
            if (model.isOffline()) {
                if (selectedTabClass == DriverFragment.class) {
                    ActionHelper.requestBalanceInfo(getApplicationContext(), getSupportFragmentManager());
                }
            } else {
                OutputRequest request = null;
                LocationService.forceSendCurrentLocation(getApplicationContext());
                if (LocationService.isLocationServicesPresent(getApplicationContext())
                        && LocationService.isLocationServicesEnabled(getApplicationContext())
                        && model.getLocationData().getCurrentLocation() == null) {
                    ToastHelper.showToast(this, getString(R.string.notif_gps_location_not_found_yet), Toast.LENGTH_LONG, true);
                }
                if (selectedTabClass == DriverFragment.class) {
                    request = new OutputRequest("getStatus");
                    request.getParams().setAdditionalDataRequests("reservedOrders");
                } else if (selectedTabClass == OrdersHostFragment.class) {
                    request = new OutputRequest("getData");
                    // The requested items are joined with single spaces into one string.
                    String itemsStr = TextUtils.join(" ", Arrays.asList("ordersOnAir", "preliminaryOrders"));
                    request.getParams().setRequestedData(itemsStr);
                } else if (selectedTabClass == SectorsFragment.class) {
                    request = new OutputRequest("sectors");
                } else if (selectedTabClass == MessagesFragment.class) {
                    request = new OutputRequest("getData");
                    String itemsStr = TextUtils.join(" ", Arrays.asList(
                            "commonMessages",
                            "noticeMessages",
                            "personalMessages",
                            "requestMessages"
                    ));
                    request.getParams().setRequestedData(itemsStr);
                }
                if (request != null) {
                    ActivityCommunicationHelper.doServerRequest(request, getApplicationContext(), getSupportFragmentManager());
                }
            }
        }
    }

    private void processNotification(Notification notification){
        // After exit() has set quit, or before the Model exists, every notification is dropped,
        // including ones replayed from the must-see list. A broadcast without one is ignored.
        if(quit || !Model.isInitialized() || notification == null){
            return;
        }
        // Runs before dispatch for every accepted notification, so the stored must-see copy and
        // any status-bar entry disappear once it is handled here.
        clearPresavedAndSystemNotifications(notification);
        // Reports the request id as answered before any dialog is shown.
        ActivityCommunicationHelper.responseReceived(notification.getRequestId());

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Each case casts to the subclass that matches the type code. Unknown types are accepted
        // silently after the clean-up above.
        switch (notification.getType()) {
            case Notification.TYPE_INFO:
                processInfoNotification((InfoNotification)notification, fragmentManager);
                break;
            case Notification.TYPE_WARNING:
                WarningNotification warningNotification = (WarningNotification) notification;
                DialogHelper.showWarningDialog(warningNotification.getText(), fragmentManager);
                playSound(SoundEvent.WARNING);
                break;
            case Notification.TYPE_ERROR:
                ErrorNotification errorNotification = (ErrorNotification) notification;
                DialogHelper.showErrorDialog(errorNotification.getText(), fragmentManager);
                playSound(SoundEvent.ERROR);
                break;
            case Notification.TYPE_BROADCAST_MESSAGE:
                BroadcastMessageNotification broadcastMessage = (BroadcastMessageNotification) notification;
                DialogHelper.showMessageDialog(broadcastMessage.getMessage(), fragmentManager, false);
                playSound(SoundEvent.BROADCAST_MESSAGE);
                break;
            case Notification.TYPE_PERSONAL_MESSAGE:
                PersonalMessageNotification personalMessage = (PersonalMessageNotification) notification;
                DialogHelper.showMessageDialog(personalMessage.getMessage(), fragmentManager, false);
                playSound(SoundEvent.PERSONAL_MESSAGE);
                break;
            case Notification.TYPE_UPDATE_NEEDED:
                UpdateNeededNotification updateNeededNotification = (UpdateNeededNotification) notification;
                DialogHelper.showAppUpdateDialog(updateNeededNotification.getText(), fragmentManager);
                break;
            case Notification.TYPE_UPDATE_AVAILABLE:
                UpdateAvailableNotification updateAvailableNotification = (UpdateAvailableNotification) notification;
                DialogHelper.showAppUpdateDialog(updateAvailableNotification.getText(), fragmentManager);
                break;
            case Notification.TYPE_ORDER_PROPOSAL:
                Driver driver = Model.getInstance().getDriver();
                OrderProposalNotification orderProposal = (OrderProposalNotification) notification;
                // A proposal is ignored while the driver is busy. No dialog and no sound follow.
                if(driver.getStatus() != Driver.STATUS_BUSY){
                    DialogHelper.showOrderProposalDialog(orderProposal, fragmentManager, this);
                }
                break;
            case Notification.TYPE_MODEL_UPDATE:
                ModelUpdateNotification modelUpdateNotification = (ModelUpdateNotification) notification;
                processModelUpdate(modelUpdateNotification);
                break;
            case Notification.TYPE_PRELIMINARY_ORDER_CONFIRMATION:
                PreliminaryOrderConfirmationNotification preliminaryOrderConfirmation = (PreliminaryOrderConfirmationNotification) notification;
                DialogHelper.showPreliminaryOrderConfirmationDialog(preliminaryOrderConfirmation.getOrder(), fragmentManager);
                break;
            case Notification.TYPE_NEW_ORDER_ON_AIR:
                NewOrderOnAirNotification newOrderOnAir = (NewOrderOnAirNotification) notification;
                processNewOrderOnAirNotification(newOrderOnAir, fragmentManager);
                break;
            case Notification.TYPE_NEW_RESERVED_ORDER:
                NewReservedOrderNotification newReservedOrder = (NewReservedOrderNotification) notification;
                processNewReservedOrderNotification(newReservedOrder, fragmentManager);
                break;
            case Notification.TYPE_NEW_PRELIMINARY_ORDER:
                NewPreliminaryOrderNotification newPreliminaryOrder = (NewPreliminaryOrderNotification) notification;
                processNewPreliminaryOrderNotification(newPreliminaryOrder, fragmentManager);
                break;
            case Notification.TYPE_CONFIRMATION:
                ConfirmationNotification confirmationNotification = (ConfirmationNotification) notification;
                DialogHelper.showServerConfirmationDialog(confirmationNotification.getConfirmation(), fragmentManager);
                break;
            case Notification.TYPE_ACTION_IN_PROGRESS:
                ActionInProgressNotification actionInProgressNotification = (ActionInProgressNotification) notification;
                ActionInProgress actionInProgress = actionInProgressNotification.getActionInProgress();
                ActivityCommunicationHelper.processActionInProgress(actionInProgress, fragmentManager);
                // The action is marked processed here too, so it is not handled again from the
                // done list in onPostResume.
                Model.getInstance().doneActionInProgressProcessed(actionInProgress);
                break;
            case Notification.TYPE_TOAST:
                ToastNotification toastNotification = (ToastNotification) notification;
                ToastHelper.showToast(this, toastNotification.getText(), Toast.LENGTH_LONG, true);
                break;
            case Notification.TYPE_EXECUTING_ORDER_CHANGED:
                ExecutingOrderChangedNotification executingOrderChangedNotification = (ExecutingOrderChangedNotification)notification;
                processExecutingOrderChangedNotification(executingOrderChangedNotification, fragmentManager);
                break;
            case Notification.TYPE_REQUEST_CURRENT_LOCATION:
                processRequestCurrentLocation();
                break;
            case Notification.TYPE_ORDER_ASSIGNED_BY_AUTO_CAPTURE_FILTER:
                OrderAssignedByAutoCaptureFilterNotification autoCaptureNotification = (OrderAssignedByAutoCaptureFilterNotification)notification;
                DialogHelper.showInfoDialog(autoCaptureNotification.getText(), fragmentManager);
                playSound(SoundEvent.ORDER_ASSIGNED_BY_AUTO_CAPTURE_FILTER);
                break;
            case Notification.TYPE_DRIVER_LATE:
                DriverLateNotification dlNotification = (DriverLateNotification)notification;
                DialogHelper.showDriverLateDialog(dlNotification.getOrderId(), fragmentManager, true);
                break;
            default:
                break;
        }
    }

    /**
     * The server asked for the position, so the current location is sent at once.
     */
    private void processRequestCurrentLocation(){
        LocationService.forceSendCurrentLocation(this.getApplicationContext());
    }

    /**
     * Only a payment-type change produces an info dialog and a sound. Other change types are
     * accepted silently.
     */
    private void processExecutingOrderChangedNotification(ExecutingOrderChangedNotification eocNotification, FragmentManager fragmentManager){
        // Change type 1: the payment type of the executing order has changed
        if (eocNotification.getChangeType() == ExecutingOrderChangedNotification.CHANGE_PAYMENT_TYPE) {
            DialogHelper.showInfoDialog(getString(R.string.driver_status_changed_order_payment_type_changed), fragmentManager);
            playSound(SoundEvent.ORDER_CHANGED);
        }
    }

    private void processInfoNotification(InfoNotification infoNotification, FragmentManager fragmentManager){
        // The info dialog and sound appear only when the Model judges the notification's driver
        // version relevant to the current driver.
        if(Model.getInstance().isRelevantToCurrentDriver(infoNotification.getRelevantDriverVersion())){
            DialogHelper.showInfoDialog(infoNotification.getText(), fragmentManager);
            playSound(SoundEvent.INFO);
        }
    }

    /**
     * Both stores are keyed by the notification's NotifId. When a system notification id comes
     * back, that status-bar entry is cancelled, since the message is now shown in the app.
     */
    private void clearPresavedAndSystemNotifications(Notification notification){
        Model model = Model.getInstance();
        NotifId key = notification.getNotifId();
        model.removeMustSeeNotification(key);
        Integer systemNotificationId = model.removeShownSystemNotification(key);
        if(systemNotificationId != null){
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(systemNotificationId);
        }
    }

    /**
     * Always plays the sound and shows the toast. The notification's contents are not used.
     */
    private void processNewPreliminaryOrderNotification(NewPreliminaryOrderNotification notification, FragmentManager fragmentManager){
        playSound(SoundEvent.NEW_PRELIMINARY_ORDER);
        ToastHelper.showToast(this, R.string.notif_new_preliminary_order, Toast.LENGTH_LONG, false);
    }

    private void processNewReservedOrderNotification(NewReservedOrderNotification notification, FragmentManager fragmentManager){
        ToastHelper.showToast(this, getString(R.string.driver_status_changed_order_reserved), Toast.LENGTH_LONG, true);
        playSound(SoundEvent.NEW_BOOKED_ORDER);
    }

    private void processNewOrderOnAirNotification(final NewOrderOnAirNotification notification, final FragmentManager fragmentManager) {
        // Insistent mode is off when the preference is absent.
        boolean insistent = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("SETTINGS_PREFS_INSISTENT_AIR", false);
        Model model = Model.getInstance();

        playSound(SoundEvent.NEW_ORDER_ON_AIR);

        // The detail dialog appears only when insistent mode is on and the driver is free.
        // Otherwise a toast is shown. The sound plays in both cases.
        if(insistent && model.getDriver().isFree()){
            DialogHelper.showOrderDetailDialog(notification.getOrder(), 1, getString(R.string.new_order_on_air_dialog_title), fragmentManager);
        } else {
            ToastHelper.showToast(this, R.string.notif_ticker_new_order_on_air, Toast.LENGTH_LONG, false);
        }
    }

    /**
     * Builds a map from tab class to refresh arguments, where a null bundle means a plain refresh.
     * It then hands the map to the tabs adapter, or to initTabsAdapter while there is none. One
     * shared bundle is filled per update type. For example, UPDATE_TYPE_RESERVED_ORDERS sends
     * reserved_reload to the orders tab and a plain refresh to the driver tab.
     */
    private void processModelUpdate(ModelUpdateNotification notification) {
        Model model = Model.getInstance();
        Map<Class<?>, Bundle> map = new HashMap<>();
        Bundle b = new Bundle();
        switch (notification.getUpdateType()) {
            case ModelUpdateNotification.UPDATE_TYPE_ALL:
                // Full update: all four tabs refresh and the title is rebuilt.
                map.put(OrdersHostFragment.class, null);
                map.put(SectorsFragment.class, null);
                map.put(MessagesFragment.class, null);
                map.put(DriverFragment.class, null);
                updateMainTitle();
                break;
            case ModelUpdateNotification.UPDATE_TYPE_TAXIMETER:
                map.put(DriverFragment.class, null);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_CLIENT_LOCATION:
                // Only a toast. The map stays empty, so no tab is touched.
                ToastHelper.showToast(this, getString(R.string.driver_map_request_client_location), Toast.LENGTH_LONG, true);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_SHOW_FENROLIX_MAP:
                b.putString("forceMap", "true");
                map.put(DriverFragment.class, b);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_ORDER_ROUTE:
                b.putBoolean(Arg.ORDER_ROUTE_UPDATED.name(), true);
                map.put(DriverFragment.class, b);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_PERSONAL_MESSAGES:
            case ModelUpdateNotification.UPDATE_TYPE_COMMON_MESSAGES:
            case ModelUpdateNotification.UPDATE_TYPE_NOTICE_MESSAGES:
            case ModelUpdateNotification.UPDATE_TYPE_REQUEST_MESSAGES:
                map.put(MessagesFragment.class, null);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_BALANCE_INFO:
            case ModelUpdateNotification.UPDATE_TYPE_BRIEF_BALANCE_INFO:
                // When BalanceFragment is the visible active fragment, it is poked through
                // onHiddenChanged(true) instead of a tab refresh. Otherwise the driver tab
                // refreshes.
                Fragment tabFragment = findActiveFragment();
                if(tabFragment instanceof BalanceFragment){
                    tabFragment.onHiddenChanged(true);
                } else {
                    map.put(DriverFragment.class, null);
                }
                break;
            case ModelUpdateNotification.UPDATE_TYPE_ARRIVAL_INFO_UPDATED:
                // Passes the updated ids, made unique, to the orders tab.
                b.putLongArray("arrival_info_reload", notification.getUpdatedIdsAsUniqueArray());
                map.put(OrdersHostFragment.class, b);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_DRIVER_RATING:
                map.put(DriverFragment.class, null);
                DriverRating driverRating = model.getDriver().getRating();
                // The toast appears only when the current rating differs from the previous one.
                // The driver tab refreshes either way.
                if(!driverRating.getCurrentRating().equals(driverRating.getPreviousRating())){
                    ToastHelper.showToast(this, DataPopulator.composeRatingChangedMessage(driverRating, getApplicationContext()), Toast.LENGTH_LONG, true);
                }
                break;
            case ModelUpdateNotification.UPDATE_TYPE_MASTER_PASS_PREFS:
                ActionHelper.initMasterPass(null, this);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_STARTUP_INFO:
                // Writing the card number fires onSharedPreferenceChanged. There the stored value
                // equals the Model's number, so nothing is resubmitted to the server.
                if(model.getPersonalPaymentCardNumber() != null){
                    SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                    editor.putString("SETTINGS_PREFS_PERSONAL_PAYMENT_CARD_NUMBER", model.getPersonalPaymentCardNumber());
                    editor.apply();
                }
                if(model.getDriverPriorityInfo() != null){
                    processDriverPriorityOnStartup(model.getDriverPriorityInfo());
                }
                break;
            case ModelUpdateNotification.UPDATE_TYPE_DRIVER_PRIORITY:
                updateMainTitle();
                break;
            case ModelUpdateNotification.UPDATE_TYPE_SECTORS:
                map.put(SectorsFragment.class, null);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_SECTOR_SINGLE:
                b.putString(Arg.UPDATE_SECTOR_SINGLE_ID.name(), notification.getAdditionalInfo());
                map.put(SectorsFragment.class, b);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_SECTOR_QUEUE:
                // Shows the sector queue held in the Model. No tab refresh follows.
                DialogHelper.showSectorQueueDialog(model.getSectorQueue(), getSupportFragmentManager());
                break;
            case ModelUpdateNotification.UPDATE_TYPE_ORDERS_ON_AIR_UPDATED:
                b.putString("on_air_updated", notification.getAdditionalInfo());
                map.put(OrdersHostFragment.class, b);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_PRELIMINARY_ORDERS_UPDATED:
                b.putString("preliminary_updated", notification.getAdditionalInfo());
                map.put(OrdersHostFragment.class, b);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_ORDERS_ON_AIR_OBSOLETE:
                b.putString("on_air_obsolete", notification.getAdditionalInfo());
                map.put(OrdersHostFragment.class, b);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_PRELIMINARY_ORDERS_OBSOLETE:
                b.putString("preliminary_obsolete", notification.getAdditionalInfo());
                map.put(OrdersHostFragment.class, b);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_ORDERS_ON_AIR:
                b.putString("on_air_reload", notification.getAdditionalInfo());
                map.put(OrdersHostFragment.class, b);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_PRELIMINARY_ORDERS:
                b.putString("preliminary_reload", notification.getAdditionalInfo());
                map.put(OrdersHostFragment.class, b);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_RESERVED_ORDERS:
                b.putString("reserved_reload", notification.getAdditionalInfo());
                map.put(OrdersHostFragment.class, b);
                map.put(DriverFragment.class, null);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_COMPLETED_ORDERS:
                // Shows the completed orders held in the Model as a dialog.
                DialogHelper.showOrderStatDialog(model.getCompletedOrders(), getSupportFragmentManager());
                break;

            case ModelUpdateNotification.UPDATE_TYPE_DRIVER_STATUS_CHANGED:
                map.put(DriverFragment.class, null);
                // The orders tab refreshes only when the new status is offline or free. Every
                // status change refreshes the driver tab, title and filter item.
                if(model.getDriver().isOffline() || model.getDriver().isFree()) map.put(OrdersHostFragment.class, null);
                informStatusChanged(notification, R.string.driver_status_changed, notification.getAdditionalInfo(), SoundEvent.DRIVER_STATUS_CHANGED);
                updateMainTitle();
                updateMenuItems();
                break;
            case ModelUpdateNotification.UPDATE_TYPE_DRIVER_ASSIGNED_TO_SECTOR:
                map.put(DriverFragment.class, null);
                informStatusChanged(notification, R.string.driver_status_changed_to_sector, notification.getAdditionalInfo(), SoundEvent.TO_SECTOR);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_DRIVER_ASSIGNED_TO_ORDER:
                map.put(DriverFragment.class, null);
                informStatusChanged(notification, R.string.driver_status_changed_order_assigned, notification.getAdditionalInfo(), SoundEvent.ORDER_ASSIGNED);
                Order executingOrder = model.getExecutingOrder();
                // An order that uses the GPS taximeter needs location services. If they are off,
                // the prompt is shown regardless of the static startup flag.
                if(executingOrder != null && executingOrder.isGpsTaximeterUsed() && !LocationService.isLocationServicesEnabled(this.getApplicationContext())){
                    DialogHelper.showTurnOnLocationServicesDialog(getSupportFragmentManager());
                }
                break;
            case ModelUpdateNotification.UPDATE_TYPE_DRIVER_UNASSIGNED_FROM_ORDER:
                map.put(DriverFragment.class, null);
                informStatusChanged(notification, R.string.driver_status_changed_order_unassigned, notification.getAdditionalInfo(), SoundEvent.ORDER_UNASSIGNED);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_DRIVER_SECTOR_QUEUE_POSITION_CHANGED:
                map.put(DriverFragment.class, null);
                // Position changes show the driver's sector position from the Model instead of the
                // notification's additional info.
                informStatusChanged(notification, R.string.driver_status_changed_position_in_queue, String.valueOf(model.getDriver().getSectorPosition()), SoundEvent.QUEUE_CHANGED);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_DRIVER_FIRST_IN_SECTOR_QUEUE:
                map.put(DriverFragment.class, null);
                informStatusChanged(notification, R.string.driver_status_changed_first_in_queue, notification.getAdditionalInfo(), SoundEvent.FIRST_IN_QUEUE);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_DRIVER_UNASSIGNED_FROM_SECTOR:
                map.put(DriverFragment.class, null);
                informStatusChanged(notification, R.string.driver_status_changed_leave_sector, notification.getAdditionalInfo(), SoundEvent.LEAVE_SECTOR);
                break;
            case ModelUpdateNotification.UPDATE_TYPE_DRIVER_EXECUTING_ORDER_CHANGED:
                map.put(DriverFragment.class, null);
                informStatusChanged(notification, R.string.driver_status_changed_order_changed, notification.getAdditionalInfo(), SoundEvent.ORDER_CHANGED);
                break;
        }

        // Update types that only show dialogs or toasts leave the map empty and skip tab work.
        if(!map.isEmpty()){
            if(tabsAdapter != null) {
                tabsAdapter.updateTabFragments(map);
            } else {
                initTabsAdapter(map);
            }
        }
    }

    /**
     * Offers temporal priority at startup only when the priority preference is on, priority is not
     * permanent, temporal priority is allowed and no temporal time remains. The dialog shows the
     * cost from the priority info.
     */
    private void processDriverPriorityOnStartup(DriverPriorityInfo priorityInfo){
        boolean priorityRequested = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("SETTINGS_CONN_PRIORITY", false);
        if(!priorityInfo.isPermanentPriority() &&
                priorityInfo.isTemporalPriorityAllowed() &&
                priorityInfo.getTemporalPrioritySecondsRemaining() <= 0 &&
                priorityRequested){
            DialogHelper.showRequestTemporalPriorityDialog(priorityInfo.getTemporalPriorityCost(), this, getSupportFragmentManager());
        }
    }

    /**
     * Runs only while the back stack is empty, so a modal screen's title is not overwritten. With
     * permanent priority the icon shows with no time. With, say, 600 seconds remaining it shows
     * the icon and an end time. With no priority info, or 0 seconds left, the icon is hidden.
     */
    private void updateMainTitle(){
        if(getSupportFragmentManager().getBackStackEntryCount() == 0){
            Driver driver = Model.getInstance().getDriver();
            setActionBarTitle(DataPopulator.composeDriverStatusString(driver, this));
            setActionBarStatusIcon(defineIconForStatus(driver));
            DriverPriorityInfo driverPriorityInfo = Model.getInstance().getDriverPriorityInfo();
            if(driverPriorityInfo != null){
                if(driverPriorityInfo.isPermanentPriority()){
                    showActionBarPriorityInfo(true, 0);
                } else if(driverPriorityInfo.getTemporalPrioritySecondsRemaining() > 0){
                    showActionBarPriorityInfo(true, driverPriorityInfo.getTemporalPrioritySecondsRemaining());
                } else {
                    showActionBarPriorityInfo(false, 0);
                }
            } else {
                showActionBarPriorityInfo(false, 0);
            }
        }
    }

    private void setActionBarTitle(String title){
        ActionBar actionBar = getSupportActionBar();
        // The three setters do nothing when there is no action bar.
        if(actionBar == null){
            return;
        }
        TextView titleTextView = (TextView)actionBar.getCustomView().findViewById(R.id.tv_title);
        titleTextView.setText(title);
    }

    private void setActionBarStatusIcon(int iconId){
        ActionBar actionBar = getSupportActionBar();
        if(actionBar == null){
            return;
        }
        ImageView iconImageView = (ImageView)actionBar.getCustomView().findViewById(R.id.iv_status_icon);
        iconImageView.setImageResource(iconId);
    }

    private void showActionBarPriorityInfo(boolean show, int secondsRemaining) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar == null){
            return;
        }
        View iconView = actionBar.getCustomView().findViewById(R.id.iv_priority_icon);
        // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift when
        // priority changes.
        iconView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        TextView textView = (TextView)actionBar.getCustomView().findViewById(R.id.tv_temporal_priority_time);
        textView.setText(secondsToVisibleTime(secondsRemaining));
    }

    /**
     * Turns remaining seconds into an end clock time in the device's time format. For example, 90
     * seconds at 14:00:00 gives 14:01:30, shown as "till" text plus 14:01 in 24-hour format. Zero
     * or negative gives an empty string, which clears the time view.
     */
    private String secondsToVisibleTime(int seconds){
        if(seconds <= 0){
            return "";
        }
        DateFormat df = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, seconds);
        return getString(R.string.common_till) + " " + df.format(calendar.getTime());
    }

    /**
     * HOLD and PAUSED share one icon. Any status not listed, including offline and not logged in,
     * gets the offline icon.
     */
    private int defineIconForStatus(Driver driver) {
        int iconId;
        switch (driver.getStatus()) {
            case Driver.STATUS_FREE:
                iconId = R.drawable.ic_driver_status_free;
                break;
            case Driver.STATUS_BUSY:
                iconId = R.drawable.ic_driver_status_busy;
                break;
            case Driver.STATUS_HOLD:
            case Driver.STATUS_PAUSED:
                iconId = R.drawable.ic_driver_status_hold;
                break;
            default:
                iconId = R.drawable.ic_driver_status_offline;
                break;
        }
        return iconId;
    }

    /**
     * Informs the driver only about unsolicited changes: the notification must not ask to skip
     * informing, and its request id must be UNDEF_ID. For example, a status change caused by the
     * driver's own request carries that request's id and stays silent. Non-empty additional info
     * is appended after a space.
     */
    private void informStatusChanged(ModelUpdateNotification notification, int textStringId, String additionalInfo, SoundEvent sound) {
        if(!notification.isSkipUserInforming() && notification.getRequestId() == Notification.UNDEF_ID){
            CharSequence message = getString(textStringId);
            if (!TextUtils.isEmpty(additionalInfo)) {
                message = TextUtils.concat(message, " ", additionalInfo);
            }
            ToastHelper.showToast(this, message, Toast.LENGTH_LONG, true);
            playSound(sound);
        }
    }

    /**
     * SoundHelper.getInstance is called each time, so the sound singleton is created on demand.
     */
    private void playSound(SoundEvent se) {
        SoundHelper.getInstance(getApplicationContext()).playSound(se);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // These four connection keys refresh the driver tab and the title.
        if(key.equals("SETTINGS_CONN_LOGIN") || key.equals("SETTINGS_CONN_DEPLOYMENT") || key.equals("SETTINGS_CONN_DS_NAME") || key.equals("SETTINGS_CONN_SERVER_PORT")){
            if(tabsAdapter != null){
                tabsAdapter.updateTabFragment(DriverFragment.class);
            }
            updateMainTitle();
        }
        // Three of the connection keys also update the user recorded by the error reporter. The
        // port key does not.
        if(key.equals("SETTINGS_CONN_LOGIN") || key.equals("SETTINGS_CONN_DEPLOYMENT") || key.equals("SETTINGS_CONN_DS_NAME")){
            ErrorProcessingHelper.getInstance().logCrashlyticsUser();
        } else if("SETTINGS_PREFS_PERSONAL_PAYMENT_CARD_NUMBER".equals(key)){
            // A missing key reads as an empty string. The server request goes out only when the
            // stored number differs from the Model's. The Model is updated first, so the write
            // from processModelUpdate does not trigger a second request. Failure only shows a
            // toast.
            final String savedNumber = sharedPreferences.getString("SETTINGS_PREFS_PERSONAL_PAYMENT_CARD_NUMBER", "");
            Model model = Model.getInstance();
            if(!savedNumber.equals(model.getPersonalPaymentCardNumber())){
                model.setPersonalPaymentCardNumber(savedNumber);
                compositeDisposable.add(ActionHelper.requestSubmitPersonalPaymentCard(savedNumber, getApplicationContext(), getSupportFragmentManager())
                    .subscribeWith(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            // Do nothing
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastHelper.showToast(MainActivity.this,"Error saving payment card. Please, restart application and try again", Toast.LENGTH_LONG, true);
                        }
                    }));
            }
        }
    }

    /**
     * Pairs a root fragment class with its arguments. The short constructor stores the showing
     * type under FragmentArg.SHOWING_TYPE, which is where processFragmentShowingType reads it.
     */
    private static class FragmentToShow {

        private final Class<? extends BaseFragment> fragmentClass;
        private final Bundle args;

        private FragmentToShow(Class<? extends BaseFragment> fragmentClass, FragmentShowingType fragmentShowingType){
            this(fragmentClass, createDefaultArgs(fragmentShowingType));
        }

        private FragmentToShow(Class<? extends BaseFragment> fragmentClass, Bundle args){
            this.fragmentClass = fragmentClass;
            this.args = args;
        }

        private static Bundle createDefaultArgs(FragmentShowingType fragmentShowingType){
            Bundle args = new Bundle();
            args.putSerializable(FragmentArg.SHOWING_TYPE.name(), fragmentShowingType);
            return args;
        }
    }

    /**
     * Chooses the root screen after startup: PostLoginFragment when logged in, otherwise
     * LoginFragment, always as ROOT.
     */
    private FragmentToShow defineFragmentToShow(){
        Model model = Model.getInstance();
        return new FragmentToShow(model.isLoggedIn() ? PostLoginFragment.class : LoginFragment.class, FragmentShowingType.ROOT);
    }

    private void showFragment(FragmentToShow fts) {
        showFragment(fts.fragmentClass, fts.args, null);
    }

    /**
     * Creates the fragment through the manager's factory, attaches the arguments and callback
     * listener, and commits it according to its showing type. The class is recorded afterwards so
     * findActiveBaseFragment can look it up by simple name. A null argument bundle is replaced by
     * an empty one, which falls back to NORMAL.
     */
    private void showFragment(Class<? extends BaseFragment> fragmentClass, Bundle args, CallbackActionListener listener) {
        final BaseFragment fragment = (BaseFragment)createFragmentInstance(fragmentClass);

        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        fragment.setCallbackActionListener(listener);

        processFragmentShowingType(fragmentClass, args, fragment);

        shownFragmentClasses.add(fragmentClass);
    }

    private Fragment createFragmentInstance(Class<?> fragmentClass) {
        return getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), fragmentClass.getName());
    }

    private void processFragmentShowingType(Class<?> fragmentClass, Bundle args, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Arguments without a showing type default to NORMAL, which is reported silently and shows
        // nothing. Only ROOT places a fragment.
        FragmentShowingType showingType = (FragmentShowingType) args.getSerializable(FragmentArg.SHOWING_TYPE.name());
        if (showingType == null) {
            showingType = FragmentShowingType.NORMAL;
        }

        Fragment activeFragment = findActiveFragment();

        switch (showingType) {
            case ROOT:
                // ROOT first pops the whole back stack inclusively, so every open modal screen is
                // closed.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The fragment is not replaced if one of the same class is already active
                if (activeFragment == null || !activeFragment.getClass().equals(fragment.getClass())) {
                    // Tagged with the simple class name. That is the tag findActiveBaseFragment
                    // searches for.
                    transaction.replace(R.id.lo_fragment_placeholder, fragment, fragmentClass.getSimpleName());
                }
                // Committed even when nothing was replaced, so the pop above still goes through as
                // part of a normal commit.
                transaction.commit();
                break;
            default:
                ErrorProcessingHelper.getInstance().processErrorSilently("Unsupported showing type: " + showingType, new IllegalArgumentException(), LOG_TAG);
        }
    }

    @Override
    public void showModalFragment(Class<? extends Fragment> fragmentClass) {
        showModalFragment(fragmentClass, null);
    }

    @Override
    public void showModalFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        showModalFragment(fragmentClass, bundle, null);
    }

    @Override
    public void showModalFragment(Class<? extends Fragment> fragmentClass, Bundle bundle, CallbackActionListener listener) {
        String tag = fragmentClass.getName();
        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (existingFragment != null) {
            // This fragment has already been shown.
            existingFragment.onHiddenChanged(true);
            return;
        }
        Fragment modalFragment = createFragmentInstance(fragmentClass);
        modalFragment.setArguments(bundle);
        if(modalFragment instanceof AppCompatModalFragment || modalFragment instanceof PreferenceModalFragment){
            if(modalFragment instanceof AppCompatModalFragment) {
                ((AppCompatModalFragment)modalFragment).setCallbackActionListener(listener);
            }
        } else {
            throw new IllegalArgumentException("Only AppCompatModalFragment or PreferenceModalFragment should be shown in this way");
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment activeFragment = findActiveFragment();
        if (activeFragment != null) {
            transaction.hide(activeFragment);
        }
        transaction.addToBackStack(tag);
        transaction.add(R.id.lt_modal_fragment_placeholder, modalFragment, tag);
        transaction.commit();

        // Recorded after the commit so findModalFragment and onSaveInstanceState can see the tag.
        activeModalFragmentTags.add(tag);
    }

    @Override
    public void onBackPressed() {
        // super pops the back stack first. The active fragment is then told about the back press.
        super.onBackPressed();
        processBackPressed();
    }

    /**
     * Only a fragment implementing BackPressedListener is told. Any other active fragment, or
     * none, means nothing more happens.
     */
    private void processBackPressed() {
        Fragment activeFragment = findActiveFragment();
        if (activeFragment instanceof BackPressedListener) {
            ((BackPressedListener)activeFragment).onBackPressed();
        }
    }

    @Override
    public void onFragmentDetached(Fragment fragment) {
        String tag;
        if(fragment.getArguments() == null){
            tag = fragment.getClass().getName();
        } else {
            tag = fragment.getArguments().getString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT);
        }
        activeModalFragmentTags.remove(tag);
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * For example, opening one modal gives a count of 1: the container becomes visible, the home
     * button becomes a back arrow and the modal's title is shown. Closing it gives 0: the
     * container hides, the menu icon returns and the title is rebuilt from the driver status.
     */
    private void onBackStackChanged() {
        if(getSupportFragmentManager().getBackStackEntryCount() == 0){
            toggleModalFragmentContainer(false);
            updateMainTitle();
        } else {
            toggleModalFragmentContainer(true);
            Fragment modalFragment = findActiveFragment();
            if(modalFragment != null) {
                setActionBarTitle(getModalFragmentTitle(modalFragment));
            }
        }
    }

    private void toggleModalFragmentContainer(boolean show){
        modalFragmentContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        updateHomeButton(show ? DrawerDisplayOn.modalFragment : DrawerDisplayOn.mainScreen);
    }

    /**
     * Both icons are tinted white. In modal mode the navigation click acts as back. Otherwise it
     * opens the drawer from the start edge.
     */
    private void updateHomeButton(DrawerDisplayOn displayOn){
        Toolbar toolbar = findViewById(R.id.tb_main);
        if(displayOn == DrawerDisplayOn.modalFragment){
            Drawable homeAsUp = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_v);
            ViewHelper.setImageColor(homeAsUp, ColorHelper.getInstance().whiteColor);
            toolbar.setNavigationIcon(homeAsUp);
            toolbar.setNavigationOnClickListener((v) -> MainActivity.this.onBackPressed());
        } else {
            Drawable menuIcon = AppCompatResources.getDrawable(this, R.drawable.ic_menu_v);
            ViewHelper.setImageColor(menuIcon, ColorHelper.getInstance().whiteColor);
            toolbar.setNavigationIcon(menuIcon);
            toolbar.setNavigationOnClickListener((v) -> MainActivity.this.getDrawerLayout().openDrawer(GravityCompat.START));
        }
    }

    /**
     * Chooses which navigation icon and click action updateHomeButton installs.
     */
    private enum DrawerDisplayOn { mainScreen, modalFragment }

    /**
     * The constant names serve as the bundle keys for the saved modal state.
     */
    private enum SavedStateVars {
        activeModalFragmentTags, modalFragmentIsShown, shownModalFragmentTitle
    }

    // Looks for the active fragment: a visible base fragment first, otherwise a visible modal fragment.
    private Fragment findActiveFragment() {
        // Fragment.isVisible is false for a hidden fragment. A root fragment hidden behind a modal
        // is therefore skipped, and the modal is returned instead.
        Fragment fragment = findActiveBaseFragment();
        if(fragment == null){
            fragment = findModalFragment();
        }
        return fragment;
    }

    /**
     * Returns the first recorded root class whose tagged fragment is currently visible, or null if
     * none is.
     */
    private BaseFragment findActiveBaseFragment() {
        for (Class<? extends BaseFragment> fragmentClass : shownFragmentClasses) {
            BaseFragment fragment = (BaseFragment)findVisibleFragment(fragmentClass.getSimpleName());
            if (fragment != null) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Returns the first modal tag that resolves to a visible fragment, or null.
     */
    private Fragment findModalFragment(){
        for (String tag : activeModalFragmentTags) {
            Fragment fragment = findVisibleFragment(tag);
            if (fragment != null) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * A fragment counts only if it is found by tag and isVisible: added, not hidden and with a
     * visible view.
     */
    private Fragment findVisibleFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
            return fragment;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Disposing first drops pending server callbacks. Removing every handler message cancels a
        // splash step still waiting.
        compositeDisposable.dispose();
        handler.removeCallbacksAndMessages(null);
        // Paired with the registration in onCreate.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Forwards the tab's view creation to the adapter. Before the adapter exists the call is
     * ignored.
     */
    @Deprecated
    public void onTabCreateView(TabFragment tabFragment) {
        if (tabsAdapter != null) {
            tabsAdapter.onTabCreateView(tabFragment);
        }
    }

    /**
     * Does nothing once the adapter is set. Otherwise it shows the root screen, which is
     * PostLoginFragment when logged in, with a SHOW_VIEW callback that passes the pending refresh
     * map to that fragment's adapter. The adapter field is filled only if a PostLoginFragment is
     * already visible at this point. If not, it stays null and the next update map comes back
     * here.
     */
    private void initTabsAdapter(final Map<Class<?>, Bundle> tabsData) {
        if(tabsAdapter != null){
            return;
        }
        final FragmentToShow fragmentToShow = defineFragmentToShow();
        showFragment(fragmentToShow.fragmentClass, fragmentToShow.args, new CallbackActionListener()
                .addAction(CallbackActionListener.StandardAction.SHOW_VIEW, fragment -> {
            if(fragment instanceof PostLoginFragment) {
                ((PostLoginFragment)fragment).getTabsAdapter().updateTabFragments(tabsData);
            }
        }));

        Fragment tempFragment = findVisibleFragment(PostLoginFragment.class.getSimpleName());
        if(tempFragment instanceof PostLoginFragment){
            tabsAdapter = ((PostLoginFragment)tempFragment).getTabsAdapter();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
