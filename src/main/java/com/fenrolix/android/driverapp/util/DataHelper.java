/*
 * Offers static helpers that turn empty text into zero and fill an order-details table on a
 * screen. addCommonOrderDetailsRows inflates a shared row layout, moves its rows into the caller's
 * TableLayout and then calls setupCommonOrderDetailsTable. That method looks the rows up by id
 * and, for each optional Order field, sets the text and shows the row or hides it with GONE. The
 * setup step needs those rows to be attached first; it can also be called alone on any view that
 * already contains the ids.
 */
package com.fenrolix.android.driverapp.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.Order;

import java.math.BigDecimal;

public class DataHelper {

    private static final String LOG_TAG = "DataHelper";

    /**
     * TextUtils.isEmpty is true for both null and a zero-length string, so null and an empty
     * string return "0" while any other value, even whitespace, comes back unchanged; this is the
     * same rule as emptyToZero(String).
     */
    public static String nullOrEmptyToZero(String value) {
        return TextUtils.isEmpty(value) ? "0" : value;

    }

    /**
     * Reads the field's current text and applies the same rule, so an empty field yields "0".
     */
    public static String emptyToZero(EditText editText) {
        String value = editText.getText().toString();
        return emptyToZero(value);
    }

    public static String emptyToZero(String value) {
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    public static void addCommonOrderDetailsRows(Order order, TableLayout tableLayout, FragmentActivity fragmentActivity) {
        // Inflating with a null parent gives a detached TableLayout whose children can then be
        // moved out one at a time.
        TableLayout sourceLayout = (TableLayout)fragmentActivity.getLayoutInflater().inflate(R.layout.common_order_details_table, null);
        int index = 0;
        // Each pass takes child 0 and removes it, so the loop ends when the source is empty;
        // removal comes before addView because a view may have only one parent. Index counts every
        // child taken, so rows A, B, C land at positions 0, 1, 2, ahead of the rows already in
        // tableLayout and in their original order.
        while (sourceLayout.getChildCount() > 0) {
            View row = sourceLayout.getChildAt(0);//note always 0 element
            sourceLayout.removeView(row);
            if (row instanceof TableRow) {
                tableLayout.addView((TableRow)row, index);
            }
            index++;
        }
        // Runs after the rows are attached so the id lookups inside find them in tableLayout; the
        // application context is passed for the message text.
        setupCommonOrderDetailsTable(order, tableLayout, fragmentActivity.getApplicationContext());
    }

    public static void setupCommonOrderDetailsTable(Order order, View view, Context context) {
        ((TextView)view.findViewById(R.id.tv_order_from)).setText(order.getFromAddress());
        // A null or empty destination hides the whole row; otherwise DataPopulator fills the text
        // instead of a plain setText.
        if (order.getToAddress() != null && order.getToAddress().length() > 0) {
            final TextView orderToTextView = view.findViewById(R.id.tv_order_to);
            DataPopulator.populateDestinationTextView(orderToTextView, order);
            view.findViewById(R.id.row_order_to).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.row_order_to).setVisibility(View.GONE);
        }
        View rowOrderPrice = view.findViewById(R.id.row_order_price);
        // Any non-empty price text shows the row and an empty string hides it.
        if (order.getPrice().length() > 0) {
            ((TextView)view.findViewById(R.id.tv_price_full)).setText(order.getPrice());
            rowOrderPrice.setVisibility(View.VISIBLE);
        } else {
            rowOrderPrice.setVisibility(View.GONE);
        }
        View rowOrderPricePerKm = view.findViewById(R.id.row_order_price_per_km);
        // The rate is parsed as a BigDecimal so only a positive number shows the row: 12.50 shows
        // it, 0 or 0.00 hides it, and an empty value stops at isEmpty before parsing. Text that is
        // not a number makes the BigDecimal constructor throw NumberFormatException.
        if (!TextUtils.isEmpty(order.getPricePerKilometer()) && (new BigDecimal(order.getPricePerKilometer())).compareTo(BigDecimal.ZERO) > 0) {
            ((TextView)view.findViewById(R.id.tv_price_per_km)).setText(order.getPricePerKilometer());
            rowOrderPricePerKm.setVisibility(View.VISIBLE);
        } else {
            rowOrderPricePerKm.setVisibility(View.GONE);
        }

        View rowOrderPaymentType = view.findViewById(R.id.row_order_payment_type);
        // All three must hold to show the row: a payment type is set, the order marks it visible,
        // and it is not the undefined type.
        if (order.getPaymentType() != null && order.isOrderPaymentTypeVisible() && order.getPaymentType() != Order.PAYMENT_TYPE_UNDEF) {
            ((TextView)view.findViewById(R.id.tv_order_payment_type)).setText(order.getPaymentTypeMsg(context));
            rowOrderPaymentType.setVisibility(View.VISIBLE);
        } else {
            rowOrderPaymentType.setVisibility(View.GONE);
        }



        ((TextView)view.findViewById(R.id.tv_order_type)).setText(order.getTypeMsg(context));
        // Serve time, dispatch name and nearest sector follow one pattern: null or empty hides the
        // row, otherwise the text is set and the row made visible, so a reused view shows no row
        // for a field the current order lacks.
        View rowServeTime = view.findViewById(R.id.row_order_serve_time);
        if (order.getServeTime() != null && order.getServeTime().length() > 0) {
            ((TextView)view.findViewById(R.id.tv_order_serve_time)).setText(order.getServeTime());
            rowServeTime.setVisibility(View.VISIBLE);
        } else {
            rowServeTime.setVisibility(View.GONE);
        }

        View rowDSName = view.findViewById(R.id.row_ds_name);
        if (order.getDsName() != null && order.getDsName().length() > 0) {
            ((TextView)view.findViewById(R.id.tv_ds_name)).setText(order.getDsName());
            rowDSName.setVisibility(View.VISIBLE);
        } else {
            rowDSName.setVisibility(View.GONE);
        }

        View rowSector = view.findViewById(R.id.row_sector);
        if (order.getNearestSector() != null && order.getNearestSector().length() > 0) {
            ((TextView)view.findViewById(R.id.tv_sector)).setText(order.getNearestSector());
            rowSector.setVisibility(View.VISIBLE);
        } else {
            rowSector.setVisibility(View.GONE);
        }
    }
}
