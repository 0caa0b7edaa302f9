package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.comm.communication.ServiceCommunicationHelper;
import com.fenrolix.android.driverapp.util.ToastHelper;
import com.fenrolix.android.driverapp.util.UrlUtil;

import java.util.List;

/**
 * Lets the driver pick a navigation app for the order's current target. Google Maps gets the
 * start, the target and the path points; Waze and the other apps (geo URI) get the target only.
 * The last item opens the app's own map of the order on the driver tab.
 */
public class NavigationSelectorDialogFragment extends DialogFragment {

    private static final String GOOGLE_MAPS_DIRECTIONS_URL = "https://www.google.com/maps/dir/";
    private static final String WAZE_URL = "https://waze.com/ul";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // "to_lat"/"to_lon" are always set. "from_lat"/"from_lon" are absent when the start is
        // unknown or already at the target; "path_points" holds "lat,lng" strings, possibly none.
        Bundle args = getArguments();
        final String to = args.getString("to_lat") + "," + args.getString("to_lon");
        final String from = args.containsKey("from_lat") ? args.getString("from_lat") + "," + args.getString("from_lon") : null;
        List<String> pathPoints = args.getStringArrayList("path_points");
        final String waypoints = pathPoints == null || pathPoints.isEmpty() ? null : TextUtils.join("|", pathPoints);

        String[] apps = new String[]{
                getString(R.string.navigation_selector_dialog_google_maps),
                getString(R.string.navigation_selector_dialog_waze),
                getString(R.string.navigation_selector_dialog_other_app),
                getString(R.string.navigation_selector_dialog_driver_map)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.navigation_selector_dialog_title);
        builder.setItems(apps, (dialog, which) -> {
            if (which == 3) {
                // The app's own map of the order (the driver tab's map block, update 210).
                ServiceCommunicationHelper.getInstance(getActivity().getApplicationContext()).showFenrolixMap();
                return;
            }
            Intent intent;
            switch (which) {
                case 0:
                    // Parameters with a null value are left out of the URL.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlUtil.buildUrlForGetRequest(GOOGLE_MAPS_DIRECTIONS_URL,
                            "api", "1",
                            "origin", from == null ? null : UrlUtil.toHttpParam(from),
                            "destination", UrlUtil.toHttpParam(to),
                            "waypoints", waypoints == null ? null : UrlUtil.toHttpParam(waypoints),
                            "travelmode", "driving")));
                    break;
                case 1:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlUtil.buildUrlForGetRequest(WAZE_URL,
                            "ll", UrlUtil.toHttpParam(to),
                            "navigate", "yes")));
                    break;
                default:
                    intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + to + "?q=" + to)),
                            getString(R.string.navigation_selector_dialog_title));
                    break;
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastHelper.showToast(getActivity(), getString(R.string.navigation_selector_dialog_no_app), Toast.LENGTH_SHORT, true);
            }
        });
        builder.setNegativeButton(R.string.common_dialog_cancel, null);
        return builder.create();
    }

}
