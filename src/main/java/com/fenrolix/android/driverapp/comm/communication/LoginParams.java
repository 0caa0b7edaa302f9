/*
 * Holds the connection and login settings for a server session, read from SharedPreferences. Turns
 * them into a socket address, a deployment check URL and a "login" OutputRequest. create validates
 * the required preferences: it gathers every empty one into a single error, adds a separate error
 * for a non-numeric port, and builds the object only on success. createToOnlineLoginParams fills
 * only the version, feature-set and preference-derived fields, leaving city, ds name, callsign,
 * password, device id and port unset. shouldReconnect compares the connection-identifying fields
 * with a newer instance. Fields are volatile; the create, compare and port-setter methods are
 * synchronized, but plain getters and setters are not.
 */
package com.fenrolix.android.driverapp.comm.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.Time;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.model.AlwaysNewerAskChoice;
import com.fenrolix.android.driverapp.util.AppInfoHelper;
import com.fenrolix.android.driverapp.util.ErrorProneResult;
import com.fenrolix.android.driverapp.util.UrlUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginParams {

    /**
     * These are the five preference keys for the basic connection settings, and create reads each
     * of them.
     */
    public final static List<String> BASE_LOGIN_PARAMS = Arrays.asList(
            "SETTINGS_CONN_DEPLOYMENT",
            "SETTINGS_CONN_DS_NAME",
            "SETTINGS_CONN_SERVER_PORT",
            "SETTINGS_CONN_LOGIN",
            "SETTINGS_CONN_PASSWORD");

    /**
     * Prepended to the app version to form clientVersion.
     */
    private static final String APP_VERSION_PREFIX = "ad-";

    /**
     * Holds the SETTINGS_CONN_DEPLOYMENT value. It is used both to look up the host and as the
     * cityName sent at login.
     */
    private volatile String cityName;

    private volatile String dsName;

    private volatile String driverCallsign;

    private volatile String password;

    private volatile String deviceId;

    private volatile String clientVersion;

    private volatile String protocolVersion;

    private volatile String appFeatureSet;

    /**
     * Kept as text and parsed to an int only in createConnectAddress.
     */
    private volatile String serverPort;

    /**
     * The boolean preference, stored as the text "true" or "false".
     */
    private volatile String useGpsTaximeter;

    /**
     * Each of these two fields holds an AlwaysNewerAskChoice name, read as a string preference
     * that defaults to NEVER.
     */
    private volatile String useGpsForSectorAssigning;
    private volatile String useOrderToFieldForSectorAssigning;

    private volatile String financialPhoneAuthorizedToken;

    public synchronized void setServerPort(final String serverPort) {
        this.serverPort = serverPort;
    }

    public synchronized InetSocketAddress createConnectAddress() throws UnknownHostException {
        // getByName may block on a DNS lookup and throws UnknownHostException when the host cannot
        // be resolved.
        final InetAddress addr = InetAddress.getByName(UrlUtil.getDeploymentHost(cityName));
        // parseInt throws NumberFormatException for a null or non-numeric port, and for a
        // digits-only value beyond the int range. create rejects null and non-digit values, but
        // createToOnlineLoginParams leaves the port null unless setServerPort is called.
        // InetSocketAddress also throws IllegalArgumentException outside 0 to 65535, for example
        // for "70000", which passes create.
        return new InetSocketAddress(addr, Integer.parseInt(serverPort));
    }

    public synchronized String createDeploymentCheckUrl() {
        return UrlUtil.getDeploymentCheckUrl(cityName);
    }

    /**
     * Copies every field except serverPort into the request parameters; the port is used only for
     * the socket address.
     */
    public synchronized OutputRequest createLoginRequest() {
        final OutputRequest reqLogin = new OutputRequest("login");
        reqLogin.getParams().setCityName(getCityName());
        reqLogin.getParams().setDsName(getDsName());
        reqLogin.getParams().setDriverCallsign(getDriverCallsign());
        reqLogin.getParams().setPassword(getPassword());
        reqLogin.getParams().setClientVersion(getClientVersion());
        reqLogin.getParams().setProtocolVersion(getProtocolVersion());
        reqLogin.getParams().setAppFeatureSet(getAppFeatureSet());
        reqLogin.getParams().setDeviceId(getDeviceId());
        reqLogin.getParams().setUseGpsTaximeter(getUseGpsTaximeter());
        reqLogin.getParams().setUseGpsForSectorAssigning(getUseGpsForSectorAssigning());
        reqLogin.getParams().setUseOrderToFieldForSectorAssigning(getUseOrderToFieldForSectorAssigning());
        reqLogin.getParams().setFinancialPhoneAuthorizedToken(getFinancialPhoneAuthorizedToken());

        final Time loginTime = new Time();
        loginTime.setToNow();
        // format3339(false) gives a full date-time rather than a date-only value, in the local
        // time zone with its offset.
        reqLogin.getParams().setLoginTime(loginTime.format3339(false));

        return reqLogin;
    }

    /**
     * Builds a partial instance: no city, ds name, callsign, password, device id or port is set.
     * The context argument is not read.
     */
    public static LoginParams createToOnlineLoginParams(final Context context,
                                                        final SharedPreferences prefs) {
        final LoginParams result = new LoginParams();

        // TextUtils.concat returns a CharSequence, so toString is needed to get the version
        // String.
        final String appVersion = TextUtils.concat(APP_VERSION_PREFIX, AppInfoHelper
                .getInstance().getAppVersion()).toString();
        final String appProtocolVersion = AppInfoHelper.getInstance()
                .getProtocolVersion();
        final String appFeatureSet = AppInfoHelper.getInstance()
                .getAppSupportedFeatures();

        result.setClientVersion(appVersion);
        result.setProtocolVersion(appProtocolVersion);
        result.setAppFeatureSet(appFeatureSet);
        // An unset preference defaults to false and is stored as "false".
        result.setUseGpsTaximeter(Boolean.toString(prefs.getBoolean(
                "SETTINGS_PREFS_USE_GPS_TAXIMETER", false)));
        result.setUseGpsForSectorAssigning(prefs.getString(
                "SETTINGS_PREFS_USE_GPS_FOR_SECTOR_ASSIGNING",
                AlwaysNewerAskChoice.NEVER.name()));
        result.setUseOrderToFieldForSectorAssigning(prefs.getString(
                "SETTINGS_PREFS_USE_COMPLETED_ORDER_TO_FIELD_FOR_SECTOR_ASSIGNING",
                AlwaysNewerAskChoice.NEVER.name()));
        // Left null when no token has been saved.
        result.setFinancialPhoneAuthorizedToken(prefs.getString(
                "SETTINGS_FINANCIAL_PHONE_AUTHORIZED_TOKEN",
                null));

        return result;
    }

    /**
     * Returns an ErrorProneResult that carries either the collected error texts or, if none were
     * added, a fully filled LoginParams with device id and port.
     */
    public static ErrorProneResult<LoginParams> create(final Context context,
                                                       final SharedPreferences prefs) {

        final ErrorProneResult<LoginParams> result = new ErrorProneResult<LoginParams>();

        // Collects the display titles of missing settings in a fixed order: deployment, ds name,
        // callsign, password, port.
        final List<String> emptySettings = new ArrayList<String>();

        final String deploymentName = prefs.getString(
                "SETTINGS_CONN_DEPLOYMENT", null);
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(deploymentName)) {
            emptySettings.add(context.getString(R.string.settings_connection_deployment));
        }
        final String dsName = prefs.getString(
                "SETTINGS_CONN_DS_NAME", null);
        if (TextUtils.isEmpty(dsName)) {
            emptySettings.add(context.getString(R.string.settings_connection_ds_name));
        }
        final String callsign = prefs.getString(
                "SETTINGS_CONN_LOGIN", null);
        if (TextUtils.isEmpty(callsign)) {
            emptySettings.add(context.getString(R.string.settings_connection_callsign));
        }
        final String password = prefs.getString(
                "SETTINGS_CONN_PASSWORD", null);
        if (TextUtils.isEmpty(password)) {
            emptySettings.add(context.getString(R.string.settings_connection_password));
        }
        final String serverPort = prefs.getString(
                "SETTINGS_CONN_SERVER_PORT", null);
        if (TextUtils.isEmpty(serverPort)) {
            emptySettings.add(context.getString(R.string.settings_connection_server_port));
        }

        // All missing settings become one error. For example, if the ds name and password are
        // empty, the text is the warning, then ": ", then the two titles joined with ", ".
        if (!emptySettings.isEmpty()) {

            final String emptySettingsTitles = TextUtils.join(", ", emptySettings);

            final CharSequence errorText = TextUtils.concat(
                    context.getString(R.string.warning_settings_cannot_be_empty), ": ",
                    emptySettingsTitles);

            result.addError(errorText);
        }

        // isDigitsOnly("") is true, so an empty port produces only the missing-setting error. A
        // value such as "80a" or "-1" adds this second error, even alongside the first.
        if (serverPort != null && !TextUtils.isDigitsOnly(serverPort)) {

            final CharSequence errorText = TextUtils.concat(
                    context.getString(R.string.warning_setting_server_port_not_a_number), ": ",
                    serverPort);

            result.addError(errorText);
        }

        // The object is built only when the result reports success after both checks.
        if (result.isSuccessfull()) {
            final String appVersion = TextUtils.concat(APP_VERSION_PREFIX, AppInfoHelper
                    .getInstance().getAppVersion()).toString();
            final String appProtocolVersion = AppInfoHelper.getInstance()
                    .getProtocolVersion();
            final String appFeatureSet = AppInfoHelper.getInstance()
                    .getAppSupportedFeatures();

            final LoginParams lp = new LoginParams();

            lp.setCityName(deploymentName);
            lp.setDsName(dsName);
            lp.setDriverCallsign(callsign);
            lp.setPassword(password);
            lp.setClientVersion(appVersion);
            lp.setProtocolVersion(appProtocolVersion);
            lp.setAppFeatureSet(appFeatureSet);
            // The device id is set only on this path, not in createToOnlineLoginParams.
            lp.setDeviceId(AppInfoHelper.getInstance().getDeviceId());
            lp.setServerPort(serverPort);
            lp.setUseGpsTaximeter(Boolean.toString(prefs.getBoolean(
                    "SETTINGS_PREFS_USE_GPS_TAXIMETER", false)));
            lp.setUseGpsForSectorAssigning(prefs.getString(
                    "SETTINGS_PREFS_USE_GPS_FOR_SECTOR_ASSIGNING",
                    AlwaysNewerAskChoice.NEVER.name()));
            lp.setUseOrderToFieldForSectorAssigning(prefs.getString(
                    "SETTINGS_PREFS_USE_COMPLETED_ORDER_TO_FIELD_FOR_SECTOR_ASSIGNING",
                    AlwaysNewerAskChoice.NEVER.name()));
            lp.setFinancialPhoneAuthorizedToken(prefs.getString(
                    "SETTINGS_FINANCIAL_PHONE_AUTHORIZED_TOKEN",
                    null));

            result.setResult(lp);
        }

        return result;
    }

    private static boolean isEquals(final String s1, final String s2) {
        // Null-safe equality: two nulls are equal, and a null compared with a non-null is unequal
        // in either order. For example, isEquals(null, "a") and isEquals("a", null) are both
        // false.
        return s1 == null && s2 == null || s1 != null && s1.equals(s2);
    }

    /**
     * Returns true when the next instance is null or its port, city, ds name or callsign differs.
     * Password, versions, device id and preference flags are not compared, so changing only the
     * password returns false.
     */
    public synchronized boolean shouldReconnect(final LoginParams nextLoginParams) {
        if (nextLoginParams == null) {
            return true;
        }
        // Reads the field directly because the port has no getter.
        if (!isEquals(this.serverPort, nextLoginParams.serverPort)) {
            return true;
        }
        if (!isEquals(getCityName(), nextLoginParams.getCityName())) {
            return true;
        }
        if (!isEquals(getDsName(), nextLoginParams.getDsName())) {
            return true;
        }
        if (!isEquals(getDriverCallsign(), nextLoginParams.getDriverCallsign())) {
            return true;
        }
        return false;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(final String cityName) {
        this.cityName = cityName;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(final String dsName) {
        this.dsName = dsName;
    }

    public String getDriverCallsign() {
        return driverCallsign;
    }

    public void setDriverCallsign(final String driverCallsign) {
        this.driverCallsign = driverCallsign;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(final String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(final String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getAppFeatureSet() {
        return appFeatureSet;
    }

    public void setAppFeatureSet(final String appFeatureSet) {
        this.appFeatureSet = appFeatureSet;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUseGpsTaximeter() {
        return useGpsTaximeter;
    }

    public void setUseGpsTaximeter(final String useGpsTaximeter) {
        this.useGpsTaximeter = useGpsTaximeter;
    }

    public String getUseGpsForSectorAssigning() {
        return useGpsForSectorAssigning;
    }

    public void setUseGpsForSectorAssigning(final String useGpsForSectorAssigning) {
        this.useGpsForSectorAssigning = useGpsForSectorAssigning;
    }

    public String getUseOrderToFieldForSectorAssigning() {
        return useOrderToFieldForSectorAssigning;
    }

    public void setUseOrderToFieldForSectorAssigning(final String useOrderToFieldForSectorAssigning) {
        this.useOrderToFieldForSectorAssigning = useOrderToFieldForSectorAssigning;
    }

    public String getFinancialPhoneAuthorizedToken() {
        return financialPhoneAuthorizedToken;
    }

    public void setFinancialPhoneAuthorizedToken(final String financialPhoneAuthorizedToken) {
        this.financialPhoneAuthorizedToken = financialPhoneAuthorizedToken;
    }
}
