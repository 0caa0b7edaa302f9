/*
 * Converts one decoded server packet into typed model updates and user-facing notifications, and
 * separately applies such updates to a Model. processInputPacket calls a fixed chain of
 * extractors; each one inspects one or a few packet fields, skips them when null, and otherwise
 * appends either an update tagged with the packet's request id or a notification to a
 * ProcessingResult. updateModel walks a list of updates in order and dispatches on each update's
 * type to a handler. The handler casts the update to its concrete class, writes into the Model and
 * emits ModelUpdateNotification objects describing what changed. Because updates are applied
 * strictly in list order, the extraction order decides which write wins when two updates touch the
 * same value.
 */
package com.fenrolix.android.driverapp.comm.communication;

import android.text.TextUtils;

import com.fenrolix.android.driverapp.comm.model.InputPacket;
import com.fenrolix.android.driverapp.comm.notifications.ActionInProgressNotification;
import com.fenrolix.android.driverapp.comm.notifications.BroadcastMessageNotification;
import com.fenrolix.android.driverapp.comm.notifications.ConfirmationNotification;
import com.fenrolix.android.driverapp.comm.notifications.DriverLateNotification;
import com.fenrolix.android.driverapp.comm.notifications.ErrorNotification;
import com.fenrolix.android.driverapp.comm.notifications.ExecutingOrderChangedNotification;
import com.fenrolix.android.driverapp.comm.notifications.InfoNotification;
import com.fenrolix.android.driverapp.comm.notifications.ModelUpdateNotification;
import com.fenrolix.android.driverapp.comm.notifications.NewOrderOnAirNotification;
import com.fenrolix.android.driverapp.comm.notifications.NewPreliminaryOrderNotification;
import com.fenrolix.android.driverapp.comm.notifications.NewReservedOrderNotification;
import com.fenrolix.android.driverapp.comm.notifications.Notification;
import com.fenrolix.android.driverapp.comm.notifications.OrderAssignedByAutoCaptureFilterNotification;
import com.fenrolix.android.driverapp.comm.notifications.OrderProposalNotification;
import com.fenrolix.android.driverapp.comm.notifications.PersonalMessageNotification;
import com.fenrolix.android.driverapp.comm.notifications.PreliminaryOrderConfirmationNotification;
import com.fenrolix.android.driverapp.comm.notifications.RequestCurrentLocation;
import com.fenrolix.android.driverapp.comm.notifications.ResponseReceivedNotification;
import com.fenrolix.android.driverapp.comm.notifications.SectorQueuePositionChangedNotification;
import com.fenrolix.android.driverapp.comm.notifications.ToastNotification;
import com.fenrolix.android.driverapp.comm.notifications.UpdateAvailableNotification;
import com.fenrolix.android.driverapp.comm.notifications.UpdateNeededNotification;
import com.fenrolix.android.driverapp.comm.notifications.WarningNotification;
import com.fenrolix.android.driverapp.comm.updaters.ArrivalDataInfoUpdate;
import com.fenrolix.android.driverapp.comm.updaters.BalanceInfoUpdate;
import com.fenrolix.android.driverapp.comm.updaters.BriefBalanceInfoUpdate;
import com.fenrolix.android.driverapp.comm.updaters.ClientLocationUpdate;
import com.fenrolix.android.driverapp.comm.updaters.CompletedOrdersUpdate;
import com.fenrolix.android.driverapp.comm.updaters.DoneActionInProgressUpdate;
import com.fenrolix.android.driverapp.comm.updaters.DriverPriorityInfoUpdate;
import com.fenrolix.android.driverapp.comm.updaters.DriverRatingUpdate;
import com.fenrolix.android.driverapp.comm.updaters.FinancialPhoneTokenUpdate;
import com.fenrolix.android.driverapp.comm.updaters.LoggingOutForcedUpdate;
import com.fenrolix.android.driverapp.comm.updaters.MasterPassPrefsUpdate;
import com.fenrolix.android.driverapp.comm.updaters.MasterPassTokenUpdate;
import com.fenrolix.android.driverapp.comm.updaters.MessagesUpdate;
import com.fenrolix.android.driverapp.comm.updaters.ModelUpdate;
import com.fenrolix.android.driverapp.comm.updaters.OrderFiltersUpdate;
import com.fenrolix.android.driverapp.comm.updaters.OrderRouteUpdate;
import com.fenrolix.android.driverapp.comm.updaters.OrdersOnAirUpdate;
import com.fenrolix.android.driverapp.comm.updaters.PaymentCardInfoUpdate;
import com.fenrolix.android.driverapp.comm.updaters.PreliminaryOrdersUpdate;
import com.fenrolix.android.driverapp.comm.updaters.ReservedOrdersUpdate;
import com.fenrolix.android.driverapp.comm.updaters.SectorQueueUpdate;
import com.fenrolix.android.driverapp.comm.updaters.SectorsUpdate;
import com.fenrolix.android.driverapp.comm.updaters.StartupInfoUpdate;
import com.fenrolix.android.driverapp.comm.updaters.StatusUpdate;
import com.fenrolix.android.driverapp.comm.updaters.SupportedCarClassesUpdate;
import com.fenrolix.android.driverapp.comm.updaters.TaximeterUpdate;
import com.fenrolix.android.driverapp.comm.updaters.WfpPaymentDataUpdate;
import com.fenrolix.android.driverapp.comm.updaters.WithdrawalInfoUpdate;
import com.fenrolix.android.driverapp.model.ArrivalData;
import com.fenrolix.android.driverapp.model.ArrivalDataInfo;
import com.fenrolix.android.driverapp.model.BalanceInfo;
import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.DriverPriorityInfo;
import com.fenrolix.android.driverapp.model.Message;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderProposal;
import com.fenrolix.android.driverapp.model.OrderRoute;
import com.fenrolix.android.driverapp.model.Sector;
import com.fenrolix.android.driverapp.model.StartupInfo;
import com.fenrolix.android.driverapp.model.SupportedCarClasses;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no state between calls apart from a constant, so one instance can serve any number of
 * packets; every call to processInputPacket builds a fresh ProcessingResult and every call to
 * updateModel a fresh notification list.
 */
public class InputPacketProcessingHelper {
    private static final String LOG_TAG = "InPackProc";

    /**
     * Builds the result by running every extractor on the same packet, each appending to the
     * shared result. Extractors never remove or reorder what earlier ones added, so the final
     * lists follow the call order below. A message of unsupported type makes processMessages throw
     * IllegalArgumentException, which leaves this method with no result returned and no response
     * notification added.
     */
    public ProcessingResult processInputPacket(InputPacket inputPacket) {
        ProcessingResult result = new ProcessingResult();

        // Runs first so that startup info and the StatusUpdate carrying driver and executing order
        // come before the taximeter, route and other updates in the list. When the list is applied
        // in order, a taximeter or route update from the same packet then lands on the executing
        // order this packet has just set.
        processStatus(inputPacket, result);
        processOrderProposalsAndConfirmations(inputPacket, result);
        processOrdersOnAir(inputPacket, result);
        processPreliminaryOrders(inputPacket, result);
        processReservedOrders(inputPacket, result);
        processCompletedOrders(inputPacket, result);
        // This step alone can set success to false and store an error text (for a TYPE_ERROR
        // message), so it has to run before the response notification built at the end of this
        // method.
        processMessages(inputPacket, result);
        processSectors(inputPacket, result);
        processBalanceInfo(inputPacket, result);
        processBriefBalanceInfo(inputPacket, result);
        processWithdrawalInfo(inputPacket, result);
        processDriverLateMessage(inputPacket, result);
        processConfirmation(inputPacket, result);
        processActionsInProgress(inputPacket, result);
        processClientLocation(inputPacket, result);
        processOrderRoute(inputPacket, result);
        processMasterPassInfo(inputPacket, result);
        processWayForPayInfo(inputPacket, result);
        processFinancialPhoneAuthorizedToken(inputPacket, result);
        processPaymentCardInfo(inputPacket, result);
        processRequestCurrentDriverLocation(inputPacket, result);
        processSupportedCarClasses(inputPacket, result);
        processArrivalDataInfo(inputPacket, result);
        processOrderFiltersInfo(inputPacket, result);
        processDriverPriorityInfo(inputPacket, result);

        // Only packets that answer a request get a ResponseReceivedNotification, and it is added
        // after all other notifications. It carries the success flag and error message as left by
        // the extractors. For example, a reply with request id 42 and an error message yields
        // success false with that message's text, while a reply with no message reports success
        // true and a null error.
        if (inputPacket.getRequestId() != null) {
            result.addNotification(new ResponseReceivedNotification(inputPacket.getRequestId(), result.isSuccess(), result.getErrorMessage()));
        }

        return result;
    }

    /**
     * Copies the packet's arrival data, when present, into an ArrivalDataInfoUpdate; the merge
     * against existing data happens later in processArrivalDataInfoUpdate.
     */
    private void processArrivalDataInfo(InputPacket inputPacket, ProcessingResult result) {
        ArrivalDataInfo arrivalDataInfo = inputPacket.getArrivalDataInfo();

        if (arrivalDataInfo != null) {
            ArrivalDataInfoUpdate u = new ArrivalDataInfoUpdate(getRequestId(inputPacket));
            u.setArrivalDataInfo(arrivalDataInfo);
            result.addModelUpdate(u);
        }
    }

    /**
     * Wraps driver priority info in its own update. It is extracted last, so in the update list it
     * follows any StartupInfoUpdate from the same packet, whose handler also writes priority info;
     * the value from this update is therefore the one left in the model.
     */
    private void processDriverPriorityInfo(InputPacket inputPacket, ProcessingResult result) {
        DriverPriorityInfo driverPriorityInfo = inputPacket.getDriverPriorityInfo();

        if (driverPriorityInfo != null) {
            DriverPriorityInfoUpdate u = new DriverPriorityInfoUpdate(getRequestId(inputPacket));
            u.setDriverPriorityInfo(driverPriorityInfo);
            result.addModelUpdate(u);
        }
    }

    /**
     * Wraps the supported car classes unchanged; the handler simply replaces the model's value and
     * raises no notification.
     */
    private void processSupportedCarClasses(InputPacket inputPacket, ProcessingResult result) {
        SupportedCarClasses supportedCarClasses = inputPacket.getSupportedCarClasses();

        if (supportedCarClasses != null) {
            SupportedCarClassesUpdate u = new SupportedCarClassesUpdate(getRequestId(inputPacket));
            u.setSupportedCarClasses(supportedCarClasses);
            result.addModelUpdate(u);
        }
    }

    /**
     * Adds a RequestCurrentLocation notification only for an explicit true. The null check comes
     * first so that unboxing cannot throw, and false adds nothing. No model update is produced.
     */
    private void processRequestCurrentDriverLocation(InputPacket inputPacket, ProcessingResult result) {
        Boolean locationRequest = inputPacket.getRequestCurrentLocation();

        if ((locationRequest != null) && locationRequest) {
            result.addNotification(new RequestCurrentLocation(getRequestId(inputPacket)));
        }
    }

    /**
     * Forwards payment card info as-is; a null field adds nothing, and applying it raises no
     * notification.
     */
    private void processPaymentCardInfo(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getPaymentCardInfo() != null) {
            PaymentCardInfoUpdate u = new PaymentCardInfoUpdate(getRequestId(inputPacket));
            u.setPaymentCardInfo(inputPacket.getPaymentCardInfo());
            result.addModelUpdate(u);
        }
    }

    /**
     * Forwards order filters as-is; its handler updates the model without notifying.
     */
    private void processOrderFiltersInfo(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getOrderFilters() != null) {
            OrderFiltersUpdate u = new OrderFiltersUpdate(getRequestId(inputPacket));
            u.setOrderFilters(inputPacket.getOrderFilters());
            result.addModelUpdate(u);
        }
    }

    /**
     * Adds an update whenever the token field is non-null, including an empty string. An empty
     * token later marks the financial phone as not validated, so an empty value carries meaning
     * and must not be filtered out here.
     */
    private void processFinancialPhoneAuthorizedToken(InputPacket inputPacket, ProcessingResult result) {
        String token = inputPacket.getFinancialPhoneAuthorizedToken();

        if (token != null) {
            FinancialPhoneTokenUpdate u = new FinancialPhoneTokenUpdate(getRequestId(inputPacket));
            u.setFinancialPhoneAuthorizedToken(inputPacket.getFinancialPhoneAuthorizedToken());
            result.addModelUpdate(u);
        }
    }

    /**
     * Prefs and token are independent fields and yield two separate updates, prefs first; a packet
     * may carry either, both or neither.
     */
    private void processMasterPassInfo(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getMasterPassPrefs() != null) {
            MasterPassPrefsUpdate u = new MasterPassPrefsUpdate(getRequestId(inputPacket));
            u.setMasterPassPrefs(inputPacket.getMasterPassPrefs());
            result.addModelUpdate(u);
        }

        if (inputPacket.getMasterPassToken() != null) {
            MasterPassTokenUpdate u = new MasterPassTokenUpdate(getRequestId(inputPacket));
            u.setMasterPassToken(inputPacket.getMasterPassToken());
            result.addModelUpdate(u);
        }
    }

    /**
     * Wraps the payment data unchanged; the handler stores it without notifying.
     */
    private void processWayForPayInfo(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getWfpPaymentData() != null) {
            WfpPaymentDataUpdate u = new WfpPaymentDataUpdate(getRequestId(inputPacket));
            u.setPaymentData(inputPacket.getWfpPaymentData());
            result.addModelUpdate(u);
        }
    }

    /**
     * Passes the route through; which order it attaches to is decided only when the update is
     * applied, against the model's executing order and active proposals at that moment.
     */
    private void processOrderRoute(InputPacket inputPacket, ProcessingResult result) {
        OrderRoute orderRoute = inputPacket.getOrderRoute();

        if (orderRoute != null) {
            OrderRouteUpdate u = new OrderRouteUpdate(getRequestId(inputPacket));
            u.setOrderRoute(inputPacket.getOrderRoute());
            result.addModelUpdate(u);
        }
    }

    /**
     * Wraps the client location; applying it replaces the model value and emits
     * UPDATE_TYPE_CLIENT_LOCATION.
     */
    private void processClientLocation(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getClientLocation() != null) {
            ClientLocationUpdate u = new ClientLocationUpdate(getRequestId(inputPacket));
            u.setClientLocation(inputPacket.getClientLocation());
            result.addModelUpdate(u);
        }
    }

    /**
     * Every action in progress yields a notification, whether or not it is finished. Only one
     * whose isDone is true also becomes a model update, so the model receives completed actions
     * alone.
     */
    private void processActionsInProgress(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getActionInProgress() != null) {
            result.addNotification(new ActionInProgressNotification(inputPacket.getActionInProgress(), getRequestId(inputPacket)));

            if (inputPacket.getActionInProgress().isDone()) {
                DoneActionInProgressUpdate u = new DoneActionInProgressUpdate(getRequestId(inputPacket));
                u.setDoneActionInProgress(inputPacket.getActionInProgress());
                result.addModelUpdate(u);
            }
        }
    }

    /**
     * Produces a notification only, carrying the late order's id; the model is not changed.
     */
    private void processDriverLateMessage(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getDriverLateOrderId() != null) {
            result.addNotification(new DriverLateNotification(inputPacket.getDriverLateOrderId(), getRequestId(inputPacket)));
        }
    }

    /**
     * The confirmation content goes into a notification without touching the model.
     */
    private void processConfirmation(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getConfirmation() != null) {
            result.addNotification(new ConfirmationNotification(inputPacket.getConfirmation(), getRequestId(inputPacket)));
        }
    }

    /**
     * Full balance info replaces the model's BalanceInfo object on apply. The brief balance info
     * below changes only the balance text of an existing object.
     */
    private void processBalanceInfo(InputPacket inputPacket, ProcessingResult result) {
        BalanceInfo balanceInfo = inputPacket.getBalanceInfo();

        if (balanceInfo != null) {
            BalanceInfoUpdate u = new BalanceInfoUpdate(getRequestId(inputPacket));
            u.setBalanceInfo(inputPacket.getBalanceInfo());
            result.addModelUpdate(u);
        }
    }

    /**
     * Extracted after the full balance info. When a packet has both, the brief balance is applied
     * second, and its balance value overrides the one inside the new full BalanceInfo.
     */
    private void processBriefBalanceInfo(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getBriefBalanceInfo() != null) {
            BriefBalanceInfoUpdate u = new BriefBalanceInfoUpdate(getRequestId(inputPacket));
            u.setBriefBalanceInfo(inputPacket.getBriefBalanceInfo());
            result.addModelUpdate(u);
        }
    }

    /**
     * Withdrawal info replaces the model value on apply and notifies with
     * UPDATE_TYPE_WITHDRAWAL_INFO.
     */
    private void processWithdrawalInfo(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getWithdrawalInfo() != null) {
            WithdrawalInfoUpdate u = new WithdrawalInfoUpdate(getRequestId(inputPacket));
            u.setWithdrawalInfo(inputPacket.getWithdrawalInfo());
            result.addModelUpdate(u);
        }
    }

    /**
     * A full sector list, a single changed sector and the sector queue each become their own
     * update. The first two share the SectorsUpdate class but are sent as separate objects, so
     * each object has only one of the two fields set. The full list comes first in the update
     * list.
     */
    private void processSectors(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getSectors() != null) {
            SectorsUpdate u = new SectorsUpdate(getRequestId(inputPacket));
            u.setSectors(inputPacket.getSectors());
            result.addModelUpdate(u);
        }

        if (inputPacket.getChangedSector() != null) {
            SectorsUpdate u = new SectorsUpdate(getRequestId(inputPacket));
            u.setUpdateSector(inputPacket.getChangedSector());
            result.addModelUpdate(u);
        }

        if (inputPacket.getSectorQueue() != null) {
            SectorQueueUpdate u = new SectorQueueUpdate(getRequestId(inputPacket));
            u.setSectorQueue(inputPacket.getSectorQueue());
            result.addModelUpdate(u);
        }
    }

    /**
     * Collects all message lists into one MessagesUpdate and adds it only if at least one part was
     * set, so a packet with no message data adds no update. The single message field is handled
     * separately: depending on its type it becomes a notification, a model change, or both.
     */
    private void processMessages(InputPacket inputPacket, ProcessingResult result) {
        boolean addModelUpdate = false;

        // Created up front so each branch below can fill its part; it is discarded when
        // addModelUpdate stays false.
        MessagesUpdate u = new MessagesUpdate(getRequestId(inputPacket));

        if (inputPacket.getCommonMessages() != null) {
            u.setCommonMessages(inputPacket.getCommonMessages());
            addModelUpdate = true;
        }

        if (inputPacket.getNoticeMessages() != null) {
            u.setNoticeMessages(inputPacket.getNoticeMessages());
            addModelUpdate = true;
        }

        if (inputPacket.getPersonalMessages() != null) {
            u.setPersonalMessages(inputPacket.getPersonalMessages());
            addModelUpdate = true;
        }

        if (inputPacket.getRequestMessages() != null) {
            u.setRequestMessages(inputPacket.getRequestMessages());
            addModelUpdate = true;
        }

        if (inputPacket.getDeletedMessages() != null) {
            u.setDeletedMessages(inputPacket.getDeletedMessages());
            addModelUpdate = true;
        }

        Message message = inputPacket.getMessage();
        if (message != null) {
            // An unknown type throws IllegalArgumentException, which aborts the whole packet, so
            // every type the server can send needs a case here.
            switch (message.getType()) {
                case Message.TYPE_INFO:
                    result.addNotification(new InfoNotification(message.getText(), getRequestId(inputPacket),
                            message.getRelevantDriverVersion()));
                    break;

                case Message.TYPE_WARNING:
                    result.addNotification(new WarningNotification(message.getText(), getRequestId(inputPacket)));
                    break;

                // The only branch in this class that marks the result failed. The text is kept as
                // the error message that the response notification at the end of
                // processInputPacket reports.
                case Message.TYPE_ERROR:
                    result.addNotification(new ErrorNotification(message.getText(), getRequestId(inputPacket)));
                    result.setSuccess(false);
                    result.setErrorMessage(message.getText());
                    break;

                case Message.TYPE_UPDATE_NEEDED:
                    result.addNotification(new UpdateNeededNotification(message.getText(), getRequestId(inputPacket)));
                    break;

                case Message.TYPE_UPDATE_AVAILABLE:
                    result.addNotification(new UpdateAvailableNotification(message.getText(), getRequestId(inputPacket)));
                    break;

                // The four stored message types (common, personal, notice, request) always reach
                // the model through setUpdateMessage, and only the notification depends on
                // isSkipNotification. Personal messages use their own notification class, and the
                // other three share BroadcastMessageNotification. These four are the only types
                // the messages handler accepts as an update message.
                case Message.TYPE_COMMON:
                    if (!message.isSkipNotification()) {
                        result.addNotification(new BroadcastMessageNotification(message, getRequestId(inputPacket)));
                    }
                    u.setUpdateMessage(message);
                    addModelUpdate = true;
                    break;

                case Message.TYPE_PERSONAL:
                    if (!message.isSkipNotification()) {
                        result.addNotification(new PersonalMessageNotification(message, getRequestId(inputPacket)));
                    }
                    u.setUpdateMessage(message);
                    addModelUpdate = true;
                    break;

                case Message.TYPE_NOTICE:
                    if (!message.isSkipNotification()) {
                        result.addNotification(new BroadcastMessageNotification(message, getRequestId(inputPacket)));
                    }
                    u.setUpdateMessage(message);
                    addModelUpdate = true;
                    break;

                case Message.TYPE_REQUEST:
                    if (!message.isSkipNotification()) {
                        result.addNotification(new BroadcastMessageNotification(message, getRequestId(inputPacket)));
                    }
                    u.setUpdateMessage(message);
                    addModelUpdate = true;
                    break;

                // Toast messages and auto-capture assignment messages are only shown as
                // notifications and are never stored in the model.
                case Message.TYPE_TOAST:
                    result.addNotification(new ToastNotification(message.getText(), getRequestId(inputPacket)));
                    break;

                case Message.TYPE_SPECIAL_ORDER_ASSIGNED_BY_AUTO_CAPTURE_FILTER:
                    result.addNotification(new OrderAssignedByAutoCaptureFilterNotification(message.getText(), getRequestId(inputPacket)));
                    break;

                default:
                    throw new IllegalArgumentException("Unsupported message type: " + message.getType());
            }
        }

        if (addModelUpdate) {
            result.addModelUpdate(u);
        }
    }

    /**
     * Each of the four on-air fields becomes its own OrdersOnAirUpdate. New and changed orders
     * both go through setUpdateOrder and are applied the same way; only a new order also raises
     * NewOrderOnAirNotification. The block order fixes the apply order, so a packet with a full
     * list and an obsolete id first replaces the list and then removes that id from it.
     */
    private void processOrdersOnAir(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getOrdersOnAir() != null) {
            OrdersOnAirUpdate u = new OrdersOnAirUpdate(getRequestId(inputPacket));
            u.setOrdersOnAir(inputPacket.getOrdersOnAir());
            result.addModelUpdate(u);
        }

        if (inputPacket.getNewOrderOnAir() != null) {
            OrdersOnAirUpdate u = new OrdersOnAirUpdate(getRequestId(inputPacket));
            u.setUpdateOrder(inputPacket.getNewOrderOnAir());
            result.addModelUpdate(u);
            result.addNotification(new NewOrderOnAirNotification(inputPacket.getNewOrderOnAir(), getRequestId(inputPacket)));
        }

        if (inputPacket.getChangedOrderOnAir() != null) {
            OrdersOnAirUpdate u = new OrdersOnAirUpdate(getRequestId(inputPacket));
            u.setUpdateOrder(inputPacket.getChangedOrderOnAir());
            result.addModelUpdate(u);
        }

        if (inputPacket.getObsoleteOrderOnAirId() != null) {
            OrdersOnAirUpdate u = new OrdersOnAirUpdate(getRequestId(inputPacket));
            u.setObsoleteOrderId(inputPacket.getObsoleteOrderOnAirId());
            result.addModelUpdate(u);
        }
    }

    /**
     * Mirrors the on-air extraction for preliminary orders: full list, new order with its
     * notification, changed order, then obsolete id, each as a separate update.
     */
    private void processPreliminaryOrders(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getPreliminaryOrders() != null) {
            PreliminaryOrdersUpdate u = new PreliminaryOrdersUpdate(getRequestId(inputPacket));
            u.setPreliminaryOrders(inputPacket.getPreliminaryOrders());
            result.addModelUpdate(u);
        }

        if (inputPacket.getNewPreliminaryOrder() != null) {
            PreliminaryOrdersUpdate u = new PreliminaryOrdersUpdate(getRequestId(inputPacket));
            u.setUpdateOrder(inputPacket.getNewPreliminaryOrder());
            result.addModelUpdate(u);
            result.addNotification(new NewPreliminaryOrderNotification(inputPacket.getNewPreliminaryOrder(), getRequestId(inputPacket)));
        }

        if (inputPacket.getChangedPreliminaryOrder() != null) {
            PreliminaryOrdersUpdate u = new PreliminaryOrdersUpdate(getRequestId(inputPacket));
            u.setUpdateOrder(inputPacket.getChangedPreliminaryOrder());
            result.addModelUpdate(u);
        }

        if (inputPacket.getObsoletePreliminaryOrderId() != null) {
            PreliminaryOrdersUpdate u = new PreliminaryOrdersUpdate(getRequestId(inputPacket));
            u.setObsoleteOrderId(inputPacket.getObsoletePreliminaryOrderId());
            result.addModelUpdate(u);
        }
    }

    /**
     * Same four-step extraction for reserved orders. The difference shows only on apply, where all
     * three reserved cases emit the same notification type without an order id.
     */
    private void processReservedOrders(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getReservedOrders() != null) {
            ReservedOrdersUpdate u = new ReservedOrdersUpdate(getRequestId(inputPacket));
            u.setReservedOrders(inputPacket.getReservedOrders());
            result.addModelUpdate(u);
        }

        if (inputPacket.getNewReservedOrder() != null) {
            ReservedOrdersUpdate u = new ReservedOrdersUpdate(getRequestId(inputPacket));
            u.setUpdateOrder(inputPacket.getNewReservedOrder());
            result.addModelUpdate(u);
            result.addNotification(new NewReservedOrderNotification(inputPacket.getNewReservedOrder(), getRequestId(inputPacket)));
        }

        if (inputPacket.getChangedReservedOrder() != null) {
            ReservedOrdersUpdate u = new ReservedOrdersUpdate(getRequestId(inputPacket));
            u.setUpdateOrder(inputPacket.getChangedReservedOrder());
            result.addModelUpdate(u);
        }

        if (inputPacket.getObsoleteReservedOrderId() != null) {
            ReservedOrdersUpdate u = new ReservedOrdersUpdate(getRequestId(inputPacket));
            u.setObsoleteOrderId(inputPacket.getObsoleteReservedOrderId());
            result.addModelUpdate(u);
        }
    }

    /**
     * Completed orders arrive only as a full list, so there is no per-order path.
     */
    private void processCompletedOrders(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getCompletedOrders() != null) {
            CompletedOrdersUpdate u = new CompletedOrdersUpdate(getRequestId(inputPacket));
            u.setCompletedOrders(inputPacket.getCompletedOrders());
            result.addModelUpdate(u);
        }
    }

    /**
     * Emits one notification per proposal and then one per preliminary order confirmation, keeping
     * list order within each. A null list is skipped and an empty one adds nothing. Neither kind
     * changes the model here.
     */
    private void processOrderProposalsAndConfirmations(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getOrderProposals() != null) {
            for (OrderProposal orderProposal : inputPacket.getOrderProposals()) {
                result.addNotification(new OrderProposalNotification(orderProposal, getRequestId(inputPacket)));
            }
        }

        if (inputPacket.getPreliminaryOrderConfirmations() != null) {
            for (Order order : inputPacket.getPreliminaryOrderConfirmations()) {
                result.addNotification(new PreliminaryOrderConfirmationNotification(order, getRequestId(inputPacket)));
            }
        }
    }

    /**
     * Extracts startup info, driver and executing-order status, taximeter data, rating and forced
     * logout, in that order, so their updates are applied in that order too.
     */
    private void processStatus(InputPacket inputPacket, ProcessingResult result) {
        if (inputPacket.getStartupInfo() != null) {
            StartupInfoUpdate u = new StartupInfoUpdate(getRequestId(inputPacket));
            u.setStartupInfo(inputPacket.getStartupInfo());
            result.addModelUpdate(u);
        }

        // One StatusUpdate carries both fields even if only one is present. Because
        // processStatusUpdate treats a null executing order as an unassignment, a packet that has
        // a driver but no executing order clears the model's executing order when applied.
        if ((inputPacket.getDriver() != null) || (inputPacket.getExecutingOrder()) != null) {
            StatusUpdate u = new StatusUpdate(getRequestId(inputPacket));
            u.setDriver(inputPacket.getDriver());
            u.setExecutingOrder(inputPacket.getExecutingOrder());
            result.addModelUpdate(u);
        }

        // Added after the StatusUpdate, so when both are present the taximeter data is applied to
        // the executing order this packet has just set.
        if (inputPacket.getTaximeterData() != null) {
            TaximeterUpdate u = new TaximeterUpdate(getRequestId(inputPacket));
            u.setTaximeterData(inputPacket.getTaximeterData());
            result.addModelUpdate(u);
        }

        // The rating change is a separate update; it takes effect only if the model already holds
        // a driver.
        if (inputPacket.getChangedRating() != null) {
            DriverRatingUpdate u = new DriverRatingUpdate(getRequestId(inputPacket));
            u.setRating(inputPacket.getChangedRating());
            result.addModelUpdate(u);
        }

        inputPacket.getBriefBalanceInfo();

        // Forced logout is triggered only by an explicit true; null and false add nothing. The
        // nested checks keep a null Boolean from being unboxed.
        if (inputPacket.getLoggingOutForced() != null) {
            if (inputPacket.getLoggingOutForced()) {
                result.addModelUpdate(new LoggingOutForcedUpdate(getRequestId(inputPacket)));
            }
        }
    }

    /**
     * Maps a missing request id to 0, so updates and notifications from unsolicited packets all
     * carry 0. processInputPacket still checks the raw value to decide whether a response
     * notification is needed.
     */
    private static int getRequestId(InputPacket inputPacket) {
        return (inputPacket.getRequestId() == null) ? 0 : inputPacket.getRequestId().intValue();
    }

    /**
     * Applies updates strictly in list order and returns the notifications they produce in that
     * same order. Each handler casts the update to the class matching its type constant, so
     * getType must agree with the concrete class or a ClassCastException follows. Types without a
     * case are skipped and add nothing.
     */
    public List<Notification> updateModel(List<ModelUpdate> modelUpdates, Model model) {
        List<Notification> notifications = new ArrayList<>();

        for (ModelUpdate modelUpdate : modelUpdates) {
            switch (modelUpdate.getType()) {
                case ModelUpdate.TYPE_STARTUP_INFO:
                    processStartupInfoUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_STATUS:
                    processStatusUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_ORDERS_ON_AIR:
                    processOrdersOnAirUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_PRELIMINARY_ORDERS:
                    processPreliminaryOrdersUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_SECTORS:
                    processSectorsUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_MESSAGES:
                    processMessagesUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_BALANCE_INFO:
                    processBalanceInfoUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_RESERVED_ORDERS:
                    processReservedOrdersUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_LOGGING_OUT_FORCED:
                    processLoggingOutForcedUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_COMPLETED_ORDERS:
                    processCompletedOrdersUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_TAXIMETER:
                    processTaximeterUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_SECTOR_QUEUE:
                    processSectorQueueUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_DONE_ACTION_IN_PROGRESS:
                    processDoneActionInProgressUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_DRIVER_RATING:
                    processDriverRatingUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_CLIENT_LOCATION:
                    processClientLocationUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_ORDER_ROUTE:
                    processOrderRouteUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_MASTER_PASS_PREFS:
                    processMasterPassPrefsUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_MASTER_PASS_TOKEN:
                    processMasterPassTokenUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_PAYMENT_CARD_INFO:
                    processPaymentCardInfoUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_FINANCIAL_PHONE_TOKEN:
                    processFinancialPhoneTokenUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_BRIEF_BALANCE_INFO:
                    processBriefBalanceInfoUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_SUPPORTED_CAR_CLASSES_INFO:
                    processSelectedCarClassesUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_ARRIVAL_DATA_INFO:
                    processArrivalDataInfoUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_WFP_PAYMENT_DATA:
                    processWfpPaymentDataUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_WITHDRAWAL_INFO:
                    processWithdrawalInfoUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_ORDER_FILTERS:
                    processOrderFiltersUpdate(modelUpdate, model, notifications);
                    break;
                case ModelUpdate.TYPE_DRIVER_PRIORITY_INFO:
                    processDriverPriorityInfoUpdate(modelUpdate, model, notifications);
                    break;
                default:
                    break;
            }
        }

        return notifications;
    }

    /**
     * Merges the new arrival data into the map keyed by order id and reports the entries that are
     * new or differ by equals. Example: the map holds orders 1, 2 and 3, and the new data covers
     * orders 2 and 4, with 2 unchanged; order 4's entry is reported, 1 and 3 are dropped, and 2
     * stays silent. The map from the model is edited through put and remove, with no setter
     * called. A notification is added even when nothing changed, with an empty id list.
     */
    private void processArrivalDataInfoUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        ArrivalDataInfo arrivalDataInfo = ((ArrivalDataInfoUpdate) modelUpdate).getArrivalDataInfo();
        if (arrivalDataInfo != null) {
            Map<Long, ArrivalData> arrivalDataByOrderIds = model.getArrivalDataByOrderIds();
            List<Long> changedDataIds = new ArrayList<>();

            // order ids not present in the new data are removed afterwards
            Set<Long> availOrderIds = new HashSet<>(arrivalDataByOrderIds.keySet());
            for (ArrivalData data : arrivalDataInfo.getArrivalData()) {
                availOrderIds.remove(data.getOrderId());

                // put returns the previous entry for this order id, which is then compared with
                // the new one; a null previous value means the order had no data yet.
                ArrivalData availData = arrivalDataByOrderIds.put(data.getOrderId(), data);
                if ((availData == null) || !availData.equals(data)) {
                    // Records the entry's own id, not the order id used as the map key.
                    changedDataIds.add(data.getId());
                }
            }

            for (Long id : availOrderIds) {
                arrivalDataByOrderIds.remove(id);
            }

            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_ARRIVAL_INFO_UPDATED, null, changedDataIds,
                    false, modelUpdate.getRequestId()));
        }
    }

    /**
     * Replaces the supported car classes without any notification.
     */
    private void processSelectedCarClassesUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        model.setSupportedCarClasses(((SupportedCarClassesUpdate)modelUpdate).getSupportedCarClasses());
    }

    private void processPaymentCardInfoUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        model.setPaymentCardInfo(((PaymentCardInfoUpdate)modelUpdate).getPaymentCardInfo());
    }

    private void processOrderFiltersUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        model.setOrderFilters(((OrderFiltersUpdate)modelUpdate).getOrderFilters());
    }

    /**
     * Replaces priority info and notifies with UPDATE_TYPE_DRIVER_PRIORITY. Startup info also
     * writes this value, so whichever of the two updates comes later in the list wins.
     */
    private void processDriverPriorityInfoUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        model.setDriverPriorityInfo(((DriverPriorityInfoUpdate)modelUpdate).getDriverPriorityInfo());
        notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_DRIVER_PRIORITY, modelUpdate.getRequestId()));
    }
    
    /**
     * Validation follows the token alone: null or empty gives false, any other text gives true, so
     * "" marks the phone as not validated. The token is then handed to
     * setAndPersistFinancialPhoneAuthorizedToken in every case, including null or empty.
     */
    private void processFinancialPhoneTokenUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        String token = ((FinancialPhoneTokenUpdate)modelUpdate).getFinancialPhoneAuthorizedToken();

        model.setFinancialPhoneValidated(!TextUtils.isEmpty(token));
        model.setAndPersistFinancialPhoneAuthorizedToken(token);
    }

    /**
     * Stores the token without notifying, while the prefs update below also raises
     * UPDATE_TYPE_MASTER_PASS_PREFS.
     */
    private void processMasterPassTokenUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        model.setMasterPassToken(((MasterPassTokenUpdate)modelUpdate).getMasterPassToken());
    }

    private void processMasterPassPrefsUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        model.setMasterPassPrefs(((MasterPassPrefsUpdate)modelUpdate).getMasterPassPrefs());
        notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_MASTER_PASS_PREFS, modelUpdate.getRequestId()));
    }

    /**
     * Stores payment data without a notification.
     */
    private void processWfpPaymentDataUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        model.setWfpPaymentData(((WfpPaymentDataUpdate)modelUpdate).getPaymentData());
    }

    /**
     * Attaches the route to the executing order when its id matches, and otherwise to the first
     * active proposal order with the same id. If neither matches, the route is dropped but
     * UPDATE_TYPE_ORDER_ROUTE is still emitted. The route and its order id must be non-null, since
     * both are dereferenced without checks.
     */
    private void processOrderRouteUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        OrderRouteUpdate u = (OrderRouteUpdate)modelUpdate;
        Order executingOrder = model.getExecutingOrder();
        OrderRoute orderRoute = u.getOrderRoute();

        if ((executingOrder != null) && orderRoute.getOrderId().equals(executingOrder.getId())) {
            executingOrder.updateOrderRouteMap(orderRoute);
        } else {
            for (Order order : model.getActiveProposalOrders()) {
                if (order.getId().equals(orderRoute.getOrderId())) {
                    order.updateOrderRouteMap(orderRoute);
                    break;
                }
            }
        }

        notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_ORDER_ROUTE, modelUpdate.getRequestId()));
    }

    private void processClientLocationUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        model.setClientLocation(((ClientLocationUpdate)modelUpdate).getClientLocation());
        notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_CLIENT_LOCATION, modelUpdate.getRequestId()));
    }

    /**
     * Forces the driver to STATUS_NOT_LOGGED_IN, clears the executing order and asks for a full
     * refresh with UPDATE_TYPE_ALL; requires a driver in the model. A later StatusUpdate whose
     * driver has a different status then sees NOT_LOGGED_IN as the old status and emits
     * UPDATE_TYPE_ALL again.
     */
    private void processLoggingOutForcedUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        model.getDriver().setStatus(Driver.STATUS_NOT_LOGGED_IN);
        model.setExecutingOrder(null);
        notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_ALL, modelUpdate.getRequestId()));
    }

    /**
     * Replaces the whole BalanceInfo object, discarding any balance text set earlier by a brief
     * update.
     */
    private void processBalanceInfoUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        model.setBalanceInfo(((BalanceInfoUpdate)modelUpdate).getBalanceInfo());
        notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_BALANCE_INFO, modelUpdate.getRequestId()));
    }

    /**
     * Changes only the balance text. When the model has no BalanceInfo yet, a new one holding just
     * that balance is created and stored; otherwise the existing object is edited in place,
     * keeping its other fields.
     */
    private void processBriefBalanceInfoUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        String newBalance = ((BriefBalanceInfoUpdate)modelUpdate).getBriefBalanceInfo().getBalance();
        BalanceInfo balanceInfo = model.getBalanceInfo();

        if (balanceInfo == null) {
            balanceInfo = new BalanceInfo();
            balanceInfo.setBalance(newBalance);
            model.setBalanceInfo(balanceInfo);
        } else {
            balanceInfo.setBalance(newBalance);
        }

        notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_BRIEF_BALANCE_INFO, modelUpdate.getRequestId()));
    }

    private void processWithdrawalInfoUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        model.setWithdrawalInfo(((WithdrawalInfoUpdate)modelUpdate).getWithdrawalInfo());
        notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_WITHDRAWAL_INFO, modelUpdate.getRequestId()));
    }

    private void processDoneActionInProgressUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        model.addDoneActionInProgress(((DoneActionInProgressUpdate)modelUpdate).getDoneActionInProgress());
        notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_DONE_ACTION_IN_PROGRESS, modelUpdate.getRequestId()));
    }

    private void processSectorQueueUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        model.setSectorQueue(((SectorQueueUpdate)modelUpdate).getSectorQueue());
        notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_SECTOR_QUEUE, modelUpdate.getRequestId()));
    }

    /**
     * Applies each message part that is set and emits one notification per part. Full lists
     * replace the model's lists, deletions emit whatever notification ids deleteMessages returns,
     * and a single message is merged through updateMessages. One update can thus yield several
     * notifications: a new common list plus one personal message gives UPDATE_TYPE_COMMON_MESSAGES
     * followed by UPDATE_TYPE_PERSONAL_MESSAGES.
     */
    private void processMessagesUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        MessagesUpdate u = (MessagesUpdate) modelUpdate;

        if (u.getCommonMessages() != null) {
            model.setCommonMessages(u.getCommonMessages());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_COMMON_MESSAGES, modelUpdate.getRequestId()));
        }

        if (u.getNoticeMessages() != null) {
            model.setNoticeMessages(u.getNoticeMessages());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_NOTICE_MESSAGES, modelUpdate.getRequestId()));
        }

        if (u.getRequestMessages() != null) {
            model.setRequestMessages(u.getRequestMessages());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_REQUEST_MESSAGES, modelUpdate.getRequestId()));
        }

        if (u.getPersonalMessages() != null) {
            model.setPersonalMessages(u.getPersonalMessages());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_PERSONAL_MESSAGES, modelUpdate.getRequestId()));
        }

        if (u.getDeletedMessages() != null) {
            // deleteMessages returns the notification ids to raise, and each one gets its own
            // notification; an empty result raises none.
            for (Integer notificationId : model.deleteMessages(u.getDeletedMessages())) {
                notifications.add(new ModelUpdateNotification(notificationId, modelUpdate.getRequestId()));
            }
        }

        Message message = u.getUpdateMessage();
        if (message != null) {
            model.updateMessages(message);
            int notificationId;
            // Maps the merged message's type to the matching list notification. Only the four
            // types that processMessages stores can arrive here; any other type throws after
            // updateMessages has already run.
            switch (message.getType()) {
                case Message.TYPE_COMMON:
                    notificationId = ModelUpdateNotification.UPDATE_TYPE_COMMON_MESSAGES;
                    break;
                case Message.TYPE_PERSONAL:
                    notificationId = ModelUpdateNotification.UPDATE_TYPE_PERSONAL_MESSAGES;
                    break;
                case Message.TYPE_NOTICE:
                    notificationId = ModelUpdateNotification.UPDATE_TYPE_NOTICE_MESSAGES;
                    break;
                case Message.TYPE_REQUEST:
                    notificationId = ModelUpdateNotification.UPDATE_TYPE_REQUEST_MESSAGES;
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected type: " + message.getType());
            }
            notifications.add(new ModelUpdateNotification(notificationId, modelUpdate.getRequestId()));
        }
    }

    /**
     * A full list and a single changed sector are handled independently. The single-sector
     * notification carries the sector id as text, which requires the sector to have a non-null id.
     */
    private void processSectorsUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        SectorsUpdate u = (SectorsUpdate)modelUpdate;

        if (u.getSectors() != null) {
            model.setSectors(u.getSectors());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_SECTORS, modelUpdate.getRequestId()));
        }

        if (u.getUpdateSector() != null) {
            model.updateSectors(u.getUpdateSector());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_SECTOR_SINGLE, u.getUpdateSector().getId().toString(),
                    modelUpdate.getRequestId()));
        }
    }

    /**
     * Handles whichever of full list, single order or obsolete id is set, in that order, each with
     * its own notification. Single-order and obsolete notifications carry the order id as text;
     * for example id 15 gives "15".
     */
    private void processOrdersOnAirUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        OrdersOnAirUpdate u = (OrdersOnAirUpdate)modelUpdate;

        if (u.getOrdersOnAir() != null) {
            model.setOrdersOnAir(u.getOrdersOnAir());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_ORDERS_ON_AIR, modelUpdate.getRequestId()));
        }

        if (u.getUpdateOrder() != null) {
            model.updateOrdersOnAir(u.getUpdateOrder());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_ORDERS_ON_AIR_UPDATED,
                    String.valueOf(u.getUpdateOrder().getId()), modelUpdate.getRequestId()));
        }

        if (u.getObsoleteOrderId() != null) {
            model.removeOrderOnAir(u.getObsoleteOrderId());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_ORDERS_ON_AIR_OBSOLETE,
                    String.valueOf(u.getObsoleteOrderId()), modelUpdate.getRequestId()));
        }
    }

    /**
     * Same three-step pattern as orders on air, using the preliminary notification types and the
     * order id as text.
     */
    private void processPreliminaryOrdersUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        PreliminaryOrdersUpdate u = (PreliminaryOrdersUpdate)modelUpdate;

        if (u.getPreliminaryOrders() != null) {
            model.setPreliminaryOrders(u.getPreliminaryOrders());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_PRELIMINARY_ORDERS, modelUpdate.getRequestId()));
        }

        if (u.getUpdateOrder() != null) {
            model.updatePreliminaryOrders(u.getUpdateOrder());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_PRELIMINARY_ORDERS_UPDATED,
                    String.valueOf(u.getUpdateOrder().getId()), modelUpdate.getRequestId()));
        }

        if (u.getObsoleteOrderId() != null) {
            model.removePreliminaryOrder(u.getObsoleteOrderId());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_PRELIMINARY_ORDERS_OBSOLETE,
                    String.valueOf(u.getObsoleteOrderId()), modelUpdate.getRequestId()));
        }
    }

    /**
     * Unlike on-air and preliminary orders, every reserved-order change emits the same
     * UPDATE_TYPE_RESERVED_ORDERS notification with no order id, so a receiver cannot tell a
     * single change from a full replacement.
     */
    private void processReservedOrdersUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        ReservedOrdersUpdate u = (ReservedOrdersUpdate)modelUpdate;

        if (u.getReservedOrders() != null) {
            model.setReservedOrders(u.getReservedOrders());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_RESERVED_ORDERS, modelUpdate.getRequestId()));
        }
        
        if (u.getUpdateOrder() != null) {
            model.updateReservedOrders(u.getUpdateOrder());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_RESERVED_ORDERS,
                    modelUpdate.getRequestId()));
        }

        if (u.getObsoleteOrderId() != null) {
            model.removeReservedOrder(u.getObsoleteOrderId());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_RESERVED_ORDERS,
                    modelUpdate.getRequestId()));
        }
    }

    private void processCompletedOrdersUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        CompletedOrdersUpdate u = (CompletedOrdersUpdate)modelUpdate;

        if (u.getCompletedOrders() != null) {
            model.setCompletedOrders(u.getCompletedOrders());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_COMPLETED_ORDERS, modelUpdate.getRequestId()));
        }
    }

    /**
     * Copies the startup fields into the model one by one and emits a single
     * UPDATE_TYPE_STARTUP_INFO. Some of these values, such as driver priority info and the
     * financial phone flag, are also written by other updates, so a later update in the same list
     * overrides them. The startup info must be non-null, since it is dereferenced directly.
     */
    private void processStartupInfoUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        StartupInfo startupInfo = ((StartupInfoUpdate)modelUpdate).getStartupInfo();
        model.setCityInfo(startupInfo.getCityInfo());
        model.setCompletionStatuses(startupInfo.getCompletionStatuses());
        model.setCarClasses(startupInfo.getCarClasses());
        model.setImperativeOrderServeTimeVariants(startupInfo.getImperativeOrderServeTimeVariants());
        model.setProposedOrderServeTimeVariants(startupInfo.getProposedOrderServeTimeVariants());
        model.setDriverPermissions(startupInfo.getDriverPermissions());

        model.setAvailableAppVersion(startupInfo.getCurrentClientVersion());
        model.setAppUpdateUrl(startupInfo.getAppUpdateUrl());
        model.setDsAlias(startupInfo.getDsAlias());
        model.setGeneralDriverProperties(startupInfo.getGeneralDriverProperties());
        model.setPhoneCountryCode(startupInfo.getPhoneCountryCode());
        model.setFinancialPhoneValidated(startupInfo.isFinancialPhoneValidated());
        model.setPaymentCardDsCommission(startupInfo.getPaymentCardDsCommission());
        model.setDriverPriorityInfo(startupInfo.getDriverPriorityInfo());

        model.setPersonalPaymentCardNumber(startupInfo.getPersonalPaymentCardNumber());

        notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_STARTUP_INFO, modelUpdate.getRequestId()));
    }

    /**
     * Compares the incoming driver and executing order with the model's current ones to decide
     * which change notifications to raise, then stores the new values. Every comparison reads the
     * model before its setters are called, so moving setDriver or setExecutingOrder earlier would
     * hide each change.
     */
    private void processStatusUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        StatusUpdate u = (StatusUpdate)modelUpdate;

        if (u.getDriver() != null) {
            // Requires the model to hold a driver. The version check below is skipped when either
            // version is null: old 7 and new 5 is rejected, while old 7 and new 8, or old 7 and
            // new null, go on.
            Long oldVersion = model.getDriver().getVersion();
            Long newVersion = u.getDriver().getVersion();
            // ignore driver data older than what the model already has
            if ((oldVersion != null) && (newVersion != null) && (oldVersion > newVersion)) {
                // Leaves the whole method, so the executing order in this update is ignored too,
                // not only the driver.
                return;
            }

            int oldDriverStatus = model.getDriver().getStatus();
            int newDriverStatus = u.getDriver().getStatus();
            // The status-change notification sets executingOrderChanged only for a move between
            // STATUS_FREE and STATUS_HOLD in either direction; for example FREE to HOLD gives
            // true, and FREE to NOT_LOGGED_IN gives false.
            if (oldDriverStatus != newDriverStatus) {
                boolean executingOrderChanged = (oldDriverStatus == Driver.STATUS_FREE) && (newDriverStatus == Driver.STATUS_HOLD);
                executingOrderChanged = executingOrderChanged ||
                        (oldDriverStatus == Driver.STATUS_HOLD) && (newDriverStatus == Driver.STATUS_FREE);
                notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_DRIVER_STATUS_CHANGED, null, null,
                        executingOrderChanged, modelUpdate.getRequestId()));

                // Coming out of STATUS_NOT_LOGGED_IN also asks for a full refresh with
                // UPDATE_TYPE_ALL, added after the status-change notification.
                if (oldDriverStatus == Driver.STATUS_NOT_LOGGED_IN) {
                    notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_ALL, modelUpdate.getRequestId()));
                }
            }

            Sector oldSector = model.getDriver().getSector();
            Sector newSector = u.getDriver().getSector();
            // Exactly one sector case is chosen. Unassigned applies when the sector disappears,
            // and assigned (with the new sector's name) when one appears or changes by equals.
            // Otherwise, with the same sector or none on both sides, the queue position is
            // checked.
            if (oldSector != null && newSector == null) {
                notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_DRIVER_UNASSIGNED_FROM_SECTOR, modelUpdate.getRequestId()));
            } else if ((oldSector == null && newSector != null)
                    || (oldSector != null && !oldSector.equals(newSector))) {
                notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_DRIVER_ASSIGNED_TO_SECTOR, newSector.getName(),
                        modelUpdate.getRequestId()));
            } else {
                // Positions are compared only when the sector is unchanged. Old 3 and new 1 gives
                // UPDATE_TYPE_DRIVER_FIRST_IN_SECTOR_QUEUE, and old 3 and new 2 gives the
                // position-changed type. Both are followed by a
                // SectorQueuePositionChangedNotification with the new sector and position; equal
                // positions raise nothing.
                int oldSectorPosition = model.getDriver().getSectorPosition();
                int newSectorPosition = u.getDriver().getSectorPosition();
                if (oldSectorPosition != newSectorPosition) {
                    if (newSectorPosition == 1) {
                        notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_DRIVER_FIRST_IN_SECTOR_QUEUE,
                                modelUpdate.getRequestId()));
                    } else {
                        notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_DRIVER_SECTOR_QUEUE_POSITION_CHANGED,
                                modelUpdate.getRequestId()));
                    }
                    notifications.add(new SectorQueuePositionChangedNotification(newSector, newSectorPosition, modelUpdate.getRequestId()));
                }
            }

            // Stored only after all the comparisons above, which read the old driver from the
            // model.
            model.setDriver(u.getDriver());
        }

        // Four cases for the executing order. None to some raises assigned, some to none raises
        // unassigned, and some to a different one by equals raises executing-order-changed; equal
        // orders or null on both sides raise nothing. The value is stored afterwards in every
        // case.
        if ((model.getExecutingOrder() == null) && (u.getExecutingOrder() != null)) {
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_DRIVER_ASSIGNED_TO_ORDER, modelUpdate.getRequestId()));
        } else if ((model.getExecutingOrder() != null) && (u.getExecutingOrder() == null)) {
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_DRIVER_UNASSIGNED_FROM_ORDER, modelUpdate.getRequestId()));
        } else if ((model.getExecutingOrder() != null) && !model.getExecutingOrder().equals(u.getExecutingOrder())) {
            boolean executingOrderChanged;
            // A payment type change raises an extra ExecutingOrderChangedNotification and sets the
            // flag on the notification that follows. A null old payment type never counts as a
            // change, even if the new one is set.
            if ((model.getExecutingOrder().getPaymentType() != null) && !model.getExecutingOrder().getPaymentType().equals(u.getExecutingOrder().getPaymentType())) {
                notifications.add(new ExecutingOrderChangedNotification(ExecutingOrderChangedNotification.CHANGE_PAYMENT_TYPE, modelUpdate.getRequestId()));
                executingOrderChanged = true;
            } else {
                executingOrderChanged = false;
            }
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_DRIVER_EXECUTING_ORDER_CHANGED, null, null, executingOrderChanged,
                    modelUpdate.getRequestId()));
        }
       // Always overwrites, so a null executing order in the update clears the model's order.
       model.setExecutingOrder(u.getExecutingOrder());
    }

    /**
     * Taximeter data needs an executing order to attach to; without one the update is dropped and
     * no notification is raised.
     */
    private void processTaximeterUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        TaximeterUpdate u = (TaximeterUpdate)modelUpdate;
        Order executingOrder = model.getExecutingOrder();

        if (executingOrder != null) {
            executingOrder.setTaximeterData(u.getTaximeterData());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_TAXIMETER, modelUpdate.getRequestId()));
        }
    }

    /**
     * The rating is set on the existing driver object in place; with no driver in the model the
     * update is dropped silently.
     */
    private void processDriverRatingUpdate(ModelUpdate modelUpdate, Model model, List<Notification> notifications) {
        DriverRatingUpdate u = (DriverRatingUpdate)modelUpdate;
        Driver driver = model.getDriver();

        if (driver != null) {
            driver.setRating(u.getRating());
            notifications.add(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_DRIVER_RATING, modelUpdate.getRequestId()));
        }
    }

    /**
     * Accumulates the output of one processInputPacket call: the updates to apply and the
     * notifications to raise, plus a success flag and error text that end up in the response
     * notification. The add methods are package-private, so only code in this package can fill it,
     * while the getters are public.
     */
    public static class ProcessingResult {

        /**
         * Both lists start empty and only grow. Their getters return these same list objects
         * rather than copies, so callers see later additions and can modify the lists directly.
         */
        private List<Notification> notifications = new ArrayList<>();
        private List<ModelUpdate> modelUpdates = new ArrayList<>();
        /**
         * Starts true; processMessages sets it to false, and sets errorMessage, for a TYPE_ERROR
         * message. Otherwise errorMessage stays null.
         */
        private boolean success = true;
        private String errorMessage;

        public List<ModelUpdate> getModelUpdates() {
            return modelUpdates;
        }

        public List<Notification> getNotifications() {
            return notifications;
        }

        void addNotification(Notification notification) {
            notifications.add(notification);
        }

        void addModelUpdate(ModelUpdate modelUpdate) {
            modelUpdates.add(modelUpdate);
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        /**
         * Renders notifications first, then updates, each followed by a space, inside parentheses;
         * one of each gives "(notif: A update: B )", and an empty result gives "()".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for (Notification notification : notifications) {
                sb.append("notif: ");
                sb.append(notification);
                sb.append(" ");
            }

            for (ModelUpdate modelUpdate : modelUpdates) {
                sb.append("update: ");
                sb.append(modelUpdate);
                sb.append(" ");
            }

            sb.append(")");
            return sb.toString();
        }
    }
}
