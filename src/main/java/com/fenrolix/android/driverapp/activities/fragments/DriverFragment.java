/*
 * Shows the driver's main tab, picking one view for the session state: not logged in, offline with
 * balance, online with the current order and sector, or a map of route polylines.
 * notifyDataChanged chooses the view from the Model singleton and optional bundle values, and
 * onResume and onCreateView call it too. The buttons and toggles feed onClick and
 * onCheckedChanged, which call ActionHelper or DialogHelper, or draw routes on the map. Routes
 * drawn for the executing order are stored back on that Order, so a toggle can show a route again
 * without a new request. Camera moves made before the map has loaded are held and replayed when it
 * loads.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.FragmentHolder;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.activities.TabContainer;
import com.fenrolix.android.driverapp.geo.DirectionsHelper;
import com.fenrolix.android.driverapp.geo.GooglePolylineEncoder;
import com.fenrolix.android.driverapp.model.BalanceInfo;
import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderCompletionParameters;
import com.fenrolix.android.driverapp.model.Sector;
import com.fenrolix.android.driverapp.model.TaximeterData;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.DialogHelper;
import com.fenrolix.android.driverapp.util.GeoUtil;
import com.fenrolix.android.driverapp.util.ImageHelper;
import com.fenrolix.android.driverapp.util.MapHelper;
import com.fenrolix.android.driverapp.util.ToastHelper;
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

import org.apache.commons.lang3.StringUtils;

/**
 * The fragment is its own click, checked-change and map-ready listener, so most widgets end up in
 * onClick, onCheckedChanged or onMapReady, which switch on the view id.
 */
public class DriverFragment extends TabFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OnMapReadyCallback
{
    private static final String LOG_TAG = DriverFragment.class.getSimpleName();
    /**
     * Tag under which the child SupportMapFragment is added in createMapView.
     */
    private static final String DRIVER_MAP = "DRIVER_MAP";

    private View root;
    private GoogleMap map;
    /**
     * Markers for the start, intermediate building points and end of a destination route;
     * removePathPointMarkers removes them all and empties the list so markers from one drawing are
     * not removed twice.
     */
    private java.util.List<Marker> pathPointMarkers = new ArrayList<Marker>();
    /**
     * Start and end markers of a route to the client or pickup, set by addMarkers; each drawing
     * overwrites the references, so only the latest pair is removed by removeMarkers.
     */
    private Marker fromMarker;
    private Marker toMarker;
    private View executingOrderCashPaymentBlock;
    /**
     * Set once the map reports it has loaded; until then animateCamera stores the update instead
     * of animating.
     */
    private boolean isMapLoaded;
    /**
     * Most recent camera update asked for before the map loaded; a later request replaces an
     * earlier one, so only the last is played in onMapLoaded.
     */
    private CameraUpdate onMapLoadedCameraUpdate;
    /**
     * True only when both location permissions were granted at onMapReady; getMyLocation returns
     * null while it is false.
     */
    private boolean isMapLocationReady;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.driver_fragment, null);

        notLoggedInBlock = root.findViewById(R.id.driver_not_logged_in_block);
        offlineBlock = root.findViewById(R.id.driver_offline_block);
        onlineBlock = root.findViewById(R.id.driver_online_block);
        executingOrderBlock = root.findViewById(R.id.driver_executing_order_block);
        taximeterBlock = root.findViewById(R.id.driver_taximeter_block);
        sectorBlock = root.findViewById(R.id.driver_sector_block);
        mapBlock = root.findViewById(R.id.driver_map_block);
        // The map block starts hidden, so notifyDataChanged does not take the map branch because
        // of its visibility on the first pass.
        mapBlock.setVisibility(View.GONE);

        dsAccountView = (TextView) root.findViewById(R.id.tv_account);
        driverBalanceView = (TextView) root.findViewById(R.id.tv_driver_balance);
        driverRatingView = (TextView) root.findViewById(R.id.tv_driver_rating);
        taximeterInfo = (TextView) root.findViewById(R.id.driver_taximeter_text);
        sectorInfo = (TextView) root.findViewById(R.id.driver_sector);

        fromAddressBlock = root.findViewById(R.id.row_order_from);
        toAddressBlock = root.findViewById(R.id.row_order_to);
        paidDistanceBlock = root.findViewById(R.id.row_order_paid_distance);
        timeInTravelBlock = root.findViewById(R.id.row_order_time_in_travel);
        orderTypeBlock = root.findViewById(R.id.row_order_type_row);
        serveTimeBlock = root.findViewById(R.id.row_order_serve_time);
        clientPhoneBlock = root.findViewById(R.id.row_order_client_phone);
        executingOrderCashPaymentBlock = root.findViewById(R.id.driver_executing_order_cash_payment_block);
        clientCashInput = (EditText) root.findViewById(R.id.et_client_cash);
        clientChangeToBonusesInput = (EditText) root.findViewById(R.id.et_client_change_to_bonuses);
        // Each edit to the cash field recomputes the change paid as bonuses and the error state;
        // only the after-change callback has work to do.
        clientCashInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable str)
            {
                onClientCashInputChanged(str);
            }
        });
        // Focus leaving the cash field closes the soft keyboard.
        clientCashInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus)
                    hideKeyboard(v);
            }
        });

        driverLateButton = (Button) root.findViewById(R.id.driver_button_executing_order_late);
        driverLateButton.setOnClickListener(this);
        toWaitingStatusButton = (Button) root.findViewById(R.id.driver_button_executing_order_to_waiting_status);
        toWaitingStatusButton.setOnClickListener(this);
        toDrivingStatusButton = (Button) root.findViewById(R.id.driver_button_executing_order_to_driving_status);
        toDrivingStatusButton.setOnClickListener(this);
        finishRideButton = (Button) root.findViewById(R.id.driver_button_executing_order_finish_ride);
        finishRideButton.setOnClickListener(this);
        completeOrderButton = (Button) root.findViewById(R.id.driver_button_executing_order_complete);
        completeOrderButton.setOnClickListener(this);
        enterRouteDistanceButton = (Button) root.findViewById(R.id.driver_button_executing_order_enter_route_distance);
        enterRouteDistanceButton.setOnClickListener(this);
        root.findViewById(R.id.bt_navigation).setOnClickListener(this);

        sectorButton = (Button) root.findViewById(R.id.driver_button_sector_leave);
        btQueue = (Button) root.findViewById(R.id.driver_button_queue);
        // Only the starting listener; fillSectorInfo swaps it for the sector list listener
        // whenever the driver has no sector.
        sectorButton.setOnClickListener(fromSectorListener);
        btQueue.setOnClickListener(this);

        changeConnectionSettingsButton = (Button) root.findViewById(R.id.driver_button_change_connection_settings);
        changeConnectionSettingsButton.setOnClickListener(this);
        loginButton = (Button) root.findViewById(R.id.driver_button_login);
        loginButton.setOnClickListener(this);
        priceExpander = (CheckBox) root.findViewById(R.id.tb_price_expander);
        priceExpander.setOnCheckedChangeListener(this);
        connectionSettings = (TextView) root.findViewById(R.id.driver_connection_settings);
        autologinCheckbox = (CheckBox) root.findViewById(R.id.driver_checkbox_autologin);
        autologinCheckbox.setOnCheckedChangeListener(this);

        TextView privacyLink = (android.widget.TextView) root.findViewById(R.id.tv_private_policy);
        if(privacyLink != null)
        {
            privacyLink.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ActionHelper.showEtaximoPrivacyPolicy(getActivity());
                }
            });
        }

        balance = (TextView) root.findViewById(R.id.tv_balance);
        minimalPermittedBalance = (TextView) root.findViewById(R.id.tv_minimal_permitted_balance);
        addToBalanceButton = (Button) root.findViewById(R.id.bt_add_to_balance);
        addToBalanceButton.setOnClickListener(this);
        goOnlineButton = (Button) root.findViewById(R.id.bt_go_online);
        goOnlineButton.setOnClickListener(this);

        // Picks the starting block from the Model with no bundle values, so neither the forced map
        // nor a route is applied here.
        notifyDataChanged(null);

        MainActivity activity = (MainActivity) getActivity();
        activity.onTabAdded(this);

        return root;
    }

    /**
     * Builds the map only once: on later calls mapView is set and only the close button and
     * toggles are bound again. The troubleshooting preference, default false, keeps the map from
     * being made.
     */
    private void initMapView()
    {
        if(mapView == null)
        {
            boolean mapDisabled = PreferenceManager.getDefaultSharedPreferences(
                    getActivity().getApplicationContext()).getBoolean("SETTINGS_TROUBLESHOOTING_DISABLE_MAP",
                    false);
            if(!mapDisabled)
            {
                createMapView();
                initMapViewControls();
            }
            else
            {
                // With the map disabled mapView stays null, so the next call checks the preference
                // again.
                mapView = null;
            }
        }
        else
        {
            initMapViewControls();
        }
    }

    /**
     * Derives the change paid into bonuses from the typed cash and the order price, and blocks
     * completion when that change is more than the order's limit. It returns quietly when there is
     * no executing order or the price or limit is empty, leaving the last error state in place.
     */
    private void onClientCashInputChanged(Editable str)
    {
        // A lone dot is not a number BigDecimal can parse, so the field is cleared; clearing runs
        // this method again through the empty branch.
        if(str.toString().equals("."))
        {
            clientCashInput.getText().clear();
            return;
        }

        // An empty field clears both the error and the bonus field, which also turns the complete
        // button back on.
        if(TextUtils.isEmpty(str))
        {
            setNotEnoughBalanceError(null);
            clientChangeToBonusesInput.getText().clear();
            return;
        }

        Model model = Model.getInstance();
        Order order = model.getExecutingOrder();
        if(order == null || TextUtils.isEmpty(order.getPrice()) || TextUtils.isEmpty(order.getMaxCashChange()))
            return;

        BigDecimal price = new BigDecimal(order.getPrice());
        BigDecimal clientCash = new BigDecimal(str.toString());
        // Change never goes below zero: price 100 and cash 150 give 50, while cash 90 gives
        // max(-10, 0) = 0.
        BigDecimal changeToBonuses = clientCash.subtract(price).max(BigDecimal.ZERO);
        clientChangeToBonusesInput.setText(changeToBonuses.toPlainString());

        // BigDecimal.compareTo returns -1, 0 or 1, so this holds only when the change is strictly
        // above the limit; a change equal to the limit is allowed.
        if(changeToBonuses.compareTo(order.getMaxCashChangeAsAmount()) == 1)
        {
            // Largest cash the client may hand over, shown in the error: price 100 and limit 30
            // give 130, so typing 150 (change 50) shows the error.
            BigDecimal maxCash =
                    price.add(order.getMaxCashChangeAsAmount());
            String errorMessage =
                    DataPopulator.populateNotEnoughBalanceForChangeError(maxCash.toPlainString(),
                                                                         getActivity());
            setNotEnoughBalanceError(errorMessage);
        }
        else
        {
            setNotEnoughBalanceError(null);
        }
    }

    /**
     * Puts one message on both the cash field and the complete button, or clears both when given
     * null, so the two never disagree.
     */
    private void setNotEnoughBalanceError(String errorMessage)
    {
        if(errorMessage != null)
        {
            clientCashInput.setError(errorMessage);
            completeOrderButton.setError(errorMessage);
            // keep the complete button disabled while the error is shown
            completeOrderButton.setEnabled(false);
        }
        else
        {
            clientCashInput.setError(null);
            completeOrderButton.setError(null);
            // re-enable the complete button once the error is cleared
            completeOrderButton.setEnabled(true);
        }
    }

    /**
     * Adds a new SupportMapFragment into the container through the child fragment manager; the map
     * object arrives later in onMapReady, and map stays null until then.
     */
    private void createMapView()
    {
        mapView = root.findViewById(R.id.driverMapView);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SupportMapFragment mapFragment = new SupportMapFragment();
        ft.add(R.id.driverMapContainer, mapFragment, DRIVER_MAP);
        ft.commit();

        // Registers this fragment for the asynchronous map callback, so onMapReady runs after this
        // method returns.
        mapFragment.getMapAsync(this);
    }

    /**
     * Stores the map, sets the load callback that releases a held camera update, and turns on the
     * my-location layer only when permissions are granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
        {
            @Override
            public void onMapLoaded()
            {
                isMapLoaded = true;
                // Plays the camera update saved by animateCamera while the map was still loading.
                if(onMapLoadedCameraUpdate != null)
                    map.animateCamera(onMapLoadedCameraUpdate);
            }
        });

        // Both fine and coarse location must be granted; otherwise the location layer stays off
        // and getMyLocation keeps returning null.
        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            isMapLocationReady = true;
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * Returns null without touching the map while location is not ready, so every caller must
     * handle a null location.
     */
    private Location getMyLocation()
    {
        return isMapLocationReady ? map.getMyLocation() : null;
    }

    /**
     * Binds the close button and the three route toggles; they are looked up again on each call,
     * and each toggle reports to onCheckedChanged.
     */
    private void initMapViewControls()
    {
        closeMap = (Button) root.findViewById(R.id.closeMap);
        closeMap.setOnClickListener(this);

        btToClient = (ToggleButton) root.findViewById(R.id.btToClient);
        btToPickup = (ToggleButton) root.findViewById(R.id.btToPickup);
        btToDestination = (ToggleButton) root.findViewById(R.id.btToDestination);

        btToClient.setOnCheckedChangeListener(this);
        btToPickup.setOnCheckedChangeListener(this);
        btToDestination.setOnCheckedChangeListener(this);
    }

    /**
     * Chooses one view in this order: not logged in, offline, forced map, map already showing or a
     * non-empty route given, and the online block as the fallback. Bundle values are strings:
     * "forceMap" is read as a boolean and "directionsRoute" as an encoded polyline for
     * fillInMapBlock.
     */
    @Override
    public void notifyDataChanged(Bundle parameters)
    {
        boolean forceShowMap = false;
        String directionsRoute = null;

        if(parameters != null)
        {
            // Boolean.parseBoolean is true only for "true" in any letter case; a missing key gives
            // null and so false.
            forceShowMap = Boolean.parseBoolean(parameters.getString("forceMap"));
            directionsRoute = parameters.getString("directionsRoute");
        }

        Model model = Model.getInstance();

        if(!model.isLoggedIn())
        {
            fillInNotLoggedInBlock();
        }
        else if(model.isOffline())
        {
            fillInOfflineBlock();
        }
        else if(forceShowMap)
        {
            fillInMapBlock(directionsRoute);
        }
        else if(mapBlock.getVisibility() == View.VISIBLE
                || directionsRoute != null && directionsRoute.length() > 0)
        {
            // While the map is showing, every refresh stays on it and passes on any route, so only
            // the close button leads back to the online block.
            fillInMapBlock(directionsRoute);
        }
        else
        {
            // Used for a logged-in, online driver when no map is wanted.
            fillInOnlineBlock();
        }
    }

    /**
     * The tab title is the driver's current rating, or empty when the driver has no rating;
     * getDriver is expected to be non-null.
     */
    @Override
    public String getCurrentTabTitle()
    {
        Model model = Model.getInstance();
        Driver driver = model.getDriver();
        return driver.getRating() != null ? driver.getRating().getCurrentRating() : "";
    }

    /**
     * Shows only the login block and fills it with the stored connection settings and autologin
     * choice.
     */
    private void fillInNotLoggedInBlock()
    {
        notLoggedInBlock.setVisibility(View.VISIBLE);
        onlineBlock.setVisibility(View.GONE);
        offlineBlock.setVisibility(View.GONE);
        mapBlock.setVisibility(View.GONE);

        FragmentActivity activity = getActivity();
        // The blocks are switched before this check, so a detached fragment still shows the right
        // block, only without the settings text.
        if(activity == null)
            return;
        Context ctx = activity.getApplicationContext();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        DataPopulator.populateConnectionSettingsData(sb, prefs, ctx);
        boolean autologin = prefs.getBoolean("SETTINGS_CONN_AUTOLOGIN", false);
        // Setting the checkbox fires onCheckedChanged, which writes the same value back to the
        // preferences.
        autologinCheckbox.setChecked(autologin);
        connectionSettings.setText(sb);
    }

    /**
     * Shows the offline block with the balance and the minimum the driver needs to go online.
     * Balance strings are parsed as BigDecimal once the minimum is present, so the balance must
     * then be numeric too.
     */
    private void fillInOfflineBlock()
    {
        offlineBlock.setVisibility(View.VISIBLE);
        notLoggedInBlock.setVisibility(View.GONE);
        onlineBlock.setVisibility(View.GONE);
        mapBlock.setVisibility(View.GONE);

        Model model = Model.getInstance();
        BalanceInfo balanceInfo = model.getBalanceInfo();

        // Go-online starts disabled, so it stays off when info is missing or the balance is too
        // low.
        goOnlineButton.setEnabled(false);

        if(balanceInfo != null && balanceInfo.getMinimalPermittedBalance() != null)
        {
            balance.setText(balanceInfo.getBalance());
            minimalPermittedBalance.setText(balanceInfo.getMinimalPermittedBalance());
            BigDecimal balanceAmount = new BigDecimal(balanceInfo.getBalance());
            BigDecimal minimalPermittedBalanceAmount = new BigDecimal(balanceInfo.getMinimalPermittedBalance());
            // Going online needs a balance at or above the minimum: balance 100 and minimum 100
            // enable the button, balance 50 and minimum 100 do not.
            if(balanceAmount.compareTo(minimalPermittedBalanceAmount) >= 0)
            {
                goOnlineButton.setEnabled(true);
            }
        }
        else
        {
            // Without balance info dashes are shown and the info is requested; a later refresh
            // fills in the values.
            balance.setText("--");
            minimalPermittedBalance.setText("--");
            if(getActivity() != null)
            {
                ActionHelper.requestBalanceInfo(getActivity().getApplicationContext(),
                        getFragmentManager());
            }
        }
    }

    /**
     * Shows the online block and fills the driver, order and sector details each time it is
     * called.
     */
    private void fillInOnlineBlock()
    {
        onlineBlock.setVisibility(View.VISIBLE);
        notLoggedInBlock.setVisibility(View.GONE);
        offlineBlock.setVisibility(View.GONE);
        mapBlock.setVisibility(View.GONE);
        fillStatusData();
    }

    /**
     * Switches to the map block for the executing order, then draws the given encoded route or,
     * without one, moves the camera to the driver. When the map is disabled in settings only a
     * notice is shown and the visible block is left as it was.
     */
    private void fillInMapBlock(String directionRoutePoints)
    {
        // Must come first: it makes the map fragment and binds the toggles used below.
        initMapView();

        // The preference is read again because initMapView leaves mapView null when disabled, and
        // the toggles would then be unbound.
        boolean mapDisabled = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getApplicationContext()).getBoolean("SETTINGS_TROUBLESHOOTING_DISABLE_MAP",
                false);
        if(mapDisabled)
        {
            CharSequence notice = getString(R.string.driver_map_disabled);
            ToastHelper.showToast(getActivity(), notice, Toast.LENGTH_LONG, true);
        }
        else
        {
            onlineBlock.setVisibility(View.GONE);
            notLoggedInBlock.setVisibility(View.GONE);
            offlineBlock.setVisibility(View.GONE);
            mapBlock.setVisibility(View.VISIBLE);

            Model model = Model.getInstance();
            if(model != null)
            {
                Order order = model.getExecutingOrder();
                if(order != null)
                {
                    String mapOrderId = model.getMapOrderId();
                    // Switching to another order unchecks the toggles and clears the map, so
                    // routes of the earlier order do not stay drawn; e.g. map last shown for order
                    // A, now order B.
                    if(mapOrderId != null && !order.getId().equals(model.getMapOrderId()))
                        resetMapBlock();
                    model.setMapOrderId(order.getId());

                    // The to-client route is only offered when this order flag is set; the pickup
                    // and destination toggles are left as they are.
                    if(order.isEtaximoOrder())
                        btToClient.setEnabled(true);
                    else
                        btToClient.setEnabled(false);
                }
            }

            // A route string is drawn only when a toggle is checked (see fillMapData); otherwise
            // the camera centres on the driver.
            if(!TextUtils.isEmpty(directionRoutePoints))
            {
                fillMapData(directionRoutePoints);
            }
            else
            {
                moveCameraToDriverLocation();
            }
        }
    }

    /**
     * Unchecks all three route toggles, then clears everything drawn on the map if the map exists
     * yet.
     */
    private void resetMapBlock()

    {
        // Each uncheck fires onCheckedChanged, which hides that toggle's stored polyline and
        // removes markers before the map is cleared.
        btToClient.setChecked(false);
        btToPickup.setChecked(false);
        btToDestination.setChecked(false);
        if(map != null)
            map.clear();
    }

    /**
     * Does nothing when location is not ready or no fix exists yet.
     */
    private void moveCameraToDriverLocation()
    {
        Location location = getMyLocation();
        if(location != null)
            moveCameraToLocation(location);
    }

    /**
     * Frames all points of the polyline; a polyline with no points leaves the camera where it is.
     */
    private void moveCameraToCenterPolyline(Polyline polyline)
    {
        if (!polyline.getPoints().isEmpty())
        {
            LatLngBounds.Builder centerBuilder = new LatLngBounds.Builder();
            for (int i=0; i<polyline.getPoints().size(); i++) {
                centerBuilder.include(polyline.getPoints().get(i));
            }
            // MapHelper turns the collected points into the bounds, and the padding comes from the
            // map view's size through MapHelper.
            LatLngBounds center = MapHelper.createBoundsWithMinDiagonal(centerBuilder);
            CameraUpdate camUpd = CameraUpdateFactory
                    .newLatLngBounds(center, MapHelper.getCameraUpdateMapPadding(mapView));
            animateCamera(camUpd);
        }
    }

    /**
     * Centres on the location at the fixed zoom and turns the map to the location's bearing, going
     * through animateCamera so it waits for the map to load.
     */
    private void moveCameraToLocation(Location location)
    {
        if (location != null)
        {
            double driverLat = location.getLatitude();
            double driverLng = location.getLongitude();
            LatLng pointToShow = new LatLng(driverLat, driverLng);

            CameraPosition newCameraPosition =
                    new CameraPosition.Builder()
                            .target(pointToShow)
                            .zoom(DEFAULT_ZOOM)
                            .bearing(location.getBearing())
                            .build();
            CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(newCameraPosition);
            animateCamera(camUpd);
        }
    }

    /**
     * Decodes an encoded route and draws it as the route of whichever toggle is checked. With no
     * toggle checked the route is ignored, since there is no slot on the order to store it in.
     */
    private void fillMapData(String directionRoutePoints)
    {
        CompoundButton checked = defineChecked();
        if(checked != null)
        {
            // The encoded string is decoded to coordinates by GooglePolylineEncoder and then
            // converted to map LatLng values by GeoUtil.
            LatLng[] geoPoints = GeoUtil.convert(GooglePolylineEncoder.decode(directionRoutePoints));

            Polyline polyline = map.addPolyline(new PolylineOptions()
                                                    .add(geoPoints)
                                                    .color(ROUTE_COLOR)
                                                    .width(ROUTE_WIDTH));
            // The destination route gets numbered path-point markers; the client and pickup routes
            // get just a start and end marker.
            if (defineChecked().getId() == R.id.btToDestination)
                addPathPointMarkers(polyline);
            else
                addMarkers(polyline);

            // Saving the polyline on the order lets the toggle show it again later without another
            // direction request.
            storePolyline(polyline);

            moveCameraToCenterPolyline(polyline);
        }
    }

    /**
     * Redraws a stored route as a fresh polyline from its points, adds markers, and stores the new
     * polyline in place of the old one for the checked toggle.
     */
    private void fillMapData(Polyline polyline, boolean loadPathPoint)
    {
        Polyline polylineTo = map.addPolyline(new PolylineOptions()
                                                .addAll(polyline.getPoints())
                                                .color(ROUTE_COLOR)
                                                .width(ROUTE_WIDTH));

        // Markers are placed from the points of the stored polyline, which match the new copy.
        if (loadPathPoint)
            addPathPointMarkers(polyline);
        else
            addMarkers(polyline);

        storePolyline(polylineTo);
        moveCameraToCenterPolyline(polylineTo);
    }

    /**
     * Animates at once when the map has loaded; otherwise keeps the update for onMapLoaded,
     * replacing any update held earlier.
     */
    private void animateCamera(CameraUpdate cameraUpdate)
    {
        if(isMapLoaded)
            map.animateCamera(cameraUpdate);
        else
            onMapLoadedCameraUpdate = cameraUpdate;
    }

    /**
     * Puts the two fixed icons on the first and last points of the polyline, which must have at
     * least one point; with one point both markers sit on it.
     */
    private void addMarkers(Polyline polyline)
    {
        LatLng from = polyline.getPoints().get(0);
        LatLng to = polyline.getPoints().get(polyline.getPoints().size() - 1);

        fromMarker = map.addMarker(new MarkerOptions()
                                    .position(from)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_1)));
        toMarker = map.addMarker(new MarkerOptions()
                                    .position(to)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_2)));
    }

    /**
     * Marks the route start, each building point along the executing order's path, and the route
     * end, each with its own icon. With two buildings there are four points, indices 0 to 3; the
     * last of them is drawn with the final-point style.
     */
    private void addPathPointMarkers(Polyline polyline)
    {
        Order order = Model.getInstance().getExecutingOrder();
        List<LatLng> points = new ArrayList<>();
        LatLng from = polyline.getPoints().get(0);
        LatLng to = polyline.getPoints().get(polyline.getPoints().size() - 1);

        // The list is start, then the order's building path in order, then end, so indices give
        // the visiting order.
        points.add(from);

        if (order != null)
        {
            // The order's buildings path must be non-null here; its coordinates are converted from
            // the model's LatLng to the map LatLng.
            for (com.fenrolix.android.driverapp.model.LatLng latLng: order.getBuildingsPath())
                points.add(new LatLng(latLng.getLat().doubleValue(), latLng.getLng().doubleValue()));
        }

        points.add(to);

        for (int i=0; i<points.size(); i++)
        {
            System.out.println("Index: " + i);
            LatLng point = points.get(i);
            int iconResId;
            // the first five points get their own marker icons
            if (i < 5)
                iconResId = MapHelper.MapMarker.findByIndex(i).iconId;
            else
                iconResId = R.drawable.map_marker_yellow;
            Bitmap markerBitMap;

            // The final marker is drawn from the same icon with a theme made from the final-point
            // style, so it looks different from the others.
            if (i == points.size() - 1)
            {
                Resources res = getResources();
                Resources.Theme theme = res.newTheme();
                theme.applyStyle(R.style.MapMarkerFinalPoint, false);
                Drawable drawable = VectorDrawableCompat.create(res, iconResId, theme);
                markerBitMap = ImageHelper.getBitmapFromVectorDrawable(getContext(), drawable);
            }
            else
            {
                markerBitMap = ImageHelper.getBitmapFromVectorDrawable(getContext(), iconResId);
            }

            Marker marker = map.addMarker(new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitMap)));

            // Kept so removePathPointMarkers can take them off when the route is hidden.
            pathPointMarkers.add(marker);
        }
    }

    /**
     * Takes off the start, end and path-point markers; the start and end references are kept, so
     * calling remove on an already removed marker again is harmless for the Maps API.
     */
    private void removeMarkers()
    {
        if(fromMarker != null)
            fromMarker.remove();
        if(toMarker != null)
            toMarker.remove();

        removePathPointMarkers();
    }

    private void removePathPointMarkers()
    {
        for (Marker pathPointMarker: pathPointMarkers)
            pathPointMarker.remove();
        pathPointMarkers.clear();
    }

    /**
     * Shows or hides the stored route for a toggle and reports whether the caller can stop there.
     * It returns false only when asked to show and no route is stored, which is the signal to
     * request one.
     */
    private boolean makePolylineVisible(CompoundButton button, boolean isVisible)
    {
        boolean status = true;

        Polyline polyline = loadPolyline(button);
        boolean loadPathPoint = button.getId() == R.id.btToDestination;

        if(polyline != null)
        {
            if(isVisible)
            {
                fillMapData(polyline, loadPathPoint);
            }
            else
            {
                polyline.setVisible(false);
                removeMarkers();
            }
        }
        else
        {
            // Hiding with no stored route gives true (nothing to do); showing with none gives
            // false.
            status = !isVisible;
        }

        return status;
    }

    /**
     * Returns the route stored on the executing order for the toggle's id, or null when there is
     * no order, no stored route, or the view is not one of the three toggles.
     */
    private Polyline loadPolyline(CompoundButton button)
    {
        Polyline polyLine = null;
        Order order = Model.getInstance().getExecutingOrder();
        if(order == null)
            return null;

        switch(button.getId())
        {
            case R.id.btToClient:
                polyLine = order.getPolyToClient();
                break;
            case R.id.btToPickup:
                polyLine = order.getPolyToPickup();
                break;
            case R.id.btToDestination:
                polyLine = order.getPolyToDestination();
                break;
        }

        return polyLine;
    }

    /**
     * Saves the polyline on the executing order under the currently checked toggle; with no toggle
     * checked or no order nothing is saved.
     */
    private void storePolyline(Polyline polyline)
    {
        CompoundButton checked = defineChecked();
        Order order = Model.getInstance().getExecutingOrder();
        if(checked != null && order != null)
        {
            switch(defineChecked().getId())
            {
                case R.id.btToClient:
                    order.setPolyToClient(polyline);
                    break;
                case R.id.btToPickup:
                    order.setPolyToPickup(polyline);
                    break;
                case R.id.btToDestination:
                    order.setPolyToDestination(polyline);
                    break;
            }
        }
    }

    /**
     * Returns the first checked toggle in the order client, pickup, destination, or null if none
     * is checked; onCheckedChanged keeps at most one checked.
     */
    private CompoundButton defineChecked()
    {
        CompoundButton checked = null;

        if(btToClient.isChecked())
        {
            checked = btToClient;
        }
        else if(btToPickup.isChecked())
        {
            checked = btToPickup;
        }
        else if(btToDestination.isChecked())
        {
            checked = btToDestination;
        }

        return checked;
    }

    /**
     * Asks for a route from the driver to the client's last known location. Without a client
     * location it requests one and unchecks the toggle; without a driver fix it only shows a
     * notice, leaving the toggle checked.
     */
    private void requestToClientDirection()
    {
        Model model = Model.getInstance();
        Order order = model.getExecutingOrder();

        if(order != null)
        {
            Location driverLocation = getMyLocation();
            order.getClientPickupCoordinates();
            com.fenrolix.android.driverapp.model.LatLng clientLocation = model.getClientLocation();

            // Client location comes from the Model, filled elsewhere after the location request
            // below.
            if(clientLocation == null)
            {
                //send request for client coordinates
                ActionHelper.requestClientLocation(order, getActivity().getApplicationContext(),
                                                   getActivity().getSupportFragmentManager());
                CharSequence notice = getString(R.string.driver_map_request_client_location);
                ToastHelper.showToast(getActivity(), notice, Toast.LENGTH_LONG, true);
                // Unchecking fires onCheckedChanged with false, which finds no stored route and
                // returns.
                btToClient.setChecked(false);
            }
            else if(driverLocation != null)
            {
                // The two points are converted to the model's LatLng type for DirectionsHelper,
                // driver first.
                List<com.fenrolix.android.driverapp.model.LatLng> coordinates = new ArrayList<>();
                coordinates.add(GeoUtil.convert(driverLocation));
                coordinates.add(clientLocation);

                DirectionsHelper helper = DirectionsHelper.getInstance(getActivity());
                // The direction is built asynchronously; this method draws nothing itself.
                helper.asyncBuildDirection(
                        coordinates.toArray(new com.fenrolix.android.driverapp.model.LatLng[coordinates.size()]));
            }
            else
            {
                CharSequence notice = getString(R.string.notif_gps_location_not_found_yet);
                ToastHelper.showToast(getActivity(), notice, Toast.LENGTH_LONG, true);
            }
        }
    }

    /**
     * Asks for a route from the driver's current fix to the order's pickup building; without a fix
     * only a notice is shown.
     */
    private void requestToPickupDirection()
    {
        Order order = Model.getInstance().getExecutingOrder();

        if(order != null)
        {
            Location driverLocation = getMyLocation();
            if(driverLocation != null)
            {
                List<com.fenrolix.android.driverapp.model.LatLng> coordinates = new ArrayList<>();
                coordinates.add(GeoUtil.convert(driverLocation));
                coordinates.add(order.getBuildingFrom());
                
                DirectionsHelper helper = DirectionsHelper.getInstance(getActivity());
                helper.asyncBuildDirection(
                        coordinates.toArray(new com.fenrolix.android.driverapp.model.LatLng[coordinates.size()]));
            }
            else
            {
                CharSequence notice = getString(R.string.notif_gps_location_not_found_yet);
                ToastHelper.showToast(getActivity(), notice, Toast.LENGTH_LONG, true);
            }
        }
    }

    /**
     * Draws the order's own encoded route when it has one; otherwise requests the route from the
     * server or reports that the route is empty.
     */
    private void requestToDestinationDirection()
    {
        Order order = Model.getInstance().getExecutingOrder();

        if(order != null)
        {
            // With no route yet the request is sent; nothing is drawn until a later call finds the
            // route set.
            if(order.getOrderRoute() == null)
            {
                ToastHelper.showToast(getActivity(), R.string.driver_map_request_order_route,
                        Toast.LENGTH_SHORT, false);
                ActionHelper.requestOrderRoute(order, getActivity(),
                        getActivity().getSupportFragmentManager());
            }
            else
            {
                // The route is drawn at once with fillMapData, which stores it under the
                // destination toggle that is checked.
                String encodedRoute = order.getOrderRoute().getEncodedRoute();
                if(!TextUtils.isEmpty(encodedRoute))
                    fillMapData(encodedRoute);
                else
                    ToastHelper.showToast(getActivity(), R.string.driver_map_order_route_not_found,
                                          Toast.LENGTH_LONG, false);
            }
        }
    }

    /**
     * Refreshes the shown block from the Model on every return to the foreground.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        notifyDataChanged(null);
    }
    
    /**
     * Leaves the map before pausing: the close click goes back to the online block, and the reset
     * unchecks the toggles and clears the map. Skipped while the map was never built, when
     * closeMap is still null.
     */
    @Override
    public void onPause()
    {
        if(closeMap != null)
        {
            // The click goes through onClick, so it only switches blocks when the Model is
            // initialized.
            closeMap.performClick();
            resetMapBlock();
        }
        super.onPause();
    }

    /**
     * Fills the online block from the Model: callsign and balance, the executing order, then
     * sector info.
     */
    private void fillStatusData()
    {
        Model model = Model.getInstance();
        Driver driver = model.getDriver();
        BalanceInfo balanceInfo = model.getBalanceInfo();

        fillCallsignAndBalance(driver, balanceInfo);
        fillExecutingOrderInfo(model);
        fillSectorInfo(driver);
    }

    /**
     * Balance and rating are updated only when present, so missing values leave the earlier text.
     */
    private void fillCallsignAndBalance(Driver driver, BalanceInfo balanceInfo)
    {
        if(balanceInfo != null)
            driverBalanceView.setText(balanceInfo.getBalance());
        if(driver.getRating() != null)
            driverRatingView.setText(driver.getRating().getCurrentRating());
        dsAccountView.setText(DataPopulator.composeDsNameString(getActivity()));
    }

    /**
     * With an executing order this fills every order row, shows the buttons for its status and
     * hides the sector block; without one it hides the order block and shows the sector block
     * instead.
     */
    private void fillExecutingOrderInfo(Model model)
    {
        Order executingOrder = model.getExecutingOrder();

        if(model.getExecutingOrder() != null)
        {
            sectorBlock.setVisibility(View.GONE);

            // The extras button only responds while there is an order; its listener is removed in
            // the else branch.
            root.findViewById(R.id.bt_extras).setOnClickListener(this);

            TextView orderStatus = (TextView) root.findViewById(R.id.tv_order_execution_status);
            orderStatus.setText(executingOrder.getStatusMsg(getActivity()));

            TextView from = (TextView) root.findViewById(R.id.tv_order_from);
            from.setText(executingOrder.getFromAddress());

            // Set addresses of destinations and path points
            StringBuilder toAddressText = new StringBuilder();
            if (executingOrder.getPathPoints() != null)
            {
                for (String pathPointAddress: executingOrder.getPathPoints())
                    toAddressText.append(pathPointAddress).append("\n");
            }
            // Path points come first, one per line, then the destination: points "A" and "B" with
            // destination "C" give "A\nB\nC".
            toAddressText.append(executingOrder.getToAddress());

            TextView to = (TextView) root.findViewById(R.id.tv_order_to);
            to.setText(toAddressText.toString());

            // Also puts the price into the cash field, which runs the text watcher and resets the
            // error state.
            populateOrderPrice(executingOrder);
            // Must follow populateOrderPrice: it clears the cash fields for one status after the
            // price has been written into them.
            fillInOrderData(executingOrder);

            String paidDistance = executingOrder.getPaidDistance();
            if(!StringUtils.isEmpty(paidDistance))
            {
                TextView paidDistanceTV = (TextView) root.findViewById(R.id.tv_order_paid_distance);
                paidDistanceTV
                        .setText(DataPopulator.populateOrderPaidDistance(paidDistance, getActivity()));
            }
            String timeInTravel = executingOrder.getTimeDrivingWithClient();
            if(!StringUtils.isEmpty(timeInTravel))
            {
                TextView paidDistanceTV = (TextView) root.findViewById(R.id.tv_order_time_in_travel);
                paidDistanceTV
                        .setText(DataPopulator.populateOrderTimeInTravel(timeInTravel, getActivity()));
            }

            TextView orderType = (TextView) root.findViewById(R.id.tv_order_type);
            orderType.setText(executingOrder.getTypeMsg(getActivity()));

            TextView serveTime = (TextView) root.findViewById(R.id.tv_order_serve_time);
            serveTime.setText(executingOrder.getServeTime());

            TextView clientPhone = (TextView) root.findViewById(R.id.tv_order_client_phone);
            clientPhone.setText(executingOrder.getClientPhone());

            executingOrderBlock.setVisibility(View.VISIBLE);

            // Buttons first, then the rows that depend on the same status.
            setExecutionOrderControlButtonsVisibility(executingOrder);
            setExecutionOrderFieldsVisibility(executingOrder);

            processTaximeter(model.getExecutingOrder());
        }
        else
        {
            root.findViewById(R.id.bt_extras).setOnClickListener(null);
            executingOrderBlock.setVisibility(View.GONE);
            sectorBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Status 19 hides the address and detail rows and shows paid distance, travel time and the
     * cash block where they apply; every other status shows the detail rows and hides those three.
     */
    private void setExecutionOrderFieldsVisibility(Order executingOrder)
    {
        switch(executingOrder.getStatus())
        {
            case 19:
                fromAddressBlock.setVisibility(View.GONE);
                toAddressBlock.setVisibility(View.GONE);
                orderTypeBlock.setVisibility(View.GONE);
                serveTimeBlock.setVisibility(View.GONE);
                clientPhoneBlock.setVisibility(View.GONE);

                paidDistanceBlock.setVisibility(!StringUtils.isEmpty(executingOrder.getPaidDistance())
                        ? View.VISIBLE : View.GONE);
                timeInTravelBlock.setVisibility(!StringUtils.isEmpty(executingOrder.getTimeDrivingWithClient())
                        ? View.VISIBLE : View.GONE);
                executingOrderCashPaymentBlock.setVisibility(executingOrder.isCashChangeApplicable() ?
                        View.VISIBLE : View.GONE);
                break;
            default:
                fromAddressBlock.setVisibility(View.VISIBLE);
                toAddressBlock.setVisibility(View.VISIBLE);
                orderTypeBlock.setVisibility(View.VISIBLE);
                serveTimeBlock.setVisibility(View.VISIBLE);
                // The client phone row appears only for a non-empty phone number.
                if(executingOrder.getClientPhone() != null && executingOrder.getClientPhone().length() > 0)
                    clientPhoneBlock.setVisibility(View.VISIBLE);
                else
                    clientPhoneBlock.setVisibility(View.GONE);
                paidDistanceBlock.setVisibility(View.GONE);
                timeInTravelBlock.setVisibility(View.GONE);
                executingOrderCashPaymentBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the full price and, when the payment is split, its cash and cashless parts, then the
     * payment type row. Prices are parsed with strToBigDecimal, so an empty price hides the price
     * row.
     */
    private void populateOrderPrice(Order executingOrder)
    {
        BigDecimal fullPrice = strToBigDecimal(executingOrder.getPrice());

        if(fullPrice != null
                && executingOrder.isOrderPriceVisible())
        {
            root.findViewById(R.id.row_order_price).setVisibility(View.VISIBLE);
            BigDecimal cashlessPrice = strToBigDecimal(executingOrder.getCashlessPrice());
            BigDecimal cashPrice = null;

            // The cashless part is capped at the full price: full 100, cashless 120 gives cashless
            // 100 and no cash part; cashless 30 gives cash 70.
            if(cashlessPrice != null)
            {
                if(cashlessPrice.compareTo(fullPrice) >= 0)
                {
                    cashlessPrice = fullPrice;
                }
                else
                {
                    cashPrice = fullPrice.subtract(cashlessPrice);
                }
            }
            else
            {
                cashPrice = fullPrice;
            }

            TextView fullPriceTV = (TextView) root.findViewById(R.id.tv_price_full);
            fullPriceTV.setText(fullPrice.toPlainString());
            if(cashlessPrice == null || cashlessPrice.compareTo(BigDecimal.ZERO) == 0
                    || cashPrice == null || cashPrice.compareTo(BigDecimal.ZERO) == 0)
            {
                // nothing to split into cash and cashless parts
                priceExpander.setVisibility(View.GONE);
            }
            else
            {
                priceExpander.setVisibility(View.VISIBLE);
                TextView cashlessPriceTV = (TextView) root.findViewById(R.id.tv_price_cashless);
                cashlessPriceTV.setText(cashlessPrice.toPlainString());
                TextView cashPriceTV = (TextView) root.findViewById(R.id.tv_price_cash);
                cashPriceTV.setText(cashPrice.toPlainString());
            }
            // An empty commission leaves its text empty, and the price expander then keeps its row
            // hidden.
            BigDecimal agentComission = strToBigDecimal(executingOrder.getAgentComission());
            TextView agentComissionTV = (TextView) root.findViewById(R.id.tv_agent_comission);
            agentComissionTV.setText(agentComission != null ? agentComission.toPlainString() : "");

            // Prefills the cash field with the price, so the default change is zero.
            clientCashInput.setText(executingOrder.getPrice());
        }
        else
        {
            root.findViewById(R.id.row_order_price).setVisibility(View.GONE);
        }

        View orderPaymentTypeRow = root.findViewById(R.id.row_order_payment_type);
        TextView orderPaymentTypeCardWarningTV
                = (TextView) root.findViewById(R.id.tv_order_payment_type_card_warning);

        if(executingOrder.getPaymentType() != null
                && executingOrder.isOrderPaymentTypeVisible())
        {
            orderPaymentTypeRow.setVisibility(View.VISIBLE);
            TextView orderPaymentTypeTV = (TextView) root.findViewById(R.id.tv_order_payment_type);
            orderPaymentTypeTV.setText(executingOrder.getPaymentTypeMsg(getActivity()));
            // The card warning shows only for status 19 together with payment type 3.
            if(executingOrder.getStatus() == 19
                    && executingOrder.getPaymentType().intValue() == 3)
            {
                orderPaymentTypeCardWarningTV.setVisibility(View.VISIBLE);
            }
            else
            {
                orderPaymentTypeCardWarningTV.setVisibility(View.GONE);
            }
        }
        else
        {
            orderPaymentTypeRow.setVisibility(View.GONE);
            orderPaymentTypeCardWarningTV.setVisibility(View.GONE);
        }
    }

    /**
     * Status 7 clears the cash and bonus inputs, which through the text watcher also clears the
     * error; other statuses leave them alone.
     */
    private void fillInOrderData(Order executingOrder)
    {
        switch(executingOrder.getStatus())
        {
            case 7:
                clientCashInput.getText().clear();
                clientChangeToBonusesInput.getText().clear();
                break;
        }
    }


    /**
     * Null or empty gives null instead of zero, so callers can tell "no value" from 0; any other
     * non-numeric text makes the BigDecimal constructor throw.
     */
    private BigDecimal strToBigDecimal(String source)
    {
        return source != null && source.length() > 0 ? new BigDecimal(source) : null;
    }

    /**
     * The taximeter block is shown only when the order has taximeter data and its price may be
     * shown.
     */
    private void processTaximeter(Order executingOrder)
    {
        TaximeterData data = executingOrder.getTaximeterData();
        if(data != null && executingOrder.isOrderPriceVisible())
        {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            DataPopulator.populateTaximeterData(sb, data, getActivity());
            taximeterInfo.setText(sb);
            taximeterBlock.setVisibility(View.VISIBLE);
        }
        else
        {
            taximeterBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Each listed status shows a fixed set of order buttons; for a status not listed the buttons
     * keep the visibility they had before.
     */
    private void setExecutionOrderControlButtonsVisibility(Order executingOrder)
    {
        switch(executingOrder.getStatus())
        {
            case 4:
                driverLateButton.setVisibility(View.VISIBLE);
                toWaitingStatusButton.setVisibility(View.VISIBLE);
                toDrivingStatusButton.setVisibility(View.VISIBLE);
                enterRouteDistanceButton.setVisibility(View.GONE);
                finishRideButton.setVisibility(View.GONE);
                completeOrderButton.setVisibility(View.GONE);
                break;
            case 6:
                driverLateButton.setVisibility(View.GONE);
                toWaitingStatusButton.setVisibility(View.VISIBLE);
                toDrivingStatusButton.setVisibility(View.VISIBLE);
                enterRouteDistanceButton.setVisibility(View.GONE);
                finishRideButton.setVisibility(View.GONE);
                completeOrderButton.setVisibility(View.GONE);
                break;
            case 5:
                driverLateButton.setVisibility(View.GONE);
                toWaitingStatusButton.setVisibility(View.GONE);
                toDrivingStatusButton.setVisibility(View.VISIBLE);
                enterRouteDistanceButton.setVisibility(View.GONE);
                finishRideButton.setVisibility(View.GONE);
                completeOrderButton.setVisibility(View.GONE);
                break;
            case 7:
                driverLateButton.setVisibility(View.GONE);
                toWaitingStatusButton.setVisibility(View.GONE);
                toDrivingStatusButton.setVisibility(View.GONE);
                // For status 7, type 2 with no meter distance shows the enter-distance button
                // instead of finish-ride; once a distance is entered finish-ride replaces it.
                enterRouteDistanceButton.setVisibility(executingOrder.getType() == 2
                        && TextUtils.isEmpty(executingOrder.getMeterDistance())
                        ? View.VISIBLE
                        : View.GONE);
                finishRideButton.setVisibility(executingOrder.getType() == 2
                        && TextUtils.isEmpty(executingOrder.getMeterDistance())
                        ? View.GONE
                        : View.VISIBLE);
                completeOrderButton.setVisibility(View.GONE);
                break;
            case 19:
                driverLateButton.setVisibility(View.GONE);
                toWaitingStatusButton.setVisibility(View.GONE);
                toDrivingStatusButton.setVisibility(View.GONE);
                enterRouteDistanceButton.setVisibility(View.GONE);
                finishRideButton.setVisibility(View.GONE);
                completeOrderButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Without a sector the button opens the sector list and the queue is hidden; with one it shows
     * the name and position and the button offers to leave.
     */
    private void fillSectorInfo(Driver driver)
    {
        Sector sector = driver.getSector();
        StringBuilder position = new StringBuilder();

        if(sector == null)
        {
            root.findViewById(R.id.row_queue).setVisibility(View.GONE);
            sectorInfo.setText(R.string.in_town);
            sectorButton.setText(R.string.tab_sectors);
            sectorButton.setOnClickListener(sectorListListener);

            btQueue.setVisibility(View.GONE);
        }
        else
        {
            root.findViewById(R.id.row_queue).setVisibility(View.VISIBLE);
            sectorInfo.setText(sector.getName());
            // Position text is the localized label, a space and the number, e.g. label plus " 3".
            position
                    .append(getString(R.string.driver_sector_position))
                    .append(" ")
                    .append(String.valueOf(driver.getSectorPosition()));
            TextView positionView = (TextView) root.findViewById(R.id.tv_queue);
            positionView.setText(position.toString());
            sectorButton.setText(R.string.menu_leave_sector);
            // The click listener is swapped along with the text, so the button always matches its
            // label.
            sectorButton.setOnClickListener(fromSectorListener);

            btQueue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the soft keyboard for the window holding the given view.
     */
    private void hideKeyboard(View v)
    {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Handles every button registered with this fragment; clicks are ignored until the Model is
     * initialized, and ids that are not listed do nothing.
     */
    @Override
    public void onClick(View view)
    {
        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if(Model.isInitialized())
        {
            Model model = Model.getInstance();
            Order executingOrder = model.getExecutingOrder();
            switch(view.getId())
            {
                case R.id.driver_button_login:
                    if(ActionHelper.isAppCanRun(activity, fragmentManager))
                        ActionHelper.login(activity, fragmentManager);
                    break;
                case R.id.driver_button_change_connection_settings:
                    // Settings only open when the host is a MainActivity; other hosts ignore the
                    // click.
                    MainActivity mainActivity = MainActivity.class
                            .isAssignableFrom(activity.getClass()) ? (MainActivity) activity : null;
                    if(mainActivity != null)
                    {
                        mainActivity.showModalFragment(SettingsFragment.class);
                    }
                    break;
                case R.id.bt_extras:
                    if(executingOrder != null)
                    {
                        DialogHelper.showExtrasDialog(executingOrder, fragmentManager);
                    }
                    break;
                case R.id.bt_navigation:
                    DialogHelper.showNavigationSelectorDialog(activity,
                                                              model.getLocationData()
                                                                   .getCurrentLocation(),
                                                              model.getExecutingOrder(),
                                                              fragmentManager);
                    break;
                case R.id.driver_button_executing_order_late:
                    ActionHelper.toDriverLateStatus(model.getExecutingOrder(), activity,
                                                    fragmentManager);
                    break;
                case R.id.driver_button_executing_order_to_waiting_status:
                    ActionHelper.toWaitingStatus(model.getExecutingOrder(), activity, fragmentManager);
                    break;
                case R.id.driver_button_executing_order_to_driving_status:
                    ActionHelper.toDrivingStatus(executingOrder, activity, fragmentManager);
                    break;
                case R.id.driver_button_executing_order_finish_ride:
                    ActionHelper.finishRide(model.getExecutingOrder(), activity, fragmentManager);
                    break;
                case R.id.driver_button_executing_order_complete:
                    if(executingOrder != null)
                    {
                        OrderCompletionParameters params = new OrderCompletionParameters();
                        // The bonus amount is sent only when cash change applies to the order;
                        // otherwise null is passed.
                        params.setChangeToBonuses(executingOrder.isCashChangeApplicable()
                                                  ? clientChangeToBonusesInput.getText().toString()
                                                  : null);
                        ActionHelper.completeOrder(executingOrder, params, activity, fragmentManager);
                    }
                    break;
                case R.id.driver_button_executing_order_enter_route_distance:
                    DialogHelper.showEnterRouteDistanceDialog(model.getExecutingOrder(),
                                                              fragmentManager);
                    break;
                case R.id.driver_button_queue:
                    // The queue button is only visible when the driver has a sector, so getSector
                    // is expected to be non-null here.
                    Sector sector = Model.getInstance().getDriver().getSector();
                    ActionHelper.showSectorQueue(sector.getId(), activity, fragmentManager);
                    break;
                case R.id.bt_add_to_balance:
                {
                    // Adding to the balance needs a financial phone that is set and confirmed;
                    // each missing step shows a warning and opens the phone screen instead.
                    if(TextUtils.isEmpty(model.getFinancialPhone()))
                    {
                        ToastHelper.showToast(activity,
                                              R.string.warning_financial_phone_is_empty,
                                              Toast.LENGTH_LONG, true);
                        ((FragmentHolder) activity).showModalFragment(FinancialPhoneFragment.class);
                        break;
                    }
                    else if(!model.isFinancialPhoneValidated())
                    {
                        ToastHelper.showToast(activity, R.string.warning_financial_phone_not_confirmed,
                                              Toast.LENGTH_LONG, true);
                        ((FragmentHolder) activity).showModalFragment(FinancialPhoneFragment.class);
                        break;
                    }
                    ((FragmentHolder) activity).showModalFragment(AddToBalanceFragment.class);
                    break;
                }
                case R.id.bt_go_online:
                {
                    ActionHelper.requestToOnline(activity.getApplicationContext(), fragmentManager);
                    break;
                }
                case R.id.closeMap:
                {
                    // Leaving the map is just showing the online block; the map block is then
                    // hidden, so later refreshes without a route stay off the map.
                    fillInOnlineBlock();
                    break;
                }
            }
        }
    }

    /**
     * Saves the autologin choice, expands the price breakdown, and runs the route toggles. The
     * toggles act as a radio group: checking one unchecks the other two, and their unchecked
     * branches hide their routes and markers.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch(buttonView.getId())
        {
            case R.id.driver_checkbox_autologin:
                SharedPreferences prefs
                        = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("SETTINGS_CONN_AUTOLOGIN", isChecked);

                // commit writes the preference synchronously before returning.
                editor.commit();
                break;
            case R.id.tb_price_expander:
                TableRow cashPriceRow = (TableRow) root.findViewById(R.id.cash_price_row);
                cashPriceRow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                TableRow cashlessPriceRow = (TableRow) root.findViewById(R.id.cashless_price_row);
                cashlessPriceRow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                TableRow agentComissionRow = (TableRow) root.findViewById(R.id.agent_comission_row);
                // String.valueOf of the text never gives null, so only the length check decides
                // whether the commission row shows.
                String agentComission
                        = String.valueOf(((TextView) root.findViewById(R.id.tv_agent_comission)).getText());
                agentComissionRow
                        .setVisibility(isChecked && agentComission != null && agentComission.length() > 0
                                       ? View.VISIBLE : View.GONE);
                break;
            case R.id.btToClient:
                if(isChecked)
                {
                    // Unchecking the others first removes their routes and markers before this
                    // route is drawn.
                    btToPickup.setChecked(false);
                    btToDestination.setChecked(false);
                    // A false result means no route is stored yet, so one is requested; the new
                    // route is drawn when it arrives.
                    if(!makePolylineVisible(buttonView, true))
                        requestToClientDirection();
                }
                else
                {
                    makePolylineVisible(buttonView, false);
                }
                break;
            case R.id.btToPickup:
                if(isChecked)
                {
                    btToClient.setChecked(false);
                    btToDestination.setChecked(false);
                    if(!makePolylineVisible(buttonView, true))
                        requestToPickupDirection();
                }
                else
                {
                    makePolylineVisible(buttonView, false);
                }
                break;
            case R.id.btToDestination:
                if(isChecked)
                {
                    btToPickup.setChecked(false);
                    btToClient.setChecked(false);
                    if(!makePolylineVisible(buttonView, true))
                        requestToDestinationDirection();
                }
                else
                {
                    makePolylineVisible(buttonView, false);
                }
        }
    }

    /**
     * Asks for confirmation before leaving the current sector; cancel only closes the dialog.
     */
    private android.view.View.OnClickListener fromSectorListener =
            new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.quit_sector_header);
                    builder.setMessage(R.string.quit_sector_msg);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The host activity is looked up again when OK is pressed, since the
                            // dialog can outlive the click.
                            ActionHelper.leaveSector(getActivity(), getActivity().getSupportFragmentManager());
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.create().show();
                }
            };

    /**
     * Used when the driver has no sector: switches the host to another tab if it is a
     * TabContainer, and does nothing otherwise.
     */
    private android.view.View.OnClickListener sectorListListener =
            new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FragmentActivity activity = getActivity();
                    if(activity instanceof TabContainer)
                    {
                        TabContainer mainActivity = (TabContainer) activity;
                        mainActivity.selectTab(2);
                    }
                }
            };

    /**
     * Zoom for centring on the driver, and the width and colour passed to every route polyline.
     */
    private static final float DEFAULT_ZOOM = 18;
    private static final int ROUTE_WIDTH = 5;
    private static final int ROUTE_COLOR = 0xFFAFA6D1;
    private static final String EMPTY = "—";
    private View notLoggedInBlock;
    private View offlineBlock;
    private View onlineBlock;
    private View executingOrderBlock;
    private View taximeterBlock;
    private View sectorBlock;
    private View fromAddressBlock;
    private View toAddressBlock;
    private View paidDistanceBlock;
    private View timeInTravelBlock;
    private View orderTypeBlock;
    private View serveTimeBlock;
    private View clientPhoneBlock;
    private TextView dsAccountView;
    private TextView connectionSettings;
    private TextView driverBalanceView;
    private TextView driverRatingView;
    private TextView taximeterInfo;
    private TextView sectorInfo;
    private CheckBox autologinCheckbox;
    private Button changeConnectionSettingsButton;
    private Button loginButton;
    private Button driverLateButton;
    private Button toWaitingStatusButton;
    private Button toDrivingStatusButton;
    private Button finishRideButton;
    private Button completeOrderButton;
    private Button enterRouteDistanceButton;
    private Button sectorButton;
    private Button btQueue;
    private EditText clientCashInput;
    private EditText clientChangeToBonusesInput;
    private CheckBox priceExpander;
    private TextView balance;
    private TextView minimalPermittedBalance;
    private Button goOnlineButton;
    private Button addToBalanceButton;
    /**
     * Map block and the map view inside it; mapView stays null until initMapView builds the map,
     * which initMapView uses to build it only once.
     */
    private View mapBlock;
    private View mapView;
    /**
     * Route toggles for client, pickup and destination; bound only once the map exists, so code
     * that uses them runs on the map path.
     */
    private ToggleButton btToClient;
    private ToggleButton btToPickup;
    private ToggleButton btToDestination;
    /**
     * Close button of the map; onPause only leaves the map when it has been bound.
     */
    private Button closeMap;
}
