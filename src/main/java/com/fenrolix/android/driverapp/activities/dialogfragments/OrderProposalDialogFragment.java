/*
 * Shows a full-screen, non-cancelable dialog that offers one order to the driver, built from an
 * `OrderProposal` passed in the fragment arguments. `onCreateDialog` inflates one layout and fills
 * it through a chain of `init*` helpers. It optionally sets up a route map, picks an alert sound
 * and countdown length from the proposal type, and reports that the proposal was shown. The map
 * draws the order's stored routes at once; a route from the driver's position to pickup is
 * requested only the first time the user scrolls the map fully into view. Showing the dialog
 * registers the order in the model's active proposals and dismissing it removes the order again.
 * The fragment lifecycle callbacks are forwarded to the map holder when one exists.
 */
package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.adapters.OrderAddressAdapter;
import com.fenrolix.android.driverapp.geo.LocationData;
import com.fenrolix.android.driverapp.map.GoogleMapHolder;
import com.fenrolix.android.driverapp.map.MapHolder;
import com.fenrolix.android.driverapp.map.MapHolderOptions;
import com.fenrolix.android.driverapp.map.RouteInfo;
import com.fenrolix.android.driverapp.model.CarClass;
import com.fenrolix.android.driverapp.model.CityInfo;
import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderClientInfo;
import com.fenrolix.android.driverapp.model.OrderCustomExtra;
import com.fenrolix.android.driverapp.model.OrderProposal;
import com.fenrolix.android.driverapp.model.OrderRoute;
import com.fenrolix.android.driverapp.model.ProposalRejectInfo;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.ColorHelper;
import com.fenrolix.android.driverapp.util.GeoUtil;
import com.fenrolix.android.driverapp.util.ResourceHelper;
import com.fenrolix.android.driverapp.util.SoundHelper;
import com.fenrolix.android.driverapp.util.ThemeHelper;
import com.fenrolix.android.driverapp.util.ViewHelper;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.shape.ShapeAppearanceModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for one order proposal. The only shown ways to close it are the accept and reject
 * buttons, because the builder is set non-cancelable.
 */
public class OrderProposalDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    /**
     * Minimum chip height in dp for the custom-extra chips; `configChipHeight` converts it to
     * pixels.
     */
    private static final int MIN_EXTRAS_HEIGHT_DP = 20;
    private static final String LOG_TAG = "OrderProposalDF";

    /**
     * Kept as a field so the countdown timer can rewrite its label and text color on each tick.
     */
    private Button positiveButton;
    /**
     * Assigned in `initMap` even when the map is hidden, because the scroll listener measures it
     * to decide when the map is fully visible.
     */
    private ViewGroup mapContainer;

    /**
     * Stays null when the map is disabled by preference or the order has no route, so every use
     * below checks for null first.
     */
    private MapHolder mapHolder;
    /**
     * Used only as a one-shot trigger: nothing calls `onNext`, and its `onComplete` starts the
     * pickup route request. A completed subject ignores later `onComplete` calls, so the request
     * runs at most once.
     */
    private final PublishSubject<Boolean> orderRouteRequest = PublishSubject.create();
    /**
     * Holds the trigger subscription and the pickup route request; disposed in `onDestroy` so late
     * results are not delivered to a destroyed fragment.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Accent and background colors are resolved once by `initColors`, which must run before the
     * `init*` helpers that read them.
     */
    private int accentColor;
    private int backgroundColor;
    /**
     * Null when the proposal type has no time limit, or after `invalidateTimer` has run.
     */
    private CountDownTimer acceptTimer;
    /**
     * Set at the start of `onCreateDialog` and read later by `onShow`, `onDismiss` and
     * `requestToPickupRoute`.
     */
    private Order order;
    private RecyclerView addressList;

    /**
     * Builds the dialog. It requires arguments holding a parcelable under "orderProposal" and an
     * attached `FragmentActivity`. It throws `IllegalArgumentException` for an unknown theme type
     * or proposal type, so new enum values need a case in both switches.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final OrderProposal orderProposal = getArguments().getParcelable("orderProposal");
        order = orderProposal.getOrder();

        final Context appContext = getActivity().getApplicationContext();
        final CityInfo cityInfo = Model.getInstance().getCityInfo();
        // Must precede the `init*` calls below, which tint views with the accent and background
        // colors.
        initColors();

        ThemeHelper.ThemeType themeType = ThemeHelper.defineThemeType(getActivity().getTheme());
        int dialogStyle;
        switch (themeType) {
            case DARK:
                dialogStyle = R.style.FenroLixMoTheme_FullscreenDialog;
                break;
            case LIGHT:
                dialogStyle = R.style.FenroLixMoTheme_Light_FullscreenDialog;
                break;
            default:
                // Only dark and light themes have a full-screen dialog style, so any other theme
                // type fails fast here.
                throw new IllegalArgumentException("Unsupported theme type: " + themeType);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), dialogStyle);
        // Back press and outside taps do not close the dialog, so the driver has to choose accept
        // or reject.
        builder.setCancelable(false);

        @SuppressLint("InflateParams") View customView =
                getActivity().getLayoutInflater().inflate(R.layout.order_proposal_dialog_fragment, null);
        builder.setView(customView);
        // Each helper hides its own section first and shows it only when the order carries the
        // matching data, so empty fields leave no blank rows.
        initCarClass(order, customView);
        initProposalType(orderProposal, customView);
        initPaymentType(order, customView);
        initServeTime(order, customView);
        initPriceInfo(order, cityInfo, customView);
        initDistanceInfo(orderProposal, customView);
        initAddresses(order, customView);
        initSectorInfo(order, customView);
        initOrderNoteInfo(order, customView);
        initOrderExtrasInfo(orderProposal, customView);
        initClientInfo(order, customView);
        initButtons(orderProposal, customView);
        ScrollView scrollView = customView.findViewById(R.id.sv_proposal_data);

        final SharedPreferences sharPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        // When this troubleshooting flag is set, the whole map path is skipped: no map, no pickup
        // route request and no scroll trigger.
        boolean disableMap = sharPref.getBoolean("SETTINGS_TROUBLESHOOTING_DISABLE_MAP", false);
        if (!disableMap) {
            initMap(order, savedInstanceState, getContext(), customView);
            // The observer runs on the main thread, so `requestToPickupRoute` can touch views and
            // the map holder safely.
            compositeDisposable.add(orderRouteRequest
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Boolean>() {
                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull Boolean aBoolean) {
                            //nothing to do here
                        }

                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        }

                        // The only signal the subject emits; it starts the route from the driver's
                        // position to pickup.
                        @Override
                        public void onComplete() {
                            requestToPickupRoute();
                        }
                    }));

            // Fires on every scroll change. Completing the subject again has no effect, but
            // `showWholeRoute` is called every time the map bottom comes into view.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
                if (isScrolledToBottom(mapContainer, scrollView)) {
                    orderRouteRequest.onComplete();
                    if (mapHolder != null) {
                        mapHolder.showWholeRoute();
                    }
                }
            });
        }

        // Runs once after the first layout and scrolls back to the top, so the dialog opens at the
        // order header and not partway down. The listener then removes itself so later layouts
        // don't reset the user's scroll.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                scrollView.scrollTo(0, 0);

                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The proposal type picks the alert sound, and the sound in turn picks the countdown
        // length below.
        SoundHelper.SoundEvent proposalSound;
        switch (orderProposal.getProposalType()) {
            case OrderProposal.TYPE_IMPERATIVE:
                proposalSound = SoundHelper.SoundEvent.HARD_ORDER_PROPOSAL;
                break;
            case OrderProposal.TYPE_PROPOSED:
                proposalSound = SoundHelper.SoundEvent.SOFT_ORDER_PROPOSAL;
                break;
            case OrderProposal.TYPE_ETAXIMO:
                proposalSound = SoundHelper.SoundEvent.ETAXIMO_ORDER_PROPOSAL;
                break;
            case OrderProposal.TYPE_ETAXIMO_SOFT:
                proposalSound = SoundHelper.SoundEvent.ETAXIMO_SOFT_ORDER_PROPOSAL;
                break;
            case OrderProposal.TYPE_GPS:
                proposalSound = SoundHelper.SoundEvent.GPS_ORDER_PROPOSAL;
                break;
            default:
                throw new IllegalArgumentException("Unsupported proposal type: " + orderProposal.getProposalType());
        }

        // Countdown in milliseconds: 60000 for imperative proposals, 30000 for GPS and ETAXIMO
        // proposals, and null for soft types, which get no countdown.
        final Integer duration;
        switch (proposalSound) {
            case HARD_ORDER_PROPOSAL:
                duration = 60000;
                break;
            case GPS_ORDER_PROPOSAL:
            case ETAXIMO_ORDER_PROPOSAL:
                duration = 30000;
                break;
            case SOFT_ORDER_PROPOSAL:
            case ETAXIMO_SOFT_ORDER_PROPOSAL:
                duration = null;
                break;
            default:
                throw new IllegalArgumentException("Unsupported proposal sound: " + proposalSound);
        }

        // With a null duration, `startTimer` returns at once and the accept button keeps its plain
        // label.
        startTimer(duration);
        SoundHelper.getInstance(getActivity().getApplicationContext()).playSound(proposalSound);

        ActionHelper.requestInformOrderProposalShown(order, getActivity().getApplicationContext(),
                getActivity().getSupportFragmentManager());

        AlertDialog dialog = builder.create();
        // Registers the order as an active proposal once the dialog is actually on screen;
        // `onDismiss` undoes this.
        dialog.setOnShowListener(this::onShow);
        return dialog;
    }

    /**
     * Requests a route from the driver's current location to the pickup point and draws it in
     * amber dotted style with route id 2. It does nothing when the pickup is missing or undefined,
     * or when the model has no location data. Errors from the request are ignored, so the map then
     * shows only the order's stored routes.
     */
    @SuppressLint("CheckResult")
    private void requestToPickupRoute() {
        final List<LatLng> routePath = new ArrayList<>();
        final LatLng pickup = order.getBuildingFrom();

        if (pickup == null || pickup.isUndefLocation()) {
            return;
        }

        LocationData locationData = Model.getInstance().getLocationData();
        if (locationData == null) {
            return;
        }

        // The path has exactly two points, current position first and pickup second, which
        // `showRoute` later uses as the route borders.
        routePath.add(GeoUtil.convert(locationData.getCurrentLocation()));
        routePath.add(pickup);
        final OrderRoute.RouteType requestedRouteType = OrderRoute.RouteType.toPickup;

        compositeDisposable.add(ActionHelper.requestOrderRouteRx(order, requestedRouteType,
                routePath, (FragmentHolder) getActivity())
                .subscribeWith(new DisposableSingleObserver<List<LatLng>>() {
                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull List<LatLng> latLngs) {
                        // `mapHolder` may be null here when the order had no route; `showRoute`
                        // then draws nothing.
                        showRoute(latLngs, requestedRouteType, mapHolder);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                    }
                }));
    }

    /**
     * Adds this order to the model's active proposals when the dialog appears.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        Model.getInstance().updateActiveProposalOrders(order);
    }

    /**
     * Stops the repeating proposal sound and removes the order from the active proposals. The
     * activity check skips both when the fragment is already detached.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            SoundHelper.getInstance(activity.getApplicationContext()).cancelPeriodicalSoundPlaying();
            Model.getInstance().removeActiveProposalOrders(order.getId());
        }
        super.onDismiss(dialog);
    }

    /**
     * Background color is used as text color on the accent-colored header views, and the accent
     * color tints icons.
     */
    private void initColors() {
        backgroundColor = ThemeHelper.getThemeBackgroundColor(getActivity());
        accentColor = ResourceHelper.resolveColorForAttribute(R.attr.colorAccent, getActivity());
    }

    /**
     * Finds the order's car class by id with a linear scan of the model's car classes; the first
     * match wins. Without a match, the badge shows "?" in the accent color and the detailed car
     * class row stays hidden.
     */
    private void initCarClass(Order order, View layout) {
        final int carClassId = order.getCarClassId();
        String shortCarClassName = "?";
        String carClassName = null;
        int carClassColor = accentColor;

        for (CarClass carClassItem : Model.getInstance().getCarClasses()) {
            if (carClassId == carClassItem.getId()) {
                shortCarClassName = carClassItem.getShortName();
                carClassName = carClassItem.getName();
                final Integer rgbaColor = carClassItem.getDisplayColor();
                // A class without a display color keeps the accent color.
                if (rgbaColor != null) {
                    carClassColor = rgbaColor;
                }
                break;
            }
        }

        // calculate car class corner radii after body has correct height
        final TextView carClass = layout.findViewById(R.id.tv_order_car_class);
        // The badge's final height is only known after layout. This one-shot listener then sets
        // the right-hand corner radii to half that height, e.g. a height of 48 px gives radius 24,
        // so the right end becomes a half circle.
        carClass.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                GradientDrawable carClassBg = (GradientDrawable) carClass.getBackground();
                int radius = carClass.getHeight() / 2;
                // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
                // bottom-left, so the left corners stay square.
                carClassBg.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
                carClass.setBackground(carClassBg);
                carClass.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // A matched class with an empty short name leaves the badge without text or the tinted
        // background.
        if (!TextUtils.isEmpty(shortCarClassName)) {
            carClass.setText(shortCarClassName);

            GradientDrawable shape = (GradientDrawable) getResources()
                    .getDrawable(R.drawable.bg_car_class_proposal);

            // Provisional radius taken from the text size, used until the layout listener above
            // replaces it with half the measured height.
            int radius = Math.round(carClass.getTextSize());
            shape.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
            // `mutate()` is called before the color filter so that the tint is applied to this
            // badge's drawable.
            shape.mutate().setColorFilter(carClassColor, PorterDuff.Mode.SRC_IN);
            carClass.setBackground(shape);
            carClass.setVisibility(View.VISIBLE);
        }

        final Group carClassDetailed = layout.findViewById(R.id.car_class_detailed);
        final TextView carClassBonusPrice = layout.findViewById(R.id.tv_order_price_bonus);
        // The detailed car class row and the bonus price start hidden. The bonus price can appear
        // only when a class name was found and the order has a non-empty price extra.
        carClassDetailed.setVisibility(View.GONE);
        carClassBonusPrice.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(carClassName)) {
            carClassDetailed.setVisibility(View.VISIBLE);

            TextView carClassTextView = layout.findViewById(R.id.tv_car_class_long);
            carClassTextView.setText(carClassName);
            carClassTextView.setTextColor(carClassColor);

            if (!TextUtils.isEmpty(order.getPriceExtra())) {
                carClassBonusPrice.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tints the icon's background with the theme background color and picks the icon by proposal
     * type. Both ETAXIMO types share one logo, only the GPS type also tints the icon itself, and
     * an unknown type throws.
     */
    private void initProposalType(OrderProposal orderProposal, View customView) {
        final ImageView proposalIcon = customView.findViewById(R.id.iv_proposal_type);
        proposalIcon.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
        switch (orderProposal.getProposalType()) {
            case OrderProposal.TYPE_IMPERATIVE:
                proposalIcon.setImageResource(R.drawable.ic_arrow_up_bold_circle_v);
                break;
            case OrderProposal.TYPE_PROPOSED:
                proposalIcon.setImageResource(R.drawable.ic_arrow_down_bold_circle_v);
                break;
            case OrderProposal.TYPE_ETAXIMO:
            case OrderProposal.TYPE_ETAXIMO_SOFT:
                proposalIcon.setImageResource(R.drawable.ic_etaximo_small_logo_v);
                break;
            case OrderProposal.TYPE_GPS:
                proposalIcon.setImageResource(R.drawable.ic_crosshairs_gps);
                proposalIcon.setColorFilter(ResourceHelper.resolveColorForAttribute(R.attr.themeMainTextColor, getActivity()));
                break;
            default:
                throw new IllegalArgumentException("Unsupported proposal type: " + orderProposal.getProposalType());
        }
    }

    /**
     * Shows the payment section only when a payment type is set, the order allows showing it and
     * it is not the undefined type. Cashless is shown as a short text label; every other type is
     * shown as an accent-tinted icon chosen by the order.
     */
    private void initPaymentType(Order order, View customView) {
        View paymentTypeContainer = customView.findViewById(R.id.payment_type_container);
        TextView paymentTypeView = paymentTypeContainer.findViewById(R.id.tv_payment_type);
        paymentTypeView.setVisibility(View.GONE);
        ImageView paymentIcon = paymentTypeContainer.findViewById(R.id.iv_payment_type);
        paymentIcon.setVisibility(View.GONE);
        Integer paymentType = order.getPaymentType();
        if (paymentType != null && order.isOrderPaymentTypeVisible() && paymentType != Order.PAYMENT_TYPE_UNDEF) {
            if (paymentType == Order.PAYMENT_TYPE_CASHLESS) {
                paymentTypeView.setText(R.string.order_payment_type_cashless_short);
                paymentTypeView.setTextColor(backgroundColor);
                paymentTypeView.setVisibility(View.VISIBLE);
            } else {
                paymentIcon.setImageResource(order.getIconResIdForPaymentType());
                paymentIcon.setColorFilter(accentColor);
                paymentIcon.setVisibility(View.VISIBLE);
            }
            paymentTypeContainer.setVisibility(View.VISIBLE);
        } else {
            paymentTypeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The serve time label stays hidden when the order's serve time is null or empty.
     */
    private void initServeTime(Order order, View customView) {
        TextView serveTimeView = customView.findViewById(R.id.tv_order_serve_time);
        serveTimeView.setVisibility(View.GONE);
        String serveTime = order.getServeTime();
        if (serveTime != null && serveTime.length() > 0) {
            serveTimeView.setText(serveTime);
            serveTimeView.setTextColor(backgroundColor);
            serveTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the price block and the price-per-km row. Both start hidden, and the per-km row is
     * checked only inside the price block branch, so it never shows without the main price.
     * Without city info, a fallback "unknown currency" string is used as the currency label.
     */
    private void initPriceInfo(Order order, CityInfo cityInfo, View customView) {
        String currency;
        View priceBlock = customView.findViewById(R.id.price_info_container);
        View pricePerKmContainer = customView.findViewById(R.id.price_per_km_info_container);
        priceBlock.setVisibility(View.GONE);
        pricePerKmContainer.setVisibility(View.GONE);
        String price = order.getPrice();
        currency = cityInfo != null ? cityInfo.getCountryCurrency() : getString(R.string.order_currency_unknown);
        if (!TextUtils.isEmpty(price) && order.isOrderPriceVisible()) {
            priceBlock.setVisibility(View.VISIBLE);

            TextView priceView = priceBlock.findViewById(R.id.tv_price_full);
            TextView currencyView = priceBlock.findViewById(R.id.tv_price_currency);

            currencyView.setText(currency);
            priceView.setText(price);

            TextView extraPriceView = priceBlock.findViewById(R.id.tv_extra_price);
            extraPriceView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(order.getExtraPrice())) {
                // The extra price is shown with a leading plus, e.g. "50" becomes "+50".
                extraPriceView.setText(String.format("+%s", order.getExtraPrice()));
                extraPriceView.setVisibility(View.VISIBLE);
            }

            String pricePerKm = order.getPricePerKilometer();
            if (!TextUtils.isEmpty(pricePerKm)) {
                pricePerKmContainer.setVisibility(View.VISIBLE);
                TextView pricePerKmView = pricePerKmContainer.findViewById(R.id.tv_price_per_km_value);
                pricePerKmView.setText(pricePerKm);

                TextView pricePerKmCurrencyView = pricePerKmContainer.findViewById(R.id.tv_price_per_km_currency);
                pricePerKmCurrencyView.setText(currency);
            }
        }
    }

    /**
     * Fills the pickup distance (from the proposal) and the total route distance (from the order).
     * Each container is hidden unless its string is non-empty, and both icons are accent-tinted
     * either way.
     */
    private void initDistanceInfo(OrderProposal orderProposal, View customView) {
        View pickupDistanceContainer = customView.findViewById(R.id.pickup_info_container);
        pickupDistanceContainer.setVisibility(View.GONE);
        AppCompatImageView pickupIcon = pickupDistanceContainer.findViewById(R.id.iv_pickup_distance);
        pickupIcon.setColorFilter(accentColor);
        TextView pickupDistanceView = pickupDistanceContainer.findViewById(R.id.tv_pickup_distance_value);
        String pickupDistance = orderProposal.getDistanceToPickup();
        if (!TextUtils.isEmpty(pickupDistance)) {
            pickupDistanceContainer.setVisibility(View.VISIBLE);
            pickupDistanceView.setText(pickupDistance);
        }

        String routeDistance = orderProposal.getOrder().getRouteDistance();
        View routeDistanceContainer = customView.findViewById(R.id.route_distance_container);
        routeDistanceContainer.setVisibility(View.GONE);
        AppCompatImageView routeDistanceIcon = routeDistanceContainer.findViewById(R.id.iv_route_distance);
        routeDistanceIcon.setColorFilter(accentColor);
        TextView routeDistanceView = routeDistanceContainer.findViewById(R.id.tv_route_distance_value);
        if (!TextUtils.isEmpty(routeDistance)) {
            routeDistanceView.setText(routeDistance);
            routeDistanceContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the address list with theme-based colors and dp sizes converted to pixels for the
     * adapter's dots, connecting lines and text.
     */
    private void initAddresses(Order order, View customView) {
        addressList = customView.findViewById(R.id.rv_addresses);
        addressList.setLayoutManager(new LinearLayoutManager(getActivity()));

        OrderAddressAdapter.Colors colors = new OrderAddressAdapter.Colors();
        colors.textColor = ResourceHelper.resolveColorForAttribute(android.R.attr.textColorPrimary, getActivity());

        final int lineColor = ThemeHelper.getColorFromAttr(getActivity(), R.attr.themeDisabledTextColor);
        int dotColor = ThemeHelper.getColorFromAttr(getActivity(), R.attr.themeMainTextColor);
        colors.lineColor = lineColor;
        colors.dotColor = dotColor;

        OrderAddressAdapter.Dimensions dimensions = new OrderAddressAdapter.Dimensions();
        dimensions.dotSize = ViewHelper.dpToPx(8f, getActivity());
        dimensions.dotStrokeWidth = ViewHelper.dpToPx(2f, getActivity());
        dimensions.textAppearance = R.style.TextAppearance_Medium;
        dimensions.lineWidth = ViewHelper.dpToPx(1f, getActivity());

        // The order type message goes to the adapter only when there is no destination address and
        // a manual or GPS taximeter is in use; otherwise the adapter gets null.
        String typeMsg = null;
        if (TextUtils.isEmpty(order.getToAddress()) && (order.isManualTaximeterUsed() || order.isGpsTaximeterUsed())) {
            typeMsg = order.getTypeMsg(getContext());
        }
        OrderAddressAdapter adapter = new OrderAddressAdapter(order, typeMsg, colors, dimensions);
        addressList.setAdapter(adapter);
    }

    /**
     * The nearest sector row stays hidden when the order has no sector text.
     */
    private void initSectorInfo(Order order, View customView) {
        Group nearestSectorGroup = customView.findViewById(R.id.sector_info);
        nearestSectorGroup.setVisibility(View.GONE);
        String nearestSector = order.getNearestSector();
        if (!TextUtils.isEmpty(nearestSector)) {
            nearestSectorGroup.setVisibility(View.VISIBLE);
            TextView nearestSectorView = customView.findViewById(R.id.tv_sector);
            nearestSectorView.setText(nearestSector);
        }
    }

    /**
     * The note row stays hidden when the order note is null or empty.
     */
    private void initOrderNoteInfo(Order order, View customView) {
        Group orderNoteGroup = customView.findViewById(R.id.order_note_info);
        orderNoteGroup.setVisibility(View.GONE);
        String orderNote = order.getNote();
        if (!TextUtils.isEmpty(orderNote)) {
            orderNoteGroup.setVisibility(View.VISIBLE);
            TextView orderNoteView = customView.findViewById(R.id.tv_order_note);
            orderNoteView.setText(orderNote);
        }
    }

    /**
     * Shows the extras group whenever the proposal's extras list is non-null; an empty list shows
     * the group with no chips. Existing chips are removed first so the group holds only this
     * proposal's extras.
     */
    private void initOrderExtrasInfo(OrderProposal orderProposal, View customView) {
        Group orderExtrasGroup = customView.findViewById(R.id.order_extras_info);
        orderExtrasGroup.setVisibility(View.GONE);
        List<OrderCustomExtra> customExtras = orderProposal.getCustomExtras();
        if (customExtras != null) {
            ChipGroup chipGroup = customView.findViewById(R.id.chip_group_extras);
            chipGroup.removeAllViews();
            for (OrderCustomExtra extra : customExtras) {
                appendChip(extra, chipGroup);
            }
            orderExtrasGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates one read-only chip per extra. The extra's id becomes the view id, corners are
     * square, a settings icon is used, and the text and icon are light grey on a very dark grey
     * background.
     */
    private void appendChip(OrderCustomExtra extra, ChipGroup chipGroup) {
        Context context = chipGroup.getContext();
        final Chip chip = new Chip(context);
        chip.setId(extra.getId());
        chip.setClickable(false);

        ShapeAppearanceModel.Builder cornerRadius = chip.getShapeAppearanceModel().toBuilder();
        cornerRadius.setAllCornerSizes(0);
        chip.setShapeAppearanceModel(cornerRadius.build());

        int textAndIconColor = ColorHelper.getInstance().materialGreyL1Color;
        chip.setChipIconTint(ColorStateList.valueOf(textAndIconColor));
        chip.setTextColor(textAndIconColor);

        chip.setChipBackgroundColor(ColorStateList.valueOf(ColorHelper.getInstance().veryDarkGreyColor));
        chip.setChipIconResource(R.drawable.ic_settings_v);
        chip.setText(extra.getName());

        configChipHeight(chip, context);
        chipGroup.addView(chip);
    }

    /**
     * Sets a 20 dp minimum height and a 15 dp icon. The touch target is set to the minimum height
     * plus 2 px, and then the minimum touch target size is turned off.
     */
    private void configChipHeight(Chip chip, Context context) {
        int minHeight = ViewHelper.dpToPx((float) MIN_EXTRAS_HEIGHT_DP, context);
        chip.setChipIconSize(ViewHelper.dpToPx(15, context));
        chip.setChipMinHeight(minHeight);
        chip.ensureAccessibleTouchTarget(minHeight + 2);
        chip.setEnsureMinTouchTargetSize(false);
    }

    /**
     * Shows the client section and the delimiter above it only when the order has client info.
     * Inside it, the name row needs a non-empty name and the order count row needs a non-null
     * count, so a count of 0 is still shown.
     */
    private void initClientInfo(Order order, View customView) {
        OrderClientInfo clientInfo = order.getClientInfo();
        View clientInfoContainer = customView.findViewById(R.id.client_info_container);
        clientInfoContainer.setVisibility(View.GONE);
        View secondDelimiter = customView.findViewById(R.id.second_delimiter);
        secondDelimiter.setVisibility(View.GONE);
        if (clientInfo == null) {
            return;
        }
        clientInfoContainer.setVisibility(View.VISIBLE);
        secondDelimiter.setVisibility(View.VISIBLE);
        String clientName = clientInfo.getClientName();
        Group groupClientName = clientInfoContainer.findViewById(R.id.gr_client_name);
        groupClientName.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(clientName)) {
            groupClientName.setVisibility(View.VISIBLE);
            TextView clientNameView = clientInfoContainer.findViewById(R.id.tv_order_client_name_value);
            clientNameView.setText(clientName);
        }
        Integer clientOrderCount = clientInfo.getClientOrderCount();
        Group clientOrderCountGroup = clientInfoContainer.findViewById(R.id.gr_client_order_count);
        clientOrderCountGroup.setVisibility(View.GONE);
        if (clientOrderCount != null) {
            clientOrderCountGroup.setVisibility(View.VISIBLE);
            TextView clientOrderCountView = clientInfoContainer.findViewById(R.id.tv_order_client_order_count_value);
            clientOrderCountView.setText(clientOrderCount.toString());
        }
    }

    /**
     * Creates the map only when the order has a route and the map preference is not disabled;
     * otherwise the container is hidden. The camera starts at zoom 17 on the first point of the
     * `fromOrder` route, with no padding and no my-location layer, and then all stored routes are
     * drawn.
     */
    private void initMap(Order order, Bundle savedInstanceState, Context context, View customView) {
        mapContainer = customView.findViewById(R.id.lt_map_container);

        final SharedPreferences sharPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean mapDisabled = sharPref.getBoolean("SETTINGS_TROUBLESHOOTING_DISABLE_MAP", false);
        if (order.isRouteAvailable() && !mapDisabled) {
            // Must run before `defineInitialLocation` and `showAllOrderRoutes`, which both read
            // the order's route map.
            order.initOrderRouteMap();
            final LatLng initialLocation = defineInitialLocation(order);
            final int zoom = 17;

            final MapHolderOptions options = new MapHolderOptions.Builder()
                    .myLocationEnabled(false)
                    .allGesturesEnabled(true)
                    .initialLocation(initialLocation)
                    .topPadding(0)
                    .bottomPadding(0)
                    .leftPadding(0)
                    .rightPadding(0)
                    .build();
            // The saved state is passed on so the map view can restore itself, matching the state
            // forwarded in `onSaveInstanceState`.
            this.mapHolder = new GoogleMapHolder(mapContainer, options, context, savedInstanceState);

            // With no `fromOrder` point there is no camera move; the map holder keeps the options'
            // initial location, which is also null.
            if (initialLocation != null) {
                this.mapHolder.moveCamera(initialLocation, (float) zoom, false);
            }
            showAllOrderRoutes(order, this.mapHolder);
        } else {
            mapContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the scroll view's visible rectangle with the bottom edge of the given view.
     * Example: scrollY 400 and height 800 give a visible bottom of 1200, and a view at y 900 with
     * height 300 ends at 1200, so the method returns true.
     */
    private boolean isScrolledToBottom(View contentView, ScrollView scrollView) {
        Rect scrollBounds = new Rect();
        scrollView.getDrawingRect(scrollBounds);

        float contentViewBottom = contentView.getY() + contentView.getHeight();
        return scrollBounds.bottom >= contentViewBottom;
    }

    /**
     * Draws every route type the order has stored; types missing from the map come back as null
     * and are skipped by `showRoute`.
     */
    @SuppressWarnings("unchecked")
    private void showAllOrderRoutes(Order order, MapHolder mapHolder) {
        for (OrderRoute.RouteType routeType : OrderRoute.RouteType.values()) {
            List<LatLng> route = order.getOrderRouteMap().get(routeType);
            showRoute(route, routeType, mapHolder);
        }
    }

    /**
     * Draws one route when both the points and the map holder exist. Borders are the first and
     * last points only for routes with at least two points, so a one-point route gets null
     * borders. The route id, color and line style all come from the route type.
     */
    private void showRoute(List<LatLng> routePoints, OrderRoute.RouteType requestedRouteType, MapHolder mapHolder) {
        if (routePoints != null && mapHolder != null) {
            LatLng[] borders = null;
            if (routePoints.size() > 1) {
                borders = new LatLng[]{routePoints.get(0), routePoints.get(routePoints.size() - 1)};
            }

            final RouteInfo routeInfo = new RouteInfo(
                    defineRouteId(requestedRouteType),
                    borders,
                    routePoints.toArray(new LatLng[routePoints.size()]),
                    defineRouteColor(requestedRouteType),
                    defineLineStyle(requestedRouteType));
            mapHolder.addRoute(routeInfo, true);
        }
    }

    /**
     * Gives `toClient` id 3 and `toPickup` id 2; `fromOrder` and any other type share id 1.
     */
    private int defineRouteId(OrderRoute.RouteType routeType) {
        switch (routeType) {
            case toClient:
                return 3;
            case toPickup:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * `fromOrder` is light blue, `toClient` green and `toPickup` amber; any other type is grey.
     */
    private int defineRouteColor(OrderRoute.RouteType routeType) {
        final ColorHelper colorHelper = ColorHelper.getInstance();
        switch (routeType) {
            case fromOrder:
                return colorHelper.materialLightBlueColor;
            case toClient:
                return colorHelper.materialGreenColor;
            case toPickup:
                return colorHelper.materialAmberColor;
            default:
                return colorHelper.materialGreyColor;
        }
    }

    /**
     * Both legs leading to or from the client are dotted, while the order route itself and any
     * other type are solid.
     */
    private RouteInfo.LineStyle defineLineStyle(OrderRoute.RouteType routeType) {
        switch (routeType) {
            case fromOrder:
                return RouteInfo.LineStyle.solid;
            case toClient:
                return RouteInfo.LineStyle.dotted;
            case toPickup:
                return RouteInfo.LineStyle.dotted;
            default:
                return RouteInfo.LineStyle.solid;
        }
    }

    /**
     * Gives the map's starting point: the first point of the `fromOrder` route.
     */
    @SuppressWarnings("unchecked")
    private LatLng defineInitialLocation(Order order) {
        LatLng initialLocation = null;
        // Null when fromOrder has no points.
        List<LatLng> routePoints = order.getOrderRouteMap().get(OrderRoute.RouteType.fromOrder);
        if (routePoints != null && !routePoints.isEmpty()) {
            initialLocation = routePoints.get(0);
        }
        return initialLocation;
    }

    /**
     * Wires the accept and reject buttons. Each one first dismisses the dialog, which stops the
     * sound and clears the active proposal, and then sends its request with the application
     * context, unless the fragment has already lost its activity.
     */
    private void initButtons(OrderProposal orderProposal, View customView) {
        positiveButton = customView.findViewById(R.id.positive_button);
        positiveButton.setText(R.string.order_proposal_dialog_accept);
        positiveButton.setTextColor(backgroundColor);
        positiveButton.setOnClickListener(v -> {
            dismiss();

            final FragmentActivity activity = getActivity();
            if (activity != null) {
                ActionHelper.requestAcceptOrder(orderProposal, activity.getApplicationContext(),
                        activity.getSupportFragmentManager());
            }
        });

        Button negativeButton = customView.findViewById(R.id.negative_button);
        negativeButton.setVisibility(View.VISIBLE);
        final String baseRejectionString = getString(R.string.order_proposal_dialog_reject);
        // With a valid reject info, the label includes the current and maximum reject counts in
        // that order after the base text; otherwise the plain reject text is used.
        final ProposalRejectInfo rejectInfo = orderProposal.getOrder().getProposalRejectInfo();
        final String rejectionText;
        if (rejectInfo == null || !rejectInfo.isValid()) {
            rejectionText = baseRejectionString;
        } else {
            rejectionText = getString(R.string.order_proposal_dialog_reject_with_counter,
                    baseRejectionString, rejectInfo.getCurrentValue(), rejectInfo.getMaxValue());
        }
        negativeButton.setText(rejectionText);
        negativeButton.setTextColor(backgroundColor);
        negativeButton.setOnClickListener(v -> {
            dismiss();

            final FragmentActivity activity = getActivity();
            if (activity != null) {
                ActionHelper.requestRejectOrder(orderProposal, activity.getApplicationContext(),
                        activity.getSupportFragmentManager());
            }
        });
    }

    /**
     * Starts a countdown of the given milliseconds that updates the accept label once per second;
     * null means no countdown. Seconds are rounded down, e.g. 9999 ms shows 9 and turns the text
     * amber, since amber starts below 10 seconds. When the countdown finishes, only the label (0)
     * and a red color change; the dialog stays open.
     */
    private void startTimer(Integer integer) {
        if (integer == null) {
            return;
        }
        final String baseText = getString(R.string.order_proposal_dialog_accept);
        acceptTimer = new CountDownTimer(integer, 1000) {
            public void onTick(long millisUntilFinished) {
                Context context = getContext();
                // A null context means the fragment is detached, so the timer cancels itself
                // instead of touching the detached fragment's views.
                if (context == null) {
                    invalidateTimer();
                    return;
                }
                long seconds = millisUntilFinished / 1000;
                if (seconds < 10) {
                    int amber = ResourceHelper.resolveColor(R.color.material_amber, context);
                    positiveButton.setTextColor(amber);
                }
                String positiveText = getString(R.string.order_proposal_dialog_accept_with_timer, baseText, seconds);
                positiveButton.setText(positiveText);
            }

            public void onFinish() {
                Context context = getContext();
                if (context == null) {
                    invalidateTimer();
                    return;
                }
                String positiveText = getString(R.string.order_proposal_dialog_accept_with_timer, baseText, 0);
                positiveButton.setText(positiveText);
                int red = ResourceHelper.resolveColor(R.color.material_red, context);
                positiveButton.setTextColor(red);
            }
        }.start();
    }

    /**
     * Cancels and clears the countdown; safe to call again because of the null check.
     */
    private void invalidateTimer() {
        if (acceptTimer != null) {
            acceptTimer.cancel();
            acceptTimer = null;
        }
    }

    /**
     * The remaining callbacks forward the fragment lifecycle to the map holder, which exists only
     * when a map was created in `initMap`.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapHolder != null) {
            mapHolder.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapHolder != null) {
            mapHolder.onPause();
        }
        super.onPause();
    }

    /**
     * Disposing here drops any pending pickup route result and the scroll-trigger subscription
     * together with the map.
     */
    @Override
    public void onDestroy() {
        if (mapHolder != null) {
            mapHolder.onDestroy();
        }
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapHolder != null) {
            mapHolder.onLowMemory();
        }
    }

    /**
     * Lets the map view store its own state in the same bundle that `onCreateDialog` later passes
     * back to `initMap`.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapHolder != null) {
            mapHolder.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapHolder != null) {
            mapHolder.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapHolder != null) {
            mapHolder.onStop();
        }
    }
}
