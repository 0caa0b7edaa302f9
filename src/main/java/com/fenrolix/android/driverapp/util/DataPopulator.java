/*
 * Formats app data into display text for dialogs, list rows, notifications and spinners. Most
 * helpers write into a caller-supplied Editable through appendKeyValueData and appendKeyValueLine.
 * These write "key: value", the second one adding a line separator, and both drop the pair
 * entirely when the value is null or empty, so absent fields leave no bare label. Other methods
 * build and return Strings or a SpannableStringBuilder carrying bold and accent-color spans.
 * Labels come from string resources through the Context, and a few methods also read the Model
 * singleton or shared preferences.
 */
package com.fenrolix.android.driverapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.geo.LocationStat;
import com.fenrolix.android.driverapp.model.BalanceInfo;
import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.DriverRating;
import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.model.Message;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderCustomExtra;
import com.fenrolix.android.driverapp.model.OrderFilterSector;
import com.fenrolix.android.driverapp.model.OrderProposal;
import com.fenrolix.android.driverapp.model.Sector;
import com.fenrolix.android.driverapp.model.SectorQueue;
import com.fenrolix.android.driverapp.model.TaximeterData;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and the only fields are constants, so calls share no state and can run in
 * any order.
 */
public class DataPopulator {

    private static final String LOG_TAG = "DataPopulator";

    /**
     * Used in pairs around a secondary value shown after a main one, such as a nearest sector
     * after an address or a serve time in a notification.
     */
    public static final String SUBVALUE_BEGIN = "(";
    public static final String SUBVALUE_END = ")";
    /**
     * Separator between a label and its value in every pair this class writes, giving "Label:
     * value".
     */
    public static final String FIELD_DELIMITER = ": ";
    /**
     * Joins items on one line: the two coordinates in populateLocation and the sector names in
     * populateOrderFilterSectorsTo.
     */
    public static final String LIST_SEPARATOR = ", ";
    public static final String DOT = ".";
    public static final String SPACE = " ";
    public static final String SINGLE_LINE_FIELDS_DELIMITER = " ";
    /**
     * Pattern to detect placeholders ({}) in template.
     */
    private static final Pattern TEMPLATE_PLACEHOLDER_PATTERN = Pattern.compile("\\{\\}");

    /**
     * Returns the balance as text, or "-" when no balance info is available.
     */
    public static String populateBalance(final BalanceInfo balanceInfo) {
        final StringBuilder balanceString = new StringBuilder();
        if (balanceInfo != null) {
            balanceString.append(balanceInfo.getBalance());
        } else {
            balanceString.append("-");
        }
        return balanceString.toString();
    }

    /**
     * Produces "[sender]: text"; message must not be null.
     */
    public static String populateFullMessage(final Message message) {
        return "[" + message.getFrom() + "]" + ": " + message.getText();
    }

    /**
     * Builds a message header, "[date-time sender]:" or just "[sender]:" when the date is absent
     * or not requested; the date uses the default locale's date-time format.
     */
    public static String populateMessageInfo(final Message message, final boolean withDateTime) {
        StringBuilder msgInfo = new StringBuilder();
        msgInfo.append("[");
        final Long date = message.getDate();
        if (withDateTime && date != null) {
            msgInfo.append(DateFormat.getDateTimeInstance().format(date)).append(" ");
        }
        msgInfo.append(message.getFrom()).append("]:");
        return msgInfo.toString();
    }

    /**
     * Overload for unnumbered rows; it passes a null number so no "N. " prefix is written.
     */
    public static void populateListItemOrderData(final Editable editable,
                                                 final Order order, final Context context) {
        populateListItemOrderData(editable, null, order, context);
    }

    /**
     * Writes a list row: an optional ordinal, then the pickup address with its nearest sector,
     * then the serve time, each as its own line.
     */
    public static void populateListItemOrderData(final Editable editable,
                                                 final Integer orderNumber, final Order order,
                                                 final Context context) {

        // orderNumber is zero-based, so 0 is shown as "1. ".
        if (orderNumber != null) {
            editable.append(Integer.toString(orderNumber + 1)).append(DataPopulator.DOT)
                    .append(DataPopulator.SPACE);
        }

        // The sector suffix is added only when the sector is non-empty: address "Main St" with
        // sector "North" gives "Main St (North)".
        final boolean hasNearestSector = order.getNearestSector() != null
                && order.getNearestSector().length() > 0;
        appendKeyValueLine(editable, context.getString(R.string.order_from_address),
                order.getFromAddress() + (hasNearestSector ? SPACE + SUBVALUE_BEGIN + order.getNearestSector() + SUBVALUE_END :
                ""));
        appendKeyValueLine(editable, context.getString(R.string.order_serve_time),
                order.getServeTime());
    }


    /**
     * Writes a one-line notification body for an offer: a proposal-type label, the pickup address
     * and an optional serve time in parentheses.
     */
    public static void populateNotificationContentOrderProposalData(final Editable editable,
                                                                    final OrderProposal orderProposal,
                                                                    final Context context) {
        String proposalTypeDescription = null;
        // Each known proposal type maps to its own label; an unrecognized type leaves the
        // description null, so no prefix is written.
        switch (orderProposal.getProposalType()) {
            case OrderProposal.TYPE_IMPERATIVE:
                proposalTypeDescription = context.getString(R.string.order_proposal_dialog_hard);
                break;
            case OrderProposal.TYPE_PROPOSED:
                proposalTypeDescription = context.getString(R.string.order_proposal_dialog_soft);
                break;
            case OrderProposal.TYPE_GPS:
                proposalTypeDescription = context.getString(R.string.order_proposal_dialog_gps);
                break;
            case OrderProposal.TYPE_ETAXIMO:
                proposalTypeDescription = context.getString(R.string.order_proposal_dialog_etaximo);
                break;
            case OrderProposal.TYPE_ETAXIMO_SOFT:
                proposalTypeDescription =
                        context.getString(R.string.order_proposal_dialog_etaximo_soft);
                break;
            default:
                break;
        }

        if (proposalTypeDescription != null) {
            editable.append(proposalTypeDescription).append(SPACE);
        }

        final Order order = orderProposal.getOrder();

        appendKeyValueData(editable, context.getString(R.string.order_from_address),
                order.getFromAddress());

        // The serve time is optional; when present the text reads "From: X (Time: Y)" with the
        // resource labels. appendKeyValueData is used instead of appendKeyValueLine so the
        // notification stays on one line.
        if (!TextUtils.isEmpty(order.getServeTime())) {
            editable.append(SPACE);
            editable.append(SUBVALUE_BEGIN);
            appendKeyValueData(editable, context.getString(R.string.order_serve_time),
                    order.getServeTime());
            editable.append(SUBVALUE_END);
        }
    }

    /**
     * Same one-line layout as the proposal variant, without the proposal-type prefix.
     */
    public static void populateNotificationContentOrderData(final Editable editable,
                                                            final Order order,
                                                            final Context context) {

        appendKeyValueData(editable, context.getString(R.string.order_from_address),
                order.getFromAddress());

        if (!TextUtils.isEmpty(order.getServeTime())) {
            editable.append(SPACE);
            editable.append(SUBVALUE_BEGIN);
            appendKeyValueData(editable, context.getString(R.string.order_serve_time),
                    order.getServeTime());
            editable.append(SUBVALUE_END);
        }
    }

    /**
     * Writes the queue-position label, the sector name, ": " and the position as given, with no
     * offset applied.
     */
    public static void populateNotificationContentSectorPositionData(final Editable editable,
                                                                     final Sector sector,
                                                                     final int sectorPosition,
                                                                     final Context context) {
        editable.append(context.getString(R.string.notif_sector_queue_position)).append(SPACE)
                .append(sector.getName()).append(FIELD_DELIMITER)
                .append(Integer.valueOf(sectorPosition).toString());
    }

    /**
     * Puts each intermediate path point on its own line and the final destination address last, so
     * the view lists the route from top to bottom.
     */
    public static void populateDestinationTextView(final TextView destinationView,
                                                   final Order order) {
        final StringBuilder builder = new StringBuilder();
        if (order.getPathPoints() != null) {
            for (String pointAddress : order.getPathPoints()) {
                builder.append(pointAddress);
                builder.append("\n");
            }
        }
        builder.append(order.getToAddress());
        destinationView.setText(builder.toString());
    }

    /**
     * Writes three labeled lines for a sector; the driver count line appears even for 0 because
     * its text is never empty.
     */
    public static void populateSectorData(final Editable editable, final Sector sector,
                                          final Context ctx) {
        appendKeyValueLine(editable, ctx.getString(R.string.sector_details_dialog_name),
                sector.getName());
        appendKeyValueLine(editable, ctx.getString(R.string.sector_details_dialog_address),
                sector.getAddress());
        appendKeyValueLine(editable, ctx.getString(R.string.sector_details_dialog_driver_count),
                Integer.valueOf(sector.getDriverCount()).toString());
    }

    /**
     * After the name line, the text ends in a label and delimiter with no value or newline, so
     * whatever is appended next continues on that line.
     */
    public static void populateSectorQueueData(final Editable editable,
                                               final SectorQueue sectorQueue,
                                               final Context ctx) {
        appendKeyValueLine(editable, ctx.getString(R.string.sector_queue_dialog_name),
                sectorQueue.getName());
        editable.append(ctx.getString(R.string.sector_details_dialog_show_queue));
        editable.append(FIELD_DELIMITER);
    }

    @Deprecated
    public static void populateBalanceInfoMainData(final Editable editable,
                                                   final BalanceInfo balanceInfo,
                                                   final Context context) {
        // Each of the four lines is skipped when its value is empty; balanceInfo must not be null.
        appendKeyValueLine(editable, context.getString(R.string.balance_info_balance),
                balanceInfo.getBalance());
        appendKeyValueLine(editable,
                context.getString(R.string.balance_info_minimal_permitted_balance),
                balanceInfo.getMinimalPermittedBalance());
        appendKeyValueLine(editable,
                context.getString(R.string.balance_info_ds_order_commission),
                balanceInfo.getDsOrderCommission());
        appendKeyValueLine(editable,
                context.getString(R.string.balance_info_etaximo_order_commission),
                balanceInfo.getEtaximoOrderCommission());
    }

    /**
     * Writes only "Price: value" with no line break; a null taximeterData writes nothing.
     */
    public static void populateTaximeterData(final Editable editable,
                                             final TaximeterData taximeterData,
                                             final Context context) {
        if (taximeterData != null) {
            appendKeyValueData(editable, context.getString(R.string.order_price), taximeterData.getPrice());
        }
    }

    /**
     * Reads four connection settings. A missing key falls back to the not-specified label, so its
     * line still appears, but a stored empty string drops the line.
     */
    public static void populateConnectionSettingsData(final Editable infoText,
                                                      final SharedPreferences prefs,
                                                      final Context context) {
        final String deployment = prefs.getString("SETTINGS_CONN_DEPLOYMENT",
                context.getString(R.string.common_not_specified));
        appendKeyValueLine(infoText, context.getString(R.string.settings_connection_deployment),
                deployment);

        final String port = prefs.getString("SETTINGS_CONN_SERVER_PORT",
                context.getString(R.string.common_not_specified));
        appendKeyValueLine(infoText, context.getString(R.string.settings_connection_server_port),
                port);

        final String dsName = prefs.getString("SETTINGS_CONN_DS_NAME",
                context.getString(R.string.common_not_specified));
        appendKeyValueLine(infoText, context.getString(R.string.settings_connection_ds_name),
                dsName);

        final String callsign = prefs.getString("SETTINGS_CONN_LOGIN",
                context.getString(R.string.common_not_specified));
        appendKeyValueLine(infoText, context.getString(R.string.settings_connection_callsign),
                callsign);
    }


    /**
     * Like appendKeyValueData, but it ends the pair with the platform line separator. A skipped
     * pair adds no separator either, so empty fields never leave blank lines.
     */
    private static void appendKeyValueLine(final Editable editable,
                                           final String key, final CharSequence value) {
        if (!TextUtils.isEmpty(value)) {
            appendKeyValueData(editable, key, value);
            editable.append(System.getProperty("line.separator"));
        }
    }

    /**
     * Core formatter. It appends "key: value" only when the value is non-empty; a null or empty
     * value writes nothing, not even the key, which lets callers omit unknown fields.
     */
    private static void appendKeyValueData(final Editable editable,
                                           final String key, final CharSequence value) {
        if (!TextUtils.isEmpty(value)) {
            editable.append(key);
            editable.append(FIELD_DELIMITER);
            editable.append(value);
        }
    }

    /**
     * Shows the installed and available versions, leaving out either line when its version string
     * is empty.
     */
    public static void populateAppUpdateText(final Editable infoText,
                                             final String currentVersion,
                                             final String appVersion,
                                             final Context context) {
        appendKeyValueLine(infoText, context.getString(R.string.app_update_dialog_current_version),
                currentVersion);
        appendKeyValueLine(infoText, context.getString(R.string.app_update_dialog_available_version),
                appVersion);
    }

    /**
     * The ticker gets "title: data" on one line, while the expanded notification shows the title
     * and the data separately.
     */
    public static void populateSystemNotification(NotificationCompat.Builder notificationBuilder,
                                                  int titleResId, String dataString, Context context) {
        final String head = context.getString(titleResId);
        notificationBuilder.setTicker(TextUtils.concat(head, DataPopulator.FIELD_DELIMITER, dataString));
        notificationBuilder.setContentTitle(head)
                .setContentText(dataString);
    }

    /**
     * Writes location-tracking diagnostics as labeled lines. The "" + prefixes turn the flags,
     * count and provider statistics into Strings for appendKeyValueLine.
     */
    public static void populateGpsStat(final Editable infoText,
                                       final LocationStat locationStat,
                                       final Context context) {
        appendKeyValueLine(infoText, context.getString(R.string.location_stat_tracking),
                "" + (locationStat.isTrackingEnabled() ? context.getString(R.string.common_yes) :
                        context.getString(R.string.common_no)));
        appendKeyValueLine(infoText, context.getString(R.string.location_stat_etaximo_tracking),
                "" + (locationStat.isEtaximoTrackingEnabled() ? context.getString(R.string.common_yes) :
                        context.getString(R.string.common_no)));
        appendKeyValueLine(infoText, context.getString(R.string.location_stat_routing),
                "" + (locationStat.isRoutingEnabled() ? context.getString(R.string.common_yes) :
                        context.getString(R.string.common_no)));
        appendKeyValueLine(infoText, context.getString(R.string.location_stat_current_location),
                locationStat.getCurrentLocation() == null ? "-" : locationToString(locationStat.getCurrentLocation()));
        // A last-update time of 0 means no fix has been recorded and shows "-". Otherwise the
        // value is treated as epoch milliseconds by new Date and formatted in the default locale.
        appendKeyValueLine(infoText, context.getString(R.string.location_stat_last_change_time),
                locationStat.getLocationLastUpdateTime() != 0 ?
                        DateFormat.getDateTimeInstance().format(new Date(locationStat.getLocationLastUpdateTime())) :
                        "-");
        appendKeyValueLine(infoText, context.getString(R.string.location_stat_change_count),
                "" + locationStat.getLocationsReceivedCount());
        appendKeyValueLine(infoText, context.getString(R.string.location_stat_by_providers),
                "" + locationStat.getStatAsString(true));
    }

    /**
     * Full-precision coordinates for diagnostics, unlike populateLocation, which uses GeoUtil's
     * shortened format.
     */
    private static String locationToString(final Location location) {
        return "lat=" + location.getLatitude() + " long=" + location.getLongitude();
    }

    /**
     * Returns "lat=..., lng=..." with both coordinates passed through
     * GeoUtil.SHORT_LAT_LNG_FORMAT, or null for a null point.
     */
    public static String populateLocation(final LatLng latLng) {
        if (latLng == null)
            return null;
        return "lat=" + GeoUtil.SHORT_LAT_LNG_FORMAT.format(latLng.getLat())
                + LIST_SEPARATOR + "lng=" + GeoUtil.SHORT_LAT_LNG_FORMAT.format(latLng.getLng());
    }

    /**
     * Composes driver's rating string such as "Rating {rating}".
     * Returns empty string if rating is not defined.
     */
    public static String composeDriverRatingString(Context context) {
        // Reads the driver from the Model singleton; a missing driver and a missing rating both
        // yield the empty string.
        Driver driver = Model.getInstance().getDriver();
        StringBuilder builder = new StringBuilder();
        if (driver != null && driver.getRating() != null) {
            builder.append(context.getString(R.string.driver_rating));
            builder.append(" ");
            builder.append(driver.getRating().getCurrentRating());
        }
        return builder.toString();
    }

    /**
     * Get text for popup, informing driver about new rating.
     */
    public static String composeRatingChangedMessage(final DriverRating rating, final Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.driver_status_changed_rating_updated));
        builder.append(": ");
        // The previous rating is optional: with it the text reads "...: 4.5 => 4.7", without it
        // just "...: 4.7".
        if (!TextUtils.isEmpty(rating.getPreviousRating())) {
            builder.append(rating.getPreviousRating());
            builder.append(" => ");
        }
        builder.append(rating.getCurrentRating());
        return builder.toString();
    }

    /**
     * Get callsign with status string, e.g. "{callsign}: Free".
     * Returns empty string if status is not defined.
     */
    public static String composeDriverStatusString(final Driver driver, final Context context) {
        // Reuses appendKeyValueData, so an empty status message yields "" and a non-empty one
        // yields "callsign: status".
        String callsign = driver.getCallsign();
        String statusMsg = driver.getStatusMsg(context);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        DataPopulator.appendKeyValueData(builder, callsign, statusMsg);
        return builder.toString();
    }

    /**
     * Shows the service name stored in settings, prefixed by the Model's alias when one is set:
     * alias "A" with stored name "B" gives "A (B)". A missing preference reads as "", so an alias
     * with no stored name gives "A ()".
     */
    public static String composeDsNameString(Context context) {
        final Model model = Model.getInstance();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String dsAlias = model.getDsAlias();
        final String dsName = prefs.getString("SETTINGS_CONN_DS_NAME", "");
        StringBuilder sb = new StringBuilder();
        if (dsAlias != null) {
            sb.append(dsAlias);
            sb.append(" ");
            sb.append(SUBVALUE_BEGIN);
            sb.append(dsName);
            sb.append(SUBVALUE_END);
        } else {
            sb.append(dsName);
        }
        return sb.toString();
    }

    /**
     * Get text description for status.
     *
     * @param status 0 - not logged in, 1 - offline, 2 - free, 3 - busy, 5 - on hold, 6 - paused.
     * @return empty string for unknown status.
     */
    public static String getDriverStatusMsg(final int status, final Context context) {
        // Unknown status values fall through to default and return the empty string.
        String statusMsg = "";
        switch (status) {
            case Driver.STATUS_FREE:
                statusMsg = context.getString(R.string.driver_status_free);
                break;
            case Driver.STATUS_BUSY:
                statusMsg = context.getString(R.string.driver_status_busy);
                break;
            case Driver.STATUS_PAUSED:
                statusMsg = context.getString(R.string.driver_status_paused);
                break;
            case Driver.STATUS_HOLD:
                statusMsg = context.getString(R.string.driver_status_hold);
                break;
            case Driver.STATUS_NOT_LOGGED_IN:
                statusMsg = context.getString(R.string.driver_status_not_logged_in);
                break;
            case Driver.STATUS_OFFLINE:
                statusMsg = context.getString(R.string.driver_status_offline);
                break;
            default:
                break;
        }
        return statusMsg;
    }

    /**
     * Notify driver about problem with changing payment type for order.
     *
     * @param paymentDetails human readable details of payment type conditions.
     */
    public static String populateNotEnoughBalanceForChangeError(final String paymentDetails,
                                                                Context context) {
        // Returns the error sentence followed by the given details after a single space.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(context.getString(R.string.order_payment_client_change_to_bonuses_error));
        builder.append(" ");
        builder.append(paymentDetails);
        return builder.toString();
    }

    /**
     * Add "km." to paid distance value.
     *
     * @param distance not null.
     */
    public static String populateOrderPaidDistance(final String distance, final Context context) {
        // Returns the distance, a space, and the unit label from the common_km resource.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(distance);
        builder.append(" ");
        builder.append(context.getString(R.string.common_km));
        return builder.toString();
    }


    /**
     * toPlainString avoids scientific notation, so a BigDecimal of 1E+3 prints as "1000" before
     * the currency symbol.
     */
    public static String populateSimplePrice(BigDecimal basePrice, String currencySymbol) {
        return basePrice.toPlainString() + " " + currencySymbol;
    }

    /**
     * Populates text with order price.
     * Sample representations:
     * 500 UAH
     * 500 UAH (440+60)
     * 500 UAH (440+60)
     * +5
     * Extra car wash
     * +50
     * Taxi #4073234 assistance
     */
    public static SpannableStringBuilder populateOrderPrice(final Order order,
                                                            final List<OrderCustomExtra> orderCustomExtras,
                                                            final Context context) {
        // The price text comes first, and it is the only content when there is neither an extra
        // price nor any extras.
        SpannableStringBuilder infoText = new SpannableStringBuilder();

        // Price.
        infoText.append(order.getPrice());

        // These are reused for two separate span ranges below; -1 only marks them unset and is
        // never passed to setSpan.
        int startExtraInfo = -1;
        int endExtraInfo = -1;
        // With an extra price, the whole price gets the accent color and a breakdown follows.
        // Price "500 UAH", base "440" and extra "60" give "500 UAH (440 + 60)". Only " + 60" is
        // bold and colored, because startExtraInfo is taken after the base price.
        if (!TextUtils.isEmpty(order.getExtraPrice())) {
            int startPriceString = 0;
            int endPriceString = infoText.length();
            infoText.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.compat_accent_material_dark)),
                    startPriceString, endPriceString,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            infoText.append(SPACE);
            infoText.append(SUBVALUE_BEGIN);  // '('
            infoText.append(order.getBasePrice());
            startExtraInfo = infoText.length();
            infoText.append(SPACE);
            infoText.append("+").append(SPACE);
            infoText.append(order.getExtraPrice());
            endExtraInfo = infoText.length();
            infoText.append(SUBVALUE_END);   // ')'

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the style from spreading onto the closing parenthesis
            // or onto text later inserted at the span's edges.
            infoText.setSpan(new StyleSpan(Typeface.BOLD),
                    startExtraInfo, endExtraInfo,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoText.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.compat_accent_material_dark)),
                    startExtraInfo, endExtraInfo,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A second block lists extras, one per line, whenever the order has a priceExtra or at
        // least one custom extra.
        if (!TextUtils.isEmpty(order.getPriceExtra())
                || (orderCustomExtras != null && !orderCustomExtras.isEmpty())) {
            // If priceExtra or orderCustomExtra is supported by order

            // Sort all extras, so that non-additive will be first.
            final List<OrderCustomExtra> extras = new ArrayList<>();
            if (orderCustomExtras != null) {
                extras.addAll(orderCustomExtras);
            }
            // Non-additive extras sort before additive ones; within each group, names are compared
            // in case-sensitive String order.
            Collections.sort(extras, new Comparator<OrderCustomExtra>() {
                @Override
                public int compare(OrderCustomExtra lhs, OrderCustomExtra rhs) {
                    if (lhs.isAdditive() && !rhs.isAdditive()) {
                        return 1;
                    } else if (!lhs.isAdditive() && rhs.isAdditive()) {
                        return -1;
                    } else {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                }
            });

            // Take in account priceExtra which must be always the last in list.
            if (!TextUtils.isEmpty(order.getPriceExtra())) {
                OrderCustomExtra priceExtra = new OrderCustomExtra();
                priceExtra.setModifierType("+");
                priceExtra.setValue(order.getPriceExtra());
                priceExtra.setName(context.getString(R.string.order_price_extra));
                extras.add(priceExtra);
            }

            // Each extra starts a new line such as "+50 Car wash", with the modifier and value in
            // bold. The whole block, from the first line break to the end, then gets the accent
            // color.
            startExtraInfo = infoText.length();
            for (OrderCustomExtra extra: extras) {
                infoText.append(System.getProperty("line.separator"));
                int start = infoText.length();
                infoText.append(extra.getModifierType());
                infoText.append(extra.getValue());
                int end = infoText.length();
                infoText.setSpan(new StyleSpan(Typeface.BOLD),
                        start, end,
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                infoText.append(SPACE);
                infoText.append(extra.getName());
            }
            endExtraInfo = infoText.length();

            infoText.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.compat_accent_material_dark)),
                    startExtraInfo, endExtraInfo,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return infoText;
    }

    /**
     * Converts time in travel to whole minutes with "min" suffix.
     * Shows "error" instead of value if it is not a number.
     * @param serverTimeInTravel time as received from server (in seconds).
     */
    public static String populateOrderTimeInTravel(String serverTimeInTravel, Context context) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        String minutes;
        try {
            // Integer division truncates toward zero, so "150" seconds gives 2 and "59" gives 0. A
            // null or non-numeric value throws NumberFormatException, and the error label replaces
            // the number but is still followed by the minutes unit.
            minutes = String.valueOf(Integer.parseInt(serverTimeInTravel) / 60);
        } catch (NumberFormatException e) {
            minutes = context.getString(R.string.common_error);
        }
        builder.append(minutes);
        builder.append(" ").append(context.getString(R.string.common_min));
        return builder.toString();
    }


    public static String populateErrorMessage(String mainErrorMessage, ActivityCommunicationHelper.ServerResult serverResult) {
        StringBuilder builder = new StringBuilder();
        builder.append(mainErrorMessage);
        // The server's detail is appended after ": " only when it is non-empty; otherwise the main
        // message stands alone.
        if (!TextUtils.isEmpty(serverResult.getErrorMessage())) {
            builder.append(FIELD_DELIMITER);
            builder.append(serverResult.getErrorMessage());
        }
        return builder.toString();
    }


    /**
     * Replace every {} placeholder in order of appearance in template.
     * Example howto:
     * populateTemplate("12{}asd{}fgh", Arrays.asList("+", "-")) >> 12+asd-fgh
     */
    public static String populateTemplate(final String template, final List<String> values) {
        // When there is nothing to substitute, the template is returned unchanged, including a
        // null template.
        if (TextUtils.isEmpty(template) || values == null || values.isEmpty()) {
            return template;
        }
        StringBuilder builder = new StringBuilder();
        final Matcher matcher = TEMPLATE_PLACEHOLDER_PATTERN.matcher(template);
        int searchStartIndex = 0;
        // The iterator pairs each placeholder, in order of appearance, with the next value in list
        // order.
        Iterator<String> valuesIterator = values.iterator();
        // The loop stops when either the placeholders or the values run out. For template
        // "a{}b{}c" with the single value "x", it writes "ax", then the tail "b{}c" is copied
        // unchanged, giving "axb{}c"; surplus values are ignored.
        while (matcher.find(searchStartIndex) && valuesIterator.hasNext()) {
            final String value = valuesIterator.next();
            // Copies the literal text from the previous placeholder's end up to this one's start;
            // searchStartIndex then moves past the "{}".
            builder.append(template.substring(searchStartIndex, matcher.start()));
            builder.append(value);
            searchStartIndex = matcher.end();
        }
        // Appends the rest after the last replaced placeholder, or the whole template when nothing
        // matched.
        builder.append(template.substring(searchStartIndex));
        return builder.toString();
    }


    /**
     * The first entry is a prompt label, followed by eleven years starting at the current year:
     * with current year Y the list runs from Y to Y+10, so position 0 is never a year.
     */
    public static void populateCardExpYearAdapter(Spinner spinnerExpYear, Context context) {
        final Calendar cal = Calendar.getInstance();
        final int currentYear = cal.get(Calendar.YEAR);
        final List<String> data = new ArrayList<>();
        data.add(context.getString(R.string.master_pass_add_card_fragment_expiry_year));
        for (int year = currentYear; year < currentYear + 11; ++ year) {
            data.add("" + year);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                data);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExpYear.setAdapter(dataAdapter);
    }

    /**
     * Formats "<to label> 500 <m label>"; String.format without a Locale formats the number in the
     * default locale.
     */
    public static String populateOrderFilterRadiusTo(int radiusMeters, final Context context) {
        return String.format("%s %d %s",
                context.getString(R.string.order_filters_to), radiusMeters, context.getString(R.string.common_m));
    }

    /**
     * Represent price range to "From 500".
     */
    public static String populateOrderFilterPriceFrom(String priceFrom, final Context context) {
        return String.format("%s %s",
                context.getString(R.string.order_filters_from), priceFrom);
    }

    /**
     * Maps the selected sector ids to names in id order, searching allSectors linearly, and joins
     * them with ", ". Ids with no matching sector are skipped and a duplicate id repeats its name;
     * a null or empty id list returns "".
     */
    public static String populateOrderFilterSectorsTo(List<Integer> sectorIds, List<OrderFilterSector> allSectors,
                                                      final Context context) {
        if (sectorIds != null && !sectorIds.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Integer sectorId : sectorIds) {
                OrderFilterSector orderFilterSector = null;
                for (OrderFilterSector searchOrderFilterSector : allSectors) {
                    if (searchOrderFilterSector.getId() == sectorId.intValue()) {
                        orderFilterSector = searchOrderFilterSector;
                        break;
                    }
                }
                if (orderFilterSector != null) {
                    // The separator goes only between names already written, so skipped ids never
                    // produce a leading or doubled ", ".
                    if (builder.length() > 0) {
                        builder.append(LIST_SEPARATOR);
                    }
                    builder.append(orderFilterSector.getName());
                }
            }
            return builder.toString();
        } else {
            return "";
        }
    }
}
