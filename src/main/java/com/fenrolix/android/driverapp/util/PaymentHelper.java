package com.fenrolix.android.driverapp.util;

import android.text.TextUtils;

import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.PaymentAggregator;
import com.fenrolix.android.driverapp.model.PaymentAggregatorName;
import com.fenrolix.android.driverapp.model.PaymentCard;
import com.fenrolix.android.driverapp.model.PaymentCardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the payment card state the server sent (Model's PaymentCardInfo) without null checks at
 * the call sites.
 */
public class PaymentHelper {

    /**
     * MasterPass is the current aggregator and its library is initialized (the financial phone is
     * validated and MasterPass settings came from the server).
     */
    public static boolean isMasterPassEnabled() {
        return isCurrentPaymentAggregator(PaymentAggregatorName.MASTER_PASS) && MasterPassHelper.isInitialized();
    }

    public static boolean isWayForPayEnabled() {
        return isCurrentPaymentAggregator(PaymentAggregatorName.WAY_FOR_PAY);
    }

    /**
     * @return the current payment aggregator, or null while no card info has come from the server
     */
    public static PaymentAggregator getCurrentPaymentAggregatorSafely() {
        PaymentCardInfo paymentCardInfo = Model.getInstance().getPaymentCardInfo();
        return paymentCardInfo == null ? null : paymentCardInfo.getCurrentPaymentAggregator();
    }

    /**
     * A copy of the known payment cards, never null.
     *
     * @param currentAggregatorOnly true to leave out cards of other aggregators than the current one
     */
    public static List<PaymentCard> getPaymentCardsSafely(boolean currentAggregatorOnly) {
        List<PaymentCard> result = new ArrayList<>();
        PaymentCardInfo paymentCardInfo = Model.getInstance().getPaymentCardInfo();
        if (paymentCardInfo == null || paymentCardInfo.getPaymentCards() == null) {
            return result;
        }
        PaymentAggregator currentPaymentAggregator = paymentCardInfo.getCurrentPaymentAggregator();
        for (PaymentCard paymentCard : paymentCardInfo.getPaymentCards()) {
            if (!currentAggregatorOnly
                    || (currentPaymentAggregator != null
                    && currentPaymentAggregator.getName() == paymentCard.getPaymentAggregator())) {
                result.add(paymentCard);
            }
        }
        return result;
    }

    /**
     * Card title (e.g. its masked number) followed by its name in brackets, e.g.
     * "5168 75** **** 1234 (Salary)"; either part alone when the other is empty.
     */
    public static String formatCardFullTitle(PaymentCard paymentCard) {
        String title = paymentCard.getTitle();
        String name = paymentCard.getName();
        if (TextUtils.isEmpty(name)) {
            return title == null ? "" : title;
        }
        if (TextUtils.isEmpty(title)) {
            return name;
        }
        return title + " (" + name + ")";
    }

    private static boolean isCurrentPaymentAggregator(PaymentAggregatorName name) {
        PaymentAggregator paymentAggregator = getCurrentPaymentAggregatorSafely();
        return paymentAggregator != null && paymentAggregator.getName() == name;
    }
}
