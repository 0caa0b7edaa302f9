/*
 * Wraps an org.json object so fields are read by FieldNames constants rather than raw keys, each
 * constant mapping a readable name to its short JSON key. Each type has a strict reader that
 * passes on JSONException when the key is missing or the value cannot be read as that type, and a
 * lenient reader that returns a default or null instead. Object and array readers wrap their
 * results in JsonObject and JsonArray, so callers can keep walking down the tree with the same key
 * enum.
 */
package com.fenrolix.android.driverapp.marshall;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject {

    /**
     * The wrapped object; every reader turns the enum into its key and then delegates here.
     */
    private final JSONObject inner;

    /**
     * The object is kept as is, and a null argument makes every later read fail with
     * NullPointerException.
     */
    public JsonObject(JSONObject inner) {
        this.inner = inner;
    }

    /**
     * Throws JSONException when the key is absent or holds a non-object value, so use this only
     * for fields that must be present.
     */
    public JsonObject getObject(FieldNames name) throws JSONException {
        return new JsonObject(inner.getJSONObject(name.value()));
    }

    /**
     * optJSONObject yields null both for a missing key and for a value of another type, and that
     * null is passed through rather than wrapped.
     */
    public JsonObject getObjectIfExists(FieldNames name) {
        JSONObject object = inner.optJSONObject(name.value());
        return object == null ? null : new JsonObject(object);
    }

    /**
     * The element type T is chosen by the caller and not checked here; a mismatch surfaces only
     * when an element is used.
     */
    public <T> JsonArray<T> getArray(FieldNames name) throws JSONException {
        return new JsonArray<>(inner.getJSONArray(name.value()));
    }

    /**
     * Returns null when the key is missing or is not an array, so callers must check before
     * iterating.
     */
    public <T> JsonArray<T> getArrayIfExists(FieldNames name) {
        JSONArray array = inner.optJSONArray(name.value());
        return array == null ? null : new JsonArray<>(array);
    }

    /**
     * Throws JSONException when the key is missing.
     */
    public String getString(FieldNames name) throws JSONException {
        return inner.getString(name.value());
    }

    /**
     * A missing key yields the empty string, not null, so callers cannot tell an absent field from
     * an explicit empty one.
     */
    public String getStringIfExists(FieldNames name) {
        return inner.optString(name.value());
    }

    /**
     * Every JSONException from getString becomes null, so a missing key reads as null here instead
     * of the empty string of getStringIfExists.
     */
    public String getStringOrNull(FieldNames name) {
        try {
            return inner.getString(name.value());
        }
        catch (JSONException e) {
            return null;
        }
    }

    /**
     * Throws JSONException when the key is missing or its value cannot be read as a number.
     */
    public int getInt(FieldNames name) throws JSONException {
        return inner.getInt(name.value());
    }

    /**
     * optInt gives 0 for a missing or non-numeric value, and the zero check maps that to null; a
     * field that really holds 0 also comes back null, e.g. {"id":0} and {} both give null for ID.
     */
    public Integer getIntegerIfExists(FieldNames name) {
        final int i = inner.optInt(name.value());
        return i == 0 ? null : i;
    }

    /**
     * Same strict contract as getInt, for values that need 64 bits.
     */
    public long getLong(FieldNames name) throws JSONException {
        return inner.getLong(name.value());
    }

    /**
     * Same zero-to-null mapping as getIntegerIfExists, so a stored 0 cannot be told apart from an
     * absent key.
     */
    public Long getLongIfExists(FieldNames name) {
        final long l = inner.optLong(name.value());
        return l == 0 ? null : l;
    }

    /**
     * Throws JSONException when the key is missing or its value cannot be read as a boolean.
     */
    public boolean getBoolean(FieldNames name) throws JSONException {
        return inner.getBoolean(name.value());
    }

    /**
     * Returns false for a missing key, so absence and an explicit false look the same;
     * getNullableBoolean tells them apart.
     */
    public boolean getBooleanIfExists(FieldNames name) {
        return inner.optBoolean(name.value());
    }

    //nullable
    public Boolean getNullableBoolean(FieldNames name) {
        // The value is read as text, so a missing key gives the empty string and a JSON true gives
        // "true"; Boolean.valueOf then gives TRUE only for "true" in any case, so {"dli":"TRUE"}
        // yields TRUE for DRIVER_LOGGED_IN while "yes" or "1" yields FALSE.
        final String s = inner.optString(name.value);
        // TextUtils.isEmpty is true for both null and the empty string, so either ends as a null
        // result.
        if(TextUtils.isEmpty(s))
            return  null;

        return Boolean.valueOf(s);
    }

    /**
     * Each constant holds the JSON key read for it; keys are not unique across constants, e.g.
     * DATE and WITHDRAWAL_HISTORY_DATE both map to "dt", so a lookup depends only on the key
     * string and not on which constant the caller picks.
     */
    public enum FieldNames {
        ID("id"),
        NAME("nm"),
        CLIENT_REQUEST_ID("rid"),
        DRIVER("dr"),
        LOGGING_OUT_FORCED("lof"),
        STARTUP_INFO("si"),
        APP_UPDATE_INFO("aui"),
        EXECUTING_ORDER("eo"),
        ORDER_ON_AIR_COUNT("ooac"),
        PRELIMINARY_ORDER_COUNT("poc"),
        RESERVED_ORDER_COUNT("roc"),
        ORDERS_ON_AIR("ooa"),
        PROPOSED_ORDERS("po"),
        RESERVED_ORDERS("ro"),
        PROPOSED_PRELIMINARY_ORDERS("ppo"),
        PRELIMINARY_ORDERS("pro"),
        NEW_ORDER_ON_AIR("nooa"),
        CHANGED_ORDER_ON_AIR("cooa"),
        OBSOLETE_ORDER_ON_AIR_ID("oooai"),
        COMPLETED_ORDERS("co"),
        NEW_PRELIMINARY_ORDER("npo"),
        CHANGED_PRELIMINARY_ORDER("cpo"),
        OBSOLETE_PRELIMINARY_ORDER_ID("opoi"),
        NEW_RESERVED_ORDER("nro"),
        CHANGED_RESERVED_ORDER("cro"),
        OBSOLETE_RESERVED_ORDER_ID("oroi"),
        SECTOR_QUEUE("scq"),
        SECTORS("scs"),
        CHANGED_SECTOR("chsc"),
        CHANGED_DRIVER_RATING("chdr"),
        DRIVER_QUEUE("dq"),
        DRIVER_LATE_MSG("dlm"),
        DRIVER_BALANCE("db"),
        BRIEF_DRIVER_BALANCE("bdb"),
        DRIVER_WITHDRAWAL_INFO("wi"),
        MESSAGE("mg"),
        COMMON_MESSAGES("cmgs"),
        NOTICE_MESSAGES("nmgs"),
        PERSONAL_MESSAGES("pmgs"),
        REQUEST_MESSAGES("rmgs"),
        DELETED_MESSAGES("dmgs"),
        MESSAGE_SKIP_NOTIFICATION("msn"),
        MESSAGE_FROM("mfm"),
        MESSAGE_DATE("mdt"),
        RESULT("rs"),
        BIG_BROTHER_REQUEST("bbr"),
        DRIVER_CALLSIGN("dcs"),
        DRIVER_STATUS("ds"),
        DRIVER_ONLINE("don"),
        DRIVER_LOGGED_IN("dli"),
        DRIVER_SECTOR("dsc"),
        DRIVER_SECTOR_POSITION("dsp"),
        DRIVER_RATING("drt"),
        DRIVER_VERSION("drv"),
        DRIVER_AUTOPROCESSING_FILTER_TYPE("daft"),
        DRIVER_HOME_LOCATION("dhl"),
        RELATED_DRIVER_VERSION("rdv"),
        DRIVER_RATING_CURRENT("drc"),
        DRIVER_RATING_PREVIOUS("drp"),
        DRIVER_RATING_ORDER_COUNT("dro"),
        CURRENT_CLIENT_VERSION("ccv"),
        LOCALE("lc"),
        DRIVER_PERMISSIONS("dp"),
        CITY_INFO("ci"),
        COMPLETION_STATUSES("cs"),
        CAR_CLASSES("cc"),
        IMPERATIVE_ORDER_SERVE_TIME_VARIANTS("iostv"),
        PROPOSED_ORDER_SERVE_TIME_VARIANTS("postv"),
        APP_UPDATE_URL("auu"),
        GENERAL_DRIVER_PROPERTIES("gdp"),
        PROP_LOCATION_TRACKING_MIN_TIME("gpltmt"),
        PROP_LOCATION_TRACKING_MIN_DISTANCE("gpltmd"),
        PHONE_COUNTRY_CODE("pcc"),
        FINANCIAL_PHONE_VALIDATED("fpv"),
        PAYMENT_CARD_DS_COMMISSION("pdc"),
        DRIVER_PRIORITY_INFO("dpi"),
        DRIVER_PRIORITY_INFO_PERMANENT_PRIORITY("dpipp"),
        DRIVER_PRIORITY_INFO_TEMPORAL_PRIORITY_ALLOWED("dpitpa"),
        DRIVER_PRIORITY_INFO_TEMPORAL_PRIORITY_REMAINING("dpitpr"),
        DRIVER_PRIORITY_INFO_TEMPORAL_PRIORITY_COST("dpitpc"),
        PERSONAL_PAYMENT_CARD_NUMBER("ppcn"),
        ORDER_ID("oi"),
        ORDER_PRICE("op"),
        ORDER_BASE_PRICE("obp"),
        ORDER_EXTRA_PRICE("oxp"),
        ORDER_PRICE_EXTRA("opx"),
        ORDER_PRICE_PER_KILOMETER("oppk"),
        ORDER_FROM_ADDR("of"),
        ORDER_TYPE("otp"),
        ORDER_ACCEPT_TOKEN("oat"),
        ORDER_PAYMENT_TYPE("opm"),
        ORDER_CURRENCY("ocn"),
        ORDER_TO_ADDR("ot"),
        ORDER_PATH_POINTS("opp"),
        ORDER_SERVE_TIME("ost"),
        ORDER_NOTE("on"),
        ORDER_PROPOSAL_TYPE("opt"),
        ORDER_PROPOSAL_ETA("ope"),
        ORDER_PROPOSAL_DISTANCE_TO_PICKUP("opdtp"),
        ORDER_PROPOSAL_COMMENT("opc"),
        ORDER_DS_NAME("odn"),
        ORDER_NEAREST_SECTOR("ons"),
        ORDER_MINE("omn"),
        ORDER_CASHLESS("oc"),
        ORDER_STATUS("os"),
        ORDER_METER_DISTANCE("omd"),
        ORDER_ROUTE_DISTANCE("opd"),
        ORDER_PRESAVED("opr"),
        ORDER_AGENT("oa"),
        ORDER_AGENT_COMISSION("oac"),
        ORDER_CAR_CLASS_ID("occi"),
        ORDER_CLIENT_PHONE("ocp"),
        ORDER_TAXIMETER("otm"),
        ORDER_HAS_UNDELIVERED_CLIENT_SMS("ohucs"),
        ORDER_SOURCE_ORDER_ORIGIN("osoo"),
        ORDER_MAX_CASH_CHANGE("omc"),
        ORDER_TIME_DRIVING_WITH_CLIENT("otdwc"),
        ORDER_CLIENT_INFO("oci"),
        ORDER_ROUTE_LIST("orl"),
        CLIENT_CARD_PAYMENT_STATUS("ocps"),
        TAXIMETER_PRICE("tmp"),
        TAXIMETER_DISTANCE("tmd"),
        TAXIMETER_TIME("tmt"),
        ORDER_DETAILS_VISIBILITY("odv"),
        ORDER_DETAILS_VISIBILITY_PRICE("pr"),
        ORDER_DETAILS_VISIBILITY_PAYMENT_TYPE("pt"),
        ORDER_PROPOSAL_REJECT_INFO("opri"),
        ORDER_PROPOSAL_REJECT_INFO_CURENT("cv"),
        ORDER_PROPOSAL_REJECT_INFO_MAX("mv"),
        ADDRESS("ad"),
        DRIVER_COUNT("dc"),
        BALANCE("bl"),
        MINIMAL_PERMITTED_BALANCE("mpb"),
        DS_ORDER_COMMISSION("coc"),
        ETAXIMO_ORDER_COMMISSION("eoc"),
        TYPE("ty"),
        TEXT("te"),
        DATE("dt"),
        DATA("da"),
        DONE("do"),
        COMMENT("cm"),
        DELTA("dlt"),
        BALANCE_HISTORY("bh"),
        WITHDRAWAL_COMMISSION("wc"),
        WITHDRAWAL_HISTORY("wh"),
        WITHDRAWAL_HISTORY_DATE("dt"),
        WITHDRAWAL_HISTORY_STATUS("st"),
        WITHDRAWAL_HISTORY_AMOUNT("am"),
        WITHDRAWAL_HISTORY_CURRENCY("cr"),
        DRIVER_CAN_SET_IDLE("pi"),
        DRIVER_CAN_SET_INTOWN_ADDITIONAL_DIST("piad"),
        DRIVER_CAN_SET_OUTTOWN_ADDITIONAL_DIST("poad"),
        DRIVER_CAN_SET_TOLL("ptl"),
        MIN_REACH_TIME("cmnt"),
        MAX_REACH_TIME("cmxt"),
        MIN_REACH_LINIAR_RADIUS("cmnd"),
        MAX_REACH_LINIAR_RADIUS("cmxd"),
        TIME_ZONE_OFFSET("ctzo"),
        COUNTRY_CURRENCY("cccr"),
        CONFIRMATION("cnf"),
        CONFIRMATION_SECTOR_NAME("csn"),
        CONFIRMATION_SECTOR_ID("csi"),
        BUILDING_FROM("ofc"),
        BUILDING_TO("otc"),
        BUILDINGS_PATH("oppc"),
        LAT("lat"),
        LNG("lng"),
        SECTOR_CENTER("ct"),
        SECTOR_POLYGON("pg"),
        SECTOR_POLYGON_POINTS("pts"),
        DS_ALIAS("dsa"),
        ACTION_IN_PROGRESS("aip"),
        CLIENT_LOCATION("cl"),
        CLIENT_NAME("cn"),
        CLIENT_ORDER_COUNT("coc"),
        CLIENT_PICKUP_COORDINATES("cpc"),
        ORDER_ROUTE("or"),
        ORDER_ROUTE_ORDER_ID("oid"),
        ORDER_ROUTE_ENCODED_ROUTE("oro"),
        ORDER_ROUTE_PACKET_TYPE("ort"),
        ORDER_EXTRAS("oex"),
        ORDER_EXTRAS_ROUTE_DISTANCE("oerd"),
        ORDER_EXTRAS_INTOWN_ADDITIONAL_DISTANCE("oeid"),
        ORDER_EXTRAS_OUTTOWN_ADDITIONAL_DISTANCE("oeod"),
        ORDER_EXTRAS_IDLE_TIME("oeit"),
        ORDER_EXTRAS_CUSTOM_EXTRAS("oece"),
        ORDER_EXTRAS_TOLL("oet"),
        ORDER_CUSTOM_EXTRA_ID("ocei"),
        ORDER_CUSTOM_EXTRA_NAME("ocen"),
        ORDER_CUSTOM_EXTRA_MODIFIER_TYPE("ocem"),
        ORDER_CUSTOM_EXTRA_VALUE("ocev"),
        ORDER_CUSTOM_EXTRA_SELECTED("oces"),
        ORDER_CUSTOM_EXTRA_EDITABLE("ocee"),
        MASTER_PASS_PREFS("mpp"),
        MASTER_PASS_PREFS_CLIENT_ID("mpci"),
        MASTER_PASS_PREFS_OWNER_NUMBER("mpoi"),
        MASTER_PASS_PREFS_OWNER_NAME("mpon"),
        MASTER_PASS_PREFS_SPONSOR_NUMBER("mpsi"),
        MASTER_PASS_PREFS_SPONSOR_NAME("mpsn"),
        MASTER_PASS_PREFS_PARTICIPANT_NUMBER("mppi"),
        MASTER_PASS_PREFS_PARTICIPANT_NAME("mppn"),
        MASTER_PASS_PREFS_MACRO_MERCHANT_ID("mpmi"),
        MASTER_PASS_PREFS_MNO_ID("mpmno"),
        MASTER_PASS_PREFS_CLIENT_APP_URL("mpcu"),
        MASTER_PASS_TOKEN("mpt"),
        MASTER_PASS_TOKEN_VALUE("mpt"),
        WFP_PAYMENT_DATA("wfppd"),
        WFP_PAYMENT_DATA_PAYMENT_URL("wfppu"),
        PAYMENT_CARD_INFO("pc"),
        PAYMENT_CARDS("pcd"),
        PAYMENT_AGGREGATOR("pag"),
        PAYMENT_AGGREGATOR_NAME("pan"),
        PAYMENT_AGGREGATOR_ALIAS("paal"),
        PAYMENT_AGGREGATOR_COUNTRY("pact"),
        PAYMENT_GLOBAL_PREFIX("pgp"),
        PAYMENT_REGISTER_CARD_HINT("prch"),
        PAYMENT_CARD_AGGREGATOR("pca"),
        PAYMENT_CARD_TITLE("pcn"),
        PAYMENT_CARD_NAME("pcm"),
        PAYMENT_CARD_EXTERNAL_ID("pce"),
        FINANCIAL_PHONE_AUTHORIZED_TOKEN("fpat"),
        REQUEST_CURRENT_LOCATION("rcl"),
        CAR_CLASS_SHORT_NAME("ccsn"),
        CAR_CLASS_DISPLAY_COLOR("ccdc"),
        CAR_CLASS_SELECTED("ccs"),
        SUPPORTED_CAR_CLASSES("sccs"),
        ARRIVAL_DATA_INFO("adi"),
        ARRIVAL_DATA("ad"),
        ARRIVAL_DATA_ORDER_ID("oid"),
        ARRIVAL_DATA_ORIGIN("or"),
        ARRIVAL_DATA_DESTINATION("ds"),
        ARRIVAL_DATA_DISTANCE("dst"),
        ARRIVAL_DATA_ETA("et"),
        ORDER_FILTERS_INFO("dofs"),
        ORDER_FILTERS("dof"),
        ORDER_FILTERS_SUPPORTED_CAR_CLASSES("docc"),
        ORDER_FILTERS_AVAILABLE_SECTORS("dost"),
        ORDER_FILTER_ID("dofid"),
        ORDER_FILTER_NAME("dofn"),
        ORDER_FILTER_ACTIVE("dofa"),
        ORDER_FILTER_AUTO_CAPTURE("dofac"),
        ORDER_FILTER_RADIUS_TO("dofrt"),
        ORDER_FILTER_PRICE_FROM("dofpf"),
        ORDER_FILTER_PRICE_PER_KM_FROM("dofpk"),
        ORDER_FILTER_CAR_CLASSES("dofcc"),
        ORDER_FILTER_SECTOR_TO_IDS("dofst");

        /**
         * Set once by the constructor; getNullableBoolean reads this field directly while the
         * other readers go through value().
         */
        private String value;

        FieldNames(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

}
