/*
 * A singleton that holds the application context and answers questions about the installed app:
 * package name, version, manifest meta-data, requested permissions and a device id. init must be
 * called once before getInstance; a second init throws, and so does getInstance before init.
 * Meta-data lookups read the package's ApplicationInfo each time, and the feature string there is
 * packed into bits and returned as uppercase hex. The device id mixes the Android ID, a
 * build-derived string and a hash of the financial phone number from Model, so Model must already
 * be set up.
 */
package com.fenrolix.android.driverapp.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenrolix.android.driverapp.model.Model;
import com.google.android.gms.common.util.Hex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AppInfoHelper {

    public static final String FOREGROUND_SERVICE_PERMISSION = "android.permission.FOREGROUND_SERVICE";
    public static final String GOOGLE_SERVICES_PERMISSION = "com.google.android.providers.gsf.permission.READ_GSERVICES";
    public static final String FCM_PERMISSION = "com.google.android.c2dm.permission.RECEIVE";
    public static final String REFERRER_SERVICE = "com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE";
    /**
     * Added by getGpsPermissions only on Android 10 and later, and removed by getPermissionList
     * below that level.
     */
    public static final String BACKGROUND_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    private static final String LOG_TAG = "AppInfoHelper";
    private static AppInfoHelper instance;
    /**
     * Holding the application context instead of the one passed in keeps the singleton from
     * holding on to an Activity.
     */
    private final Context appContext;

    private AppInfoHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    public static AppInfoHelper getInstance() {
        AppInfoHelper result = instance;
        if (result == null) {
            throw new IllegalStateException("Model is not initialized. Method init() should be called first.");
        }
        return result;
    }

    public static void init(Context context) {
        if (isInitialized()) {
            throw new IllegalStateException("PackageHelper already initialized");
        }
        instance = new AppInfoHelper(context);
    }

    public static boolean isInitialized() {
        return (instance != null);
    }

    public String getAppPackageName() {
        return appContext.getPackageName();
    }

    public String getAppVersion() {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Cannot define app version", e);
        }
    }

    public String getProtocolVersion() {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // Throws NullPointerException if the app has no meta-data or the key is missing;
            // toString turns a numeric value into text.
            return applicationInfo.metaData.get("com.fenrolix.driverapp.protocol.version").toString();
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Cannot define protocol version", e);
        }
    }

    /**
     * Get device identifier, built from the Android ID, a build-based pseudo ID and the financial phone number.
     */
    public String getDeviceId() {
        // Concatenating with "" turns a null part into the text "null", so every part still has a
        // hash.
        String androidId = "" + getAndroidId();
        String pseudoId = "" + getPseudoId();
        String idBasedOnPhoneNumber = "" + getIdBasedOnPhoneNumber();

        // The int hash is widened to long; e.g. androidId hash 5, pseudoId hash 1 and phone hash 2
        // give most 5 and less (1 << 32) | 2 = 4294967298. Setting or changing the financial phone
        // changes the id.
        long most = androidId.hashCode();
        long less = ((long) pseudoId.hashCode() << 32) | idBasedOnPhoneNumber.hashCode();

        UUID deviceUuid = new UUID(most, less);
        return deviceUuid.toString();
    }

    /**
     * @return Android ID of this device
     */
    private String getAndroidId() {
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return Pseudo ID derived from build properties
     */
    private String getPseudoId() {
        // A text "35" is concatenated with thirteen single digits, so the result is always 15
        // characters long; e.g. a BOARD of length 17 adds the digit 7.
        return "35"
                + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10
                + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10
                + Build.USER.length() % 10;
    }

    private String getIdBasedOnPhoneNumber() {
        String phoneNumber = Model.getInstance().getFinancialPhone();
        String phoneNumberUuid = null;
        if (!TextUtils.isEmpty(phoneNumber)) {
            // A name-based UUID from the phone number's bytes in the platform charset; an empty or
            // null number returns null.
            phoneNumberUuid = UUID.nameUUIDFromBytes(phoneNumber.getBytes()).toString();
        }
        return phoneNumberUuid;
    }

    private String[] getPermissions() {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Can be null when the manifest requests no permissions.
            return packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Cannot define app permission list", e);
        }
    }

    public List<String> getPermissionList() {
        String[] permissions = getPermissions();

        List<String> permissionList = new ArrayList<>();

        // With no requested permissions the result is an empty list, not null.
        if (permissions != null) {
            Collections.addAll(permissionList, permissions);
            // Background location permission is not requested below Android 10
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                permissionList.remove(BACKGROUND_LOCATION_PERMISSION);
            }
        }

        return permissionList;
    }

    /**
     * @return List of permissions required to start the application
     */
    public List<String> getStartPermissionList() {
        // Built in a fixed order: internet, then location, then notification permissions, whose
        // content depends on the API level.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.INTERNET);
        permissionList.addAll(getGpsPermissions());
        permissionList.addAll(getNotificationPermissions());
        return permissionList;
    }

    /**
     * @return Gps related permissions
     */
    public List<String> getGpsPermissions() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionList.add(BACKGROUND_LOCATION_PERMISSION);
        }
        return permissionList;
    }

    /**
     * @return Phone related permissions
     */
    public List<String> getPhonePermissions() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.CALL_PHONE);
        return permissionList;
    }

    /**
     * @return Storage related permissions
     */
    public List<String> getStoragePermissions() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionList;
    }

    /**
     * @return Notification related permissions
     */
    public List<String> getNotificationPermissions() {
        List<String> permissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return permissionList;
    }


    /**
     * Packs a meta-data string of '0' and '1' characters into bits, with character x going to bit
     * x % 8 of byte x / 8. E.g. "101000001" has 9 characters, so 2 bytes: byte 0 gets bits 0 and 2
     * (0x05), byte 1 gets bit 0 (0x01), giving "0501". An empty string returns "".
     */
    public String getAppSupportedFeatures() {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);

            String supportedFeatures = applicationInfo.metaData.get("com.fenrolix.driverapp.supportedFeatures").toString();

            int length = supportedFeatures.length();
            if (length == 0) {
                return "";
            }

            // Rounds up so a partial last group of bits still gets a byte.
            byte[] supported = new byte[length / 8 + (length % 8 > 0 ? 1 : 0)];

            int i = 0;
            int j = 0;
            for (int x = 0; x < supportedFeatures.length(); x++) {
                char bitValue = supportedFeatures.charAt(x);

                if (bitValue == '1') {
                    // The compound assignment narrows back to byte, so bit 7 gives the byte 0x80.
                    supported[i] |= (1 << j);
                } else if (bitValue != '0') {
                    // Any character other than '0' or '1' makes the whole call fail.
                    throw new RuntimeException("Illegal featureSet format: " + supportedFeatures);
                }

                ++j;
                if (j >= 8) {
                    ++i;
                    j = 0;
                }
            }

            return Hex.bytesToStringUppercase(supported);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Cannot define app feature set version", e);
        }
    }
}
