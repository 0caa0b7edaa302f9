/*
 * Lets the user choose a location by tapping a map and saves it as the manual location.
 * onCreateView builds the view and starts initMapView, which reuses or adds a child map fragment
 * and waits for onMapReady. onMapReady centres the camera and places a marker on the stored manual
 * location, falling back to the current location, and each later tap moves that marker through
 * selectNewLocation. The confirm button stays disabled until a marker exists; clicking it stores
 * the marker position through LocationService, closes the fragment and reports CONFIRM to the
 * callback listener.
 */
package com.fenrolix.android.driverapp.activities.fragments.location;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.CallbackActionListener;
import com.fenrolix.android.driverapp.geo.LocationService;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.GeoUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ManualLocationFragment extends AppCompatModalFragment implements OnMapReadyCallback {

    private static final String LOG_TAG = "ManualLocationFragment";
    /**
     * Tag for the child map fragment, so createMapView can find one already added instead of
     * adding a second map.
     */
    private static final String MAP = "MAP";
    /**
     * Zoom 11 is used when no location is known; zoom 16 is used when the camera centres on a
     * known position.
     */
    private static final int DEFAULT_MAP_ZOOM = 11;
    private static final int KNOWN_LOCATION_MAP_ZOOM = 16;
    private static final LatLng DEFAULT_MAP_CENTER = new LatLng(49.9925, 36.231111);

    private Button confirmLocationButton;
    private GoogleMap map;
    /**
     * The single marker on the map; selectNewLocation replaces it on each pick. It stays null
     * until the first pick, and the confirm handler does nothing while it is null.
     */
    private Marker selectedLocationMarker;

    @Override
    public String getTitle() {
        return getString(R.string.manual_location_fragment_title);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manual_location_fragment, container, false);

        initMapView();

        confirmLocationButton = view.findViewById(R.id.bt_confirm_location);
        // Only selectNewLocation enables the button. When the map is turned off by preference no
        // marker can be placed, so the button stays disabled.
        confirmLocationButton.setEnabled(false);
        confirmLocationButton.setOnClickListener((clickedView) -> {
            if (selectedLocationMarker != null) {
                // The marker position is a Maps LatLng and is converted to the model's LatLng by
                // GeoUtil.convert before it is stored.
                LocationService.setManualLocation(
                        GeoUtil.convert(selectedLocationMarker.getPosition()),
                        getActivity().getApplicationContext());
                finishFragment();
                // The listener is told CONFIRM only after the location has been stored and
                // finishFragment has been called.
                getCallbackActionListener().onAction(this, CallbackActionListener.StandardAction.CONFIRM);
            }
        });
        return view;
    }

    private void initMapView() {
        // The preference defaults to false, so the map is created unless the flag has been set to
        // true.
        boolean mapDisabled = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext())
                .getBoolean("SETTINGS_TROUBLESHOOTING_DISABLE_MAP", false);
        if (!mapDisabled) {
            createMapView();
        }
    }

    private void createMapView() {
        // Looking the map fragment up by tag means a recreated view finds the map fragment already
        // added and only calls getMapAsync again.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP);
        if (mapFragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            mapFragment = new SupportMapFragment();
            transaction.add(R.id.mapContainer, mapFragment, MAP);
            transaction.commit();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The Maps SDK throws SecurityException here unless location permission has already been
        // granted.
        map.setMyLocationEnabled(true);

        UiSettings uiSettings = map.getUiSettings();

        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);

        LatLng locationToShow = DEFAULT_MAP_CENTER;
        int zoomLevel = DEFAULT_MAP_ZOOM;

        // The stored manual location is used first, then the current location. If neither exists,
        // the camera shows DEFAULT_MAP_CENTER at zoom 11 and no marker is placed.
        com.fenrolix.android.driverapp.model.LatLng manualLocation = Model.getInstance().getManualLocation();
        if (manualLocation == null && Model.getInstance().getLocationData().getCurrentLocation() != null) {
            manualLocation = GeoUtil.convert(Model.getInstance().getLocationData().getCurrentLocation());
        }

        if (manualLocation != null) {
            locationToShow = GeoUtil.convert(manualLocation);
            zoomLevel = KNOWN_LOCATION_MAP_ZOOM;
            // Pre-placing the marker also enables the confirm button, so a known location can be
            // confirmed without tapping the map.
            selectNewLocation(locationToShow);
        }

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(locationToShow, zoomLevel));
        map.setOnMapClickListener(this::selectNewLocation);

    }

    private void selectNewLocation(LatLng newLocation) {
        // The old marker is removed first, so there is at most one marker on the map.
        if (selectedLocationMarker != null) {
            selectedLocationMarker.remove();
        }
        MarkerOptions markerOptions = new MarkerOptions()
                .position(newLocation);
        selectedLocationMarker = map.addMarker(markerOptions);
        confirmLocationButton.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        indicateCurrentStatus();
    }

    private void indicateCurrentStatus() {

    }
}
