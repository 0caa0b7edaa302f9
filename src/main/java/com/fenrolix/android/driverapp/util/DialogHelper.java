/*
 * Static entry points that build and show the app's dialogs. Most methods create a DialogFragment,
 * pack their inputs into an argument Bundle under fixed string keys, and show it under a fixed tag
 * on the caller's FragmentManager, so each dialog class has to read back exactly those keys. Order
 * proposals rotate through four numbered tags, and when MainActivity has already saved its state
 * they are queued in the Model instead of shown. Two confirmation prompts are plain AlertDialogs
 * whose OK button calls ActionHelper. The navigation helper validates the target and the current
 * location before passing coordinates as strings, and two query methods inspect MainActivity's
 * fragments and its selected tab.
 */
package com.fenrolix.android.driverapp.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.activities.dialogfragments.AlarmConfirmationDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.AppInfoDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.AppUpdateDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.ChangeDriverStatusDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.ConfirmationDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.CreateNewMessageDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.DriverLateDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.EnterIdleTimeDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.EnterIntownAdditionalDistanceDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.EnterOuttownAdditionalDistanceDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.EnterRouteDistanceDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.ErrorDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.ExtrasDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.InfoDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.LocationStatDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.MessageDetailsDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.NavigationSelectorDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.OrderDetailsDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.OrderProposalDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.OrderStatDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.PreliminaryOrderConfirmationDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.ProfilePhotoDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.ProgressDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.SectorDetailsDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.SectorQueueDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.SelectOrderCompletionStatusDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.SelectServeTimeDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.TurnOnLocationServicesDialogFragment;
import com.fenrolix.android.driverapp.activities.dialogfragments.WarningDialogFragment;
import com.fenrolix.android.driverapp.activities.fragments.orders.OrdersHostFragment;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.comm.notifications.OrderProposalNotification;
import com.fenrolix.android.driverapp.model.Confirmation;
import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.model.Message;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderCompletionParameters;
import com.fenrolix.android.driverapp.model.OrderProposal;
import com.fenrolix.android.driverapp.model.Sector;
import com.fenrolix.android.driverapp.model.SectorQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialogHelper {

    /**
     * Tag for the verbose log line written by the navigation distance check.
     */
    private static final String LOG_TAG = "DialogHelper";

    /**
     * Shows a non-cancelable dialog carrying the notification's OrderProposal. Imperative, ETAXIMO
     * and GPS proposals first remove every numbered proposal dialog and then take the plain
     * unnumbered tag. Other types take the first free tag from OrderProposalDialog1 to 4 and
     * remove the slot after it, wrapping from 4 to 1. Trace from empty: A gets 1, B gets 2, C gets
     * 3, D gets 4 and removes A, and E then gets 1 and removes B, so the oldest proposal is the
     * one evicted.
     */
    public static void showOrderProposalDialog(OrderProposalNotification orderProposalNotification, FragmentManager fragmentManager, Activity actualActivity) {
        OrderProposal orderProposal = orderProposalNotification.getOrderProposal();
        DialogFragment orderProposalDialog = new OrderProposalDialogFragment();
        // Not cancelable, so a back press or a touch outside the dialog does not dismiss the
        // proposal.
        orderProposalDialog.setCancelable(false);

        Bundle bundle = new Bundle();
        bundle.putParcelable("orderProposal", orderProposal);
        orderProposalDialog.setArguments(bundle);

        if (orderProposal.getProposalType() == OrderProposal.TYPE_IMPERATIVE ||
                orderProposal.getProposalType() == OrderProposal.TYPE_ETAXIMO ||
                orderProposal.getProposalType() == OrderProposal.TYPE_GPS) { //закрываем все предыдущие
            // Walks tags 4 down to 1 and removes whichever exist, so a proposal of one of these
            // three types replaces all queued numbered ones.
            for (int i = 4; i > 0; i--) {
                Fragment orderProposalDialogI = fragmentManager.findFragmentByTag("OrderProposalDialog"+i);
                removeFragmentIfExists(orderProposalDialogI);
            }
            // The unnumbered tag is never checked by the numbered-slot lookups below, so it does
            // not occupy a slot.
            showDialog(orderProposalDialog, fragmentManager, "OrderProposalDialog", orderProposalNotification, actualActivity);
        } else {

            // Removing the following slot as this one is filled leaves that slot free for the next
            // proposal, which keeps the rotation going.
            if (fragmentManager.findFragmentByTag("OrderProposalDialog1") == null) {
                removeFragmentIfExists(fragmentManager.findFragmentByTag("OrderProposalDialog2"));
                showDialog(orderProposalDialog, fragmentManager, "OrderProposalDialog1", orderProposalNotification, actualActivity);
            } else if (fragmentManager.findFragmentByTag("OrderProposalDialog2") == null) {
                removeFragmentIfExists(fragmentManager.findFragmentByTag("OrderProposalDialog3"));
                showDialog(orderProposalDialog, fragmentManager, "OrderProposalDialog2", orderProposalNotification, actualActivity);
            } else if (fragmentManager.findFragmentByTag("OrderProposalDialog3") == null) {
                removeFragmentIfExists(fragmentManager.findFragmentByTag("OrderProposalDialog4"));
                showDialog(orderProposalDialog, fragmentManager, "OrderProposalDialog3", orderProposalNotification, actualActivity);
            } else if (fragmentManager.findFragmentByTag("OrderProposalDialog4") == null) {
                removeFragmentIfExists(fragmentManager.findFragmentByTag("OrderProposalDialog1"));
                showDialog(orderProposalDialog, fragmentManager, "OrderProposalDialog4", orderProposalNotification, actualActivity);
            }
        }
    }

    /**
     * Showing is attempted only while MainActivity has not yet saved its instance state, because a
     * fragment transaction committed after that point throws IllegalStateException. Otherwise the
     * dialog is discarded and the notification is stored in the Model as a must-see notification.
     * The activity must be a MainActivity, or the cast throws ClassCastException.
     */
    private static void showDialog(DialogFragment dialogFragment, FragmentManager fragmentManager, String tag, OrderProposalNotification orderProposalNotification, Activity activity) {
        if (!((MainActivity) activity).isSavedInstanceStateDone()) {
            dialogFragment.show(fragmentManager, tag);
        } else {
            Model.getInstance().addMustSeeNotification(orderProposalNotification);
        }
    }

    /**
     * Removes through the fragment's own manager, and a null fragment from a missing tag does
     * nothing. commit() runs asynchronously, so the fragment can still be found by its tag until
     * the transaction executes.
     */
    private static void removeFragmentIfExists(Fragment fragment) {
        if (fragment != null) {
            fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * DialogFragment.show does not check for an existing tag, so calling this while a message
     * dialog is open adds a second instance under the same "MessageDetailsDialog" tag; the same
     * holds for every show method below.
     */
    public static void showMessageDialog(Message message, FragmentManager fragmentManager, boolean showDeleteButton) {
        DialogFragment orderProposalDialog = new MessageDetailsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("message", message);
        bundle.putBoolean("showDeleteButton", showDeleteButton);
        orderProposalDialog.setArguments(bundle);

        orderProposalDialog.show(fragmentManager, "MessageDetailsDialog");
    }

    public static void showExtrasDialog(Order order, FragmentManager fragmentManager) {
        DialogFragment fragment = new ExtrasDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("order", order);
        fragment.setArguments(bundle);

        fragment.show(fragmentManager, "ExtrasDialog");
    }

    public static void showProfilePhotoDialog(FragmentManager fragmentManager) {
        DialogFragment fragment = new ProfilePhotoDialogFragment();
        fragment.show(fragmentManager, "ProfilePhotoDialog");
    }

    /**
     * Overload with no title. The resulting bundle has no "dialogTitle" key at all.
     */
    public static void showOrderDetailDialog(Order order, int orderType, FragmentManager fragmentManager) {
        showOrderDetailDialog(order, orderType, null, fragmentManager);
    }

    public static void showOrderDetailDialog(Order order, int orderType, String dialogTitle, FragmentManager fragmentManager) {
        DialogFragment fragment = new OrderDetailsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("order", order);
        bundle.putInt("orderType", orderType);
        // The title is stored only when it is non-null and non-empty, so the dialog has to handle
        // a missing key rather than an empty value.
        if (!TextUtils.isEmpty(dialogTitle)) {
            bundle.putString("dialogTitle", dialogTitle);
        }
        fragment.setArguments(bundle);

        fragment.show(fragmentManager, "OrderDetailsDialog");
    }

    public static void showSectorDetailsDialog(Sector sector, FragmentManager fragmentManager) {
        DialogFragment fragment = new SectorDetailsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("sector", sector);
        fragment.setArguments(bundle);

        fragment.show(fragmentManager, "SectorDetailsDialog");
    }

    public static void showSectorQueueDialog(SectorQueue sectorQueue, FragmentManager fragmentManager) {
        DialogFragment fragment = new SectorQueueDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("sectorQueue", sectorQueue);
        fragment.setArguments(bundle);

        fragment.show(fragmentManager, "SectorQueueDialog");
    }

    /**
     * The info, warning, error and app-update dialogs all receive their text under the same "text"
     * key and differ only in fragment class and tag.
     */
    public static void showInfoDialog(String message, FragmentManager fragmentManager) {
        DialogFragment fragment = new InfoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", message);
        fragment.setArguments(bundle);

        fragment.show(fragmentManager, "InfoDialog");
    }

    public static void showWarningDialog(String message, FragmentManager fragmentManager) {
        DialogFragment fragment = new WarningDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", message);
        fragment.setArguments(bundle);

        fragment.show(fragmentManager, "WarningDialog");
    }

    public static void showErrorDialog(String message, FragmentManager fragmentManager) {
        DialogFragment fragment = new ErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", message);
        fragment.setArguments(bundle);

        fragment.show(fragmentManager, "ErrorDialog");
    }

    /**
     * All three distance-entry dialogs and the idle-time dialog receive the order under
     * "executingOrder", not "order".
     */
    public static void showEnterRouteDistanceDialog(Order order, FragmentManager fragmentManager) {
        DialogFragment fragment = new EnterRouteDistanceDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("executingOrder", order);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "EnterRouteDistanceDialog");
    }

    public static void showEnterIntownAdditionalDistanceDialog(Order order, FragmentManager fragmentManager) {
        DialogFragment fragment = new EnterIntownAdditionalDistanceDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("executingOrder", order);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "EnterIntownAdditionalDistanceDialog");
    }

    public static void showEnterOuttownAdditionalDistanceDialog(Order order, FragmentManager fragmentManager) {
        DialogFragment fragment = new EnterOuttownAdditionalDistanceDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("executingOrder", order);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "EnterOuttownAdditionalDistanceDialog");
    }

    /**
     * Opens with no arguments, so the dialog starts from its own empty state.
     */
    public static void showCreateNewMessageDialog(FragmentManager fragmentManager) {
        DialogFragment fragment = new CreateNewMessageDialogFragment();
        fragment.show(fragmentManager, "CreateNewMessageDialog");
    }

    /**
     * The order and its completion parameters travel together, so the dialog can offer statuses
     * that match these parameters without another lookup.
     */
    public static void showSelectOrderCompletionStatusDialog(Order executingOrder, OrderCompletionParameters orderCompletionParameters, FragmentManager fragmentManager) {
        DialogFragment fragment = new SelectOrderCompletionStatusDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("executingOrder", executingOrder);
        bundle.putParcelable("completionParameters", orderCompletionParameters);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "SelectOrderCompletionStatusDialog");
    }

    public static void showDriverLateDialog(Long orderId, FragmentManager fragmentManager, boolean attractAttention) {
        DialogFragment fragment = new DriverLateDialogFragment();
        Bundle bundle = new Bundle();
        // putLong unboxes orderId, so a null Long throws NullPointerException here.
        bundle.putLong("orderId", orderId);
        bundle.putBoolean("attractAttention", attractAttention);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "DriverLateDialog");
    }

    public static void showSelectServeTimeDialog(OutputRequest acceptingRequest, OutputRequest rejectingRequest, List<Integer> serveTimeVariants, FragmentManager fragmentManager) {
        DialogFragment fragment = new SelectServeTimeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("acceptingRequest", acceptingRequest);
        bundle.putParcelable("rejectingRequest", rejectingRequest);
        // Bundle accepts only an ArrayList, so the list is copied; a null list throws
        // NullPointerException.
        bundle.putIntegerArrayList("serveTimeVariants", new ArrayList<>(serveTimeVariants));
        fragment.setArguments(bundle);

        fragment.show(fragmentManager, "SelectServeTimeDialog");
    }

    public static void showAppUpdateDialog(String message, FragmentManager fragmentManager) {
        DialogFragment fragment = new AppUpdateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", message);
        fragment.setArguments(bundle);

        fragment.show(fragmentManager, "AppUpdateDialog");
    }

    public static void showAppInfoDialog(FragmentManager fragmentManager) {
        DialogFragment fragment = new AppInfoDialogFragment();
        fragment.show(fragmentManager, "AppInfoDialog");
    }

    /**
     * Uses an AlertDialog rather than a DialogFragment, so the FragmentManager does not track it
     * and hasOpenedDialogs does not count it. OK calls ActionHelper.leaveSector with the
     * application context, and Cancel only dismisses the dialog.
     */
    public static void showLeaveSectorConfirmationDialog(Activity activity, FragmentManager fragmentManager) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.common_dialog_confirmation)
                .setMessage(R.string.warning_confirm_leave_sector)
                .setPositiveButton(R.string.common_dialog_ok, (dialog, which) -> ActionHelper.leaveSector(activity.getApplicationContext(), fragmentManager))
                .setNegativeButton(R.string.common_dialog_cancel, null)
                .show();
    }

    public static void showPreliminaryOrderConfirmationDialog(Order order, FragmentManager fragmentManager) {
        DialogFragment fragment = new PreliminaryOrderConfirmationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("order", order);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "PreliminaryOrderConfirmationDialog");
    }

    public static void showOrderStatDialog(List<Order> completedOrders, FragmentManager fragmentManager) {
        DialogFragment fragment = new OrderStatDialogFragment();
        Bundle bundle = new Bundle();
        // Copied into an ArrayList because putParcelableArrayList requires one.
        bundle.putParcelableArrayList("completedOrders", new ArrayList<>(completedOrders));
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "OrderStatDialog");
    }

    public static void showEnterIdleTimeDialog(Order order, FragmentManager fragmentManager) {
        DialogFragment fragment = new EnterIdleTimeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("executingOrder", order);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "EnterIdleTimeDialog");
    }

    public static void showAlarmConfirmationDialog(FragmentManager fragmentManager) {
        DialogFragment fragment = new AlarmConfirmationDialogFragment();
        fragment.show(fragmentManager, "AlarmConfirmationDialog");
    }

    public static void showTurnOnLocationServicesDialog(FragmentManager fragmentManager) {
        DialogFragment fragment = new TurnOnLocationServicesDialogFragment();
        fragment.show(fragmentManager, "TurnOnLocationServicesDialog");
    }

    public static void showLocationStatDialog(FragmentManager fragmentManager) {
        DialogFragment fragment = new LocationStatDialogFragment();
        fragment.show(fragmentManager, "LocationStatDialog");
    }

    public static void showServerConfirmationDialog(Confirmation confirmation, FragmentManager fragmentManager) {
        DialogFragment fragment = new ConfirmationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("confirmation", confirmation);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "ConfirmationDialog");
    }

    public static void showChangeDriverStatusDialog(FragmentManager fragmentManager) {
        DialogFragment fragment = new ChangeDriverStatusDialogFragment();
        fragment.show(fragmentManager, "ChangeDriverStatusDialog");
    }

    /**
     * Shows a warning toast instead of the dialog when there is no order, when the order has no
     * relevant direction, or when both target coordinates are NaN. Otherwise the target always
     * goes in as "to_lat" and "to_lon" strings together with the order's path points. The current
     * position goes in as "from_lat" and "from_lon" only when the location has valid coordinates
     * and lies more than LatLng.MIN_DISTANCE from the target.
     */
    public static void showNavigationSelectorDialog(Activity activity, Location location, Order order, FragmentManager fragmentManager) {
        Context context = activity.getApplicationContext();
        // Double.equals treats NaN as equal to NaN, unlike ==, so this check does match NaN. A
        // target with only one NaN coordinate passes through.
        if (order==null || order.getRelevantDirection()==null || (order.getRelevantDirection().getLat().equals(Double.NaN) && order.getRelevantDirection().getLng().equals(Double.NaN))) {
            ToastHelper.showToast(activity, R.string.warning_empty_point, Toast.LENGTH_SHORT, true);
        } else {
            Bundle bundle = new Bundle();
            LatLng to = order.getRelevantDirection();

            // A null location or a NaN coordinate skips the start point with no toast, and the
            // dialog still opens with the target alone.
            if (location!=null && !Double.isNaN(location.getLatitude()) && !Double.isNaN(location.getLongitude())) {
                LatLng from = new LatLng(location.getLatitude(), location.getLongitude());

                float distance = from.distanceInMetersTo(to);
                Log.v(LOG_TAG, "Distance TO in meters: " + distance);
                // Float.compare above zero means strictly farther than the threshold. At or under
                // it, the "arrived" toast is shown but the dialog still opens without a start
                // point.
                if (Float.compare(distance, LatLng.MIN_DISTANCE) > 0) {
                    bundle.putString("from_lat", from.getLat().toString());
                    bundle.putString("from_lon", from.getLng().toString());
                } else {
                    ToastHelper.showToast(activity, R.string.navigation_arrived, Toast.LENGTH_SHORT, true);
                }
            }
            // Path points are added whether or not a start point was set.
            bundle.putStringArrayList("path_points", order.getRelevantNavigationPathPoints());
            bundle.putString("to_lat", order.getRelevantDirection().getLat().toString());
            bundle.putString("to_lon", order.getRelevantDirection().getLng().toString());

            DialogFragment fragment = new NavigationSelectorDialogFragment();
            fragment.setArguments(bundle);
            fragment.show(fragmentManager, "NavigationSelectorDialog");
        }
    }

    /**
     * Returns true when MainActivity's support FragmentManager lists any DialogFragment among its
     * top-level fragments. Dialogs held by child fragment managers and the AlertDialog prompts
     * above are not seen, and any other activity type returns false.
     */
    public static boolean hasOpenedDialogs(Activity activity) {
        MainActivity mainActivity = null;
        // isAssignableFrom also accepts subclasses of MainActivity.
        if (MainActivity.class.isAssignableFrom(activity.getClass())) {
            mainActivity = (MainActivity) activity;
        }
        if (mainActivity != null) {
            List<Fragment> fragments = mainActivity.getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof DialogFragment)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * The selected tab class is compared by identity, so only OrdersHostFragment itself matches
     * and a subclass would not. Any activity that is not a MainActivity returns false.
     */
    public static boolean isOrderHostFragmentTabActive(Activity activity) {
        MainActivity mainActivity = null;
        if (MainActivity.class.isAssignableFrom(activity.getClass())) {
            mainActivity = (MainActivity) activity;
        }
        if (mainActivity != null) {
            Class orderHostClass = mainActivity.getSelectedTabClass();
            if (OrdersHostFragment.class == orderHostClass) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the shown instance so the caller holds a reference to it. The arguments bundle is
     * set but empty.
     */
    public static ProgressDialogFragment showProgressDialog(FragmentManager fragmentManager) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "ProgressDialog");
        return fragment;
    }

    /**
     * Fills the confirmation template with the single priority text through
     * DataPopulator.populateTemplate. It then shows an AlertDialog whose OK button calls
     * ActionHelper.requestTemporalPriority with the application context.
     */
    public static void showRequestTemporalPriorityDialog(String temporalPriorityText, Activity activity, FragmentManager fragmentManager) {

        String infoText = DataPopulator.populateTemplate(activity.getString(R.string.request_temporal_priority_confirmation), Collections.singletonList(temporalPriorityText));

        new AlertDialog.Builder(activity)
                .setTitle(R.string.common_dialog_confirmation)
                .setMessage(infoText)
                .setPositiveButton(R.string.common_dialog_ok, (dialog, which) -> ActionHelper.requestTemporalPriority(activity.getApplicationContext(), fragmentManager))
                .setNegativeButton(R.string.common_dialog_cancel, null)
                .show();
    }
}
