package com.fenrolix.android.driverapp.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private static List<String> lastRequested;

    /**
     * Location (fine and coarse) is what the app cannot work without: tracking, sectors and
     * the taximeter all read it.
     */
    public static boolean importantPermissionGranted(Activity activity) {
        return isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                && isGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Requests the start permissions (those the manifest asks for) that are not granted yet, with
     * REQUEST_NOT_RATIONALE_PERMISSION_CODE, whose result comes back to the activity. Background
     * location is asked for only once foreground location is granted, as Android ignores a request
     * that names both.
     *
     * @return true when the important permissions are already granted
     */
    public static boolean isEnoughPermissions(Activity activity) {
        AppInfoHelper appInfoHelper = AppInfoHelper.getInstance();
        List<String> requestedInManifest = appInfoHelper.getPermissionList();
        boolean important = importantPermissionGranted(activity);

        List<String> missingPermissions = new ArrayList<>();
        for (String permission : appInfoHelper.getStartPermissionList()) {
            if (!requestedInManifest.contains(permission) || isGranted(activity, permission)) {
                continue;
            }
            if (AppInfoHelper.BACKGROUND_LOCATION_PERMISSION.equals(permission) && !important) {
                continue;
            }
            missingPermissions.add(permission);
        }

        // The result comes back to the activity, which checks again: the same set is not asked for
        // twice in a row, so a refusal does not bring the request straight back.
        if (!missingPermissions.isEmpty() && !missingPermissions.equals(lastRequested)) {
            lastRequested = missingPermissions;
            ActivityCompat.requestPermissions(activity,
                    missingPermissions.toArray(new String[0]),
                    Const.REQUEST_NOT_RATIONALE_PERMISSION_CODE);
        }
        return important;
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
