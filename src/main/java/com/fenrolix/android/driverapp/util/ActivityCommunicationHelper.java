/*
 * Hands outgoing requests to the communication service as package-scoped Intents and links each
 * reply back to whoever sent it. Every send path first gives the request an id, then may show a
 * networking dialog, then starts the service and may store a Runnable under that id. When
 * responseReceived reports a reply, the matching dialog is closed and the stored Runnable runs
 * once; the Rx path listens for the reply broadcast itself instead. All dialog and task state is
 * static and shared by every caller, so at most one networking dialog and one action-in-progress
 * dialog are tracked at a time.
 */
package com.fenrolix.android.driverapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.cantrowitz.rxbroadcast.RxBroadcast;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.dialogfragments.ActionInProgressDialog;
import com.fenrolix.android.driverapp.activities.dialogfragments.NetworkingDialogFragment;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.comm.notifications.Notification;
import com.fenrolix.android.driverapp.comm.notifications.ResponseReceivedNotification;
import com.fenrolix.android.driverapp.exceptions.ServerRequestException;
import com.fenrolix.android.driverapp.model.ActionInProgress;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ActivityCommunicationHelper {

    private static final String LOG_TAG = "ActivityCommHelper";
    private static final int MAX_DEFERRED_TASK_COUNT = 20;
    /**
     * Keeps large requests in memory by id so the Intent only has to carry the id; an entry stays
     * until getAndRemoveLargeRequest takes it, and a later request with the same id replaces it.
     */
    private static final Map<Integer, OutputRequest> largeRequests = new ConcurrentHashMap<>();
    private static NetworkingDialogFragment currentlyShownNetworkingDialog;
    /**
     * Id of the request whose networking dialog is open; 0 means no dialog is tracked.
     */
    private static int currentlyExecutingRequestId;
    private static ActionInProgressDialog currentlyShownActionInProgressDialog;
    /**
     * The action the open action-in-progress dialog belongs to, so that a completion of some other
     * action leaves the dialog open.
     */
    private static ActionInProgress currentActionInProgress;
    /**
     * Kept in insertion order, so when a 21st task is added the earliest one is dropped and never
     * runs, even if its response arrives later.
     */
    private static LinkedHashMap<Integer, Runnable> deferredTasks = new LinkedHashMap<Integer, Runnable>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, Runnable> eldest) {
            // Maximum size of a map is set to MAX_DEFERRED_TASK_COUNT elements
            return size() > MAX_DEFERRED_TASK_COUNT;
        }
    };

    /**
     * Shows the networking dialog by default and stores no task.
     */
    public static int doServerRequest(OutputRequest request, Context context, FragmentManager fragmentManager) {
        return doServerRequest(request, context, fragmentManager, true);
    }

    public static int doServerRequest(OutputRequest request, Context context, FragmentManager fragmentManager, boolean showDialog) {
        return doServerRequest(request, null, context, fragmentManager, showDialog);
    }

    /**
     * The id is set before the dialog is shown so that the id recorded by showNetworkingDialog
     * matches the one sent; a null fragmentManager skips the dialog, but the request is still
     * sent.
     */
    public static int doServerRequest(OutputRequest request, Runnable task, Context context, FragmentManager fragmentManager, boolean showDialog) {
        Generators.getOutputPacketIdGenerator().setIdIfNotSet(request);

        if (showDialog && fragmentManager != null) {
            showNetworkingDialog(fragmentManager, request);
        }

        return innerDoServerRequest(request, context, true, task);
    }

    public static int doBackgroundServerRequest(OutputRequest request, Context context) {
        return doBackgroundServerRequest(request, null, context);
    }

    /**
     * Like the foreground path, but never shows a dialog and marks the Intent with foreground set
     * to false.
     */
    public static int doBackgroundServerRequest(OutputRequest request, Runnable task, Context context) {
        Generators.getOutputPacketIdGenerator().setIdIfNotSet(request);

        return innerDoServerRequest(request, context, false, task);
    }

    /**
     * Returns null for an unknown id or one already taken, so each large request can be fetched
     * only once.
     */
    public static OutputRequest getAndRemoveLargeRequest(Integer requestId) {
        return largeRequests.remove(requestId);
    }

    /**
     * Expects the request to already have an id, which every public caller above assigns first.
     */
    private static int innerDoServerRequest(OutputRequest request, Context context, boolean foreground, Runnable task) {
        Intent intent = new Intent("com.fenrolix.android.driverapp.ACTION_SERVER_REQUEST");
        // Setting the package limits delivery of the Intent to this app's own components.
        intent.setPackage(AppInfoHelper.getInstance().getAppPackageName());

        // A large packet goes into largeRequests instead of the Intent, and whoever receives the
        // Intent looks it up by the id put alongside.
        if (request.isLargePacket()) {
            largeRequests.put(request.getId(), request);
            intent.putExtra("requestId", request.getId());
        } else {
            intent.putExtra("request", request);
        }

        intent.putExtra("foreground", foreground);

        ServiceHelper.startService(context, intent);

        if (task != null) {
            // Stored after the service is started; a task already stored under the same id is
            // replaced.
            deferredTasks.put(request.getId(), task);
        }

        // Returns request id just sent
        return request.getId();
    }

    /**
     * Unlike doServerRequest, this overload shows no dialog unless asked to.
     */
    public static Completable createServerRequestCompletable(OutputRequest request, Context context, FragmentManager fragmentManager) {
        return createServerRequestCompletable(request, context, fragmentManager, false);
    }

    public static Completable createServerRequestCompletable(OutputRequest request, Context context, FragmentManager fragmentManager, boolean showDialog) {
        Generators.getOutputPacketIdGenerator().setIdIfNotSet(request);
        boolean networkingDialogShown = false;

        if (showDialog && fragmentManager != null) {
            showNetworkingDialog(fragmentManager, request);
            networkingDialogShown = true;
        }

        // Copied into a final local because the lambda below can only capture effectively final
        // variables.
        final boolean finalIsDialogShown = networkingDialogShown;

        // The inner observable sends without a dialog of its own, so the only dialog here is the
        // one shown above; it is closed on both success and failure before failure is turned into
        // a ServerRequestException.
        return createServerRequestObservable(request, context, fragmentManager)
                .flatMapCompletable(result -> {
                    if (result.isSuccess()) {
                        if (finalIsDialogShown) {
                            dismissNetworkingDialog();
                        }
                        return Completable.complete();
                    } else {
                        if (finalIsDialogShown) {
                            dismissNetworkingDialog();
                        }
                        // The message is built by DataPopulator from the generic failure text and
                        // the result.
                        return Completable.error(
                                new ServerRequestException(DataPopulator.populateErrorMessage(context.getString(R.string.server_error_request_execution_failed), result)));
                    }
                });
    }

    /**
     * Emits at most one ServerResult: the first response-received notification carrying this
     * request's id, after which take(1) completes the stream; other notifications, error ones
     * included, leave it waiting.
     */
    public static Observable<ServerResult> createServerRequestObservable(OutputRequest request, Context context, FragmentManager fragmentManager) {
        // The request is sent on subscription, after the receiver below is registered, so its
        // response cannot be missed. This path never shows a dialog.
        Generators.getOutputPacketIdGenerator().setIdIfNotSet(request);
        // Read after the id is assigned so both the abort check and the response filter compare
        // with the id that is actually sent.
        int requestId = request.getId();

        // intent filter (with priority to handle response first)
        IntentFilter intentFilter = new IntentFilter("com.fenrolix.android.driverapp.ACTION_BROADCAST_NOTIFICATION");
        intentFilter.setPriority(200);

        // For ordered broadcasts the lambda decides whether delivery goes on to lower-priority
        // receivers; any notification other than an error for this request is passed on, so
        // response notifications still reach them.
        return RxBroadcast.fromBroadcast(context, intentFilter, (context1, intent, abortProxy) -> {
            Notification notification = intent.getParcelableExtra("notification");

            // Notifications of type 102 for this request (and empty ones) are not passed on to lower-priority receivers
            if (notification == null || (notification.getRequestId() == requestId && notification.getType() == Notification.TYPE_ERROR)) {
                abortProxy.abortBroadcast();
            } else {
                abortProxy.clearAbortBroadcast();
            }
        })
                .mergeWith(Completable.fromAction(() -> doServerRequest(request, context, fragmentManager, false)))
                .filter(intent -> intent.getParcelableExtra("notification") != null)
                .map(intent -> (Notification) intent.getParcelableExtra("notification"))
                .filter(notification -> notification.getType() == Notification.TYPE_RESPONSE_RECEIVED && notification.getRequestId() == requestId)
                .take(1)
                .map(notification -> new ServerResult((ResponseReceivedNotification) notification));
    }

    /**
     * Asks the service to disconnect; the Intent carries no extras.
     */
    public static void doDisconnect(Context context) {
        Intent intent = new Intent("com.fenrolix.android.driverapp.ACTION_SERVER_DISCONNECT");
        intent.setPackage(AppInfoHelper.getInstance().getAppPackageName());

        ServiceHelper.startService(context, intent);
    }

    /**
     * Same pattern as doDisconnect, using the shutdown action.
     */
    public static void doCommunicationShutdown(Context context) {
        Intent intent = new Intent("com.fenrolix.android.driverapp.ACTION_COMMUNICATION_SHUTDOWN");
        intent.setPackage(AppInfoHelper.getInstance().getAppPackageName());

        ServiceHelper.startService(context, intent);
    }

    /**
     * Closes the networking dialog only if it belongs to this id, then removes and runs the stored
     * task on the calling thread; a second call with the same id finds no task.
     */
    public static void responseReceived(int requestId) {
        if (requestId == currentlyExecutingRequestId) {
            dismissNetworkingDialog();
        }

        Runnable task = deferredTasks.remove(requestId);
        if (task != null) {
            task.run();
        }
    }

    /**
     * Closes any earlier dialog first, so only one networking dialog is tracked; the id is
     * recorded after the new dialog is shown.
     */
    private static void showNetworkingDialog(FragmentManager fragmentManager, OutputRequest request) {
        dismissNetworkingDialog();
        currentlyShownNetworkingDialog = new NetworkingDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString("type", request.getRequestType());
        currentlyShownNetworkingDialog.setArguments(arguments);

        currentlyShownNetworkingDialog.showAllowingStateLoss(fragmentManager, "NetworkingDialog");

        currentlyExecutingRequestId = request.getId();
    }

    private static void dismissNetworkingDialog() {
        if (currentlyShownNetworkingDialog != null) {
            // The fragment is only dismissed while it still has a FragmentManager, but both static
            // fields are cleared either way.
            if (currentlyShownNetworkingDialog.getFragmentManager() != null)
                currentlyShownNetworkingDialog.dismissAllowingStateLoss();
            currentlyShownNetworkingDialog = null;
            currentlyExecutingRequestId = 0;
        }
    }


    /**
     * An action that is not done opens its dialog; a done action closes the dialog only if that
     * dialog is its own.
     */
    public static void processActionInProgress(ActionInProgress actionInProgress, FragmentManager fragmentManager) {
        if (!actionInProgress.isDone()) {
            showActionInProgressDialog(fragmentManager, actionInProgress);
        } else {
            dismissActionInProgressDialog(actionInProgress);
        }
    }

    private static void showActionInProgressDialog(FragmentManager fragmentManager, ActionInProgress actionInProgress) {
        // Passing null forces any open action dialog closed before the new one takes its place.
        dismissActionInProgressDialog(null);

        currentlyShownActionInProgressDialog = new ActionInProgressDialog();

        Bundle arguments = new Bundle();
        arguments.putInt("actionInProgressType", actionInProgress.getType());
        currentlyShownActionInProgressDialog.setArguments(arguments);
        // Uses show, which commits normally, so this must be called before the FragmentManager
        // saves its state.
        currentlyShownActionInProgressDialog.show(fragmentManager, "ActionInProgressDialog");

        currentActionInProgress = actionInProgress;
    }

    /**
     * A null argument always dismisses; a non-null one dismisses only if no action is tracked or
     * it equals the tracked one. With action A shown, finishing B returns early and A stays open.
     */
    private static void dismissActionInProgressDialog(ActionInProgress actionInProgress) {
        if (actionInProgress != null && currentActionInProgress != null && !currentActionInProgress.equals(actionInProgress)) {
            return;
        }

        if (currentlyShownActionInProgressDialog != null) {
            if (currentlyShownActionInProgressDialog.getFragmentManager() != null)
                currentlyShownActionInProgressDialog.dismissAllowingStateLoss();
            currentlyShownActionInProgressDialog = null;
            currentActionInProgress = null;
        }
    }

    /**
     * Immutable outcome of one request; its constructors are private, so results are made only
     * here, from a response notification.
     */
    public static class ServerResult {

        private final boolean success;

        private final String errorMessage;

        private ServerResult(boolean success, String errorMessage) {
            this.success = success;
            this.errorMessage = errorMessage;
        }

        private ServerResult(ResponseReceivedNotification response) {
            this(response.isSuccess(), response.getErrorMessage());
        }

        public boolean isSuccess() {
            return success;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        @Override
        public String toString() {
            // Lists every field by reflection, so added fields show up without changes here.
            return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        }
    }
}
