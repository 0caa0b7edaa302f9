/*
 * Runs the driver's main tab by switching among four blocks: not logged in, offline with a balance
 * gate for going online, online status with the executing order and sector, and a map of order
 * routes. Each notifyDataChanged call reads the shared Model singleton and picks the block. Clicks
 * and toggle changes arrive through onClick and onCheckedChanged, which pass server actions to
 * ActionHelper, DialogHelper and ActivityCommunicationHelper. The map lives in a child
 * SupportMapFragment, and camera moves wait until it has loaded. Drawn route polylines are cached
 * per RouteType on the executing Order, so switching routes can redraw without requesting the
 * route again.
 */
package com.fenrolix.android.driverapp.activities.fragments.logged;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.text.util.LinkifyCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.activities.fragments.common.TabFragment;
import com.fenrolix.android.driverapp.activities.fragments.payment.FinancialPhoneFragment;
import com.fenrolix.android.driverapp.activities.fragments.settings.AddToBalanceFragment;
import com.fenrolix.android.driverapp.activities.fragments.settings.SettingsFragment;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.model.BalanceInfo;
import com.fenrolix.android.driverapp.model.CarClass;
import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderAutoprocessingFilterType;
import com.fenrolix.android.driverapp.model.OrderCompletionParameters;
import com.fenrolix.android.driverapp.model.OrderCustomExtra;
import com.fenrolix.android.driverapp.model.OrderRoute.RouteType;
import com.fenrolix.android.driverapp.model.Sector;
import com.fenrolix.android.driverapp.model.TaximeterData;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.Arg;
import com.fenrolix.android.driverapp.util.DataHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.DialogHelper;
import com.fenrolix.android.driverapp.util.GeoUtil;
import com.fenrolix.android.driverapp.util.ImageHelper;
import com.fenrolix.android.driverapp.util.MapHelper;
import com.fenrolix.android.driverapp.util.PriceHelper;
import com.fenrolix.android.driverapp.util.ToastHelper;
import com.fenrolix.android.driverapp.util.WidgetHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener, the checked-change listener and the map-ready callback for its own
 * views, so onClick and onCheckedChanged dispatch on the view id of every control wired in
 * onCreateView and initMapViewControls.
 */
public class DriverFragment extends TabFragment
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnMapReadyCallback {

    private static final String LOG_TAG = "DriverFragment";

    /**
     * Shown only by fillInNotLoggedInBlock; every other fill method sets it to GONE.
     */
    @Deprecated
    private View notLoggedInBlock;
    /**
     * onlineBlock, offlineBlock, notLoggedInBlock and mapBlock are switched together by the fill
     * methods, each showing its own block and hiding the rest.
     */
    private View onlineBlock;
    private View offlineBlock;
    /**
     * executingOrderBlock and sectorBlock alternate in fillExecutingOrderInfo: the order block is
     * shown while an order is executing, the sector block otherwise.
     */
    private View executingOrderBlock;
    private View taximeterBlock;
    private View sectorBlock;
    private View mapBlock;
    private TextView driverRatingView;
    private TextView minimalPermittedBalance;
    private TextView balance;
    private TextView driverBalanceView;
    private TextView dsAccountView;
    private TextView taximeterInfo;
    private TextView sectorInfo;
    private TextView autoprocessingFilterInfo;
    private TextView connectionSettings;
    private Button completeOrderButton;
    private Button goOnlineButton;
    private Button addToBalanceButton;

    private Button driverLateButton;
    private Button finishRideButton;

    private Button toWaitingStatusButton;
    private Button toDrivingStatusButton;
    private Button requestCardPaymentButton;
    private View fromAddressBlock;
    private View toAddressBlock;
    /**
     * Mirrors the SETTINGS_CONN_AUTOLOGIN preference; checking it writes that preference in
     * onCheckedChanged.
     */
    private CheckBox autologinCheckbox;
    /**
     * Checked state drives toggleComplexPrice, which shows or hides the cash, cashless and
     * commission price rows.
     */
    private CheckBox priceExpander;
    private Button sectorButton;
    private Button btQueue;

    private View paidDistanceBlock;
    private View timeInTravelBlock;
    private View orderTypeBlock;
    private View orderNoteBlock;
    private View serveTimeBlock;
    private View clientPhoneBlock;

    /**
     * Inflated layout that every later findViewById goes through, so no method that reads a view
     * may run before onCreateView.
     */
    private View root;

    /**
     * Stays null until createMapView runs and remains null while the troubleshooting preference
     * disables the map; initMapView relies on that null to decide whether to build the map.
     */
    private View mapView;
    /**
     * Null until onMapReady delivers it; resetMapBlock checks for null before clearing it.
     */
    private GoogleMap map;
    /**
     * Set only when both location permissions are granted in onMapReady; getMyLocation returns
     * null while it is false.
     */
    private boolean isMapLocationReady;
    /**
     * Becomes true in the map's loaded callback; until then animateCamera parks its update in
     * onMapLoadedCameraUpdate.
     */
    private boolean isMapLoaded;
    /**
     * Holds only the latest camera update requested before the map finished loading; each new
     * request overwrites the previous one.
     */
    private CameraUpdate onMapLoadedCameraUpdate;

    /**
     * Non-null only after initMapViewControls has run, which onPause uses to tell whether map
     * controls exist.
     */
    private Button closeMap;
    /**
     * The three route toggles act as one exclusive group: onCheckedChanged unchecks the other two
     * whenever one is checked.
     */
    private ToggleButton btToClient;
    private ToggleButton btToPickup;
    private ToggleButton btToDestination;
    private Button enterRouteDistanceButton;

    /**
     * fromMarker and toMarker mark the ends of toClient and toPickup routes; pathPointMarkers
     * holds the numbered stops of a fromOrder route.
     */
    private Marker fromMarker;
    private Marker toMarker;
    private List<Marker> pathPointMarkers = new ArrayList<>();

    /**
     * Asks for confirmation before leaving the sector; only the OK button calls
     * ActionHelper.leaveSector, Cancel just closes the dialog.
     */
    private View.OnClickListener fromSectorListener = view -> {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.quit_sector_header);
        builder.setMessage(R.string.quit_sector_msg);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> ActionHelper.leaveSector(getActivity(), getActivity().getSupportFragmentManager())
        );
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    };

    /**
     * Tag of the child SupportMapFragment, used to find an existing one instead of adding a
     * second.
     */
    private static final String DRIVER_MAP = "DRIVER_MAP";
    /**
     * ARGB colour passed to PolylineOptions.color for every drawn route.
     */
    private static final int ROUTE_COLOR = 0xFFAFA6D1;
    private static final int ROUTE_WIDTH = 5;
    private static final float DEFAULT_ZOOM = 18.0f;

    /**
     * Cash the client hands over; each edit recomputes clientChangeToBonusesInput through
     * onClientCashInputChanged.
     */
    private EditText clientCashInput;
    private EditText clientChangeToBonusesInput;
    private Button submitTollsButton;
    private EditText clientTollsInput;
    /**
     * Both payment blocks are visible only while the order waits for payment, as set in
     * setExecutionOrderFieldsVisibility.
     */
    private View executingOrderCashPaymentBlock;
    private View executionOrderTollsBlock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container because the fragment manager attaches the
        // returned view itself.
        root = inflater.inflate(R.layout.driver_fragment, container, false);

        notLoggedInBlock = root.findViewById(R.id.driver_not_logged_in_block);
        offlineBlock = root.findViewById(R.id.driver_offline_block);
        onlineBlock = root.findViewById(R.id.driver_online_block);
        executingOrderBlock = root.findViewById(R.id.driver_executing_order_block);
        taximeterBlock = root.findViewById(R.id.driver_taximeter_block);
        sectorBlock = root.findViewById(R.id.driver_sector_block);
        mapBlock = root.findViewById(R.id.driver_map_block);

        // Starts hidden so the first notifyDataChanged(null) falls through to the online block
        // rather than the map branch, which also checks mapBlock visibility.
        mapBlock.setVisibility(View.GONE);

        dsAccountView = root.findViewById(R.id.tv_account);
        driverBalanceView = root.findViewById(R.id.tv_driver_balance);
        driverRatingView = root.findViewById(R.id.tv_driver_rating);
        taximeterInfo = root.findViewById(R.id.driver_taximeter_text);
        sectorInfo = root.findViewById(R.id.driver_sector);
        autoprocessingFilterInfo = root.findViewById(R.id.driver_autoprocessing_filter);

        fromAddressBlock = root.findViewById(R.id.row_order_from);
        toAddressBlock = root.findViewById(R.id.row_order_to);
        paidDistanceBlock = root.findViewById(R.id.row_order_paid_distance);
        timeInTravelBlock = root.findViewById(R.id.row_order_time_in_travel);
        orderTypeBlock = root.findViewById(R.id.row_order_type);
        orderNoteBlock = root.findViewById(R.id.row_order_note);
        serveTimeBlock = root.findViewById(R.id.row_order_serve_time);
        clientPhoneBlock = root.findViewById(R.id.row_order_client_phone);

        executingOrderCashPaymentBlock = root.findViewById(R.id.driver_executing_order_cash_payment_block);
        executionOrderTollsBlock = root.findViewById(R.id.driver_executing_order_tolls_block);

        clientCashInput = root.findViewById(R.id.et_client_cash);
        clientChangeToBonusesInput = root.findViewById(R.id.et_client_change_to_bonuses);
        clientTollsInput = root.findViewById(R.id.et_client_tolls);
        submitTollsButton = root.findViewById(R.id.bt_submit_tolls);
        submitTollsButton.setOnClickListener(this);

        // Only afterTextChanged does work; it runs after every edit, including programmatic
        // setText and clear calls made elsewhere in this class.
        clientCashInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //empty
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //empty
            }

            @Override
            public void afterTextChanged(Editable s) {
                onClientCashInputChanged(s);
            }
        });

        // Hides the soft keyboard when the cash field loses focus.
        clientCashInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard(v);
            }
        });

        driverLateButton = root.findViewById(R.id.driver_button_executing_order_late);
        driverLateButton.setOnClickListener(this);
        toWaitingStatusButton = root.findViewById(R.id.driver_button_executing_order_to_waiting_status);
        toWaitingStatusButton.setOnClickListener(this);
        toDrivingStatusButton = root.findViewById(R.id.driver_button_executing_order_to_driving_status);
        toDrivingStatusButton.setOnClickListener(this);
        finishRideButton = root.findViewById(R.id.driver_button_executing_order_finish_ride);
        finishRideButton.setOnClickListener(this);
        completeOrderButton = root.findViewById(R.id.driver_button_executing_order_complete);
        completeOrderButton.setOnClickListener(this);
        requestCardPaymentButton = root.findViewById(R.id.driver_button_request_card_payment);
        requestCardPaymentButton.setOnClickListener(this);
        enterRouteDistanceButton = root.findViewById(R.id.driver_button_executing_order_enter_route_distance);
        enterRouteDistanceButton.setOnClickListener(this);

        // The navigation button has no field; its click is handled by view id in onClick.
        root.findViewById(R.id.bt_navigation).setOnClickListener(this);

        sectorButton = root.findViewById(R.id.driver_button_sector_leave);
        btQueue = root.findViewById(R.id.driver_button_queue);
        // Leaving the sector goes through fromSectorListener's confirmation dialog, not through
        // onClick.
        sectorButton.setOnClickListener(fromSectorListener);
        btQueue.setOnClickListener(this);

        root.findViewById(R.id.driver_button_change_connection_settings).setOnClickListener(this);
        root.findViewById(R.id.driver_button_login).setOnClickListener(this);

        priceExpander = root.findViewById(R.id.tb_price_expander);
        // The lambda passes each checked-state change straight to toggleComplexPrice.
        priceExpander.setOnCheckedChangeListener((buttonView, isChecked) -> toggleComplexPrice(isChecked));
        connectionSettings = root.findViewById(R.id.driver_connection_settings);
        autologinCheckbox = root.findViewById(R.id.driver_checkbox_autologin);
        autologinCheckbox.setOnCheckedChangeListener(this);

        // Looked up with a null check, so a layout without the privacy policy view still inflates
        // and runs.
        TextView privatePolicyView = root.findViewById(R.id.tv_private_policy);
        if (privatePolicyView != null) {
            privatePolicyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionHelper.showEtaximoPrivacyPolicy(getActivity());
                }
            });
        }

        balance = root.findViewById(R.id.tv_balance);
        minimalPermittedBalance = root.findViewById(R.id.tv_minimal_permitted_balance);
        addToBalanceButton = root.findViewById(R.id.bt_add_to_balance);
        addToBalanceButton.setOnClickListener(this);

        goOnlineButton = root.findViewById(R.id.bt_go_online);
        goOnlineButton.setOnClickListener(this);

        // Fills the initial block from the Model before the view is returned; onResume repeats
        // this on every return to the tab.
        notifyDataChanged(null);

        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @SuppressLint({"MissingPermission"})
    private void initMapView() {
        // The map is created at most once per view; later calls only rebind the close button and
        // route toggles.
        if (mapView == null) {
            Context context = getActivity().getApplicationContext();
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // When the troubleshooting preference disables the map, no map fragment is added and
            // mapView stays null.
            boolean isMapDisabled = defaultSharedPreferences.getBoolean("SETTINGS_TROUBLESHOOTING_DISABLE_MAP", false);
            if (!isMapDisabled) {
                createMapView();
                initMapViewControls();
            } else {
                mapView = null;
            }
        } else {
            initMapViewControls();
        }
    }

    /**
     * Turns typed cash into change credited as bonuses and checks it against the order's maximum
     * cash change. Example: price 100, input 150 gives bonuses 50; with a maximum change of 30, 50
     * exceeds 30, so the error quotes 100 + 30 = 130 and the complete button is disabled. Input 80
     * gives max(80 - 100, 0) = 0 and clears the error.
     */
    private void onClientCashInputChanged(Editable inputText) {
        // A lone decimal point would make new BigDecimal throw NumberFormatException, so the field
        // is cleared instead; clearing fires this watcher again with empty text.
        if (inputText.toString().equals(".")) {
            clientCashInput.getText().clear();
        } else if (!TextUtils.isEmpty(inputText)) {
            Model model = Model.getInstance();
            Order executingOrder = model.getExecutingOrder();
            // Without an executing order, a price or a maximum change, nothing is recalculated and
            // the existing error state stays as it was.
            if (executingOrder != null && !TextUtils.isEmpty(executingOrder.getPrice())
                    && !TextUtils.isEmpty(executingOrder.getMaxCashChange())) {
                BigDecimal orderPrice = new BigDecimal(executingOrder.getPrice());
                BigDecimal inputCashPrice = new BigDecimal(inputText.toString());

                // Negative differences are clamped to zero, so underpaying never yields negative
                // bonuses.
                BigDecimal bonuses = inputCashPrice.subtract(orderPrice).max(BigDecimal.ZERO);
                clientChangeToBonusesInput.setText(bonuses.toPlainString());

                // compareTo returns 1 only when bonuses are strictly greater, so change exactly
                // equal to the maximum is accepted.
                if (bonuses.compareTo(executingOrder.getMaxCashChangeAsAmount()) == 1) {
                    String errorText = DataPopulator.populateNotEnoughBalanceForChangeError(orderPrice.add(executingOrder.getMaxCashChangeAsAmount()).toPlainString(), getActivity());
                    setNotEnoughBalanceError(errorText);
                } else {
                    setNotEnoughBalanceError(null);
                }
            }
        } else {
            setNotEnoughBalanceError(null);
            clientChangeToBonusesInput.getText().clear();
        }
    }

    /**
     * A non-null text marks both the cash field and the complete button with the error and
     * disables the button; null clears both and re-enables the button.
     */
    private void setNotEnoughBalanceError(String errorText) {
        if (errorText != null) {
            clientCashInput.setError(errorText);

            completeOrderButton.setError(errorText);
            completeOrderButton.setEnabled(false);
        } else {
            clientCashInput.setError(null);

            completeOrderButton.setError(null);
            completeOrderButton.setEnabled(true);
        }
    }

    /**
     * Reuses the SupportMapFragment already registered under DRIVER_MAP in the child fragment
     * manager, so repeated creation does not stack map fragments; a new one is added only if none
     * is found.
     */
    private void createMapView() {
        mapView = root.findViewById(R.id.driverMapView);

        FragmentManager mapFragmentManager = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) mapFragmentManager.findFragmentByTag(DRIVER_MAP);
        if (mapFragment == null) {
            FragmentTransaction mapFragmentTransaction = mapFragmentManager.beginTransaction();
            mapFragment = new SupportMapFragment();
            mapFragmentTransaction.add(R.id.driverMapContainer, mapFragment, DRIVER_MAP);
            mapFragmentTransaction.commit();
        }

        // Map loading is asynchronous; map, isMapLoaded and the location flag are set later in
        // onMapReady and its loaded callback.
        mapFragment.getMapAsync(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap map) {
        // Keeps the map for later drawing and registers a loaded callback that replays any camera
        // update queued by animateCamera before loading finished.
        this.map = map;

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                isMapLoaded = true;
                if (onMapLoadedCameraUpdate != null) {
                    DriverFragment.this.map.animateCamera(onMapLoadedCameraUpdate);
                }
            }
        });

        Context context = getActivity().getApplicationContext();
        // The my-location layer is enabled, and isMapLocationReady set, only when both fine and
        // coarse location are granted; otherwise getMyLocation keeps returning null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            isMapLocationReady = true;
            DriverFragment.this.map.setMyLocationEnabled(true);
        }

    }

    /**
     * Returns null until location permissions were confirmed in onMapReady, so callers must handle
     * a missing location.
     */
    private Location getMyLocation() {
        return isMapLocationReady ? map.getMyLocation() : null;
    }

    @SuppressLint("MissingPermission")
    private void initMapViewControls() {
        // Rebinds the close button and the three route toggles on every call; the toggles report
        // to onCheckedChanged.
        closeMap = root.findViewById(R.id.closeMap);
        closeMap.setOnClickListener(this);

        btToClient = root.findViewById(R.id.btToClient);
        btToPickup = root.findViewById(R.id.btToPickup);
        btToDestination = root.findViewById(R.id.btToDestination);

        btToClient.setOnCheckedChangeListener(this);
        btToPickup.setOnCheckedChangeListener(this);
        btToDestination.setOnCheckedChangeListener(this);
    }

    @Override
    public void notifyDataChanged(Bundle dataObject) {
        boolean showMap = false;
        boolean orderRouteUpdated = false;
        // was it explicitly requested?
        if (dataObject != null) {
            // forceMap arrives as a string; Boolean.parseBoolean gives false for null or any text
            // other than "true", ignoring case.
            showMap = Boolean.parseBoolean(dataObject.getString("forceMap"));
            orderRouteUpdated = dataObject.getBoolean(Arg.ORDER_ROUTE_UPDATED.name());
        }

        Model model = Model.getInstance();
        if (!model.isLoggedIn()) {
            fillInNotLoggedInBlock();
        } else if (model.isOffline()) {
            fillInOfflineBlock();
        } else if (showMap || mapBlock.getVisibility() == View.VISIBLE) {
            fillInMapBlock(orderRouteUpdated);
        } else {
            fillInOnlineBlock();
        }
    }

    @Override
    public String getCurrentTabTitle() {
        // Shows the driver's current rating as the tab title, or an empty string when the driver
        // has no rating.
        Driver driver = Model.getInstance().getDriver();

        return driver.getRating() != null ? driver.getRating().getCurrentRating() : "";
    }

    @Deprecated
    private void fillInNotLoggedInBlock() {
        // Shows only the not-logged-in block, then fills in the connection settings and the
        // autologin state.
        notLoggedInBlock.setVisibility(View.VISIBLE);
        onlineBlock.setVisibility(View.GONE);
        offlineBlock.setVisibility(View.GONE);
        mapBlock.setVisibility(View.GONE);

        Activity hostActivity = getActivity();
        // Returns after switching blocks if the fragment is detached, since reading preferences
        // needs the host activity.
        if (hostActivity == null) {
            return;
        }

        Context context = hostActivity.getApplicationContext();
        SpannableStringBuilder connectionSettingsString = new SpannableStringBuilder();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        DataPopulator.populateConnectionSettingsData(connectionSettingsString, prefs, context);

        boolean autologin = prefs.getBoolean("SETTINGS_CONN_AUTOLOGIN", false);
        // setChecked fires onCheckedChanged only when the state actually changes, in which case
        // the same value is written back to preferences.
        autologinCheckbox.setChecked(autologin);

        connectionSettings.setText(connectionSettingsString);
    }

    /**
     * Shows the offline block with the balance and minimal permitted balance, enabling Go online
     * only when the balance reaches the minimum.
     */
    private void fillInOfflineBlock() {
        offlineBlock.setVisibility(View.VISIBLE);
        notLoggedInBlock.setVisibility(View.GONE);
        onlineBlock.setVisibility(View.GONE);
        mapBlock.setVisibility(View.GONE);

        Model model = Model.getInstance();
        BalanceInfo balanceInfo = model.getBalanceInfo();
        // Disabled by default, so missing balance data keeps the driver from going online.
        goOnlineButton.setEnabled(false);

        if (balanceInfo != null && balanceInfo.getMinimalPermittedBalance() != null) {
            balance.setText(balanceInfo.getBalance());
            minimalPermittedBalance.setText(balanceInfo.getMinimalPermittedBalance());

            // Both strings are parsed as BigDecimal; balance -5 with minimum -10 gives -5 >= -10
            // and enables the button, while -15 leaves it disabled.
            BigDecimal balanceBD = new BigDecimal(balanceInfo.getBalance());
            BigDecimal minimalPermittedBalanceBD = new BigDecimal(balanceInfo.getMinimalPermittedBalance());
            if (balanceBD.compareTo(minimalPermittedBalanceBD) >= 0) {
                goOnlineButton.setEnabled(true);
            }
        } else {
            balance.setText("--");
            minimalPermittedBalance.setText("--");

            // Without balance info, placeholders are shown and balance info is requested, provided
            // the fragment is still attached.
            if (getActivity() != null) {
                Context context = getActivity().getApplicationContext();
                ActionHelper.requestBalanceInfo(context, getFragmentManager());
            }
        }
    }

    /**
     * Switches to the online block and refreshes balance, rating, executing order, sector and
     * autoprocessing filter.
     */
    private void fillInOnlineBlock() {
        onlineBlock.setVisibility(View.VISIBLE);
        notLoggedInBlock.setVisibility(View.GONE);
        offlineBlock.setVisibility(View.GONE);
        mapBlock.setVisibility(View.GONE);
        fillStatusData();
    }

    /**
     * Builds the map if needed, then shows it centred on the driver or on the selected route. When
     * the map is disabled by preference, only a toast appears and the current block stays visible.
     */
    private void fillInMapBlock(boolean orderRouteUpdated) {
        initMapView();

        Context context = getActivity().getApplicationContext();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read again after initMapView because that call does not report whether the map was
        // disabled.
        boolean isMapDisabled = defaultSharedPreferences.getBoolean("SETTINGS_TROUBLESHOOTING_DISABLE_MAP", false);

        if (isMapDisabled) {
            String msg = getString(R.string.driver_map_disabled);
            ToastHelper.showToast(getActivity(), msg, Toast.LENGTH_LONG, true);
        } else {
            onlineBlock.setVisibility(View.GONE);
            notLoggedInBlock.setVisibility(View.GONE);
            offlineBlock.setVisibility(View.GONE);
            mapBlock.setVisibility(View.VISIBLE);

            Model model = Model.getInstance();
            Order executingOrder = model.getExecutingOrder();
            if (executingOrder != null) {
                // When the executing order differs from the one last drawn, toggles and map
                // contents are reset so no earlier order's route remains shown.
                if (model.getMapOrderId() != null &&
                        !executingOrder.getId().equals(model.getMapOrderId())) {
                    resetMapBlock();
                }

                model.setMapOrderId(executingOrder.getId());

                // The to-client route is offered only when the order's isEtaximoOrder flag holds.
                if (executingOrder.isEtaximoOrder()) {
                    btToClient.setEnabled(true);
                } else {
                    btToClient.setEnabled(false);
                }

                // A route update redraws the route of whichever toggle is checked; any other
                // refresh only recentres on the driver.
                if (orderRouteUpdated) {
                    fillMapData(executingOrder);
                } else {
                    moveCameraToDriverLocation();
                }
            } else {
                moveCameraToDriverLocation();
            }

        }
    }

    /**
     * Unchecking the toggles fires onCheckedChanged, which hides their polylines and removes
     * markers before the whole map is cleared.
     */
    private void resetMapBlock() {
        btToClient.setChecked(false);
        btToPickup.setChecked(false);
        btToDestination.setChecked(false);
        if (map != null) {
            map.clear();
        }
    }

    private void moveCameraToDriverLocation() {
        Location location = getMyLocation();
        if (location != null) {
            moveCameraToLocation(location);
        }
    }

    /**
     * Fits the camera to the bounds of every point of the polyline; an empty polyline leaves the
     * camera where it is.
     */
    private void moveCameraToCenterPolyline(Polyline polyline) {
        if (polyline.getPoints().isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polyline.getPoints().size(); i++) {
            LatLng point = polyline.getPoints().get(i);
            builder.include(point);
        }

        // MapHelper turns the bounds into ones with a minimum diagonal and supplies padding
        // derived from mapView.
        LatLngBounds bounds = MapHelper.createBoundsWithMinDiagonal(builder);
        animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, MapHelper.getCameraUpdateMapPadding(mapView)));
    }

    /**
     * Centres on the location at DEFAULT_ZOOM, turned to the location's bearing; null does
     * nothing.
     */
    private void moveCameraToLocation(Location location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            LatLng latLng = new LatLng(latitude, longitude);

            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(DEFAULT_ZOOM)
                            .bearing(location.getBearing())
                            .build()
            );
            animateCamera(cameraUpdate);
        }
    }

    /**
     * Draws the stored route for the checked toggle; nothing happens when no toggle is checked or
     * the order has no route of that type yet.
     */
    private void fillMapData(Order order) {
        RouteType routeType = defineSelectedRouteType();
        if (routeType == null) {
            return;
        }

        List<com.fenrolix.android.driverapp.model.LatLng> orderRoute = order.getOrderRouteMap().get(routeType);
        if (orderRoute == null) {
            return;
        }
        fillMapData(GeoUtil.convert(orderRoute), routeType);
    }

    /**
     * An empty route draws nothing, but the null polyline is still stored, so loadPolyline later
     * finds none and the toggle requests the route again.
     */
    private void fillMapData(List<LatLng> route, RouteType routeType) {
        Polyline polyline = null;
        if (!route.isEmpty()) {
            polyline = map.addPolyline(new PolylineOptions()
                    .addAll(route)
                    .color(ROUTE_COLOR)
                    .width(ROUTE_WIDTH)
            );

            // fromOrder routes get numbered stop markers; the other route types get just start and
            // end markers.
            if (routeType == RouteType.fromOrder) {
                addPathPointMarkers(polyline);
            } else {
                addMarkers(polyline);
            }

            moveCameraToCenterPolyline(polyline);
        }
        storePolyline(polyline, routeType);
    }

    /**
     * Camera updates issued before the map loads are kept and replayed by the loaded callback;
     * only the latest one survives.
     */
    private void animateCamera(CameraUpdate cameraUpdate) {
        if (isMapLoaded) {
            map.animateCamera(cameraUpdate);
        } else {
            onMapLoadedCameraUpdate = cameraUpdate;
        }
    }

    /**
     * Markers sit on the first and last polyline points; a one-point route puts both markers at
     * the same spot.
     */
    private void addMarkers(Polyline polyline) {
        LatLng markerFrom = polyline.getPoints().get(0);
        LatLng markerTo = polyline.getPoints().get(polyline.getPoints().size() - 1);

        fromMarker = map.addMarker(
                new MarkerOptions()
                        .position(markerFrom)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_1))
        );

        toMarker = map.addMarker(
                new MarkerOptions()
                        .position(markerTo)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_2))
        );
    }

    /**
     * <i>Using of vector resources for Google Maps markers</i>
     */
    private void addPathPointMarkers(Polyline polyline) {
        // Marker positions are the polyline's first point, then the order's building path points,
        // then the polyline's last point.
        Order executingOrder = Model.getInstance().getExecutingOrder();

        List<LatLng> markerPositions = new ArrayList<>();
        LatLng from = polyline.getPoints().get(0);
        LatLng to = polyline.getPoints().get(polyline.getPoints().size() - 1);
        markerPositions.add(from);
        if (executingOrder != null) {
            for (com.fenrolix.android.driverapp.model.LatLng point : executingOrder.getBuildingsPath()) {
                markerPositions.add(new LatLng(point.getLat(), point.getLng()));
            }
        }
        markerPositions.add(to);

        // Each position gets a bitmap from a vector drawable, and every created marker is kept in
        // pathPointMarkers so removePathPointMarkers can take it off the map.
        for (int i = 0; i < markerPositions.size(); i++) {
            LatLng markerPosition = markerPositions.get(i);
            // The first five indices take icons from MapHelper.MapMarker.findByIndex, later ones
            // the yellow marker. With six building points there are eight markers: indices 0 to 4
            // use indexed icons and 5 to 7 use yellow.
            int markerIconResId = i < 5
                    ? MapHelper.MapMarker.findByIndex(i).iconId
                    : R.drawable.map_marker_yellow;

            Bitmap bitmap;
            // Only the last marker is rendered with the MapMarkerFinalPoint theme applied to its
            // vector drawable, which sets it apart from the other stops.
            if (i == markerPositions.size() - 1) { // Final point (real "to")
                Resources resources = getResources();

                Resources.Theme theme = resources.newTheme();
                theme.applyStyle(R.style.MapMarkerFinalPoint, false);

                VectorDrawableCompat vector = VectorDrawableCompat.create(resources, markerIconResId, theme);
                bitmap = ImageHelper.getBitmapFromVectorDrawable(getContext(), vector);
            } else {
                bitmap = ImageHelper.getBitmapFromVectorDrawable(getContext(), markerIconResId);
            }

            Marker marker = map.addMarker(
                    new MarkerOptions()
                            .position(markerPosition)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            );
            pathPointMarkers.add(marker);
        }
    }

    /**
     * Removes both end markers and all path point markers; the fields keep their removed Marker
     * objects.
     */
    private void removeMarkers() {
        if (fromMarker != null) {
            fromMarker.remove();
        }

        if (toMarker != null) {
            toMarker.remove();
        }
        removePathPointMarkers();
    }

    private void removePathPointMarkers() {
        for (Marker marker : pathPointMarkers) {
            marker.remove();
        }
        pathPointMarkers.clear();
    }

    /**
     * Returns false only when asked to show a route that has no stored polyline, which tells the
     * caller to request it. Showing an existing polyline draws a new one from its points, which
     * replaces the stored entry; hiding sets it invisible and removes all markers.
     */
    private boolean makePolylineVisible(CompoundButton button, boolean makeVisible) {
        boolean visibilityChanged = false;
        RouteType routeType = defineRouteType(button);
        Polyline polyline = loadPolyline(routeType);

        if (polyline != null) {
            if (makeVisible) {
                fillMapData(polyline.getPoints(), routeType);
            } else {
                polyline.setVisible(false);
                removeMarkers();
            }
            visibilityChanged = true;
        } else {
            // Hiding with nothing stored still counts as done, so unchecking never triggers a
            // route request.
            if (!makeVisible) {
                visibilityChanged = true;
            }
        }
        return visibilityChanged;
    }

    /**
     * Returns null when the Model is not initialized or no order is executing, so the caller
     * requests the route.
     */
    private Polyline loadPolyline(RouteType routeType) {
        if (!Model.isInitialized()) {
            return null;
        }
        Order order = Model.getInstance().getExecutingOrder();
        if (order == null) {
            return null;
        }
        return order.getOrderPolylineMap().get(routeType);
    }

    /**
     * The polyline cache lives on the executing Order, so it is dropped along with that order;
     * without an order nothing is stored.
     */
    private void storePolyline(Polyline polyline, RouteType routeType) {
        Order order = Model.getInstance().getExecutingOrder();
        if (order != null) {
            order.getOrderPolylineMap().put(routeType, polyline);
        }
    }

    /**
     * Checks toClient, then toPickup, then toDestination; the exclusive toggles mean at most one
     * is normally checked. Null means none is.
     */
    private RouteType defineSelectedRouteType() {
        RouteType routeType = null;
        if (btToClient.isChecked()) {
            routeType = defineRouteType(btToClient);
        } else if (btToPickup.isChecked()) {
            routeType = defineRouteType(btToPickup);
        } else if (btToDestination.isChecked()) {
            routeType = defineRouteType(btToDestination);
        }
        return routeType;
    }

    /**
     * The destination toggle maps to RouteType.fromOrder; an unrecognized id yields null.
     */
    private RouteType defineRouteType(CompoundButton button) {
        RouteType routeType = null;
        switch (button.getId()) {
            case R.id.btToClient:
                routeType = RouteType.toClient;
                break;
            case R.id.btToPickup:
                routeType = RouteType.toPickup;
                break;
            case R.id.btToDestination:
                routeType = RouteType.fromOrder;
                break;
        }
        return routeType;
    }

    /**
     * Needs both the client's location and the driver's; the route is requested from the driver's
     * position to the client.
     */
    private void requestToClientDirection() {
        Model model = Model.getInstance();
        Order executingOrder = model.getExecutingOrder();

        if (executingOrder != null) {
            Location location = getMyLocation();
            com.fenrolix.android.driverapp.model.LatLng clientLocation = model.getClientLocation();

            if (clientLocation == null) {
                Context context = getActivity().getApplicationContext();
                ActionHelper.requestClientLocation(executingOrder, context);
                String requestClientLocationMsg = getString(R.string.driver_map_request_client_location);
                ToastHelper.showToast(getActivity(), requestClientLocationMsg, Toast.LENGTH_LONG, true);
                // Without the client location, that location is requested and the toggle is
                // unchecked; the driver checks it again once the location is known.
                btToClient.setChecked(false);
            } else if (location != null) {
                List<com.fenrolix.android.driverapp.model.LatLng> coordinates = new ArrayList<>();
                coordinates.add(GeoUtil.convert(location));
                coordinates.add(clientLocation);
                showOrRequestOrderRoute(executingOrder, RouteType.toClient, coordinates);
            } else {
                String gpsLocationMsg = getString(R.string.notif_gps_location_not_found_yet);
                ToastHelper.showToast(getActivity(), gpsLocationMsg, Toast.LENGTH_LONG, true);
            }
        }
    }

    /**
     * Requests a route from the driver's current position to the order's pickup building; without
     * a GPS fix only a toast is shown.
     */
    private void requestToPickupDirection() {
        Order executingOrder = Model.getInstance().getExecutingOrder();

        if (executingOrder != null) {
            Location location = getMyLocation();
            if (location != null) {
                List<com.fenrolix.android.driverapp.model.LatLng> coordinates = new ArrayList<>();
                coordinates.add(GeoUtil.convert(location));
                coordinates.add(executingOrder.getBuildingFrom());
                showOrRequestOrderRoute(executingOrder, RouteType.toPickup, coordinates);
            } else {
                String gpsLocationMsg = getString(R.string.notif_gps_location_not_found_yet);
                ToastHelper.showToast(getActivity(), gpsLocationMsg, Toast.LENGTH_LONG, true);
            }
        }
    }

    /**
     * Passes no coordinates, leaving the order's own route to define the destination path.
     */
    private void requestToDestinationDirection() {
        Order executingOrder = Model.getInstance().getExecutingOrder();

        if (executingOrder != null) {
            showOrRequestOrderRoute(executingOrder, RouteType.fromOrder, null);
        }
    }

    /**
     * Draws a cached route immediately; otherwise requests it. When notifyDataChanged later gets a
     * bundle with ORDER_ROUTE_UPDATED set, fillInMapBlock draws the route for whichever toggle is
     * checked.
     */
    private void showOrRequestOrderRoute(Order executingOrder, RouteType routeType, List<com.fenrolix.android.driverapp.model.LatLng> requestedRoute) {
        List<com.fenrolix.android.driverapp.model.LatLng> orderRoute = executingOrder.getOrderRouteMap().get(routeType);
        if (orderRoute == null) {
            ToastHelper.showToast(getActivity(), R.string.driver_map_request_order_route, Toast.LENGTH_SHORT, false);
            ActionHelper.requestOrderRoute(executingOrder, routeType, requestedRoute, getActivity(), getActivity().getSupportFragmentManager());
        } else {
            fillMapData(executingOrder);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyDataChanged(null);
    }

    @Override
    public void onPause() {
        // Clicking close goes through onClick to the online block, and resetMapBlock unchecks
        // toggles and clears the map, so the map never stays open across a pause.
        if (closeMap != null) {
            closeMap.performClick();
            resetMapBlock();
        }
        super.onPause();
    }

    /**
     * Calls the four fillers in a fixed order; a null driver from the Model would fail in these
     * calls.
     */
    private void fillStatusData() {
        Model model = Model.getInstance();

        Driver driver = model.getDriver();

        fillCallsignAndBalance(driver, model.getBalanceInfo());
        fillExecutingOrderInfo(model);
        fillSectorInfo(driver);
        fillAutoprocessingFilterInfo(driver);
    }

    /**
     * Leaves the balance and rating text as they were when the Model lacks them.
     */
    private void fillCallsignAndBalance(Driver driver, BalanceInfo balanceInfo) {
        if (balanceInfo != null)  {
            driverBalanceView.setText(balanceInfo.getBalance());
        }

        if (driver.getRating() != null)  {
            driverRatingView.setText(driver.getRating().getCurrentRating());
        }

        // The account line is rebuilt on every refresh from DataPopulator.
        dsAccountView.setText(DataPopulator.composeDsNameString(getActivity()));
    }

    private void fillExecutingOrderInfo(Model model) {
        // With an executing order this fills every order row and switches the control buttons by
        // status; without one it shows the sector block and detaches the extras button.
        Order executingOrder = model.getExecutingOrder();

        if (model.getExecutingOrder() != null) {
            sectorBlock.setVisibility(View.GONE);

            View extrasButton = root.findViewById(R.id.bt_extras);
            extrasButton.setOnClickListener(this);

            ((TextView) root.findViewById(R.id.tv_order_execution_status)).setText(executingOrder.getStatusMsg(getActivity()));

            View carClassRow = root.findViewById(R.id.row_order_car_class);
            CarClass carClass = model.findCarClass(executingOrder);
            if (carClass != null) {
                TextView carClassView = root.findViewById(R.id.tv_order_car_class);
                carClassView.setText(carClass.getName());
                carClassRow.setVisibility(View.VISIBLE);
            } else {
                carClassRow.setVisibility(View.GONE);
            }

            ((TextView) root.findViewById(R.id.tv_order_from)).setText(executingOrder.getFromAddress());

            // Each path point gets its own line before the final address: path points A and B with
            // destination C give "A\nB\nC".
            StringBuilder toAddress = new StringBuilder();
            if (executingOrder.getPathPoints() != null) {
                for (String pathPoint : executingOrder.getPathPoints()) {
                    toAddress.append(pathPoint).append("\n");
                }
            }
            toAddress.append(executingOrder.getToAddress());
            ((TextView) root.findViewById(R.id.tv_order_to)).setText(toAddress.toString());

            // Price rows and the cash input are set before fillInOrderData, which then clears the
            // cash input while driving with the client.
            populateOrderPrice(executingOrder);

            fillInOrderData(executingOrder);

            // Empty distance or travel time leaves the earlier text; whether those rows show is
            // decided in setExecutionOrderFieldsVisibility.
            String paidDistance = executingOrder.getRouteDistance();
            if (!TextUtils.isEmpty(paidDistance)) {
                ((TextView) root.findViewById(R.id.tv_order_paid_distance)).setText(DataPopulator.populateOrderPaidDistance(paidDistance, getActivity()));
            }

            String timeInTravel = executingOrder.getTimeDrivingWithClient();
            if (!TextUtils.isEmpty(timeInTravel)) {
                ((TextView) root.findViewById(R.id.tv_order_time_in_travel)).setText(DataPopulator.populateOrderTimeInTravel(timeInTravel, getActivity()));
            }

            ((TextView) root.findViewById(R.id.tv_order_type)).setText(executingOrder.getTypeMsg(getActivity()));
            ((TextView) root.findViewById(R.id.tv_order_note)).setText(executingOrder.getNote());
            ((TextView) root.findViewById(R.id.tv_order_serve_time)).setText(executingOrder.getServeTime());
            // Made visible here, but setExecutionOrderFieldsVisibility runs afterwards and hides
            // the phone row when the number is empty or payment is awaited.
            View clientPhoneBlock = root.findViewById(R.id.row_order_client_phone);
            clientPhoneBlock.setVisibility(View.VISIBLE);
            TextView clientPhoneView = root.findViewById(R.id.tv_order_client_phone);
            clientPhoneView.setText(executingOrder.getClientPhone());
            LinkifyCompat.addLinks(clientPhoneView, Linkify.PHONE_NUMBERS);

            executingOrderBlock.setVisibility(View.VISIBLE);
            // Runs after executingOrderBlock is made visible, so buttons and rows are adjusted for
            // the current status on each refresh.
            setExecutionOrderControlButtonsVisibility(executingOrder);
            setExecutionOrderFieldsVisibility(model, executingOrder);

            processTaximeter(model.getExecutingOrder());
        } else {
            View extrasButton = root.findViewById(R.id.bt_extras);
            extrasButton.setOnClickListener(null);
            executingOrderBlock.setVisibility(View.GONE);
            sectorBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waiting for payment hides the trip details and shows payment rows: distance and time when
     * present, cash change when applicable, and tolls when the driver may set them. Every other
     * status shows trip details and hides the payment rows.
     */
    private void setExecutionOrderFieldsVisibility(Model model, Order executingOrder) {
        int executingOrderStatus = executingOrder.getStatus();
        if (executingOrderStatus == Order.STATUS_WAITING_FOR_PAYMENT) {
            fromAddressBlock.setVisibility(View.GONE);
            toAddressBlock.setVisibility(View.GONE);
            orderTypeBlock.setVisibility(View.GONE);
            orderNoteBlock.setVisibility(View.GONE);
            serveTimeBlock.setVisibility(View.GONE);
            clientPhoneBlock.setVisibility(View.GONE);

            paidDistanceBlock.setVisibility(!TextUtils.isEmpty(executingOrder.getRouteDistance()) ? View.VISIBLE : View.GONE);
            timeInTravelBlock.setVisibility(!TextUtils.isEmpty(executingOrder.getTimeDrivingWithClient()) ? View.VISIBLE : View.GONE);

            executingOrderCashPaymentBlock.setVisibility(executingOrder.isCashChangeApplicable() ? View.VISIBLE : View.GONE);

            executionOrderTollsBlock.setVisibility(!model.getDriverPermissions().isDriverCanSetToll() ? View.GONE : View.VISIBLE);

        } else {
            fromAddressBlock.setVisibility(View.VISIBLE);
            toAddressBlock.setVisibility(View.VISIBLE);
            orderTypeBlock.setVisibility(View.VISIBLE);
            // The note row shows only when the note is non-empty.
            orderNoteBlock.setVisibility(TextUtils.isEmpty(executingOrder.getNote()) ? View.GONE : View.VISIBLE);
            serveTimeBlock.setVisibility(View.VISIBLE);

            if (executingOrder.getClientPhone() != null && executingOrder.getClientPhone().length() > 0) {
                clientPhoneBlock.setVisibility(View.VISIBLE);
            } else {
                clientPhoneBlock.setVisibility(View.GONE);
            }

            paidDistanceBlock.setVisibility(View.GONE);
            timeInTravelBlock.setVisibility(View.GONE);

            executingOrderCashPaymentBlock.setVisibility(View.GONE);
            executionOrderTollsBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the full price only when it is set and the order allows showing it, prefills the cash
     * input, then shows the payment type and any payment warning.
     */
    private void populateOrderPrice(Order order) {
        PriceHelper.OrderPrices orderPrices = PriceHelper.calcPrices(order);

        if (orderPrices.isFullPriceSet() && order.isOrderPriceVisible()) {
            root.findViewById(R.id.row_order_price).setVisibility(View.VISIBLE);
            TextView priceView = root.findViewById(R.id.tv_price_full);
            // Only selected custom extras are passed into the displayed price.
            List<OrderCustomExtra> selectedCustomExtras = new ArrayList<>();
            if (order.getExtras().getCustomExtras() != null) {
                for (OrderCustomExtra orderCustomExtra : order.getExtras().getCustomExtras()) {
                    if (orderCustomExtra.isSelected()) {
                        selectedCustomExtras.add(orderCustomExtra);
                    }
                }
            }
            priceView.setText(DataPopulator.populateOrderPrice(order, selectedCustomExtras, getActivity().getApplicationContext()), TextView.BufferType.SPANNABLE);

            // The expander appears only when both cash and cashless prices exist; checking it
            // shows the split rows through toggleComplexPrice.
            if (orderPrices.isCashlessPriceSet() && orderPrices.isCashPriceSet()) {
                priceExpander.setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.tv_price_cashless)).setText(orderPrices.getCashlessPrice().toPlainString());
                ((TextView) root.findViewById(R.id.tv_price_cash)).setText(orderPrices.getCashPrice().toPlainString());
                priceExpander.setChecked(true);
            } else {
                priceExpander.setVisibility(View.GONE);
                priceExpander.setChecked(false);
            }

            // An empty or missing commission shows as empty text, which keeps the commission row
            // hidden in toggleComplexPrice.
            BigDecimal agentComission = strToBigDecimal(order.getAgentComission());
            ((TextView) root.findViewById(R.id.tv_agent_comission)).setText(agentComission != null ? agentComission.toPlainString() : "");

            // A cash order that also has a cashless price gets the cash price prefilled; every
            // other order gets the order price. Setting the text fires the watcher, which
            // recomputes the bonuses at once.
            String clientCashPrice = order.getPaymentType() != null && order.getPaymentType().intValue() == Order.PAYMENT_TYPE_CASH && orderPrices.isCashlessPriceSet() ?
                    orderPrices.getCashPrice().toPlainString() : order.getPrice();
            clientCashInput.setText(clientCashPrice);

        } else {
            root.findViewById(R.id.row_order_price).setVisibility(View.GONE);
        }

        View rowPaymentType = root.findViewById(R.id.row_order_payment_type);
        TextView warningPaymentType = root.findViewById(R.id.tv_order_payment_type_warning);

        if (order.getPaymentType() != null && order.isOrderPaymentTypeVisible()) {
            rowPaymentType.setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.tv_order_payment_type)).setText(order.getPaymentTypeMsg(getActivity()));

            boolean isAdditionalPaymentTypeWarnVisible = false;
            // Payment warnings appear only while waiting for payment: a card order gets the card
            // warning, and a cash order with a cashless price gets a warning quoting both prices
            // in the order's currency.
            if (order.getStatus() == Order.STATUS_WAITING_FOR_PAYMENT) {
                if (order.getPaymentType().intValue() == Order.PAYMENT_TYPE_CARD) {
                    warningPaymentType.setText(R.string.order_payment_type_card_warning);
                    isAdditionalPaymentTypeWarnVisible = true;
                } else if (order.getPaymentType().intValue() == Order.PAYMENT_TYPE_CASH && orderPrices.isCashlessPriceSet()) {
                    warningPaymentType.setText(getString(R.string.order_payment_type_promo_warning,
                            DataPopulator.populateSimplePrice(orderPrices.getCashPrice(), orderPrices.getCurrency()),
                            DataPopulator.populateSimplePrice(orderPrices.getCashlessPrice(), orderPrices.getCurrency())));
                    isAdditionalPaymentTypeWarnVisible = true;
                }
            }

            warningPaymentType.setVisibility(isAdditionalPaymentTypeWarnVisible ? View.VISIBLE : View.GONE);
        } else {
            rowPaymentType.setVisibility(View.GONE);
            warningPaymentType.setVisibility(View.GONE);
        }
    }

    /**
     * Driving with the client empties the cash, bonus and toll inputs; waiting for payment loads
     * the tolls from the order extras. Other statuses leave the inputs unchanged.
     */
    private void fillInOrderData(Order order) {
        int orderStatus = order.getStatus();
        switch (orderStatus) {
            case Order.STATUS_DRIVING_WITH_CLIENT:
                clientCashInput.getText().clear();
                clientChangeToBonusesInput.getText().clear();
                clientTollsInput.getText().clear();
                break;
            case Order.STATUS_WAITING_FOR_PAYMENT:
                clientTollsInput.setText(order.getExtras().getToll());
                break;
        }
    }

    /**
     * Returns null for null or empty text; non-numeric text makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private BigDecimal strToBigDecimal(String amount) {
        BigDecimal bigDecimalAmount = null;
        if (amount != null && amount.length() > 0) {
            bigDecimalAmount = new BigDecimal(amount);
        }

        return bigDecimalAmount;
    }

    /**
     * The taximeter block shows only when the order carries taximeter data and its price may be
     * displayed.
     */
    private void processTaximeter(Order order) {
        TaximeterData data = order.getTaximeterData();
        if (data != null && order.isOrderPriceVisible()) {
            SpannableStringBuilder taximeterStrings = new SpannableStringBuilder();
            DataPopulator.populateTaximeterData(taximeterStrings, data, getActivity());
            taximeterInfo.setText(taximeterStrings);
            taximeterBlock.setVisibility(View.VISIBLE);
        } else {
            taximeterBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Sets which status-change buttons are visible for each status; a status not listed leaves the
     * buttons as they were.
     */
    private void setExecutionOrderControlButtonsVisibility(Order executingOrder) {
        int orderStatus = executingOrder.getStatus();
        switch (orderStatus) {
            case Order.STATUS_CAR_DRIVES_TO_CLIENT:
                driverLateButton.setVisibility(View.VISIBLE);
                toWaitingStatusButton.setVisibility(View.VISIBLE);
                toDrivingStatusButton.setVisibility(View.VISIBLE);
                enterRouteDistanceButton.setVisibility(View.GONE);
                finishRideButton.setVisibility(View.GONE);
                completeOrderButton.setVisibility(View.GONE);
                requestCardPaymentButton.setVisibility(View.GONE);
                break;
            case Order.STATUS_DRIVER_AWAITS:
                driverLateButton.setVisibility(View.GONE);
                toWaitingStatusButton.setVisibility(View.GONE);
                toDrivingStatusButton.setVisibility(View.VISIBLE);
                enterRouteDistanceButton.setVisibility(View.GONE);
                finishRideButton.setVisibility(View.GONE);
                completeOrderButton.setVisibility(View.GONE);
                requestCardPaymentButton.setVisibility(View.GONE);
                break;
            case Order.STATUS_DRIVER_LATES:
                driverLateButton.setVisibility(View.GONE);
                toWaitingStatusButton.setVisibility(View.VISIBLE);
                toDrivingStatusButton.setVisibility(View.VISIBLE);
                enterRouteDistanceButton.setVisibility(View.GONE);
                finishRideButton.setVisibility(View.GONE);
                completeOrderButton.setVisibility(View.GONE);
                requestCardPaymentButton.setVisibility(View.GONE);
                break;
            case Order.STATUS_DRIVING_WITH_CLIENT:
                driverLateButton.setVisibility(View.GONE);
                toWaitingStatusButton.setVisibility(View.GONE);
                toDrivingStatusButton.setVisibility(View.GONE);
                // For a manual taximeter order with no meter distance, entering the distance
                // replaces Finish ride, so exactly one of the two is shown.
                enterRouteDistanceButton
                        .setVisibility(executingOrder.getType() == Order.TYPE_MANUAL_TAXIMETER && TextUtils.isEmpty(executingOrder.getMeterDistance())
                                ? View.VISIBLE : View.GONE);
                finishRideButton.setVisibility(executingOrder.getType() == Order.TYPE_MANUAL_TAXIMETER && TextUtils.isEmpty(executingOrder.getMeterDistance())
                        ? View.GONE : View.VISIBLE);
                completeOrderButton.setVisibility(View.GONE);
                requestCardPaymentButton.setVisibility(View.GONE);
                break;
            case Order.STATUS_WAITING_FOR_PAYMENT:
                driverLateButton.setVisibility(View.GONE);
                toWaitingStatusButton.setVisibility(View.GONE);
                toDrivingStatusButton.setVisibility(View.GONE);
                enterRouteDistanceButton.setVisibility(View.GONE);
                finishRideButton.setVisibility(View.GONE);

                // An unpaid client card payment swaps Complete for Request card payment; a null
                // card status shows Complete.
                if (executingOrder.getClientCardPaymentStatus() != null
                        && executingOrder.getClientCardPaymentStatus().intValue() == Order.CLIENT_CARD_PAYMENT_STATUS_NOT_PAYED) {
                    completeOrderButton.setVisibility(View.GONE);
                    requestCardPaymentButton.setVisibility(View.VISIBLE);
                } else {
                    completeOrderButton.setVisibility(View.VISIBLE);
                    requestCardPaymentButton.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * No sector shows "in town" and hides the queue row and both sector buttons; with a sector,
     * its name, queue position and both buttons are shown.
     */
    private void fillSectorInfo(Driver driver) {
        StringBuilder queuePositionMsg = new StringBuilder();
        Sector sector = driver.getSector();

        if (sector == null) {
            root.findViewById(R.id.row_queue).setVisibility(View.GONE);

            sectorInfo.setText(R.string.in_town);

            sectorButton.setVisibility(View.GONE);
            btQueue.setVisibility(View.GONE);

        } else {
            root.findViewById(R.id.row_queue).setVisibility(View.VISIBLE);

            sectorInfo.setText(sector.getName());
            // Position 3 gives the localized position label, a space and "3".
            queuePositionMsg.append(getString(R.string.driver_sector_position)).append(" ").append(String.valueOf(driver.getSectorPosition()));
            ((TextView) root.findViewById(R.id.tv_queue)).setText(queuePositionMsg.toString());

            sectorButton.setVisibility(View.VISIBLE);
            sectorButton.setText(R.string.menu_leave_sector);
            sectorButton.setOnClickListener(fromSectorListener);
            btQueue.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The row shows only for the TO_HOME_LOCATION filter with a localized label; any other filter
     * clears the text and hides the row.
     */
    private void fillAutoprocessingFilterInfo(Driver driver) {
        View row = root.findViewById(R.id.row_autoprocessing_filter);
        OrderAutoprocessingFilterType filterType = driver.getAutoprocessingFilterType();
        if (OrderAutoprocessingFilterType.TO_HOME_LOCATION == filterType && filterType.getI18nResId() != null) {
            autoprocessingFilterInfo.setText(filterType.getI18nResId().intValue());
            row.setVisibility(View.VISIBLE);
        } else {
            autoprocessingFilterInfo.setText(null);
            row.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Reads the activity and its fragment manager before checking the Model; an uninitialized
        // Model makes every click do nothing.
        FragmentActivity activity = getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();
        if (!Model.isInitialized()) {
            return;
        }
        Model model = Model.getInstance();
        Order executingOrder = model.getExecutingOrder();

        switch (v.getId()) {
            case R.id.closeMap:
                // Closing the map switches straight to the online block.
                fillInOnlineBlock();
                break;

            case R.id.driver_button_executing_order_late:
                ActionHelper.toDriverLateStatus(model.getExecutingOrder(), activity, fm);
                break;
            case R.id.driver_button_executing_order_to_waiting_status:
                ActionHelper.toWaitingStatus(model.getExecutingOrder(), activity, fm);
                break;
            case R.id.driver_button_executing_order_to_driving_status:
                ActionHelper.toDrivingStatus(executingOrder, activity, fm);
                break;
            case R.id.driver_button_executing_order_finish_ride:
                ActionHelper.finishRide(model.getExecutingOrder(), activity, fm);
                break;
            case R.id.driver_button_executing_order_complete:
                if (executingOrder != null) {
                    OrderCompletionParameters parameters = new OrderCompletionParameters();
                    // Change to bonuses is sent only when cash change applies to the order;
                    // otherwise the parameter stays null.
                    parameters.setChangeToBonuses(executingOrder.isCashChangeApplicable()
                            ? clientChangeToBonusesInput.getText().toString() : null);

                    ActionHelper.completeOrder(executingOrder, parameters, activity, fm);
                }
                break;
            case R.id.driver_button_request_card_payment:
                ActionHelper.requestOrderCardPayment(executingOrder, activity, fm);
                break;
            case R.id.driver_button_executing_order_enter_route_distance:
                DialogHelper.showEnterRouteDistanceDialog(model.getExecutingOrder(), fm);
                break;
            case R.id.bt_extras:
                if (executingOrder != null) {
                    DialogHelper.showExtrasDialog(executingOrder, fm);
                }
                break;
            case R.id.bt_navigation:
                DialogHelper.showNavigationSelectorDialog(
                        activity,
                        model.getLocationData().getCurrentLocation(),
                        model.getExecutingOrder(),
                        fm
                );
                break;
            case R.id.bt_submit_tolls:
                WidgetHelper.finishEditing(clientTollsInput, activity);

                // Always sends the order id; the toll is added only when the driver may set tolls
                // and the order is driving with the client or waiting for payment.
                OutputRequest submitOrderExtrasOutputRequest = new OutputRequest("submitOrderExtras");
                submitOrderExtrasOutputRequest.getParams().setOrderId(executingOrder.getIdAsString());

                if (model.getDriverPermissions().isDriverCanSetToll()
                        && (executingOrder.isDrivingWithClient() || executingOrder.isWaitingForPayment())) {
                    submitOrderExtrasOutputRequest.getParams().setToll(DataHelper.emptyToZero(clientTollsInput));
                }

                ActivityCommunicationHelper.doServerRequest(submitOrderExtrasOutputRequest, activity.getApplicationContext(), fm);
                break;
            case R.id.bt_go_online:
                ActionHelper.requestToOnline(activity.getApplicationContext(), fm);
                break;
            case R.id.bt_add_to_balance:
                // Topping up needs a financial phone that is both set and confirmed; otherwise the
                // phone screen opens with a warning.
                if (TextUtils.isEmpty(model.getFinancialPhone())) {
                    ToastHelper.showToast(activity, R.string.warning_financial_phone_is_empty, Toast.LENGTH_LONG, true);
                    ((FragmentHolder) activity).showModalFragment(FinancialPhoneFragment.class);
                } else if (!model.isFinancialPhoneValidated()) {
                    ToastHelper.showToast(activity, R.string.warning_financial_phone_not_confirmed, Toast.LENGTH_LONG, true);
                    ((FragmentHolder) activity).showModalFragment(FinancialPhoneFragment.class);
                } else {
                    ((FragmentHolder) activity).showModalFragment(AddToBalanceFragment.class);
                }
                break;
            case R.id.driver_button_login:
                if (ActionHelper.isAppCanRun(activity, fm)) {
                    ActionHelper.login(activity, fm);
                }
                break;
            case R.id.driver_button_change_connection_settings:
                Activity prevActivity = activity;
                // Settings open only when the host is a MainActivity; any other host ignores the
                // click.
                MainActivity mainActivity = MainActivity.class.isAssignableFrom(prevActivity.getClass()) ?
                        (MainActivity) prevActivity : null;
                if (mainActivity != null) {
                    mainActivity.showModalFragment(SettingsFragment.class);
                }
                break;
            case R.id.driver_button_queue:
                // Reads the driver's sector id; the queue button is visible only when
                // fillSectorInfo found a sector.
                ActionHelper.showSectorQueue(Model.getInstance().getDriver().getSector().getId(), activity, fm);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Handles the autologin checkbox and the three exclusive route toggles by view id.
        switch (buttonView.getId()) {
            case R.id.driver_checkbox_autologin:
                Context context = getActivity().getApplicationContext();
                SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                prefsEditor.putBoolean("SETTINGS_CONN_AUTOLOGIN", isChecked);
                // commit writes the preference synchronously on this thread.
                prefsEditor.commit();
                break;
            case R.id.btToClient:
                if (isChecked) {
                    // The other toggles are unchecked before drawing because their listeners
                    // remove all markers; drawing first would lose the new route's markers.
                    btToPickup.setChecked(false);
                    btToDestination.setChecked(false);
                    // A stored polyline is redrawn right away; only a missing one triggers a route
                    // request.
                    if (!makePolylineVisible(buttonView, true)) {
                        requestToClientDirection();
                    }
                } else {
                    makePolylineVisible(buttonView, false);
                }
                break;
            case R.id.btToPickup:
                if (isChecked) {
                    btToClient.setChecked(false);
                    btToDestination.setChecked(false);
                    if (!makePolylineVisible(buttonView, true)) {
                        requestToPickupDirection();
                    }
                } else {
                    makePolylineVisible(buttonView, false);
                }
                break;
            case R.id.btToDestination:
                if (isChecked) {
                    btToPickup.setChecked(false);
                    btToClient.setChecked(false);
                    if (!makePolylineVisible(buttonView, true)) {
                        requestToDestinationDirection();
                    }
                } else {
                    makePolylineVisible(buttonView, false);
                }
                break;
        }
    }

    /**
     * Shows the cash and cashless rows when checked; the commission row needs the check and
     * non-empty commission text.
     */
    private void toggleComplexPrice(boolean isChecked) {
        ((TableRow) root.findViewById(R.id.cash_price_row)).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        ((TableRow) root.findViewById(R.id.cashless_price_row)).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        TableRow comissionRow = root.findViewById(R.id.agent_comission_row);
        String comission = String.valueOf(((TextView) root.findViewById(R.id.tv_agent_comission)).getText());
        // String.valueOf turns a null getText into "null", which has length 4 and would show the
        // row.
        comissionRow.setVisibility((isChecked && comission != null && comission.length() > 0) ? View.VISIBLE : View.GONE);
    }
}
