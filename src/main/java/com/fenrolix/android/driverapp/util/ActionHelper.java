/*
 * Turns driver actions into server requests. Most public methods build an OutputRequest named
 * after a server command, fill its params from arguments, preferences or the Model singleton, and
 * pass it to ActivityCommunicationHelper. Requests go out in several styles: fire-and-forget
 * calls, Completables, and Rx Singles. The Singles move to the main thread and read their answer
 * from Model rather than from the result object, failing with DriverAppException when the result
 * is unsuccessful or Model holds nothing. Model is the shared state, and a few methods clear a
 * Model field before sending so the later read cannot pick up an earlier value. Other methods run
 * local flows instead: startup checks, phone calls, modal fragments, and dialogs for choosing a
 * serve time or completion status.
 */
package com.fenrolix.android.driverapp.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.activities.fragments.payment.EnterSmsCodeFragment;
import com.fenrolix.android.driverapp.activities.fragments.payment.RegisterMasterPassCardFragment;
import com.fenrolix.android.driverapp.comm.communication.LoginParams;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.exceptions.DriverAppException;
import com.fenrolix.android.driverapp.geo.LocationService;
import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.model.MasterPassPrefs;
import com.fenrolix.android.driverapp.model.MasterPassToken;
import com.fenrolix.android.driverapp.model.Message;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderAutoprocessingFilterType;
import com.fenrolix.android.driverapp.model.OrderCompletionParameters;
import com.fenrolix.android.driverapp.model.OrderCompletionStatus;
import com.fenrolix.android.driverapp.model.OrderFilter;
import com.fenrolix.android.driverapp.model.OrderFilters;
import com.fenrolix.android.driverapp.model.OrderProposal;
import com.fenrolix.android.driverapp.model.OrderRoute;
import com.fenrolix.android.driverapp.model.PaymentAggregatorName;
import com.fenrolix.android.driverapp.model.PaymentCard;
import com.fenrolix.android.driverapp.model.PaymentCardInfo;
import com.fenrolix.android.driverapp.model.WfpPaymentData;
import com.fenrolix.android.driverapp.model.WithdrawalInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class contains static methods, which perform major actions
 * in application (send request to server, invoke other activities to display
 * notification of other result)
 */
public class ActionHelper {

    private static final String LOG_TAG = "ActionHelper";

    /**
     * Play services are checked first, and because && short-circuits, the permission check never
     * runs when Play services are missing, so the method returns false after at most one dialog.
     */
    public static boolean isAppCanRun(Activity activity, FragmentManager fragmentManager) {
        return checkPlayServices(activity, fragmentManager) && PermissionHelper.isEnoughPermissions(activity);
    }

    /**
     * Returns true only when Play services report SUCCESS. For any other code a dialog is shown
     * and false is returned. When the user can fix the problem, Google's resolution dialog is
     * used, and its activity result comes back under PLAY_SERVICES_RESOLUTION_REQUEST. Otherwise
     * the app's own error dialog is shown.
     */
    private static boolean checkPlayServices(Activity activity, FragmentManager fragmentManager) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api.isGooglePlayServicesAvailable(activity);
        if (code != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(code)) {
                api.getErrorDialog(activity, code, Const.PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                DialogHelper.showErrorDialog("Play Services not supported by this device", fragmentManager);
            }
            return false;
        }
        return true;
    }

    /**
     * Convenience overload that always passes true for synchronous.
     */
    public static void login(Activity activity, FragmentManager fragmentManager) {
        login(activity, fragmentManager, true);
    }

    /**
     * Sends postLogin with device info, the current timezone id and the Firebase token. The
     * password read from preferences is used in this method only for the non-ASCII warning.
     */
    public static void login(Activity activity, FragmentManager fragmentManager, boolean synchronous) {
        Context appContext = activity.getApplicationContext();
        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // A missing password setting defaults to the empty string, which never matches the regex
        // below, so no warning is shown.
        String pass = settings.getString("SETTINGS_CONN_PASSWORD", "");

        // The pattern matches any password containing a character outside 0x20..0x7F, such as a
        // tab or an accented letter. Only a toast is shown in that case, and the login request
        // below is still sent.
        if (pass.matches(".*[^\\x20-\\x7F].*")) {
            ToastHelper.showToast(activity, appContext.getString(R.string.warning_password_contains_nonascii_symbols), Toast.LENGTH_LONG, true);
        }

        OutputRequest request = new OutputRequest("postLogin");
        String deviceInfo = DeviceInfoHelper.getDeviceInfoAsString(activity);
        request.getParams().setDeviceInfo(deviceInfo);
        // The timezone id comes from the device's current default zone at the moment of the call.
        request.getParams().setCurrentTimezone(Time.getCurrentTimezone());
        String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        request.getParams().setDeviceFirebaseToken(firebaseToken);
        // The synchronous flag is passed through unchanged; it is the only difference between the
        // two login overloads.
        ActivityCommunicationHelper.doServerRequest(request, appContext, fragmentManager, synchronous);
    }

    /**
     * Sends home location to server and handle result with completable
     * @param location location - home location
     * @param context application context
     * @param fragmentManager parent fragment manager
     * @return reactive completable object
     */
    public static Completable requestChangeHomeLocation(LatLng location, Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("submitHomeLocation");
        request.getParams().setLocation(location);
        // The trailing true is the same flag every Completable request in this class passes to
        // createServerRequestCompletable.
        return ActivityCommunicationHelper.createServerRequestCompletable(request, context, fragmentManager, true);
    }

    /**
     * Sends personal payment card to server and handle result with completable
     * @param cardNumber personal payment card number
     * @param context application context
     * @param fragmentManager parent fragment manager
     * @return reactive completable object
     */
    public static Completable requestSubmitPersonalPaymentCard(String cardNumber, Context context,
                                                               FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("submitPersonalPaymentCard");
        request.getParams().setPersonalPaymentCardNumber(cardNumber);
        return ActivityCommunicationHelper.createServerRequestCompletable(request, context, fragmentManager, true);
    }

    /**
     * Sends driver filter state to server, wait until operation complete
     * and return it.
     * @param type filter to set
     * @param context application context
     * @param fragmentManager parent fragment manager
     * @return completable which complete after operation complete with success or not
     */
    public static Completable requestChangeFilter(OrderAutoprocessingFilterType type, Context context,
                                                  FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("changeFilter");
        request.getParams().setAutoprocessingFilterType(type);
        return ActivityCommunicationHelper.createServerRequestCompletable(request, context, fragmentManager, true);
    }

    /**
     * Going online resends the login-time settings. LoginParams is rebuilt from default
     * preferences, then client and protocol versions, feature set, the three GPS and sector
     * options and the financial phone token are copied one by one onto the toOnline request.
     */
    public static void requestToOnline(Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("toOnline");

        // The parameters are built fresh on each call, so changes made in preferences since login
        // are picked up here.
        LoginParams loginParams = LoginParams.createToOnlineLoginParams(context,
                PreferenceManager.getDefaultSharedPreferences(context));
        request.getParams().setClientVersion(loginParams.getClientVersion());
        request.getParams().setProtocolVersion(loginParams.getProtocolVersion());
        request.getParams().setAppFeatureSet(loginParams.getAppFeatureSet());
        request.getParams().setUseGpsTaximeter(loginParams.getUseGpsTaximeter());
        request.getParams().setUseGpsForSectorAssigning(loginParams.getUseGpsForSectorAssigning());
        request.getParams().setUseOrderToFieldForSectorAssigning(loginParams.getUseOrderToFieldForSectorAssigning());
        request.getParams().setFinancialPhoneAuthorizedToken(loginParams.getFinancialPhoneAuthorizedToken());
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    /**
     * Handles three cases. If the helper is already initialized and phone is non-empty, only the
     * phone number is changed. If the helper is not initialized and Model says the financial phone
     * is validated, it is initialized from Model's MasterPass prefs, but only when those prefs
     * exist. Every other combination does nothing, for example an initialized helper with an empty
     * phone, or an unvalidated phone.
     */
    public static void initMasterPass(String phone, Context context) {
        Model model = Model.getInstance();
        if (MasterPassHelper.isInitialized() && !TextUtils.isEmpty(phone)) {
            MasterPassHelper.getInstance().changePhoneNumber(phone);
        } else if (!MasterPassHelper.isInitialized() && model.isFinancialPhoneValidated()) {
            MasterPassPrefs prefs = model.getMasterPassPrefs();
            // Without stored prefs there is nothing to initialize from, so the helper stays
            // uninitialized and a later call can try again.
            if (prefs != null) {
                MasterPassHelper.init(prefs, context);
            }
        }
    }

    /**
     * Opens the card registration fragment modally. The OTP flag travels in the arguments Bundle,
     * keyed by the enum constant's name.
     */
    public static void registerMasterPassCard(FragmentHolder fragmentHolder, boolean forceOtpValidation) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(Arg.FORCE_OTP_VALIDATION.name(), forceOtpValidation);
        fragmentHolder.showModalFragment(RegisterMasterPassCardFragment.class, arguments);
    }

    /**
     * Requests MasterPass token by backend and provides rx single which emits token result
     * @param masterPassAction - MasterPassAction
     * @param fragmentHolder - FragmentHolder
     * @return Single of MasterPassToken
     */
    public static Single<MasterPassToken> requestMasterPassTokenRx(MasterPassHelper.MasterPassAction masterPassAction,
                                                                   FragmentHolder fragmentHolder) {
        Context context = fragmentHolder.getContext();
        Model model = Model.getInstance();
        // The token is cleared before sending because the map below returns whatever token Model
        // holds at that moment. Without this, a token left from an earlier call could be returned
        // even if this request stored none.
        model.setMasterPassToken(null);

        OutputRequest request = new OutputRequest("getMasterPassToken");
        request.getParams().setMasterPassAction(masterPassAction);
        request.getParams().setAndroidDeviceInfo(DeviceInfoHelper.getDeviceInfoAsBean());
        // This pipeline is shared by most Rx methods here. The server observable gets 30 seconds,
        // timed on the computation scheduler, before a TimeoutException. Results then move to the
        // main thread, and the map turns each one into a value or a DriverAppException.
        // firstOrError keeps only the first emission and fails with NoSuchElementException if the
        // observable completes without one.
        return ActivityCommunicationHelper.createServerRequestObservable(request, context,
                fragmentHolder.getSupportFragmentManager())
                .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(serverResult -> {
                    // The token is taken from Model, not from serverResult. So a successful result
                    // alone is not enough: success with no stored token also ends in an error.
                    MasterPassToken token = Model.getInstance().getMasterPassToken();
                    if (serverResult.isSuccess() && token != null) {
                        return token;
                    } else {
                        // The error message is built by DataPopulator from this fixed prefix
                        // together with the failed result.
                        throw new DriverAppException(DataPopulator.populateErrorMessage("Error getting token", serverResult));
                    }
                }).firstOrError();
    }

    public static Single<WfpPaymentData> requestRegisterWfpCardRx(FragmentHolder fragmentHolder) {
        Context context = fragmentHolder.getContext();
        // Cleared for the same reason as the MasterPass token, so the map cannot return payment
        // data left from a previous registration.
        Model.getInstance().setWfpPaymentData(null);

        // No params are set; the command name alone makes up this request.
        OutputRequest request = new OutputRequest("registerWfpCard");
        return ActivityCommunicationHelper.createServerRequestObservable(request, context,
                fragmentHolder.getSupportFragmentManager())
                .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> {
                    WfpPaymentData wfpPaymentData = Model.getInstance().getWfpPaymentData();
                    // Both conditions must hold. A successful result whose handling left no
                    // WfpPaymentData in Model still fails the Single.
                    if (result.isSuccess() && wfpPaymentData != null) {
                        return wfpPaymentData;
                    } else {
                        throw new DriverAppException(DataPopulator.populateErrorMessage("Error preparing payment", result));
                    }
                }).firstOrError();
    }

    /**
     * Sends request to syncPaymentCards to server for synchronization of list of backend payment cards and
     * aggregator payment cards. Provides Single of PaymentCardInfo, which contain information of card balance
     * @param backendPaymentCards - List<PaymentCard> from server
     * @param paymentAggregatorName - payment aggregator of the cards
     * @param fragmentHolder - FragmentHolder
     * @return Single of PaymentCardInfo
     */
    public static Single<PaymentCardInfo> requestSyncPaymentCardsRx(List<PaymentCard> backendPaymentCards,
                                                                    PaymentAggregatorName paymentAggregatorName,
                                                                    FragmentHolder fragmentHolder) {
        OutputRequest request = new OutputRequest("syncPaymentCards");
        // The financial phone token is read from Model at call time and sent with the card list
        // and the aggregator name.
        request.getParams().setFinancialPhoneAuthorizedToken(Model.getInstance().getFinancialPhoneAuthorizedToken());
        request.getParams().setPaymentCards(backendPaymentCards);
        request.getParams().setPaymentAggregator(paymentAggregatorName);
        return ActivityCommunicationHelper.createServerRequestObservable(request, fragmentHolder.getContext(),
                fragmentHolder.getSupportFragmentManager())
                .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> {
                    // The card balance information is read from Model once the result arrives on
                    // the main thread. Success needs both a successful result and a non-null
                    // PaymentCardInfo.
                    PaymentCardInfo paymentCardInfo = Model.getInstance().getPaymentCardInfo();
                    if (result.isSuccess() && paymentCardInfo != null) {
                        return paymentCardInfo;
                    } else {
                        throw new DriverAppException(DataPopulator.populateErrorMessage("Error synchronizing payment cards", result));
                    }
                }).firstOrError();
    }

    /**
     * Sends request to getPaymentCards to server. Provides Single of PaymentCardInfo, which contain information of card balance
     * @param fragmentHolder - FragmentHolder
     * @return Single of PaymentCardInfo
     */
    public static Single<PaymentCardInfo> requestGetPaymentCardsRx(FragmentHolder fragmentHolder) {
        OutputRequest request = new OutputRequest("getPaymentCards");
        // Only the financial phone token is sent. The card list that comes back is read from
        // Model, exactly as in the sync request.
        request.getParams().setFinancialPhoneAuthorizedToken(Model.getInstance().getFinancialPhoneAuthorizedToken());
        return ActivityCommunicationHelper.createServerRequestObservable(request, fragmentHolder.getContext(),
                fragmentHolder.getSupportFragmentManager())
                .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> {
                    PaymentCardInfo paymentCardInfo = Model.getInstance().getPaymentCardInfo();
                    if (result.isSuccess() && paymentCardInfo != null) {
                        return paymentCardInfo;
                    } else {
                        throw new DriverAppException(DataPopulator.populateErrorMessage("Error getting payment cards", result));
                    }
                }).firstOrError();
    }

    /**
     * When MasterPass is disabled, no request is made. Instead a Single that succeeds at once with
     * a fixed status is returned, so callers can chain on it without checking the flag themselves.
     */
    public static Single<MasterPassHelper.MasterPassStatus> syncMasterPassPaymentCards(FragmentHolder fragmentHolder) {
        return PaymentHelper.isMasterPassEnabled() ?
                MasterPassHelper.getInstance().syncCards(fragmentHolder) :
                Single.just(new MasterPassHelper.MasterPassStatus("0000000000000000"));
    }

    /**
     * Sends request to deletePaymentCards to server. Provides Single of PaymentCardInfo, which contain information of card balance
     * Request contain list of PaymentCard, which need to delete
     * @param deletedPaymentCards - List of PaymentCard, which must be deleted
     * @param fragmentHolder - FragmentHolder
     * @return Single of PaymentCardInfo
     */
    public static Single<PaymentCardInfo> requestDeletePaymentCardsRx(List<PaymentCard> deletedPaymentCards,
                                                                      FragmentHolder fragmentHolder) {
        OutputRequest request = new OutputRequest("deletePaymentCards");
        request.getParams().setPaymentCards(deletedPaymentCards);
        // The same PaymentCard params setter used by sync carries the list of cards to delete
        // here.
        request.getParams().setFinancialPhoneAuthorizedToken(Model.getInstance().getFinancialPhoneAuthorizedToken());
        return ActivityCommunicationHelper.createServerRequestObservable(request, fragmentHolder.getContext(),
                fragmentHolder.getSupportFragmentManager())
                .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> {
                    PaymentCardInfo paymentCardInfo = Model.getInstance().getPaymentCardInfo();
                    if (result.isSuccess() && paymentCardInfo != null) {
                        return paymentCardInfo;
                    } else {
                        throw new DriverAppException(DataPopulator.populateErrorMessage("Error delete payment cards", result));
                    }
                }).firstOrError();
    }


    /**
     * Creates MasterPass payment with done parameters and creates PaymentCardInfo with new balance
     * @param amount amount field of payment
     * @param paymentCard payment card for upload balance of driver
     * @param checkout MasterPass payment token
     * @param fragmentHolder instance of FragmentHolder
     * @return Single of PaymentCardInfo
     */
    public static Single<PaymentCardInfo> requestCommitMasterPassPaymentRx(String amount, PaymentCard paymentCard,
                                                                           String checkout, FragmentHolder fragmentHolder) {
        // The amount is sent as the given string without parsing. The card's external id and
        // aggregator come from the card object, so a null paymentCard throws NullPointerException
        // before anything is sent.
        OutputRequest request = new OutputRequest("addToBalance");
        request.getParams().setMasterPassPaymentToken(checkout);
        request.getParams().setAmount(amount);
        request.getParams().setCardId(paymentCard.getExternalId());
        request.getParams().setPaymentAggregator(paymentCard.getPaymentAggregator());
        request.getParams().setFinancialPhoneAuthorizedToken(Model.getInstance().getFinancialPhoneAuthorizedToken());
        return ActivityCommunicationHelper.createServerRequestObservable(request, fragmentHolder.getContext(),
                fragmentHolder.getSupportFragmentManager())
                .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> {
                    // The new balance is read from Model rather than computed from the amount
                    // sent.
                    PaymentCardInfo paymentCardInfo = Model.getInstance().getPaymentCardInfo();
                    if (result.isSuccess() && paymentCardInfo != null) {
                        return paymentCardInfo;
                    } else {
                        throw new DriverAppException(DataPopulator.populateErrorMessage("Error commit master pass payment", result));
                    }
                }).firstOrError();
    }

    public static void requestBalanceInfo(Context context, FragmentManager fragmentManager) {
        // Nothing is returned, so the caller gets no handle on when or whether the balance
        // arrives.
        OutputRequest request = new OutputRequest("getBalance");
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static Single<WithdrawalInfo> requestWithdrawalInfoRx(FragmentHolder fragmentHolder) {
        Context context = fragmentHolder.getContext();
        OutputRequest request = new OutputRequest("getWithdrawalInfo");
        // Unlike most Rx methods here, no timeout is applied. The Single therefore ends only when
        // the server observable emits, fails or completes.
        return ActivityCommunicationHelper.createServerRequestObservable(request, context,
                fragmentHolder.getSupportFragmentManager())
                .observeOn(AndroidSchedulers.mainThread())
                .map(serverResult -> {
                    WithdrawalInfo withdrawalInfo = Model.getInstance().getWithdrawalInfo();
                    if (serverResult.isSuccess() && withdrawalInfo != null) {
                        return withdrawalInfo;
                    } else {
                        throw new DriverAppException(DataPopulator.populateErrorMessage("Error getting withdrawal info", serverResult));
                    }
                }).firstOrError();
    }

    /**
     * The SMS code fragment is shown before the code request is sent. The phone number is handed
     * to the fragment through the arguments Bundle, keyed by the FINANCIAL_PHONE_NUMBER name.
     */
    public static void confirmFinancialPhoneNumber(String financialPhone, FragmentHolder fragmentHolder) {
        Context context = fragmentHolder.getContext();
        Bundle arguments = new Bundle();
        arguments.putString(Arg.FINANCIAL_PHONE_NUMBER.name(), financialPhone);
        fragmentHolder.showModalFragment(EnterSmsCodeFragment.class, arguments);
        // The code request is sent right after the fragment is requested, without waiting for it
        // to appear.
        requestFinancialPhoneConfirmCode(financialPhone, context);
    }

    public static void requestFinancialPhoneConfirmCode(String phone, Context context) {
        OutputRequest request = new OutputRequest("requestFinancialPhoneConfirmCode");
        request.getParams().setFinancialPhone(phone);
        // A null FragmentManager is passed, so this works for callers that only have a Context.
        ActivityCommunicationHelper.doServerRequest(request, context, null);
    }

    /**
     * Stores the new phone in default preferences with apply(). This updates the in-memory
     * preferences immediately and writes to disk in the background. It then calls initMasterPass
     * with the same phone, so an initialized MasterPass helper switches to it.
     */
    public static void processFinancialPhoneChange(String phoneToValidate, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("SETTINGS_PREFS_FINANCIAL_PHONE", phoneToValidate)
                .apply();

        initMasterPass(phoneToValidate, context);
    }

    public static void changeFinancialPhoneNumber(Context context) {
        // Everything that has to be reset when the financial phone changes is decided inside
        // Model; this method only forwards the context.
        Model.getInstance().clearOnFinancialPhoneChange(context);
    }

    /**
     * The privacy policy URL comes from string resources and is opened by whichever app handles
     * ACTION_VIEW for it.
     */
    public static void showEtaximoPrivacyPolicy(Activity activity) {
        Resources resources = activity.getResources();
        String url = resources.getString(R.string.etaximo_privacy_policy_url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Sends given route to server and await for response
     * @param order order used to create route
     * @param routeType type of route
     * @param points waypoints to use to create route
     * @param context application context
     * @param fragmentManager parent fragment manager
     */
    public static void requestOrderRoute(Order order, OrderRoute.RouteType routeType, List<LatLng> points,
                                         Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("requestOrderRoute");
        // The order id is sent as a string, together with the route type and the waypoint list.
        request.getParams().setOrderId(order.getIdAsString());
        request.getParams().setRouteType(routeType);
        request.getParams().setWaypoints(points);
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void requestTemporalPriority(Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("requestTemporalPriority");
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    /**
     * Sends given route to server and returns a Single which waits for server answer.
     *
     * @param order             order for which route will calculated
     * @param routeType         type of route
     * @param points            route waypoints
     * @param fragmentHolder    FragmentHolder
     * @return                  Single which emits the calculated route stored
     * in order
     */
    @SuppressWarnings("unchecked")
    public static Single<List<LatLng>> requestOrderRouteRx(Order order, OrderRoute.RouteType routeType, List<LatLng> points,
                                       FragmentHolder fragmentHolder) {
        // Builds exactly the same requestOrderRoute params as the fire-and-forget
        // requestOrderRoute above.
        OutputRequest request = new OutputRequest("requestOrderRoute");
        request.getParams().setOrderId(order.getIdAsString());
        request.getParams().setRouteType(routeType);
        request.getParams().setWaypoints(points);
        return ActivityCommunicationHelper.createServerRequestObservable(request, fragmentHolder.getContext(),
                fragmentHolder.getSupportFragmentManager())
                .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> {
                    // The route is taken from the matching order in Model's active proposal
                    // orders, not from the order argument. The match compares ids with equals.
                    Model model = Model.getInstance();
                    List<Order> orderList = model.getActiveProposalOrders();
                    Order targetOrder = null;
                    for (Order listOrder : orderList) {
                        if (listOrder.getId().equals(order.getId())) {
                            targetOrder = listOrder;
                            break;
                        }
                    }
                    // Two cases end in DriverAppException: an unsuccessful result, and a
                    // successful one whose order is no longer among the active proposals.
                    if (result.isSuccess() && targetOrder != null) {
                        // RxJava 2 does not accept null from map, so a route map with no entry for
                        // routeType ends the Single with a NullPointerException instead of a value.
                        return targetOrder.getOrderRouteMap().get(routeType);
                    } else {
                        throw new DriverAppException(DataPopulator.populateErrorMessage("Error request order route", result));
                    }
                }).firstOrError();
    }

    public static void requestClientLocation(Order order, Context context) {
        OutputRequest request = new OutputRequest("requestClientLocation");
        request.getParams().setOrderId(order.getIdAsString());
        // Goes through the background request path, which takes only the request and a Context,
        // with no FragmentManager.
        ActivityCommunicationHelper.doBackgroundServerRequest(request, context);
    }

    public static void toWaitingStatus(Order order, Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("toWaitingStatus");
        request.getParams().setOrderId(order.getIdAsString());
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void pause(Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("pause");
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void unpause(Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("unpause");
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void toDrivingStatus(Order order, Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("toDrivingStatus");
        request.getParams().setOrderId(order.getIdAsString());
        // For GPS taximeter orders, the ride start is stamped on the device as current epoch
        // milliseconds in a decimal string, plus the timezone id. Other orders send only the order
        // id.
        if (order.isGpsTaximeterUsed()) {
            request.getParams().setTimelineInitialValue(System.currentTimeMillis() + "");
            request.getParams().setCurrentTimezone(Time.getCurrentTimezone());
        }
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void toDriverLateStatus(Order order, Context context, FragmentManager fragmentManager) {
        // No request is sent here. Only the driver-late dialog is shown for the order's id, with
        // false as its last argument.
        DialogHelper.showDriverLateDialog(order.getId(), fragmentManager, false);
    }

    /**
     * Creates request parameters to complete order and sends complete order request
     *
     * @param order             order which need complete
     * @param completionParams  order completion params
     * @param activity          calling activity
     * @param fragmentManager   fragment manager which can be used from dialog builder
     */
    public static void completeOrder(Order order, OrderCompletionParameters completionParams,
                                     Activity activity, FragmentManager fragmentManager) {
        // The application context is used for the request and for stopping routing; the activity
        // itself is used only for the toast.
        Context context = activity.getApplicationContext();
        // The completion status is chosen only when the params carry none, and Model's list
        // decides. An empty list shows a toast and nothing is sent. More than one status opens a
        // dialog with the order and params, and this call returns without sending. Exactly one is
        // filled in automatically and the flow continues.
        if (completionParams.getCompletionStatus() == null) {
            List<OrderCompletionStatus> completionStatusList = Model.getInstance().getCompletionStatuses();
            if (completionStatusList.isEmpty()) {
                ToastHelper.showToast(activity, "No completion status found", Toast.LENGTH_LONG, true);
                return;
            } else if (completionStatusList.size() > 1) {
                DialogHelper.showSelectOrderCompletionStatusDialog(order, completionParams, fragmentManager);
                return;
            } else {
                completionParams.setCompletionStatus(completionStatusList.get(0));
            }
        }

        OrderCompletionStatus status = completionParams.getCompletionStatus();

        // Routing is stopped only after a completion status is known. The two early returns above
        // leave routing running.
        LocationService.stopRouting(context);

        // The collected route data is read after routing has stopped. Location data is attached
        // only when the encoded string is non-empty; null or empty leaves the parameter unset.
        String encodedCollectedDataJson = Model.getInstance().getRouteData().getDataForSending();
        OutputRequest request = new OutputRequest("completeOrder");
        request.getParams().setOrderId(order.getIdAsString());
        // The status id is sent as a string, alongside any change-to-bonuses value from the
        // params.
        request.getParams().setCompletionStatusId(status.getIdAsString());
        request.getParams().setChangeToBonuses(completionParams.getChangeToBonuses());
        if (!TextUtils.isEmpty(encodedCollectedDataJson)) {
            request.getParams().setLocationData(encodedCollectedDataJson);
        }
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void requestOrderCardPayment(Order order, Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("requestOrderCardPayment");
        request.getParams().setOrderId(order.getIdAsString());
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    /**
     * Creates request parameters to finish ride of given order and sends
     * finish ride request to server
     *
     * @param order             order which ride must be finished
     * @param context           application context
     * @param fragmentManager   fragment manager which can be used from dialog builder
     */
    public static void finishRide(Order order, Context context, FragmentManager fragmentManager) {
        // Unlike completeOrder, there is no status to choose first, so routing stops
        // unconditionally at the start.
        LocationService.stopRouting(context);

        String encodedCollectedDataJson = Model.getInstance().getRouteData().getDataForSending();
        OutputRequest request = new OutputRequest("finishRide");
        request.getParams().setOrderId(order.getIdAsString());
        if (!TextUtils.isEmpty(encodedCollectedDataJson)) {
            request.getParams().setLocationData(encodedCollectedDataJson);
        }
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void leaveSector(Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("leaveSector");
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void showSectorQueue(int sectorId, Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("getSectorQueue");
        // The int sector id is sent as a string; for example, 12 becomes "12".
        request.getParams().setSectorId(sectorId + "");
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void assignToSector(int sectorId, Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("toSector");
        request.getParams().setSectorId(sectorId + "");
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void requestOrderStat(int pageNumber, Context context, FragmentManager fragmentManager) {
        // The requested page is recorded in Model's transient data before sending, while the
        // request itself carries the page only as a string, such as 3 sent as "3".
        Model.getInstance().getTransientData().setOrderStatCompletedOrdersPageNumber(pageNumber);

        OutputRequest request = new OutputRequest("getOrderStat");
        request.getParams().setPageNumber(((Integer) pageNumber).toString());
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void requestBookPreliminaryOrder(Order order, Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("bookPreliminary");
        request.getParams().setOrderId(order.getIdAsString());
        // Booking sends the order's accept token along with its id, the same pair that
        // fillProposalParams uses for accept and reject.
        request.getParams().setAcceptToken(order.getAcceptToken());
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    /**
     * Build OutputRequest to accept order. In case, when serve time not
     * specified and there are multiple serve time variants, shows a dialog
     * box where user manually selects serve time.
     *
     * @param proposal          proposal of order which must be accepted
     * @param context           application context
     * @param fragmentManager   fragment manager which can be used from dialog builder
     */
    public static void requestAcceptOrder(OrderProposal proposal, Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("acceptOrder");
        // The order id, accept token and proposal type are filled in first. That way the same
        // request object can be sent directly or handed to the serve-time dialog.
        fillProposalParams(proposal, request, context);

        Order order = proposal.getOrder();
        // A preset serve time skips the choice entirely; only orders without one get serve-time
        // variants.
        if (TextUtils.isEmpty(order.getServeTime())) {
            // Throws IllegalArgumentException for an unsupported proposal type, and nothing is
            // sent in that case.
            List<Integer> variants = chooseServeTimeVariants(proposal, context);

            // With several variants, the dialog receives both the accept request and a ready-made
            // reject request, and the decision is left to it. For example, an autoprocessing
            // proposal with an ETA of 125 seconds yields [3, 5, 8] and opens the dialog. Exactly
            // one variant is set as the time automatically, and zero variants sends the request
            // with no time.
            if (variants.size() > 1) {
                DialogHelper.showSelectServeTimeDialog(request,
                        createOrderProposalRejectingRequest(proposal, context), variants, fragmentManager);
            } else {
                if (!variants.isEmpty()) {
                    request.getParams().setTime(variants.get(0).toString());
                }
                ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
            }
        } else {
            ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
        }
    }

    public static void requestRejectOrder(OrderProposal proposal, Context context, FragmentManager fragmentManager) {
        // Rejection uses the same helper that prepares the reject request for the serve-time
        // dialog, so both paths send identical params.
        OutputRequest request = createOrderProposalRejectingRequest(proposal, context);
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void requestInformOrderProposalShown(Order order, Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("informOrderProposalShown");
        request.getParams().setOrderId(order.getIdAsString());
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    /**
     * Reuses fillProposalParams, so a reject carries the same id, accept token and proposal type
     * as an accept.
     */
    private static OutputRequest createOrderProposalRejectingRequest(OrderProposal proposal, Context context) {
        OutputRequest request = new OutputRequest("rejectOrder");
        fillProposalParams(proposal, request, context);
        return request;
    }

    private static void fillProposalParams(OrderProposal proposal, OutputRequest request, Context context) {
        Order order = proposal.getOrder();
        request.getParams().setOrderId(order.getIdAsString());
        request.getParams().setAcceptToken(order.getAcceptToken());
        // The proposal type is sent by enum name. When findById finds no CoreType, the parameter
        // is left out rather than failing the request.
        OrderProposal.CoreType proposalType = OrderProposal.CoreType.findById(proposal.getProposalType());
        if (proposalType != null) {
            request.getParams().setOrderProposalType(proposalType.name());
        }
    }

    /**
     * Maps the proposal type to its list of serve-time variants. Imperative proposals have their
     * own list. Proposed, on-air and GPS proposals share the proposed list. The two autoprocessing
     * types derive their variants from the ETA.
     */
    private static List<Integer> chooseServeTimeVariants(OrderProposal proposal, Context context) {
        Model model = Model.getInstance();
        switch (proposal.getProposalType()) {
            case OrderProposal.TYPE_IMPERATIVE:
                return model.getImperativeOrderServeTimeVariants();

            case OrderProposal.TYPE_PROPOSED:
            case OrderProposal.TYPE_ON_AIR:
            case OrderProposal.TYPE_GPS:
                return model.getProposedOrderServeTimeVariants();

            case OrderProposal.TYPE_ETAXIMO:
            case OrderProposal.TYPE_ETAXIMO_SOFT:
                return chooseServeTimeVariantsForAutoprocessing(proposal, context, model);

            default:
                throw new IllegalArgumentException("Unsupported proposal type: " + proposal.getProposalType());
        }
    }

    private static List<Integer> chooseServeTimeVariantsForAutoprocessing(OrderProposal proposal, Context context,
                                                                          Model model) {
        // The ETA is an Integer that may be null; in that case the proposed-order list is used
        // instead of computed variants.
        Integer eta = proposal.getEstimatedTimeOfArrival();
        if (eta != null) {
            return generateEtaBasedServeTimeVariants(eta);
        } else {
            return model.getProposedOrderServeTimeVariants(); // default for the case if eta is not known
        }
    }

    // eta is in seconds; variants are in whole minutes, rounded up
    private static List<Integer> generateEtaBasedServeTimeVariants(int eta) {
        // Computes the ceiling of eta/60 with integer arithmetic. For example, eta 125 gives
        // 125/60 = 2 with remainder 5, so val becomes 3 and the variants are [3, 5, 8]. An eta of
        // exactly 120 gives [2, 4, 7], and an eta of 0 gives [0, 2, 5].
        int val = eta / 60;
        if (eta % 60 > 0) {
            ++val;
        }
        // The list always has three entries, so an ETA-based proposal without a serve time always
        // reaches the selection dialog in requestAcceptOrder.
        List<Integer> variants = new ArrayList<>();
        variants.add(val);
        variants.add(val + 2);
        variants.add(val + 5);
        return variants;
    }

    public static void downInQueue(Context context, FragmentManager fragmentManager) {
        // Carries no params; the command name alone makes up the request.
        OutputRequest request = new OutputRequest("downInQueue");
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    /**
     * Calls to dispatcher. Requires CALL_PHONE permission granted
     * @param fragmentActivity calling activity instance
     */
    public static void callToOperator(Activity fragmentActivity) {
        // The operator phone comes from default preferences. A missing or empty value shows a
        // short error toast instead of placing a call.
        Context appContext = fragmentActivity.getApplicationContext();
        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(appContext);
        String phone = settings.getString("SETTINGS_PREFS_OPERATOR_PHONE", null);
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showToast(fragmentActivity,
                    appContext.getString(R.string.error_operator_phone_not_set),
                    Toast.LENGTH_SHORT,
                    true);
        } else {
            startCallIntent(phone, fragmentActivity);
        }
    }

    /**
     * Calls to client. Requires CALL_PHONE permission granted
     * @param fragmentActivity calling activity instance
     */
    public static void callToClient(Activity fragmentActivity) {
        // Does nothing, and gives no feedback, when there is no executing order or its client
        // phone is empty.
        Model model = Model.getInstance();
        if (model.getExecutingOrder() != null) {
            String phone = model.getExecutingOrder().getClientPhone();
            if (!TextUtils.isEmpty(phone)) {
                startCallIntent(phone, fragmentActivity);
            }
        }
    }

    private static void startCallIntent(String phone, Activity fragmentActivity) {
        // The call intent is built first but started only when CALL_PHONE is granted. Otherwise a
        // toast naming the permission is shown and the permission is requested under
        // REQUEST_CALL_PERMISSION_CODE. No call is placed in that branch, so the user has to
        // trigger the call again.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        if (ActivityCompat.checkSelfPermission(fragmentActivity, Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            ToastHelper.showToast(fragmentActivity,
                    fragmentActivity.getString(R.string.permissions_requested)
                            + Manifest.permission.CALL_PHONE, Toast.LENGTH_SHORT, true);
            ActivityCompat.requestPermissions(fragmentActivity,
                    new String[]{Manifest.permission.CALL_PHONE},
                    Const.REQUEST_CALL_PERMISSION_CODE);
        } else {
            fragmentActivity.startActivity(callIntent);
        }
    }

    public static void requestDeleteMessage(Message message, Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("deleteMessage");
        request.getParams().setMessageId(message.getIdAsString());
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void sendAlarm(Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("sendMessage");
        // The alarm text comes from resources, and the recipient type, message type and importance
        // are fixed codes sent as strings.
        String alarmText = context.getString(R.string.alarm_message_text);
        request.getParams().setMessageText(alarmText);
        request.getParams().setMessageRecipientType("4");
        request.getParams().setMessageType("7");
        request.getParams().setMessageImportance("3");
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void sendMessage(String text, int recipientType, String recipientName,
                                   Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("sendMessage");
        request.getParams().setMessageText(text);
        // recipientType is a view id from the new-message dialog, not a protocol code; it is
        // translated here into the string codes the server expects. Any other id throws
        // IllegalArgumentException before anything is sent.
        switch (recipientType) {
            case R.id.create_new_message_dialog_recipient_type_driver:
                request.getParams().setMessageRecipientType("1"); // kind of recipient: DRIVER_ID
                request.getParams().setMessageType("2"); // kind of type: TO_DRIVER;
                // Only the driver branch sets a recipient id, and that id is the recipientName
                // text as given.
                request.getParams().setMessageRecipientId(recipientName);
                request.getParams().setMessageImportance("1");
                break;
            case R.id.create_new_message_dialog_recipient_type_operators:
                request.getParams().setMessageRecipientType("3"); // kind of recipient: OPERATOR_ID
                request.getParams().setMessageType("1"); // kind of type: TO_OPERATOR;
                request.getParams().setMessageImportance("1");
                break;
            default:
                throw new IllegalArgumentException("unsupported recipient type");
        }
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void requestOrders(Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("getData");
        // Each getData helper sends a space-separated list of data names in requestedData. Here
        // the value becomes "ordersOnAir preliminaryOrders reservedOrders".
        String requestedData = TextUtils.join(" ", Arrays.asList(
                "ordersOnAir",
                "preliminaryOrders",
                "reservedOrders"));
        request.getParams().setRequestedData(requestedData);
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void requestSectors(Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("getData");
        // A single name is joined with no separator, so requestedData is just "sectors".
        String requestedData = TextUtils.join(" ", Arrays.asList(
                "sectors"));
        request.getParams().setRequestedData(requestedData);
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void requestMessages(Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("getData");
        // Four names are joined into one request, so all message groups are asked for in a single
        // getData call.
        String requestedData = TextUtils.join(" ", Arrays.asList(
                "commonMessages",
                "personalMessages",
                "noticeMessages",
                "requestMessages"));
        request.getParams().setRequestedData(requestedData);
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static void askForCall(Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("sendMessage");
        // Follows the same pattern as sendAlarm, with a canned text from resources, but uses the
        // operator recipient type from sendMessage and importance "2".
        String alarmText = context.getString(R.string.ask_for_call_text);
        request.getParams().setMessageText(alarmText);
        request.getParams().setMessageRecipientType("3"); // kind of recipient: OPERATOR_ID
        request.getParams().setMessageType("7");
        request.getParams().setMessageImportance("2");
        ActivityCommunicationHelper.doServerRequest(request, context, fragmentManager);
    }

    public static Completable sendProfilePhoto(byte[] bitmapBytes, Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("sendProfilePhoto", true);
        // The photo bytes are Base64 encoded with NO_WRAP, so the string has no line breaks. For
        // example, 3 bytes become 4 characters and 1000 bytes become 1336.
        String profilePhotoEncoded = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
        request.getParams().setProfilePhoto(profilePhotoEncoded);
        return ActivityCommunicationHelper.createServerRequestCompletable(request, context, fragmentManager, true);
    }

    public static Completable getSelectedCarClasses(Context context, FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("getSelectedCarClasses");
        // Returns a Completable, so the caller learns only success or failure; no car class data
        // is emitted to it.
        return ActivityCommunicationHelper.createServerRequestCompletable(request, context, fragmentManager, true);
    }

    public static Completable submitSelectedCarClasses(List<Integer> selectedCarClassIds, Context context,
                                                       FragmentManager fragmentManager) {
        OutputRequest request = new OutputRequest("submitSelectedCarClasses");
        // The list of ids is passed as given; an empty list is sent as is.
        request.getParams().setSelectedCarClassIds(selectedCarClassIds);
        return ActivityCommunicationHelper.createServerRequestCompletable(request, context, fragmentManager, true);
    }

    /**
     * Sends request for adding order filter
     * @param orderFilter filter to add
     * @param fragmentHolder - FragmentHolder, contains instances from fragment
     * @return OrderFilters with updated order filters
     */
    public static Single<OrderFilters> requestSaveOrderFilterRx(OrderFilter orderFilter, FragmentHolder fragmentHolder) {
        // The whole filter object is sent here, while delete, activate and deactivate send only
        // the filter's id.
        OutputRequest request = new OutputRequest("saveOrderFilter");
        request.getParams().setOrderFilter(orderFilter);
        return ActivityCommunicationHelper.createServerRequestObservable(request, fragmentHolder.getContext(),
                fragmentHolder.getSupportFragmentManager())
                .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> {
                    // All four filter methods return the updated OrderFilters read from Model
                    // after success, not the filter that was passed in.
                    OrderFilters orderFilters = Model.getInstance().getOrderFilters();
                    if (result.isSuccess() && orderFilters != null) {
                        return orderFilters;
                    } else {
                        throw new DriverAppException(DataPopulator.populateErrorMessage("Error saving order filter", result));
                    }
                }).firstOrError();
    }

    /**
     * Sends request for deleting order filter
     * @param orderFilter filter to delete
     * @param fragmentHolder - FragmentHolder, contains instances from fragment
     * @return OrderFilters with updated order filters
     */
    public static Single<OrderFilters> requestDeleteOrderFilterRx(OrderFilter orderFilter, FragmentHolder fragmentHolder) {
        OutputRequest request = new OutputRequest("deleteOrderFilter");
        // The filter id is turned into a string by concatenation; for example, 42 becomes "42".
        request.getParams().setOrderFilterId(orderFilter.getId() + "");
        return ActivityCommunicationHelper.createServerRequestObservable(request, fragmentHolder.getContext(),
                fragmentHolder.getSupportFragmentManager())
                .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> {
                    OrderFilters orderFilters = Model.getInstance().getOrderFilters();
                    if (result.isSuccess() && orderFilters != null) {
                        return orderFilters;
                    } else {
                        throw new DriverAppException(DataPopulator.populateErrorMessage("Error deleting order filter", result));
                    }
                }).firstOrError();
    }

    /**
     * Sends request for activating order filter
     * @param orderFilter filter to activate
     * @param fragmentHolder - FragmentHolder, contains instances from fragment
     * @return OrderFilters with updated order filters
     */
    public static Single<OrderFilters> requestActivateOrderFilterRx(OrderFilter orderFilter, FragmentHolder fragmentHolder) {
        OutputRequest request = new OutputRequest("activateOrderFilter");
        // Only the id is sent. Whether the filter is active is seen afterwards in the OrderFilters
        // read back from Model.
        request.getParams().setOrderFilterId(orderFilter.getId() + "");
        return ActivityCommunicationHelper.createServerRequestObservable(request, fragmentHolder.getContext(),
                fragmentHolder.getSupportFragmentManager())
                .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> {
                    OrderFilters orderFilters = Model.getInstance().getOrderFilters();
                    if (result.isSuccess() && orderFilters != null) {
                        return orderFilters;
                    } else {
                        throw new DriverAppException(DataPopulator.populateErrorMessage("Error activating order filter", result));
                    }
                }).firstOrError();
    }

    /**
     * Sends request for deactivating order filter
     * @param orderFilter filter to deactivate
     * @param fragmentHolder - FragmentHolder, contains instances from fragment
     * @return OrderFilters with updated order filters
     */
    public static Single<OrderFilters> requestDeactivateOrderFilterRx(OrderFilter orderFilter, FragmentHolder fragmentHolder) {
        OutputRequest request = new OutputRequest("deactivateOrderFilter");
        // Mirrors activation exactly, differing only in the command name and the error prefix.
        request.getParams().setOrderFilterId(orderFilter.getId() + "");
        return ActivityCommunicationHelper.createServerRequestObservable(request, fragmentHolder.getContext(),
                fragmentHolder.getSupportFragmentManager())
                .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> {
                    OrderFilters orderFilters = Model.getInstance().getOrderFilters();
                    if (result.isSuccess() && orderFilters != null) {
                        return orderFilters;
                    } else {
                        throw new DriverAppException(DataPopulator.populateErrorMessage("Error deactivating order filter", result));
                    }
                }).firstOrError();
    }

}
