/*
 * Collects device and OS identification from android.os.Build in two forms. The first is a
 * Base64-encoded single-line string that also carries Java heap use and the display metrics of the
 * given Activity. The second is an AndroidDeviceInfo bean holding only Build fields. The two
 * methods are independent and keep no state.
 */
package com.fenrolix.android.driverapp.util;

import android.app.Activity;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.fenrolix.android.driverapp.model.AndroidDeviceInfo;

import java.io.UnsupportedEncodingException;

public class DeviceInfoHelper {

    /**
     * Builds space-separated "key:value" pairs such as "device:X brand:Y ... mem:used/total
     * displaySize:WxH dpi:XxY ", then Base64-encodes the UTF-8 bytes with NO_WRAP so the result
     * contains no line breaks.
     */
    public static String getDeviceInfoAsString(Activity activity) {
        try {
            final String DEVICE_ID = Build.DEVICE;
            final String BRAND_ID = Build.BRAND;
            final String DISPLAY = Build.DISPLAY;
            final String HARDWARE = Build.HARDWARE;
            final String MANUFACTURER_ID = Build.MANUFACTURER;
            final String MODEL_ID = Build.MODEL;
            final String USER_ID = Build.USER;
            final String VERSION_CODENAME = Build.VERSION.CODENAME;
            final int VERSION_SDK_INT = Build.VERSION.SDK_INT;
            final String VERSION_RELEASE = Build.VERSION.RELEASE;
            // These figures are this process's Java heap as reported by Runtime, not device RAM;
            // "used" is computed as total minus free.
            final long freeMem = Runtime.getRuntime().freeMemory();
            final long totalMem = Runtime.getRuntime().totalMemory();
            DisplayMetrics metrics = new DisplayMetrics();
            // An Activity is required because the metrics are read from its window's default
            // display.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("device:")
                    .append(DEVICE_ID)
                    .append(" brand:")
                    .append(BRAND_ID)
                    .append(" display:")
                    .append(DISPLAY)
                    .append(" hardware:")
                    .append(HARDWARE)
                    .append(" manufacturer:")
                    .append(MANUFACTURER_ID)
                    .append(" model:")
                    .append(MODEL_ID)
                    .append(" user:")
                    .append(USER_ID)
                    .append(" versionCN:")
                    .append(VERSION_CODENAME)
                    .append(" versionSI:")
                    .append(VERSION_SDK_INT)
                    .append(" versionRl:")
                    .append(VERSION_RELEASE)
                    .append(" mem:").append(totalMem - freeMem).append("/").append(totalMem)
                    .append(" displaySize:").append(metrics.widthPixels).append("x")
                    .append(metrics.heightPixels)
                    .append(" dpi:").append(metrics.xdpi).append("x").append(metrics.ydpi)
                    .append(" ");
            final byte[] infoByteArray = infoBuilder.toString().getBytes("UTF-8");
            return Base64.encodeToString(infoByteArray, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills the bean from the same Build fields as the string form, but leaves out the build user,
     * memory and display metrics.
     */
    public static AndroidDeviceInfo getDeviceInfoAsBean() {
        final AndroidDeviceInfo deviceInfo = new AndroidDeviceInfo();
        deviceInfo.setDevice(Build.DEVICE);
        deviceInfo.setBrand(Build.BRAND);
        deviceInfo.setDisplay(Build.DISPLAY);
        deviceInfo.setHardware(Build.HARDWARE);
        deviceInfo.setManufacturer(Build.MANUFACTURER);
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setAndroidCodename(Build.VERSION.CODENAME);
        deviceInfo.setAndroidSdkInt(Build.VERSION.SDK_INT);
        deviceInfo.setAndroidRelease(Build.VERSION.RELEASE);
        return deviceInfo;
    }
}
