/*
 * Shows an order's route as a vertical list: the pickup address, then any path points, then the
 * destination, or a fallback address when the order has no destination. Each row has a dot with
 * lines above and below it. The first row hides its upper line and the last row hides its lower
 * line, so the lines read as one path through all the dots. Colors and Dimensions are applied once
 * when each holder is created, because they are the same for every row; binding only sets the text
 * and the line visibility.
 */
package com.fenrolix.android.driverapp.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderAddressAdapter extends RecyclerView.Adapter<OrderAddressAdapter.AddressViewHolder> {

    private static final String LOG_TAG = OrderAddressAdapter.class.getSimpleName();

    private final List<String> addresses;
    private final Colors colors;
    private final Dimensions dimensions;

    /**
     * fromAddress is used only as the final entry when the order's destination is empty. For
     * example, path points [P1], an empty destination and fallback "X" give [pickup, P1, X]; if
     * the fallback is also empty, the list is [pickup, P1].
     */
    public OrderAddressAdapter(final Order order, final String fromAddress, Colors colors, Dimensions dimensions) {
        this.dimensions = dimensions;
        this.addresses = new ArrayList<>();
        // The pickup address is added whatever its value, so the list always has at least one row.
        this.addresses.add(order.getFromAddress());

        if (order.getPathPoints() != null) {
            this.addresses.addAll(order.getPathPoints());
        }

        if (!TextUtils.isEmpty(order.getToAddress())) {
            this.addresses.add(order.getToAddress());
        } else if (!TextUtils.isEmpty(fromAddress)) {
            this.addresses.add(fromAddress);
        }

        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    private String getItem(int position) {
        return addresses.get(position);
    }

    private boolean isFirst(int position) {
        return position == 0;
    }

    private boolean isLast(int position) {
        // With a single row, position 0 is both first and last, so both lines are hidden and only
        // the dot remains.
        return position == getItemCount() - 1;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();

        View addressItem = LayoutInflater.from(context).inflate(R.layout.simple_address_list_item, viewGroup, false);
        AddressViewHolder holder = new AddressViewHolder(addressItem);

        holder.addressText.setTextColor(colors.textColor);

        ((GradientDrawable) holder.centerDot.getDrawable())
                .setStroke(dimensions.dotStrokeWidth, colors.dotColor);

        ViewGroup.LayoutParams centerDotParams = holder.centerDot.getLayoutParams();

        centerDotParams.width = dimensions.dotSize;
        centerDotParams.height = dimensions.dotSize;
        // setBaseline sets the baseline offset from the top of the view; placing it at the dot
        // size plus the stroke width lets baseline-aligned layouts line the dot up with the text.
        holder.centerDot.setBaseline(dimensions.dotSize + dimensions.dotStrokeWidth);

        // textAppearance is a nullable style resource; null keeps the appearance defined in the
        // layout.
        if (dimensions.textAppearance != null) {
            holder.addressText.setTextAppearance(context, dimensions.textAppearance);
        }

        holder.upperLine.setBackgroundColor(colors.lineColor);
        // The line widths are set on the layout params before the view is attached, so they take
        // effect at the first layout pass.
        holder.upperLine.getLayoutParams().width = dimensions.lineWidth;

        holder.lowerLine.setBackgroundColor(colors.lineColor);
        holder.lowerLine.getLayoutParams().width = dimensions.lineWidth;

        return holder;
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        String address = getItem(position);
        holder.addressText.setText(address);
        holder.upperLine.setVisibility(isFirst(position) ? View.GONE : View.VISIBLE);
        holder.lowerLine.setVisibility(isLast(position) ? View.GONE : View.VISIBLE);
        // A TextView's marquee runs only while the view is selected or focused, so this lets long
        // addresses scroll when the layout uses marquee ellipsizing.
        holder.addressText.setSelected(true);
    }

    public static class AddressViewHolder extends RecyclerView.ViewHolder {

        private final TextView addressText;
        private final ImageView centerDot;
        private final View upperLine;
        private final View lowerLine;

        private AddressViewHolder(View addressItem) {
            super(addressItem);

            addressText = addressItem.findViewById(R.id.tv_address);
            centerDot = addressItem.findViewById(R.id.vw_center_dot);
            upperLine = addressItem.findViewById(R.id.vw_upper_line);
            lowerLine = addressItem.findViewById(R.id.vw_lower_line);
        }
    }

    /**
     * Color values for the text, the connecting lines and the dot stroke, all read in
     * onCreateViewHolder.
     */
    public static class Colors {
        public int textColor;
        public int lineColor;
        public int dotColor;
    }

    /**
     * Sizes in pixels for the dot, its stroke and the line width; textAppearance is an optional
     * style resource.
     */
    public static class Dimensions {
        public int dotSize;
        public int dotStrokeWidth;
        public Integer textAppearance;
        public int lineWidth;
    }
}
