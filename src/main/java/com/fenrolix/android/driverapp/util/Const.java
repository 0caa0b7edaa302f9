/*
 * Holds the driver app's shared constants in one class with no behaviour. The ACTION_ values are
 * intent action names, the REQUEST_ and DATA_REQUEST_ values are short camel-case request names,
 * the SETTINGS_ values are setting key strings, and the int and long values are request codes and
 * timeouts. Every field is public static final with a constant initializer, so each is a
 * compile-time constant read as Const.NAME without creating an instance.
 */
package com.fenrolix.android.driverapp.util;

/**
 * Only static final fields are declared, so the class carries no instance state and nothing here
 * changes at run time.
 */
public class Const {
    /**
     * Each app-specific action string is the package name, a dot, then the constant's own name,
     * which keeps it apart from action names of other apps. These three cover a broadcast
     * notification and the click and delete of a system notification.
     */
    public static final String ACTION_BROADCAST_NOTIFICATION = "com.fenrolix.android.driverapp.ACTION_BROADCAST_NOTIFICATION";
    public static final String ACTION_SYSTEM_NOTIFICATION_CLICKED = "com.fenrolix.android.driverapp.ACTION_SYSTEM_NOTIFICATION_CLICKED";
    public static final String ACTION_SYSTEM_NOTIFICATION_DELETED = "com.fenrolix.android.driverapp.ACTION_SYSTEM_NOTIFICATION_DELETED";


    /**
     * Start and stop form a pair, and each value text repeats its constant name exactly, so
     * renaming only the constant or only the string makes the two disagree.
     */
    public static final String ACTION_CHECK_ALIVE_SERIVCE_START = "com.fenrolix.android.driverapp.ACTION_CHECK_ALIVE_SERIVCE_START";
    public static final String ACTION_CHECK_ALIVE_SERIVCE_STOP = "com.fenrolix.android.driverapp.ACTION_CHECK_ALIVE_SERIVCE_STOP";

    /**
     * Shutdown of communication, kept next to the server actions below that disconnect and send a
     * request.
     */
    public static final String ACTION_COMMUNICATION_SHUTDOWN = "com.fenrolix.android.driverapp.ACTION_COMMUNICATION_SHUTDOWN";

    public static final String ACTION_SERVER_DISCONNECT = "com.fenrolix.android.driverapp.ACTION_SERVER_DISCONNECT";
    public static final String ACTION_SERVER_REQUEST = "com.fenrolix.android.driverapp.ACTION_SERVER_REQUEST";

    /**
     * Location service actions for stop, init, stop routing, send data, single update and provider
     * checks, all with the app prefix, unlike ACTION_LOCATION_PROVIDERS_CHANGED below.
     */
    public static final String ACTION_LOCATION_SERVICE_STOP = "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_STOP";
    public static final String ACTION_LOCATION_SERVICE_INIT = "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_INIT";
    public static final String ACTION_LOCATION_SERVICE_STOP_ROUTING = "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_STOP_ROUTING";
    public static final String ACTION_LOCATION_SERVICE_SEND_DATA = "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_SEND_DATA";
    public static final String ACTION_LOCATION_SERVICE_SINGLE_UPDATE = "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_SINGLE_UPDATE";
    public static final String ACTION_LOCATION_SERVICE_CHECK_PROVIDERS = "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_CHECK_PROVIDERS";
    /**
     * Not app-prefixed: this value equals the platform's own location-providers-changed broadcast
     * action (LocationManager.PROVIDERS_CHANGED_ACTION), so it matches intents sent by the system
     * rather than by the app.
     */
    public static final String ACTION_LOCATION_PROVIDERS_CHANGED = "android.location.PROVIDERS_CHANGED";
    /**
     * Set and clear actions for a manual location, next to the extra names that follow.
     */
    public static final String ACTION_LOCATION_SERVICE_SET_MANUAL_LOCATION = "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_SET_MANUAL_LOCATION";
    public static final String ACTION_LOCATION_SERVICE_CLEAR_MANUAL_LOCATION = "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_CLEAR_MANUAL_LOCATION";

    /**
     * Extra names are short camel-case keys, manualLocation and forceSend, rather than prefixed
     * action strings.
     */
    public static final String LOCATION_SERVICE_PARAM_MANUAL_LOCATION = "manualLocation";
    public static final String LOCATION_SERVICE_PARAM_FORCE_SEND = "forceSend";

    /**
     * Request names are plain camel-case strings and several differ from their constant names, for
     * example REQUEST_COMPLETE_EXECUTING_ORDER is completeOrder and REQUEST_STATUS_DRIVING is
     * toDrivingStatus, so search by value, not by constant name.
     */
    public static final String REQUEST_LOGIN = "login";
    public static final String REQUEST_POST_LOGIN = "postLogin";
    public static final String REQUEST_LOGOUT = "logout";
    public static final String REQUEST_GET_DATA = "getData";
    public static final String REQUEST_REJECT_ORDER = "rejectOrder";
    public static final String REQUEST_ACCEPT_ORDER = "acceptOrder";
    public static final String REQUEST_TO_SECTOR = "toSector";
    public static final String REQUEST_TO_ONLINE = "toOnline";
    public static final String REQUEST_PAUSE = "pause";
    public static final String REQUEST_UNPAUSE = "unpause";
    public static final String REQUEST_REQUEST_TEMPORAL_PRIORITY = "requestTemporalPriority";
    public static final String REQUEST_GET_STATUS = "getStatus";
    public static final String REQUEST_FINISH_RIDE = "finishRide";
    public static final String REQUEST_COMPLETE_EXECUTING_ORDER = "completeOrder";
    public static final String REQUEST_GET_ORDER_STAT = "getOrderStat";
    public static final String REQUEST_UPDATE_ROUTE = "updateRoute";
    public static final String REQUEST_LEAVE_SECTOR = "leaveSector";
    public static final String REQUEST_STATUS_DRIVING = "toDrivingStatus";
    public static final String REQUEST_STATUS_WAITING = "toWaitingStatus";
    public static final String REQUEST_GET_BALANCE = "getBalance";
    public static final String REQUEST_UPDATE_PREFS = "updatePrefs";
    /**
     * Same value, sectors, as DATA_REQUEST_SECTORS, so the two are equal as strings and cannot be
     * told apart once only the value is at hand.
     */
    public static final String REQUEST_SECTOR_LIST = "sectors";
    public static final String REQUEST_SEND_LOCATION_STAT = "sendLocationStat";
    public static final String REQUEST_SEND_CURRENT_LOCATION = "sendCurrentLocation";
    public static final String REQUEST_DOWN_IN_QUEUE = "downInQueue";
    public static final String REQUEST_SUBMIT_HOME_LOCATION = "submitHomeLocation";
    public static final String REQUEST_REJECT_PRELIMINARY_ORDER = "rejectPreliminary";
    public static final String REQUEST_ACCEPT_PRELIMINARY_ORDER = "acceptPreliminary";
    public static final String REQUEST_BOOK_PRELIMINARY_ORDER = "bookPreliminary";
    public static final String REQUEST_GET_SELECTED_CAR_CLASSES = "getSelectedCarClasses";
    public static final String REQUEST_SUBMIT_SELECTED_CAR_CLASSES = "submitSelectedCarClasses";
    public static final String REQUEST_SUBMIT_ORDER_EXTRAS = "submitOrderExtras";
    public static final String REQUEST_SEND_PROFILE_PHOTO = "sendProfilePhoto";
    public static final String REQUEST_INFORM_ORDER_PROPOSAL_SHOWN = "informOrderProposalShown";
    public static final String REQUEST_SEND_MESSAGE = "sendMessage";
    public static final String REQUEST_DELETE_MESSAGE = "deleteMessage";
    public static final String REQUEST_SUBMIT_IDLE = "submitIdle";
    public static final String REQUEST_SUBMIT_LATE_TIME = "submitLateTime";
    public static final String REQUEST_SUBMIT_ROUTE_DISTANCE = "submitRouteDistance";
    public static final String REQUEST_ADD_TO_BALANCE = "addToBalance";
    public static final String REQUEST_ACTIVATE_ORDER_FILTER = "activateOrderFilter";
    public static final String REQUEST_DEACTIVATE_ORDER_FILTER = "deactivateOrderFilter";
    public static final String REQUEST_DELETE_ORDER_FILTER = "deleteOrderFilter";
    public static final String REQUEST_SAVE_ORDER_FILTER = "saveOrderFilter";
    public static final String REQUEST_CHANGE_FILTER = "changeFilter";
    public static final String REQUEST_SUBMIT_INTOWN_ADDITIONAL_DIST = "submitIntownAdditionalDist";
    public static final String REQUEST_SUBMIT_OUTTOWN_ADDITIONAL_DIST = "submitOuttownAdditionalDist";
    public static final String REQUEST_WITHDRAWAL = "requestWithdrawal";
    public static final String REQUEST_GET_WITHDRAWAL_INFO = "getWithdrawalInfo";
    public static final String REQUEST_SUBMIT_PERSONAL_PAYMENT_CARD = "submitPersonalPaymentCard";
    public static final String REQUEST_REGISTER_WFP_CARD = "registerWfpCard";
    public static final String REQUEST_SYNC_PAYMENT_CARDS = "syncPaymentCards";
    public static final String REQUEST_GET_PAYMENT_CARDS = "getPaymentCards";
    public static final String REQUEST_DELETE_PAYMENT_CARDS = "deletePaymentCards";
    public static final String REQUEST_GET_SECTOR_QUEUE = "getSectorQueue";
    public static final String REQUEST_CLIENT_LOCATION = "requestClientLocation";
    public static final String REQUEST_ORDER_CARD_PAYMENT = "requestOrderCardPayment";
    public static final String REQUEST_ORDER_ROUTE = "requestOrderRoute";
    public static final String REQUEST_FINANCIAL_PHONE_CONFIRM_CODE = "requestFinancialPhoneConfirmCode";
    public static final String REQUEST_CONFIRM_FINANCIAL_PHONE = "confirmFinancialPhone";
    public static final String REQUEST_GET_MASTER_PASS_TOKEN = "getMasterPassToken";

    /**
     * Data request names form a group separate from the REQUEST_ names; each is a camel-case word
     * for a kind of data, such as several kinds of messages, orders on air, reserved orders,
     * sectors and preliminary orders.
     */
    public static final String DATA_REQUEST_NOTICE_MESSAGES = "noticeMessages";
    public static final String DATA_REQUEST_PERSONAL_MESSAGES = "personalMessages";
    public static final String DATA_REQUEST_COMMON_MESSAGES = "commonMessages";
    public static final String DATA_REQUEST_REQUEST_MESSAGES = "requestMessages";
    public static final String DATA_REQUEST_ORDERS_ON_AIR = "ordersOnAir";
    public static final String DATA_REQUEST_RESERVED_ORDERS = "reservedOrders";
    public static final String DATA_REQUEST_SECTORS = "sectors";
    public static final String DATA_REQUEST_PRELIMINARY_ORDERS = "preliminaryOrders";

    /**
     * Setting keys whose values repeat the constant name verbatim, so the stored key text equals
     * the Java identifier.
     */
    public static final String SETTINGS_PREFS_INSISTENT_AIR = "SETTINGS_PREFS_INSISTENT_AIR";
    public static final String SETTINGS_PREFS_OPERATOR_PHONE = "SETTINGS_PREFS_OPERATOR_PHONE";
    public static final String SETTINGS_PREFS_FINANCIAL_PHONE = "SETTINGS_PREFS_FINANCIAL_PHONE";
    public static final String SETTINGS_PREFS_PERSONAL_PAYMENT_CARD_NUMBER = "SETTINGS_PREFS_PERSONAL_PAYMENT_CARD_NUMBER";
    public static final String SETTINGS_PREFS_CURRENT_PAYMENT_CARD_ID = "SETTINGS_PREFS_CURRENT_PAYMENT_CARD_ID";
    public static final String SETTINGS_PREFS_USE_GPS_FOR_SECTOR_ASSIGNING = "SETTINGS_PREFS_USE_GPS_FOR_SECTOR_ASSIGNING";
    public static final String SETTINGS_PREFS_USE_GPS_TAXIMETER = "SETTINGS_PREFS_USE_GPS_TAXIMETER";
    public static final String SETTINGS_PREFS_USE_COMPLETED_ORDER_TO_FIELD_FOR_SECTOR_ASSIGNING = "SETTINGS_PREFS_USE_COMPLETED_ORDER_TO_FIELD_FOR_SECTOR_ASSIGNING";

    /**
     * A single troubleshooting key, then personal info and the interface keys for font size and
     * theme type.
     */
    public static final String SETTINGS_TROUBLESHOOTING_DISABLE_MAP = "SETTINGS_TROUBLESHOOTING_DISABLE_MAP";

    public static final String SETTINGS_PERSONAL_INFO = "SETTINGS_PERSONAL_INFO";

    public static final String SETTINGS_INTERFACE_FONT_SIZE = "SETTINGS_INTERFACE_FONT_SIZE";
    public static final String SETTINGS_INTERFACE_THEME_TYPE = "SETTINGS_INTERFACE_THEME_TYPE";

    /**
     * Connection setting keys for deployment, name, port, login, password, autologin and priority,
     * plus the financial phone token key below.
     */
    public static final String SETTINGS_CONN_DEPLOYMENT = "SETTINGS_CONN_DEPLOYMENT";
    public static final String SETTINGS_CONN_DS_NAME = "SETTINGS_CONN_DS_NAME";
    public static final String SETTINGS_CONN_SERVER_PORT = "SETTINGS_CONN_SERVER_PORT";
    public static final String SETTINGS_CONN_LOGIN = "SETTINGS_CONN_LOGIN";
    public static final String SETTINGS_CONN_PASSWORD = "SETTINGS_CONN_PASSWORD";
    public static final String SETTINGS_CONN_AUTOLOGIN = "SETTINGS_CONN_AUTOLOGIN";
    public static final String SETTINGS_CONN_PRIORITY = "SETTINGS_CONN_PRIORITY";
    public static final String SETTINGS_FINANCIAL_PHONE_AUTHORIZED_TOKEN = "SETTINGS_FINANCIAL_PHONE_AUTHORIZED_TOKEN";

    /**
     * The value is SETTINGS_NOTIFICATIONS_PREFIX followed by TEMPLATE, so it has the same shape as
     * any key built from that prefix.
     */
    public static final String SETTINGS_NOTIFICATIONS_TEMPLATE = "SETTINGS_NOTIFICATION_TEMPLATE";
    /**
     * Notification keys are built by concatenation of prefix, a name, then one of the suffixes:
     * for a name NAME, prefix + NAME + SETTINGS_NOTIFICATIONS_DURATION_SUFFIX gives
     * SETTINGS_NOTIFICATION_NAME_DURATION. The prefix text is singular NOTIFICATION while the
     * constant names say NOTIFICATIONS.
     */
    public static final String SETTINGS_NOTIFICATIONS_PREFIX = "SETTINGS_NOTIFICATION_";
    public static final String SETTINGS_NOTIFICATIONS_DURATION_SUFFIX = "_DURATION";
    public static final String SETTINGS_NOTIFICATIONS_USE_CUSTOM_RINGTONE_SUFFIX = "_USE_CUSTOM_RINGTONE";
    public static final String SETTINGS_NOTIFICATIONS_CUSTOM_RINGTONE_URI_SUFFIX = "_CUSTOM_RINGTONE_URI";

    /**
     * Distinct from the codes 123 to 125 below, so a result carrying this code cannot be mistaken
     * for one of them.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Three consecutive codes, 123, 124 and 125, one per kind of permission request, so the code
     * returned with a result tells which request it answers.
     */
    public static final int REQUEST_PERMISSION_CODE = 123;
    public static final int REQUEST_NOT_RATIONALE_PERMISSION_CODE = 124;
    public static final int REQUEST_CALL_PERMISSION_CODE = 125;
    /**
     * Default server request timeout as a long; the login timeout below is derived from it.
     */
    public static final long SERVER_DEFAULT_REQUEST_TIMEOUT = 10000;
    /**
     * Three times the default: 10000 * 3 = 30000 in the same unit, evaluated at compile time, so
     * changing the default scales the login timeout too.
     */
    public static final long SERVER_LOGIN_REQUEST_TIMEOUT = SERVER_DEFAULT_REQUEST_TIMEOUT * 3;


}
