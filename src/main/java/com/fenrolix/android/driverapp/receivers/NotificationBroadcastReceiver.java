/*
 * Turns app notifications delivered by broadcast into Android system notifications, and handles
 * taps and dismissals of the grouped ones. A notification broadcast first completes the matching
 * pending request and is stored in the model. Then a per-type method builds a NotificationCompat
 * builder, or returns null to show nothing. createSystemNotification picks the target tab and
 * sound, wires the content and delete intents and posts the notification. Grouped types share one
 * id per group and a static per-group counter in shownNotifications. The clicked and deleted
 * actions clear that counter, so the next notification of the group starts over.
 */
package com.fenrolix.android.driverapp.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.adapters.DriverTabsAdapter;
import com.fenrolix.android.driverapp.comm.notifications.BroadcastMessageNotification;
import com.fenrolix.android.driverapp.comm.notifications.ErrorNotification;
import com.fenrolix.android.driverapp.comm.notifications.ExecutingOrderChangedNotification;
import com.fenrolix.android.driverapp.comm.notifications.InfoNotification;
import com.fenrolix.android.driverapp.comm.notifications.NewOrderOnAirNotification;
import com.fenrolix.android.driverapp.comm.notifications.NewPreliminaryOrderNotification;
import com.fenrolix.android.driverapp.comm.notifications.Notification;
import com.fenrolix.android.driverapp.comm.notifications.OrderAssignedByAutoCaptureFilterNotification;
import com.fenrolix.android.driverapp.comm.notifications.OrderProposalNotification;
import com.fenrolix.android.driverapp.comm.notifications.PersonalMessageNotification;
import com.fenrolix.android.driverapp.comm.notifications.PreliminaryOrderConfirmationNotification;
import com.fenrolix.android.driverapp.comm.notifications.SectorQueuePositionChangedNotification;
import com.fenrolix.android.driverapp.comm.notifications.UpdateAvailableNotification;
import com.fenrolix.android.driverapp.comm.notifications.UpdateNeededNotification;
import com.fenrolix.android.driverapp.comm.notifications.WarningNotification;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderProposal;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.AppInfoHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.SoundHelper;
import com.fenrolix.android.driverapp.util.SystemNotificationHelper;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "NotificationReceiver";

	/**
	 * Base for each PendingIntent request code built here. Grouped notifications use 100 plus the
	 * group number (101 to 104), and non-grouped ones use 100 plus their id (1100 upward).
	 */
	public static final int DEFAULT_PENDING_INTENT_REQUEST_CODE = 100;
	public static final int CHECK_ALIVE_PENDING_INTENT_REQUEST_CODE = 110;

	/**
	 * Group numbers are the ids handed to notify for grouped types and the keys into
	 * shownNotifications. All of them stay below 1000, where non-grouped ids begin.
	 */
	public static final int NOTIF_GROUP_CHECK_ALIVE_SERVICE = 5;
	private static final int NOTIF_GROUP_NEW_PRELIMINARY_ORDERS = 3;
	private static final int NOTIF_GROUP_EXECUTING_ORDER_CHANGED = 4;
	private static final int NOTIF_GROUP_NEW_ORDERS_ON_AIR = 1;
	private static final int NOTIF_GROUP_SECTOR_QUEUE_POSITION_CHANGED = 2;
	/**
	 * Id for the next notification posted outside any group. Because it is static, it keeps
	 * growing across receiver instances in one process: 1000, 1001, and so on.
	 */
	private static int nextNonGroupingNotificationId = 1000;

	/**
	 * Per-group count of notifications shown since the user last tapped or dismissed that group.
	 * Only the orders-on-air and sector-queue groups are written, and a missing key counts as none
	 * shown.
	 */
	private static final SparseArray<Integer> shownNotifications = new SparseArray<Integer>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Three actions are handled and any other is ignored. The clicked and deleted actions come
		// from the PendingIntents built for grouped notifications in createSystemNotification.
		String action = intent.getAction();
		if ("com.fenrolix.android.driverapp.ACTION_BROADCAST_NOTIFICATION".equals(action)) {
			processNotification((Notification) intent.getParcelableExtra("notification"), context);
		} else if ("com.fenrolix.android.driverapp.ACTION_SYSTEM_NOTIFICATION_CLICKED".equals(action)) {
			processSystemNotificationClickedIntent(intent, context);
		} else if ("com.fenrolix.android.driverapp.ACTION_SYSTEM_NOTIFICATION_DELETED".equals(action)) {
			processSystemNotificationDeletedIntent(intent);
		}
	}

	private void processSystemNotificationClickedIntent(Intent intent, Context context) {

		// -1 marks an intent with no group. Otherwise removing the counter makes the next
		// notification of that group show full detail again instead of a count.
		int groupId = intent.getIntExtra("groupId", -1);
		if (groupId != -1) {
			shownNotifications.remove(groupId);
		}

		Intent launcherIntent = new Intent(context, MainActivity.class);
		// NEW_TASK is needed because the activity is started from a receiver's context rather than
		// from an activity.
		launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Forwards the tab chosen when the notification was posted, where -1 means no particular
		// tab.
		launcherIntent.putExtra("targetTab", intent.getIntExtra("targetTab", -1));
		context.startActivity(launcherIntent);
	}

	private void processSystemNotificationDeletedIntent(Intent intent) {

		// A dismissal clears the group counter just as a tap does, but opens nothing.
		int groupId = intent.getIntExtra("groupId", -1);
		if (groupId != -1) {
			shownNotifications.remove(groupId);
		}
	}

	private void processNotification(Notification notification, Context context) {

		// Before the model exists the notification is dropped completely, without even completing
		// the pending request. A broadcast without a notification is ignored.
		if (!Model.isInitialized() || notification == null) {
			return;
		}

		// This runs before the type switch, so types that end up with no system notification still
		// answer the waiting request and are kept as must-see in the model.
		ActivityCommunicationHelper.responseReceived(notification.getRequestId());

		Model.getInstance().addMustSeeNotification(notification);

		// The builder stays null for types that should show nothing, and notifGroup stays null for
		// types posted one by one.
		NotificationCompat.Builder notifBuilder = null;
		Integer notifGroup = null;

		// Types not listed here leave the builder null, so they are only recorded in the model.
		switch (notification.getType()) {
			case Notification.TYPE_INFO : {
				notifBuilder = processInfoNotification((InfoNotification) notification, context);
				break;
			}
			case Notification.TYPE_EXECUTING_ORDER_CHANGED : {
				notifBuilder = processExecutingOrderChangedNotification((ExecutingOrderChangedNotification) notification, context);
				notifGroup = NOTIF_GROUP_EXECUTING_ORDER_CHANGED;
				break;
			}
			case Notification.TYPE_SECTOR_QUEUE_POSITION_CHANGED : {
				notifBuilder = processSectorQueuePositionChangedNotification((SectorQueuePositionChangedNotification) notification, context);
				notifGroup = NOTIF_GROUP_SECTOR_QUEUE_POSITION_CHANGED;
				break;
			}
			case Notification.TYPE_NEW_ORDER_ON_AIR : {
				notifBuilder = processNewOrderOnAirNotification((NewOrderOnAirNotification) notification, context);
				notifGroup = NOTIF_GROUP_NEW_ORDERS_ON_AIR;
				break;
			}
			case Notification.TYPE_NEW_PRELIMINARY_ORDER : {
				notifBuilder = processNewPreliminaryOrderNotification((NewPreliminaryOrderNotification) notification, context);
				notifGroup = NOTIF_GROUP_NEW_PRELIMINARY_ORDERS;
				break;
			}
			// Reserved orders use one fixed string for ticker, title and text, and they are not
			// grouped.
			case Notification.TYPE_NEW_RESERVED_ORDER : {
				String text = context.getString(R.string.notif_ticker_new_reserved_order);
				notifBuilder = prepareSystemNotificationBuilder(context);
				notifBuilder.setTicker(text).setContentTitle(text);
				notifBuilder.setContentText(text);
				break;
			}
			case Notification.TYPE_PRELIMINARY_ORDER_CONFIRMATION : {
				notifBuilder = processPreliminaryOrderConfirmationNotification((PreliminaryOrderConfirmationNotification) notification, context);
				break;
			}
			// Warnings, errors, auto-capture assignments, messages and update notices all fill the
			// builder through DataPopulator with a ticker resource and the notification's own
			// text.
			case Notification.TYPE_WARNING : {
				notifBuilder = prepareSystemNotificationBuilder(context);
				DataPopulator.populateSystemNotification(notifBuilder, R.string.notif_ticker_warning, ((WarningNotification) notification).getText(),
						context);
				break;
			}
			case Notification.TYPE_ERROR : {
				notifBuilder = prepareSystemNotificationBuilder(context);
				DataPopulator.populateSystemNotification(notifBuilder, R.string.notif_ticker_error, ((ErrorNotification) notification).getText(),
						context);
				break;
			}
			case Notification.TYPE_ORDER_ASSIGNED_BY_AUTO_CAPTURE_FILTER : {
				notifBuilder = prepareSystemNotificationBuilder(context);
				DataPopulator.populateSystemNotification(notifBuilder, R.string.notif_ticker_info,
						((OrderAssignedByAutoCaptureFilterNotification) notification).getText(), context);
				break;
			}
			case Notification.TYPE_ORDER_PROPOSAL : {
				notifBuilder = processOrderProposalNotification((OrderProposalNotification) notification, context);
				break;
			}
			case Notification.TYPE_BROADCAST_MESSAGE : {
				notifBuilder = prepareSystemNotificationBuilder(context);
				DataPopulator.populateSystemNotification(notifBuilder, R.string.notif_ticker_broadcast_message,
						((BroadcastMessageNotification) notification).getMessage().getText(), context);
				break;
			}
			case Notification.TYPE_PERSONAL_MESSAGE : {
				notifBuilder = prepareSystemNotificationBuilder(context);
				DataPopulator.populateSystemNotification(notifBuilder, R.string.notif_ticker_personal_message,
						DataPopulator.populateFullMessage(((PersonalMessageNotification) notification).getMessage()), context);
				break;
			}
			case Notification.TYPE_UPDATE_NEEDED : {
				notifBuilder = prepareSystemNotificationBuilder(context);
				DataPopulator.populateSystemNotification(notifBuilder, R.string.notif_ticker_update_needed,
						((UpdateNeededNotification) notification).getText(), context);
				break;
			}
			case Notification.TYPE_UPDATE_AVAILABLE : {
				notifBuilder = prepareSystemNotificationBuilder(context);
				DataPopulator.populateSystemNotification(notifBuilder, R.string.notif_ticker_update_available,
						((UpdateAvailableNotification) notification).getText(), context);
				break;
			}
		}

		// Null means the per-type method decided against a system notification, so no sound plays
		// either.
		if (notifBuilder != null) {
			createSystemNotification(notifBuilder, notifGroup, notification, context);
		}
	}

	private NotificationCompat.Builder processInfoNotification(InfoNotification notification, Context context) {
		// Shown only when the model says the notification's driver version applies to the current
		// driver; otherwise null suppresses it.
		if (Model.getInstance().isRelevantToCurrentDriver(notification.getRelevantDriverVersion())) {
			NotificationCompat.Builder builder = prepareSystemNotificationBuilder(context);
			DataPopulator.populateSystemNotification(builder, R.string.notif_ticker_info, notification.getText(), context);
			return builder;
		} else {
			return null;
		}
	}

	private NotificationCompat.Builder processExecutingOrderChangedNotification(ExecutingOrderChangedNotification notification, Context context) {

		// only a payment type change is shown as a system notification
		if (notification.getChangeType() != ExecutingOrderChangedNotification.CHANGE_PAYMENT_TYPE) {
			return null;
		} else {
			NotificationCompat.Builder notifBuilder = prepareSystemNotificationBuilder(context);
			String text = context.getString(R.string.driver_status_changed_order_payment_type_changed);
			DataPopulator.populateSystemNotification(notifBuilder, R.string.notif_ticker_executing_order_changed, text, context);
			return notifBuilder;
		}
	}

	private void createSystemNotification(NotificationCompat.Builder notifBuilder, Integer notifGroup, Notification notification, Context context) {
		// -1 means no tab. Only the order and sector types set a tab, and only order-change and
		// proposal types set a sound.
		int targetTabId = -1;
		SoundHelper.SoundEvent soundEvent = null;
		switch (notification.getType()) {
			case Notification.TYPE_NEW_PRELIMINARY_ORDER :
			case Notification.TYPE_NEW_ORDER_ON_AIR : {
				targetTabId = DriverTabsAdapter.ORDERS_TAB;
				break;
			}
			case Notification.TYPE_SECTOR_QUEUE_POSITION_CHANGED : {
				targetTabId = DriverTabsAdapter.DRIVER_TAB;
				break;
			}
			case Notification.TYPE_EXECUTING_ORDER_CHANGED : {
				soundEvent = SoundHelper.SoundEvent.ORDER_CHANGED;
				break;
			}
			case Notification.TYPE_ORDER_PROPOSAL : {
				OrderProposalNotification orderProposalNotif = (OrderProposalNotification) notification;
				// Imperative proposals and the two ETAXIMO kinds each get their own sound. Any
				// other type, including proposed and GPS, falls to the soft proposal sound.
				switch (orderProposalNotif.getOrderProposal().getProposalType()) {
					case OrderProposal.TYPE_IMPERATIVE : {
						soundEvent = SoundHelper.SoundEvent.HARD_ORDER_PROPOSAL;
						break;
					}
					case OrderProposal.TYPE_ETAXIMO_SOFT : {
						soundEvent = SoundHelper.SoundEvent.ETAXIMO_SOFT_ORDER_PROPOSAL;
						break;
					}
					case OrderProposal.TYPE_ETAXIMO : {
						soundEvent = SoundHelper.SoundEvent.ETAXIMO_ORDER_PROPOSAL;
						break;
					}
					default : {
						soundEvent = SoundHelper.SoundEvent.SOFT_ORDER_PROPOSAL;
						break;
					}
				}
				break;
			}
		}

		// Non-grouped notifications open MainActivity directly and carry the full notification.
		// Their app-side id is mapped to the system id so they can be matched later. Each posted
		// notification has its own request code (by its id or group): with one shared code,
		// FLAG_UPDATE_CURRENT would give every posted notification the extras of the latest.
		if (notifGroup == null) {
			// For the first non-grouped notification, notifId is 1000 and the request code is
			// 1100.
			int notifId = getNextNonGroupingNotificationId();
			Intent contentIntent = new Intent(context, MainActivity.class);
			// The whole notification travels in the intent, so MainActivity can show it without
			// looking it up.
			contentIntent.putExtra("notification", notification);
			contentIntent.putExtra("targetTab", targetTabId);
			notifBuilder.setContentIntent(PendingIntent.getActivity(context, DEFAULT_PENDING_INTENT_REQUEST_CODE + notifId, contentIntent,
					SystemNotificationHelper.getInstance().getImmutablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
			SystemNotificationHelper.getInstance().notify(notifId, notifBuilder, context);
			Model.getInstance().addShownSystemNotification(notification.getNotifId(), notifId);
		} else {
			// grouped notifications go through this receiver so the group counter can be reset
			Intent contentIntent = new Intent("com.fenrolix.android.driverapp.ACTION_SYSTEM_NOTIFICATION_CLICKED");
			// Restricting the intent to this app's package keeps the click broadcast inside the
			// app.
			contentIntent.setPackage(AppInfoHelper.getInstance().getAppPackageName());
			contentIntent.putExtra("groupId", notifGroup);
			contentIntent.putExtra("targetTab", targetTabId);

			Intent deleteIntent = new Intent("com.fenrolix.android.driverapp.ACTION_SYSTEM_NOTIFICATION_DELETED");
			deleteIntent.setPackage(AppInfoHelper.getInstance().getAppPackageName());
			deleteIntent.putExtra("groupId", notifGroup);

			// Content and delete PendingIntents share the request code 100 plus the group, for
			// example 101 for orders on air. Their different actions keep them separate
			// PendingIntents, and FLAG_UPDATE_CURRENT refreshes their extras on each post.
			notifBuilder.setContentIntent(PendingIntent.getBroadcast(context, DEFAULT_PENDING_INTENT_REQUEST_CODE + notifGroup, contentIntent,
					SystemNotificationHelper.getInstance().getImmutablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
			notifBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, DEFAULT_PENDING_INTENT_REQUEST_CODE + notifGroup, deleteIntent,
					SystemNotificationHelper.getInstance().getImmutablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
			// The group number is the id given to notify, so every post in a group reuses the same
			// id.
			SystemNotificationHelper.getInstance().notify(notifGroup, notifBuilder, context);
		}

		// The sound plays after posting, and only for the types given a sound event above.
		if (soundEvent != null) {
			SoundHelper.getInstance(context).playSound(soundEvent);
		}
	}

	private NotificationCompat.Builder processSectorQueuePositionChangedNotification(SectorQueuePositionChangedNotification notification, Context context) {

		// The sector builder always describes only the latest sector and position.
		NotificationCompat.Builder results = prepareSystemNotificationBuilder(context);

		String text = context.getString(R.string.notif_ticker_sector_queue_position_changed);
		results.setTicker(text).setContentTitle(text);

		SpannableStringBuilder sb = new SpannableStringBuilder();
		DataPopulator.populateNotificationContentSectorPositionData(sb, notification.getSector(), notification.getPosition(), context);
		results.setContentText(sb.toString());

		// The counter is always set to 1, because only the newest position matters. This differs
		// from the counting orders-on-air group and only marks the group as shown until it is
		// tapped or dismissed.
		shownNotifications.put(NOTIF_GROUP_SECTOR_QUEUE_POSITION_CHANGED, 1);
		return results;
	}

	private NotificationCompat.Builder processNewOrderOnAirNotification(NewOrderOnAirNotification notification, Context context) {

		NotificationCompat.Builder results = prepareSystemNotificationBuilder(context);

		// Null or zero means nothing of this group is shown since the last tap or dismissal.
		Integer count = shownNotifications.get(NOTIF_GROUP_NEW_ORDERS_ON_AIR);

		// This is the first order since the group was last cleared: show its details and start the
		// count at 1.
		if ((count == null) || (count.intValue() <= 0)) {
			String text = context.getString(R.string.notif_ticker_new_order_on_air);
			results.setTicker(text).setContentTitle(text);

			Order order = notification.getOrder();

			SpannableStringBuilder sb = new SpannableStringBuilder();
			DataPopulator.populateNotificationContentOrderData(sb, order, context);
			results.setContentText(sb.toString());

			shownNotifications.put(NOTIF_GROUP_NEW_ORDERS_ON_AIR, 1);
		} else {
			// more than 1 new order on air
			String text = context.getString(R.string.notif_ticker_new_orders_on_air);
			results.setTicker(text).setContentTitle(text);

			// For example, a second order arriving while the first is still shown turns count 1
			// into 2, and the text becomes the count label followed by ": 2". The details of
			// earlier orders are no longer shown.
			int newCount = count + 1;

			results.setContentText(TextUtils.concat(context.getString(R.string.notif_new_orders_on_air_count), ": ", String.valueOf(newCount)));
			shownNotifications.put(NOTIF_GROUP_NEW_ORDERS_ON_AIR, newCount);
		}

		return results;
	}

	private NotificationCompat.Builder processNewPreliminaryOrderNotification(NewPreliminaryOrderNotification notification, Context context) {

		// Each new preliminary order gets the same title and no order detail, and grouping makes
		// it reuse the group's id.
		NotificationCompat.Builder results = prepareSystemNotificationBuilder(context);

		String text = context.getString(R.string.notif_ticker_new_preliminary_order);
		results.setTicker(text).setContentTitle(text);

		return results;
	}

	private NotificationCompat.Builder processPreliminaryOrderConfirmationNotification(PreliminaryOrderConfirmationNotification notification, Context context) {

		NotificationCompat.Builder results = prepareSystemNotificationBuilder(context);

		// Confirmations are not grouped, so each one is posted separately with its own order
		// details.
		Order order = notification.getOrder();

		String text = context.getString(R.string.notif_ticker_preliminary_order_confirmation);
		results.setTicker(text).setContentTitle(text);

		SpannableStringBuilder sb = new SpannableStringBuilder();
		DataPopulator.populateNotificationContentOrderData(sb, order, context);
		results.setContentText(sb.toString());

		return results;
	}

	private NotificationCompat.Builder processOrderProposalNotification(OrderProposalNotification orderProposalNotif, Context context) {

		OrderProposal orderProposal = orderProposalNotif.getOrderProposal();

		int proposalType = orderProposal.getProposalType();
		// Five proposal types are shown. Any other type returns null, so it gets no system
		// notification and no sound, because createSystemNotification is never reached.
		if (proposalType != OrderProposal.TYPE_IMPERATIVE && proposalType != OrderProposal.TYPE_PROPOSED && proposalType != OrderProposal.TYPE_GPS && proposalType != OrderProposal.TYPE_ETAXIMO && proposalType != OrderProposal.TYPE_ETAXIMO_SOFT) {
			// other proposal types get no system notification
			return null;
		}

		NotificationCompat.Builder results = prepareSystemNotificationBuilder(context);

		String text = context.getString(R.string.notif_ticker_order_proposal);
		results.setTicker(text).setContentTitle(text);

		SpannableStringBuilder sb = new SpannableStringBuilder();
		DataPopulator.populateNotificationContentOrderProposalData(sb, orderProposal, context);
		results.setContentText(sb.toString());

		return results;
	}

	private NotificationCompat.Builder prepareSystemNotificationBuilder(Context context) {
		// Settings shared by every type: auto-cancel so a tap removes the notification, high
		// priority, the current time, and all default sound, vibration and lights.
		NotificationCompat.Builder results = new NotificationCompat.Builder(context);

		results.setSmallIcon(R.drawable.ic_stat_generic_notif).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH)
				.setWhen(System.currentTimeMillis());
		results.setDefaults(android.app.Notification.DEFAULT_ALL);

		return results;
	}

	synchronized private int getNextNonGroupingNotificationId() {
		// Returns the current value and then advances it, so calls yield 1000, then 1001, and so
		// on.
		return nextNonGroupingNotificationId++;
	}
}
