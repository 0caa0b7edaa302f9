/*
 * Tab fragment that shows the model's sectors either as a list or on a map, switched by a toggle
 * button. onCreateView inflates the layout, sets up the map unless a troubleshooting preference
 * disables it, and fills the list through notifyDataChanged; onResume re-runs map setup and
 * applies the toggle's visibility. Once the map is ready, refresh draws each sector's marker, two
 * radius circles and polygon border. Three layer buttons filter these drawings and keep their
 * states in a private preferences file, and the sector whose marker was clicked is drawn in
 * highlight colours. The camera is centred on the driver's sector once, the first time the map is
 * shown.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Polygon;
import com.fenrolix.android.driverapp.model.Sector;
import com.fenrolix.android.driverapp.util.ActionHelper;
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

    /**
     * Holds the two text views of a list row, filled by getNewViewHolder and written by
     * fillViewHolder.
     */
    class ViewHolder
    {
        public TextView text;
        public TextView count;
    }

    /**
     * Name of the private preferences file that stores the three layer-button states.
     */
    private static final String MAP_CONFIG = "Map config";
    /**
     * These keys double as the layer buttons' tags, so onCheckedChanged can store a button's state
     * under its tag without a lookup.
     */
    private static final String CONFIG_CENTERS = "Centers";
    private static final String CONFIG_BORDERS = "Borders";
    private static final String CONFIG_RADIUSES = "Radiuses";

    private static final String LOG_TAG = "SectorsFragment";
    private static final String MAP = "MAP";

    /**
     * Circle and polygon stroke width, which the Maps API measures in screen pixels.
     */
    private static final float STROKE_WIDTH = 2;
    private static final float DEFAULT_ZOOM = 10f;

    /**
     * ARGB colours: alpha 0x4C is about 30% opacity, 0x59 about 35% and 0xCC 80%; each selected
     * variant changes only the hue.
     */
    private static final int CIRCLE_FILL_COLOR = 0x4CAAAAAA;
    private static final int CIRCLE_FILL_COLOR_SELECTED = 0x4C0000FF;
    private static final int POLYGON_FILL_COLOR = 0x59AAAAAA;
    private static final int POLYGON_FILL_COLOR_SELECTED = 0x59FF0000;

    private static final int CIRCLE_STROKE_COLOR = 0x4C808080;
    private static final int CIRCLE_STROKE_COLOR_SELECTED = 0x4C0000FF;
    private static final int POLYGON_STROKE_COLOR = 0xCC808080;
    private static final int POLYGON_STROKE_COLOR_SELECTED = 0xCCFF0000;

    /**
     * Multiplying degrees by 10000 and rounding keeps four decimal places, roughly 11 m of
     * latitude.
     */
    private static final int COORDINATE_ROUNDING_FACTOR = 10000;

    private View root;
    SharedPreferences mapPrefs;
    ListView listView;

    private List<Sector> sectors;
    MutableAdapter<Sector,ViewHolder> adapter;

    private View onlineBlock;
    private View offlineBlock;
    /**
     * Stays null when the map is disabled by preference; initMapView and hideMapView test it for
     * that case.
     */
    private View mapView;
    private ToggleButton toggleMap;
    private ToggleButton btCenters;
    private ToggleButton btBorders;
    private ToggleButton btRadiuses;
    /**
     * Guards the one-time camera centring, which is done either in onMapReady or on the first
     * switch to map mode.
     */
    private boolean firstMapLaunch;

    /**
     * Null until onMapReady runs; refresh draws nothing while it is null.
     */
    private GoogleMap map;

    public SectorsFragment()
    {
        // Starts empty so the list is never null before the first data load.
        sectors = new ArrayList<Sector>();
        firstMapLaunch = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.sectors_fragment, container, false);
        onlineBlock = root.findViewById(R.id.online_block);
        offlineBlock = root.findViewById(R.id.offline_note);
        listView = (ListView) root.findViewById(R.id.listView);
        toggleMap = (ToggleButton) root.findViewById(R.id.toggleMapButton);
        // The fragment listens to this toggle and to the three layer buttons; onCheckedChanged
        // tells them apart by view id.
        toggleMap.setOnCheckedChangeListener(this);
        initMapView();
        notifyDataChanged(null);
        ((MainActivity) getActivity()).onTabAdded(this);
        return root;
    }

    /**
     * On the first call, or on every call while the map is disabled, this reads the
     * troubleshooting preference and either creates the map or leaves mapView null and disables
     * the toggle. Once the map exists, later calls from onResume only rebind the layer controls.
     */
    private void initMapView() {
        if (mapView == null) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(getActivity().getApplicationContext());
            // The preference defaults to false, so the map is enabled unless a user has turned it
            // off.
            boolean enableMap = !sp.getBoolean("SETTINGS_TROUBLESHOOTING_DISABLE_MAP", false);
            if (enableMap) {
                createMapView();
                initMapViewControls();
            } else {
                mapView = null;
            }
            toggleMap.setEnabled(enableMap);
        } else {
            initMapViewControls();
        }
    }

    /**
     * Adds a SupportMapFragment as a child under the tag MAP. getMapAsync delivers the GoogleMap
     * later through onMapReady on the main thread, so map stays null until then.
     */
    private void createMapView() {
        mapView = root.findViewById(R.id.mapView);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SupportMapFragment fragment = new SupportMapFragment();
        ft.add(R.id.mapContainer, fragment, MAP);
        ft.commit();
        fragment.getMapAsync(this);
    }

    private void initMapViewControls() {
        mapView = root.findViewById(R.id.mapView);
        btCenters = (ToggleButton) root.findViewById(R.id.btCenters);
        btBorders = (ToggleButton) root.findViewById(R.id.btBorders);
        btRadiuses = (ToggleButton) root.findViewById(R.id.btRadiuses);
        mapPrefs = getActivity().getSharedPreferences(MAP_CONFIG, Context.MODE_PRIVATE);

        btCenters.setTag(CONFIG_CENTERS);
        btBorders.setTag(CONFIG_BORDERS);
        btRadiuses.setTag(CONFIG_RADIUSES);

        // Each saved state defaults to true, so all layers show on first use. The states are
        // restored before the listeners are attached below, so restoring writes no preferences and
        // triggers no redraw.
        btCenters.setChecked(mapPrefs.getBoolean((String)btCenters.getTag(), true));
        btBorders.setChecked(mapPrefs.getBoolean((String)btBorders.getTag(), true));
        btRadiuses.setChecked(mapPrefs.getBoolean((String)btRadiuses.getTag(), true));

        btCenters.setOnCheckedChangeListener(this);
        btBorders.setOnCheckedChangeListener(this);
        btRadiuses.setOnCheckedChangeListener(this);
    }

    /**
     * A checked toggle means list mode: the list becomes visible and the map is hidden. Unchecked
     * shows the map and removes the list.
     */
    private void conformMapView() {
        listView.setVisibility(toggleMap.isChecked() ? View.VISIBLE : View.GONE);
        hideMapView(toggleMap.isChecked());
    }

    /**
     * Does nothing while the map is disabled; the layer buttons follow the map's visibility.
     */
    private void hideMapView(boolean hide) {
        if(mapView != null) {
            mapView.setVisibility(hide ? View.GONE : View.VISIBLE);
            if ((btBorders != null) && (btCenters != null)&&  (btRadiuses != null)) {
                btBorders.setVisibility(hide ? View.GONE : View.VISIBLE);
                btCenters.setVisibility(hide ? View.GONE : View.VISIBLE);
                // The condition is written inverted, but the result matches the two lines above.
                btRadiuses.setVisibility(!hide ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The clicked marker's position becomes the selection, so the sector at that
                // centre is redrawn highlighted. Returning false keeps the Maps default of
                // centring the camera and opening the info window.
                refresh(false, marker.getPosition());
                return false;
            }
        });
        // The camera is centred here only if map mode is already showing; otherwise
        // onCheckedChanged does it on the first switch to the map.
        if (!toggleMap.isChecked() && firstMapLaunch) {
            firstMapLaunch = false;
            refresh(true, null);
        }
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
     * Clears the map and redraws every sector from the model; it works only when the user is
     * logged in, online and the map is ready. init moves the camera to the default sector centre,
     * and selection picks the sector drawn highlighted.
     */
    private void refresh(boolean init, LatLng selection) {
        if (Model.getInstance().isLoggedIn() && !Model.getInstance().isOffline() && map != null) {
            map.clear();

            Sector defSector = (Model.getInstance().getDriver().getSector());
            List<Sector> sectors = Model.getInstance().getSectors();
            LatLng sectorPos = null;
            // Falls back to the first sector with a centre when the driver has no sector or that
            // sector has no centre.
            com.fenrolix.android.driverapp.model.LatLng defSectorCenter = defSector == null ? null : defSector.getCenter();
            for (Sector s : sectors) {

                com.fenrolix.android.driverapp.model.LatLng sectorCenter = s.getCenter();
                Polygon pPolygon = s.getPolygon();
                if (defSectorCenter == null && sectorCenter != null) {
                    defSectorCenter = sectorCenter;
                }

                if (sectorCenter != null) {
                    LatLng sPos = new LatLng(sectorCenter.getLat(), sectorCenter.getLng());
                    // The layer buttons are bound whenever map is non-null, because both are set
                    // up only when the map is enabled.
                    if(btCenters.isChecked()) {
                        MarkerOptions mo = new MarkerOptions().position(sPos).title(s.getName());
                        if (s.getAddress() != null && s.getAddress().length() > 0)
                            mo.snippet(s.getAddress());
                        map.addMarker(mo);
                    }
                    if (btRadiuses.isChecked()) {
                        int radiusStrokeColor = CIRCLE_STROKE_COLOR;
                        int radiusFillColor = CIRCLE_FILL_COLOR;
                        // selection is a marker position built from a sector centre, so the
                        // rounded comparison matches it back to that sector.
                        if (softEquals(sPos, selection)) {
                            radiusStrokeColor = CIRCLE_STROKE_COLOR_SELECTED;
                            radiusFillColor = CIRCLE_FILL_COLOR_SELECTED;
                        }
                        // Two concentric circles of 2000 m and 5000 m (Maps radii are in metres)
                        // share the same colours, so the inner ring's area is filled twice and
                        // looks darker.
                        CircleOptions options = new CircleOptions()
                                .center(new LatLng(sectorCenter.getLat(), sectorCenter.getLng()))
                                .radius(2000)
                                .strokeColor(radiusStrokeColor)
                                .strokeWidth(STROKE_WIDTH)
                                .fillColor(radiusFillColor);

                        map.addCircle(options);
                        options = new CircleOptions()
                                .center(new LatLng(sectorCenter.getLat(), sectorCenter.getLng()))
                                .radius(5000)
                                .strokeColor(radiusStrokeColor)
                                .strokeWidth(STROKE_WIDTH)
                                .fillColor(radiusFillColor);

                        map.addCircle(options);
                    }
                }

                if (pPolygon != null) {
                    int polygonStrokeColor = POLYGON_STROKE_COLOR;
                    int polygonFillColor = POLYGON_FILL_COLOR;

                    if(btBorders.isChecked()) {

                        // Polygon highlighting is keyed on the sector's centre, so a sector
                        // without a centre is never drawn highlighted.
                        if (sectorCenter != null && softEquals(new LatLng(sectorCenter.getLat(), sectorCenter.getLng()), selection)) {
                            polygonStrokeColor = POLYGON_STROKE_COLOR_SELECTED;
                            polygonFillColor = POLYGON_FILL_COLOR_SELECTED;
                        }
                        PolygonOptions polygonOptions = new PolygonOptions();
                        for (com.fenrolix.android.driverapp.model.LatLng p : pPolygon.getPoints()) {
                            polygonOptions
                                    .add(new LatLng(p.getLat(), p.getLng()))
                                    .strokeColor(polygonStrokeColor)
                                    .strokeWidth(STROKE_WIDTH)
                                    .fillColor(polygonFillColor);
                        }

                        map.addPolygon(polygonOptions);
                    }
                }
            }

            if (defSectorCenter != null) {
                // Only an init refresh moves the camera, to the default centre at zoom 10; other
                // redraws leave the view where the user left it.
                if (init) {
                    sectorPos = new LatLng(defSectorCenter.getLat(), defSectorCenter.getLng());
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(sectorPos, DEFAULT_ZOOM));
                }
            }
        }
    }

    // Compares two positions rounded to four decimal places
    private boolean softEquals(LatLng latLng, LatLng selection) {
        if (latLng == null || selection == null)
            return false;

        // Example: latitudes 41.00812 and 41.00808 become 410081.2 and 410080.8, both rounding to
        // 410081 and so equal, while 41.00804 rounds to 410080 and differs. A null selection
        // returns false, so refresh(..., null) highlights nothing.
        long sLt = Math.round(latLng.latitude * COORDINATE_ROUNDING_FACTOR);
        long sLn = Math.round(latLng.longitude * COORDINATE_ROUNDING_FACTOR);

        long sLt1 = Math.round(selection.latitude * COORDINATE_ROUNDING_FACTOR);
        long sLn1 =  Math.round(selection.longitude * COORDINATE_ROUNDING_FACTOR);

        return sLt == sLt1 && sLn == sLn1;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            // The first switch to the map centres the camera once, provided the map is already
            // ready.
            case R.id.toggleMapButton:
                conformMapView();
                if (!isChecked &&   firstMapLaunch && map != null) {
                    firstMapLaunch = false;
                    refresh(true, null);
                }
                break;

            case R.id.btCenters:
            case R.id.btBorders:
            case R.id.btRadiuses:
                // Stores the new state under the button's tag key. commit writes synchronously,
                // and its boolean result is ignored.
                SharedPreferences.Editor editor = mapPrefs.edit();
                editor.putBoolean((String)buttonView.getTag(), isChecked);
                editor.commit();
                // Redraws with no selection, so any highlight is cleared.
                refresh(false, null);
                break;

        }

    }

    /**
     * onCreateView calls this with null to build the list. A bundle carrying an "id" string, when
     * an adapter already exists, updates only the matching sector and returns. Otherwise a new
     * adapter is built from the model's current sectors. A bundle without a numeric "id" makes
     * parseInt throw NumberFormatException.
     */
    @Override
    public void notifyDataChanged(Bundle paramsBundle) {
        if (getActivity() != null) {
            if (Model.getInstance().isLoggedIn() && !Model.getInstance().isOffline()) {
                onlineBlock.setVisibility(View.VISIBLE);
                offlineBlock.setVisibility(View.GONE);
                sectors = Model.getInstance().getSectors();
                if (paramsBundle != null && adapter != null) {
                    Integer id = Integer.parseInt(paramsBundle.getString("id"));
                    for (Sector s : sectors) {
                        // getId returns an Integer, and equals compares the values, not the object
                        // identity.
                        if (s.getId().equals(id)) {
                            adapter.replace(s);
                            // Returns without rebuilding the adapter; if no sector has that id,
                            // execution falls through to a full rebuild.
                            return;
                        }
                    }
                }
                adapter = new MutableAdapter<Sector, ViewHolder>(getActivity(), R.layout.sector_list_item, sectors) {

                    @Override
                    protected ViewHolder getNewViewHolder(View view) {
                        ViewHolder viewHolder = new ViewHolder();
                        viewHolder.text = (TextView) view.findViewById(R.id.sector_list_item_name);
                        viewHolder.count = (TextView) view.findViewById(R.id.sector_list_item_count);
                        return viewHolder;
                    }

                    @Override
                    protected void fillViewHolder(ViewHolder viewHolder, Sector item, int position) {
                        viewHolder.text.setText(item.getName());
                        viewHolder.count.setText(String.valueOf(item.getDriverCount()));
                    }

                    @Override
                    public int compare(Sector lhs, Sector rhs) {
                        // Orders sectors by ascending id for the adapter.
                        return lhs.getId().compareTo(rhs.getId());
                    }
                };
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        // position indexes the sectors field, the same list that was passed to the
                        // adapter when it was built.
                        Sector s = sectors.get(position);
                        // Opens the detail dialog only when the model is initialised; otherwise
                        // shows a long toast.
                        if (Model.isInitialized()) {
                            DialogHelper.showSectorDetailsDialog(s, manager);
                        } else {
                            ToastHelper.showToast(getActivity(), "Model is not init!",
                                    Toast.LENGTH_LONG, false);
                        }
                    }
                });
            } else {
                // Logged out or offline: the offline note replaces the list and map block.
                onlineBlock.setVisibility(View.GONE);
                offlineBlock.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void initiateDataRequest() {
        // No request is made while offline; it goes through the application context and the
        // activity's fragment manager.
        if (!Model.getInstance().isOffline()) {
            ActionHelper.requestSectors(getActivity().getApplicationContext(),getActivity().getSupportFragmentManager());
        }
    }
}
