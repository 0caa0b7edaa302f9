/*
 * Builds the app's server URLs and query strings. Deployment URLs join HTTPS, a deployment name,
 * the fixed host suffix and a path. GET URLs join a base URL with key=value pairs and skip any
 * pair whose value is null. The toHttpParam overloads turn text, coordinates, coordinate lists and
 * rectangles into form-encoded values, because composeHttpParams appends values exactly as given.
 */
package com.fenrolix.android.driverapp.util;

import android.location.Location;
import android.text.TextUtils;

import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.model.geocode.Rectangle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlUtil {
    public static final String ENCODING = "UTF-8";

    private static final String INET_CHECK_URL = "https://dispatch.example/misc/gprs-test.txt";

    private static final String DEPLOYMENT_HOST_SUFFIX = ".dispatch.example";
    private static final String DEPLOYMENT_CHECK_URL_SUFFIX = "/mobile/rc/misc/gprs-test.txt";
    private static final String ERROR_REPORT_URL_SUFFIX = "/mobile/errorReport";

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    public static String getDeploymentHost(String hostPrefix) {
        // For prefix "abc" this returns "abc" followed by DEPLOYMENT_HOST_SUFFIX, with no scheme;
        // constructDeploymentUrl adds the scheme and a path to the same host form.
        return TextUtils.concat(hostPrefix, DEPLOYMENT_HOST_SUFFIX).toString();
    }

    public static String getDeploymentCheckUrl(String deployment) {
        return constructDeploymentUrl(deployment, DEPLOYMENT_CHECK_URL_SUFFIX);
    }

    public static String getErrorReportUrl(String deployment) {
        return constructDeploymentUrl(deployment, ERROR_REPORT_URL_SUFFIX);
    }

    private static String constructDeploymentUrl(String deployment, String urlSuffix) {
        return TextUtils.concat(HTTPS_PREFIX, deployment, DEPLOYMENT_HOST_SUFFIX, urlSuffix).toString();
    }

    public static String buildUrlForGetRequest(String baseUrl, Object... httpParams) {
        String httpGetRequest = composeHttpParams(httpParams);
        // The "?" is always added, so when every value is null the result ends in a bare "?".
        return baseUrl + "?" + httpGetRequest;
    }

    /**
     * Compose String with params from key-value pairs.
     * Pairs with null value are skipped, the rest are joined with '&'.
     */
    public static String composeHttpParams(Object... httpParams) {
        // Arguments come as key, value pairs: three arguments throw, while ("a", 1, "b", null,
        // "c", "x") gives "a=1&c=x". StringBuilder writes a null key as "null".
        if (httpParams.length % 2 != 0) {
            throw new IllegalArgumentException("Params should be set of key-value pairs, but now theirs length is not multiple of two");
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < httpParams.length; i += 2) {
            Object key = httpParams[i];
            Object value = httpParams[i + 1];
            if (value == null)
                continue;

            // The separator goes only before a pair that follows one already written, so skipped
            // pairs leave no leading or doubled '&'.
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            stringBuilder.append(key);
            stringBuilder.append("=");
            stringBuilder.append(value);
        }
        return stringBuilder.toString();
    }

    public static String toHttpParam(String httpString) {
        String escapedUri = httpString;
        try {
            // Form encoding turns spaces into '+' and ',' and '|' into %2C and %7C. Every Java
            // platform supports UTF-8, so the catch is not expected to run.
            escapedUri = URLEncoder.encode(httpString, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported encoding: " + ENCODING);
        }
        return escapedUri;
    }

    public static String toHttpParam(Location location) {
        return toHttpParam(GeoUtil.convert(location));
    }

    public static String toHttpParam(List<LatLng> latLngs) {
        StringBuilder latLngListString = new StringBuilder();
        // Pairs are joined raw and the whole string is encoded once, e.g. (1.5, 2.0) and (3.0,
        // 4.0) give "1.5%2C2.0%7C3.0%2C4.0"; an empty list gives an empty string.
        for (LatLng latLng : latLngs) {
            if (latLngListString.length() > 0) {
                // Delimit pairs by '|'
                latLngListString.append("|");
            }
            latLngListString.append(innerToHttpParam(latLng));
        }
        return toHttpParam(latLngListString.toString());
    }

    public static String toHttpParam(LatLng latLng) {
        return toHttpParam(innerToHttpParam(latLng));
    }

    /**
     * Uses Java's double text, so 0.0001 prints as "1.0E-4".
     */
    private static String innerToHttpParam(LatLng latLng) {
        // Delimit latitude and longitude by ','
        return latLng.getLat() + "," + latLng.getLng();
    }

    public static String toHttpParam(Rectangle rectangle) {
        StringBuilder result = new StringBuilder();
        // The northeast corner comes first, then the southwest one, before the single encoding
        // pass.
        result.append(innerToHttpParam(rectangle.getNortheast()))
                .append("|")
                .append(innerToHttpParam(rectangle.getSouthwest()));
        return toHttpParam(result.toString());
    }

    public static boolean isHttp(String url) {
        return url.startsWith(HTTP_PREFIX);    }

    public static boolean isHttps(String url) {
        return url.startsWith(HTTPS_PREFIX);
    }

    public static String getInetCheckUrl() {
        return INET_CHECK_URL;
    }
}
