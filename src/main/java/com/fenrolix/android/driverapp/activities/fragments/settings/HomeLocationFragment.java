/*
 * Lets the driver pick a new home location on a map. When a home location is already stored, the
 * map opens there at zoom 17. Each time the camera stops moving, the reported location becomes the
 * selected one and an info window shows its formatted text. Tapping the window's add action asks
 * for confirmation and sends the change through ActionHelper; on success the model's driver gets
 * the new home location and this fragment closes, and on error the message is shown. The lifecycle
 * overrides at the end forward every callback to the map holder.
 */
package com.fenrolix.android.driverapp.activities.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.map.GoogleMapHolder;
import com.fenrolix.android.driverapp.map.MapHolder;
import com.fenrolix.android.driverapp.map.MapHolderOptions;
import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;

import io.reactivex.observers.DisposableCompletableObserver;

public class HomeLocationFragment extends AppCompatModalFragment {

    private static final String LOG_TAG = "HomeLocationFragment";

    /**
     * Created in onCreateView, and every lifecycle override below calls it without a null check,
     * so they assume the view was created.
     */
    private MapHolder mapHolder;

    private View addressInfoWindow;
    private TextView addressInfoWindowAdditionalPartView;
    /**
     * Stays null until the first camera-idle event.
     */
    private LatLng selectedLocation;

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_location_fragment, container, false);
        initMap(rootView, savedInstanceState);
        return rootView;
    }

    private void initMap(View view, Bundle savedInstanceState) {
        final FragmentHolder fragmentHolder = getFragmentHelper().getFragmentHolder();
        final Context context = fragmentHolder.getContext();

        ViewGroup mapContainer = view.findViewById(R.id.lt_map_container);

        final LatLng initialLocation = defineInitialLocation();

        // Zero padding on all sides, with the my-location layer turned on.
        MapHolderOptions mapHolderOptions = new MapHolderOptions.Builder()
                .myLocationEnabled(true)
                .initialLocation(initialLocation)
                .topPadding(0)
                .bottomPadding(0)
                .leftPadding(0)
                .rightPadding(0)
                .build();
        this.mapHolder = new GoogleMapHolder(mapContainer, mapHolderOptions,
                getContext(),
                savedInstanceState);
        this.mapHolder.setOnCameraIdleListener(this::processMapIdle);

        // With no stored home location the camera is not moved here.
        if (initialLocation != null) {
            this.mapHolder.moveCamera(initialLocation, 17f, false);
        }

        this.addressInfoWindow = view.findViewById(R.id.lt_address_info_window);
        // Hidden until the first camera-idle event sets selectedLocation, so the add action cannot
        // be tapped while the location is still null.
        hideAddressInfoWindow();
        TextView addressMainPartView =
                addressInfoWindow.findViewById(R.id.tv_address_main_part);
        if (addressMainPartView != null && context != null) {
            addressMainPartView.setText(
                    context.getString(R.string.location_stat_current_location));
        }
        addressInfoWindowAdditionalPartView =
                addressInfoWindow.findViewById(R.id.tv_address_additional_part);
        View addAddressActionImageView =
                addressInfoWindow.findViewById(R.id.iv_add_address_action);
        final FragmentManager supportFragmentManager =
                fragmentHolder.getSupportFragmentManager();
        addAddressActionImageView.setOnClickListener(
                view1 -> new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.common_dialog_confirmation)
                        .setMessage(R.string.home_location_dialog_fragment_change_home_location_text)
                        .setPositiveButton(R.string.common_dialog_ok, (dialog, which) -> {
                            // Both the success and the error path dismiss the progress dialog, and
                            // the fragment stays open on error so the driver can retry.
                            getFragmentHelper().getCompositeDisposable().add(
                                    ActionHelper.requestChangeHomeLocation(selectedLocation,
                                            context, supportFragmentManager)
                                            .subscribeWith(new DisposableCompletableObserver() {
                                                @Override
                                                public void onComplete() {
                                                    getFragmentHelper().dismissProgressDialog();
                                                    // The local model is updated only after the server
                                                    // confirms the change.
                                                    Model.getInstance().getDriver().setHomeLocation(selectedLocation);
                                                    getFragmentHelper().finishFragment(
                                                            HomeLocationFragment.class.getName());
                                                }

                                                @Override
                                                public void onError(Throwable thr) {
                                                    getFragmentHelper().dismissProgressDialog();
                                                    ErrorProcessingHelper.getInstance()
                                                            .showUserError(thr.getMessage(), LOG_TAG);
                                                }
                                            })
                            );
                        })
                        .setNegativeButton(R.string.common_dialog_cancel, null)
                        .show());
    }

    @Nullable
    private LatLng defineInitialLocation() {
        return Model.getInstance().getDriver().getHomeLocation();
    }

    private void hideAddressInfoWindow() {
        addressInfoWindow.setVisibility(View.GONE);
    }

    private void showAddressInfoWindow() {
        addressInfoWindow.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from the camera-idle listener; it updates the address text, the selection used by the
     * add action, and the window's visibility together.
     */
    private void processMapIdle(LatLng location) {
        addressInfoWindowAdditionalPartView.setText(DataPopulator.populateLocation(location));
        this.selectedLocation = location;
        showAddressInfoWindow();
    }

    @Override
    public String getTitle() {
        return getString(R.string.home_location_fragment_title);
    }

    @Override
    public void onPause() {
        // The holder is paused before the fragment and resumed after it, and onDestroy likewise
        // releases the holder before super.
        mapHolder.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapHolder.onResume();
    }

    @Override
    public void onDestroy() {
        mapHolder.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapHolder.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapHolder.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapHolder.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapHolder.onStop();
    }
}
