/*
 * Shows the driver's sectors either as a list or as a map of sector centers, 2 and 5 km circles
 * and border polygons, switched by toggleMap, where checked shows the list and hides the map.
 * notifyDataChanged reads the sectors from the Model singleton, rebuilds or patches the list
 * adapter, and then calls refresh to redraw the map. refresh draws nothing until onMapReady has
 * stored the map, and only while the user is logged in and online. The three layer toggles keep
 * their state in private SharedPreferences, keyed by their view tags, and each change redraws the
 * map. The camera centers on the driver's sector only once, the first time the map is both ready
 * and visible.
 */
package com.fenrolix.android.driverapp.activities.fragments.logged;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.TabFragment;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Polygon;
import com.fenrolix.android.driverapp.model.Sector;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.Arg;
import com.fenrolix.android.driverapp.util.DialogHelper;
import com.fenrolix.android.driverapp.util.MutableAdapter;
import com.fenrolix.android.driverapp.util.ToastHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class SectorsFragment extends TabFragment implements CompoundButton.OnCheckedChangeListener, OnMapReadyCallback {

    private final static String LOG_TAG = SectorsFragment.class.getSimpleName();
    /**
     * Colours are packed ARGB ints as the Maps option builders expect; the _SELECTED variants go
     * to the sector whose center matches the tapped marker.
     */
    private static final int CIRCLE_STROKE_COLOR = 0x4C808080;
    private static final int CIRCLE_FILL_COLOR = 0x4CAAAAAA;
    private static final int CIRCLE_FILL_COLOR_SELECTED = 0x4C0000FF;
    private static final int CIRCLE_STROKE_COLOR_SELECTED = 0x4C0000FF;
    private static final int POLYGON_STROKE_COLOR = 0xCC808080;
    private static final int POLYGON_FILL_COLOR = 0x59AAAAAA;
    private static final int POLYGON_STROKE_COLOR_SELECTED = 0xCCFF0000;
    private static final int POLYGON_FILL_COLOR_SELECTED = 0x59FF0000;
    private static final float STROKE_WIDTH = 2.0f;
    private static final float DEFAULT_ZOOM = 10.0f;
    /**
     * Tag used to find an existing SupportMapFragment in the child fragment manager, so a
     * recreated view reuses it instead of adding a second map.
     */
    private static final String MAP = "MAP";
    /**
     * Name of the private preferences file; the CONFIG_* strings below are both its keys and the
     * layer buttons' tags.
     */
    private static final String MAP_CONFIG = "Map config";
    private static final String CONFIG_CENTERS = "Centers";
    private static final String CONFIG_BORDERS = "Borders";
    private static final String CONFIG_RADIUSES = "Radiuses";
    /**
     * Coordinates are compared after scaling by this and rounding, that is to four decimal places
     * (see softEquals).
     */
    private static final int COORDINATE_ROUNDING_FACTOR = 10000;
    ListView listView;
    MutableAdapter<Sector, ViewHolder> sectorsAdapter;
    SharedPreferences mapPrefs;
    private View root;
    private ToggleButton btCenters;
    private ToggleButton btBorders;
    private ToggleButton btRadiuses;
    private ToggleButton toggleMap;

    private View mapView;
    private GoogleMap map;

    private View offlineBlock, onlineBlock;
    /**
     * Replaced on each online notifyDataChanged; refresh reads Model directly through a local of
     * the same name instead.
     */
    private List<Sector> sectors = new ArrayList<>();
    /**
     * Keeps the automatic camera centering to a single time, whichever comes second of the map
     * becoming ready and the map view being shown.
     */
    private boolean firstMapLaunch = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // root and toggleMap must be assigned before initMapView, which reads both.
        root = inflater.inflate(R.layout.sectors_fragment, container, false);
        onlineBlock = root.findViewById(R.id.online_block);
        offlineBlock = root.findViewById(R.id.offline_note);
        listView = root.findViewById(R.id.listView);

        toggleMap = root.findViewById(R.id.toggleMapButton);
        toggleMap.setOnCheckedChangeListener(this);
        initMapView();
        super.onCreateView(inflater, container, bundle);
        return root;
    }

    /**
     * On the first call it reads the troubleshooting switch; when the map is disabled mapView
     * stays null, so hideMapView does nothing and refresh returns early because the map is never
     * set. Later calls (from onResume) only rebind the layer controls.
     */
    private void initMapView() {
        if (mapView == null) {

            boolean isMapEnabled;

            Context context = getActivity().getApplicationContext();
            isMapEnabled = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SETTINGS_TROUBLESHOOTING_DISABLE_MAP", false);

            if (isMapEnabled) {
                createMapView();
                initMapViewControls();
            } else {
                mapView = null;
            }
            // With the map disabled the toggle is locked, so the user stays on the list.
            toggleMap.setEnabled(isMapEnabled);

        } else {
            initMapViewControls();
        }
    }

    /**
     * getMapAsync delivers the map later to onMapReady; until then refresh is a no-op.
     */
    private void createMapView() {
        mapView = root.findViewById(R.id.mapView);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP);
        if (mapFragment == null) {
            FragmentTransaction mapTransaction = getChildFragmentManager().beginTransaction();
            mapFragment = new SupportMapFragment();
            mapTransaction.add(R.id.mapContainer, mapFragment, MAP);
            mapTransaction.commit();
        }
        mapFragment.getMapAsync(this);
    }

    /**
     * Restores each layer toggle from the preferences, defaulting to on when no value is stored.
     * On the first call the listeners are attached only after the restore, so restoring neither
     * writes the preferences back nor triggers a redraw.
     */
    private void initMapViewControls() {
        mapView = root.findViewById(R.id.mapView);
        btCenters = root.findViewById(R.id.btCenters);
        btBorders = root.findViewById(R.id.btBorders);
        btRadiuses = root.findViewById(R.id.btRadiuses);

        mapPrefs = getActivity().getSharedPreferences(MAP_CONFIG, Context.MODE_PRIVATE);
        btCenters.setTag(CONFIG_CENTERS);
        btBorders.setTag(CONFIG_BORDERS);
        btRadiuses.setTag(CONFIG_RADIUSES);
        btCenters.setChecked(mapPrefs.getBoolean((String) btCenters.getTag(), true));
        btBorders.setChecked(mapPrefs.getBoolean((String) btBorders.getTag(), true));
        btRadiuses.setChecked(mapPrefs.getBoolean((String) btRadiuses.getTag(), true));
        btCenters.setOnCheckedChangeListener(this);
        btBorders.setOnCheckedChangeListener(this);
        btRadiuses.setOnCheckedChangeListener(this);
    }

    /**
     * Both views follow the toggle state: checked means list visible and map plus layer buttons
     * gone, unchecked the reverse.
     */
    private void conformMapView() {
        listView.setVisibility(toggleMap.isChecked() ? View.VISIBLE : View.GONE);
        hideMapView(toggleMap.isChecked());
    }

    /**
     * The null checks cover the map-disabled case, where the map view and layer buttons were never
     * looked up.
     */
    private void hideMapView(boolean hide) {
        if (mapView != null) {
            mapView.setVisibility(hide ? View.GONE : View.VISIBLE);
            if (btBorders != null && btCenters != null && btRadiuses != null) {
                btBorders.setVisibility(hide ? View.GONE : View.VISIBLE);
                btCenters.setVisibility(hide ? View.GONE : View.VISIBLE);
                btRadiuses.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                refresh(false, marker.getPosition());
                // The redraw replaces the tapped marker and opens the info window of its new copy,
                // so the camera is moved here and the default handling is skipped.
                map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                return true;
            }
        });
        // Centering happens here only if the map is already showing (toggle unchecked); otherwise
        // onCheckedChanged centers it when the user first switches to the map.
        boolean firstDraw = firstMapLaunch && toggleMap != null && !toggleMap.isChecked();
        if (firstDraw)
            firstMapLaunch = false;
        refresh(firstDraw, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        initMapView();
        conformMapView();
    }

    /**
     * Clears the map and redraws every sector from Model. center moves the camera to the driver's
     * sector, and selectedSectorCenter picks which sector is highlighted and gets its info window
     * opened; null highlights none.
     */
    private void refresh(boolean center, LatLng selectedSectorCenter) {
        Model model = Model.getInstance();
        // This guard also protects the layer buttons below: map is only set by onMapReady, which
        // only follows createMapView, and that always runs together with initMapViewControls.
        if (!model.isLoggedIn() || model.isOffline() || map == null) {
            return;
        }

        map.clear();
        Sector driverSector = model.getDriver().getSector();
        List<Sector> sectors = model.getSectors();
        // Without a driver sector the camera target falls back, in the loop, to the first sector
        // that has a center.
        com.fenrolix.android.driverapp.model.LatLng centerCoord = driverSector == null ? null : driverSector.getCenter();

        for (Sector loopSector : sectors) {
            com.fenrolix.android.driverapp.model.LatLng loopCenterCoord = loopSector.getCenter();
            Polygon loopPolygon = loopSector.getPolygon();

            if (centerCoord == null)
                centerCoord = loopCenterCoord;

            // pinpoint
            if (loopCenterCoord != null) {
                LatLng loopCenter = new LatLng(loopCenterCoord.getLat(), loopCenterCoord.getLng());
                if (btCenters.isChecked()) {
                    MarkerOptions markerOptions = new MarkerOptions().position(loopCenter).title(loopSector.getName());

                    if (loopSector.getAddress() != null && loopSector.getAddress().length() > 0) {
                        markerOptions.snippet(loopSector.getAddress());
                    }

                    Marker addedMarker = map.addMarker(markerOptions);
                    // A tapped marker is redrawn as a new marker, so its info window is reopened
                    // on the copy that matches the selection.
                    if (addedMarker != null && softEquals(loopCenter, selectedSectorCenter))
                        addedMarker.showInfoWindow();
                }

                // zones
                if (btRadiuses.isChecked()) {
                    boolean selected = softEquals(loopCenter, selectedSectorCenter);
                    int strokeColor = selected ? CIRCLE_STROKE_COLOR_SELECTED : CIRCLE_STROKE_COLOR;
                    int fillColor = selected ? CIRCLE_FILL_COLOR_SELECTED : CIRCLE_FILL_COLOR;
                    // 2 and 5 km
                    map.addCircle(new CircleOptions().center(new LatLng(loopCenterCoord.getLat(), loopCenterCoord.getLng())).radius(2000).strokeColor(strokeColor).strokeWidth(STROKE_WIDTH).fillColor(fillColor));
                    map.addCircle(new CircleOptions().center(new LatLng(loopCenterCoord.getLat(), loopCenterCoord.getLng())).radius(5000).strokeColor(strokeColor).strokeWidth(STROKE_WIDTH).fillColor(fillColor));
                }
            }

            // borders
            if (loopPolygon != null && btBorders.isChecked()) {

                // A sector without a center can never match the selection, so its border is always
                // drawn in the plain colours.
                int strokeColor, fillColor;
                if (loopCenterCoord != null) {
                    LatLng sectorCenter = new LatLng(loopCenterCoord.getLat(), loopCenterCoord.getLng());
                    boolean selected = softEquals(sectorCenter, selectedSectorCenter);
                    strokeColor = selected ? POLYGON_STROKE_COLOR_SELECTED : POLYGON_STROKE_COLOR;
                    fillColor = selected ? POLYGON_FILL_COLOR_SELECTED : POLYGON_FILL_COLOR;
                } else {
                    strokeColor = POLYGON_STROKE_COLOR;
                    fillColor = POLYGON_FILL_COLOR;
                }

                PolygonOptions polygonOptions = new PolygonOptions();
                for (com.fenrolix.android.driverapp.model.LatLng loopPoint : loopPolygon.getPoints()) {
                    // Stroke and fill are set again on each point with the same values; only the
                    // point list grows.
                    polygonOptions = polygonOptions.add(new LatLng(loopPoint.getLat(), loopPoint.getLng())).strokeColor(strokeColor).strokeWidth(STROKE_WIDTH).fillColor(fillColor);
                }
                map.addPolygon(polygonOptions);
            }
        }

        // center
        if (centerCoord != null && center) {
            // Runs only for center requests, which come from the first visible draw, so later
            // redraws keep the user's camera position.
            LatLng cameraTo = new LatLng(centerCoord.getLat(), centerCoord.getLng());
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraTo, DEFAULT_ZOOM));
        }

    }

    /**
     * Returns false when either side is null. Example: 50.12341 and 50.12344 scale to 501234.1 and
     * 501234.4, both rounding to 501234, so they match; 50.12346 rounds to 501235 and does not.
     */
    private boolean softEquals(LatLng first, LatLng second) {
        if ((first == null) || (second == null))
            return false;
        return Math.round(first.latitude * COORDINATE_ROUNDING_FACTOR) == Math.round(second.latitude * COORDINATE_ROUNDING_FACTOR) && Math.round(first.longitude * COORDINATE_ROUNDING_FACTOR) == Math.round(second.longitude * COORDINATE_ROUNDING_FACTOR);
    }

    /**
     * The map toggle also does the delayed first centering when the map is ready but was hidden at
     * onMapReady. A layer toggle saves its state under its tag and redraws with no selection, so
     * any highlight is dropped.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.toggleMapButton:
                conformMapView();
                if (!isChecked && firstMapLaunch && map != null) {
                    firstMapLaunch = false;
                    refresh(true, null);
                }
                return;
            case R.id.btBorders:
            case R.id.btCenters:
            case R.id.btRadiuses:
                SharedPreferences.Editor edit = mapPrefs.edit();
                edit.putBoolean((String) buttonView.getTag(), isChecked);
                // commit writes synchronously, so the stored state is in place before the redraw.
                edit.commit();
                refresh(false, null);
                return;
        }
    }

    /**
     * Builds a fresh adapter over the given list on each full update, with list rows ordered by
     * sector id through compare.
     */
    private void initSectorAdapter(final List<Sector> sectors) {
        sectorsAdapter = new MutableAdapter<Sector, ViewHolder>(getActivity(), R.layout.sector_list_item, sectors) {

            @Override
            protected ViewHolder getNewViewHolder(View inflatedLayout) {
                ViewHolder holder = new ViewHolder();
                holder.text = inflatedLayout.findViewById(R.id.sector_list_item_name);
                holder.count = inflatedLayout.findViewById(R.id.sector_list_item_count);
                return holder;
            }

            @Override
            protected void fillViewHolder(ViewHolder holder, Sector item, int position) {
                holder.text.setText(item.getName());
                holder.count.setText(String.valueOf(item.getDriverCount()));
            }

            @Override
            public int compare(Sector first, Sector second) {
                return first.getId().compareTo(second.getId());
            }

        };
        listView.setAdapter(sectorsAdapter);
        // The click handler reads the sector by position from the list captured here, not from the
        // adapter.
        listView.setOnItemClickListener((adapter, view, position, arg) -> {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Sector sector = sectors.get(position);

            // The details dialog needs the Model; without it only a toast is shown.
            if (Model.isInitialized()) {
                DialogHelper.showSectorDetailsDialog(sector, fragmentManager);
            } else {
                ToastHelper.showToast(getActivity(), "Model is not init!", Toast.LENGTH_LONG, false);
            }
        });
    }

    /**
     * Returns before any view access when detached. Offline or logged-out shows the offline note
     * and leaves list and map untouched. Otherwise, a single-sector id in args patches one row,
     * and anything else rebuilds the whole adapter.
     */
    @Override
    public void notifyDataChanged(Bundle args) {
        if (getActivity() == null)
            return;
        // if offline note
        Model model = Model.getInstance();
        if (!model.isLoggedIn() || model.isOffline()) {
            onlineBlock.setVisibility(View.GONE);
            offlineBlock.setVisibility(View.VISIBLE);
            return;
        }
        onlineBlock.setVisibility(View.VISIBLE);
        offlineBlock.setVisibility(View.GONE);

        this.sectors = model.getSectors();
        String sectorId = null;
        if (args != null)
            sectorId = args.getString(Arg.UPDATE_SECTOR_SINGLE_ID.name());

        // if single sector update
        if (sectorId != null && sectorsAdapter != null) {
            // A non-numeric id makes parseInt throw NumberFormatException.
            Integer sectorIdLong = Integer.parseInt(sectorId);
            for (Sector sector : sectors) {
                if (sector.getId().equals(sectorIdLong)) {
                    // Only the first sector with that id is replaced; when none matches, the list
                    // is left as it is, but the map below is still redrawn.
                    sectorsAdapter.replace(sector);
                    break;
                }
            }
        } else {
            // if full sectors update
            initSectorAdapter(sectors);
        }
        // Redraws with no selection, so a highlight from an earlier marker tap is cleared.
        refresh(false, null);
    }

    @Override
    public void initiateDataRequest() {
        // No request is sent while offline.
        if (!Model.getInstance().isOffline())
            ActionHelper.requestSectors(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
    }


    /**
     * Caches the two text views of a sector row, so fillViewHolder only sets their text.
     */
    private static class ViewHolder {
        public TextView text;
        public TextView count;
    }

}
