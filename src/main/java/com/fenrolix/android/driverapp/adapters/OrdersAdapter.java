/*
 * Shows orders in a RecyclerView, holding them in a SortedList ordered by the comparator the
 * caller supplies, so adding, updating and removing items sends the matching adapter notifications
 * automatically. Binding fills each row from the Order and from the Model singleton: the car class
 * badge, payment, serve time, price, the pickup and route distances, and a nested list of
 * addresses. Updates find an existing entry by id with a linear scan, then update it in place or
 * add it. Row clicks go to an optional listener, and the Colors and Dimensions holders supply
 * styling.
 */
package com.fenrolix.android.driverapp.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.ArrivalData;
import com.fenrolix.android.driverapp.model.CarClass;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.OrderViewHolder> {

    private static final String LOG_TAG = "OrdersAdapter";

    private final LayoutInflater layoutInflater;
    /**
     * The callback is built with this adapter, so every insert, remove, move or change in the list
     * is forwarded as the matching notifyItem call; the sort order comes entirely from the
     * comparator given to the constructor.
     */
    private final SortedList<Order> orders;
    private final Colors colors;
    private final Dimensions dimensions;
    private final OAItemClickListener itemClickListener;

    public OrdersAdapter(LayoutInflater layoutInflater,
                         Colors colors,
                         Dimensions dimensions,
                         OAItemClickListener itemClickListener,
                         Comparator<Order> orderComparator) {
        this.layoutInflater = layoutInflater;
        this.orders = new SortedList<>(Order.class, new SortedListAdapterCallback<Order>(this) {

            @Override
            public int compare(Order order1, Order order2) {
                return orderComparator.compare(order1, order2);
            }

            @Override
            public boolean areContentsTheSame(@NonNull Order oldItem, @NonNull Order newItem) {
                // When an item is replaced through updateItemAt, SortedList uses this check to
                // decide whether to send a change notification; a change is sent only when equals
                // reports a difference between two distinct instances.
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(@NonNull Order item1, @NonNull Order item2) {
                // Two orders with no id count as the same item; otherwise their ids must match.
                // For example, ids 5 and 5 match, while null and 5 do not.
                return (item1.getId() == null && item2.getId() == null)
                        || (item1.getId() != null && item1.getId().equals(item2.getId()));
            }
        });
        this.colors = colors;
        this.dimensions = dimensions;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = layoutInflater.inflate(R.layout.orders_fragment_list_item, viewGroup, false);
        return new OrderViewHolder(view, viewGroup.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        // Rows are recycled, so each populate step first resets its views' visibility and then
        // shows only what this order provides.
        Order order = getItem(position);
        populateCarClass(order, holder);
        populateProposalType(holder);
        populatePaymentType(order, holder);
        populateServeTime(order, holder);
        populatePriceInfo(order, holder);
        populateDistanceInfo(order, holder);
        populateAddresses(order, holder);
        // The lambda captures the order bound here, so a click reports that order even if the list
        // has changed since; with no listener, clicks do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.performOAItemClick(order);
            }
        });
    }

    /**
     * Expects a non-null id. If an order with the same id exists, it is replaced at its current
     * index, and SortedList repositions it if its sort key changed; otherwise the order is
     * inserted in sorted position.
     */
    public void updateOrder(Order order) {
        OrderItem orderItem = findOrderItem(order.getId());
        if (orderItem != null) {
            this.orders.updateItemAt(orderItem.index, order);
        } else {
            this.orders.add(order);
        }
    }

    /**
     * Each known id is updated with its own current instance. SortedList treats an update to the
     * same instance as changed, so those rows are rebound and reread Model data such as arrival
     * distance. Unknown ids are skipped, and the batch merges the notifications into one dispatch;
     * an empty array returns before a batch is opened.
     */
    public void updateOrdersIfExists(long[] orderIds) {
        if (orderIds.length == 0) {
            return;
        }
        orders.beginBatchedUpdates();
        for (long orderId : orderIds) {
            OrderItem orderItem = findOrderItem(orderId);
            if (orderItem != null) {
                orders.updateItemAt(orderItem.index, orderItem.order);
            }
        }
        orders.endBatchedUpdates();
    }

    /**
     * Does nothing when no order has this id.
     */
    public void removeOrderById(Long orderId) {
        OrderItem orderItem = findOrderItem(orderId);
        if (orderItem != null) {
            orders.removeItemAt(orderItem.index);
        }
    }

    public void removeOrder(Order order) {
        // SortedList finds the position through the comparator and areItemsTheSame, so the order
        // passed in must still sort where the stored one does.
        orders.remove(order);
    }

    /**
     * Linear scan returning the first order with this id and its index. The index is valid only
     * until the list next changes.
     */
    private OrderItem findOrderItem(Long orderId) {
        for (int i = 0; i < orders.size(); i++) {
            Order item = orders.get(i);
            if (orderId.equals(item.getId())) {
                return new OrderItem(item, i);
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public void setItems(List<Order> newItems) {
        // SortedList sorts the new items, merges duplicates found through areItemsTheSame and
        // dispatches notifications for the difference from the old contents.
        this.orders.replaceAll(newItems);
    }

    private Order getItem(int position) {
        return orders.get(position);
    }

    /**
     * Looks up the order's class among the Model's car classes. If none matches, the badge shows
     * "?" in the accent colour; a match supplies its short name and, when non-null, its display
     * colour. Example: class id 3 with no matching class shows "?" tinted with accentColor.
     */
    private void populateCarClass(Order order, OrderViewHolder holder) {
        int orderCarClassId = order.getCarClassId();
        int classColor = this.colors.accentColor;
        String classShortName = "?";
        for (CarClass carclass : Model.getInstance().getCarClasses()) {
            if (orderCarClassId == carclass.getId()) {
                classShortName = carclass.getShortName();
                Integer _classColor = carclass.getDisplayColor();
                if (_classColor != null) {
                    classColor = _classColor;
                }
                break;
            }
        }
        // The badge is hidden only when a matched class has an empty or null short name.
        if (!TextUtils.isEmpty(classShortName)) {
            holder.carClassView.setText(classShortName);
            // SRC_IN keeps the badge shape and paints it in the class colour.
            holder.carClassView.getBackground().setColorFilter(classColor, PorterDuff.Mode.SRC_IN);
            holder.carClassView.setVisibility(View.VISIBLE);
        } else {
            holder.carClassView.setVisibility(View.GONE);
        }
    }

    /**
     * The proposal icon is never shown by this adapter.
     */
    private void populateProposalType(OrderViewHolder holder) {
        holder.proposalTypeIcon.setVisibility(View.GONE);
    }

    private void populatePaymentType(Order order, OrderViewHolder holder) {
        // Both payment views are hidden first, so at most one of them ends up visible.
        holder.paymentTypeView.setVisibility(View.GONE);
        holder.paymentTypeIcon.setVisibility(View.GONE);
        // Payment is shown only when its type is set, the order allows showing it and the type is
        // not PAYMENT_TYPE_UNDEF. Cashless gets a short text label; every other type gets the
        // order's icon tinted with the accent colour.
        if (order.getPaymentType() != null && order.isOrderPaymentTypeVisible() && order.getPaymentType() != Order.PAYMENT_TYPE_UNDEF) {
            if (order.getPaymentType() == Order.PAYMENT_TYPE_CASHLESS) {
                holder.paymentTypeView.setText(R.string.order_payment_type_cashless_short);
                holder.paymentTypeView.setTextColor(this.colors.backgroundColor);
                holder.paymentTypeView.setVisibility(View.VISIBLE);
            } else {
                holder.paymentTypeIcon.setImageResource(order.getIconResIdForPaymentType());
                holder.paymentTypeIcon.setColorFilter(this.colors.accentColor);
                holder.paymentTypeIcon.setVisibility(View.VISIBLE);
            }
            holder.paymentTypeContainer.setVisibility(View.VISIBLE);
        } else {
            holder.paymentTypeContainer.setVisibility(View.GONE);
        }
    }

    private void populateServeTime(Order order, OrderViewHolder holder) {
        holder.serveTimeView.setVisibility(View.GONE);
        // The serve time appears only when it is non-empty.
        if (order.getServeTime() != null && order.getServeTime().length() > 0) {
            holder.serveTimeView.setText(order.getServeTime());
            holder.serveTimeView.setTextColor(this.colors.backgroundColor);
            holder.serveTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void populatePriceInfo(Order order, OrderViewHolder holder) {
        // Both price rows start hidden. The per-km row is considered only inside the full-price
        // branch, so it never appears without the full price.
        holder.priceInfoContainer.setVisibility(View.GONE);
        holder.priceInfoPerKmContainer.setVisibility(View.GONE);
        String priceInfo = order.getPrice();
        // The price block needs a non-empty price and the order's price-visible flag.
        if (!TextUtils.isEmpty(priceInfo) && order.isOrderPriceVisible()) {
            holder.priceInfoContainer.setVisibility(View.VISIBLE);
            holder.fullPriceCurrencyView.setText(order.getCurrency());
            holder.fullPriceView.setText(priceInfo);

            if (!TextUtils.isEmpty(order.getExtraPrice())) {
                // Extra price is prefixed with a plus sign; for example, "50" is shown as "+50".
                holder.extraPriceView.setText(String.format("+%s", order.getExtraPrice()));
                holder.extraPriceView.setVisibility(View.VISIBLE);
            } else {
                holder.extraPriceView.setVisibility(View.GONE);
            }

            String pricePerKm = order.getPricePerKilometer();
            if (!TextUtils.isEmpty(pricePerKm)) {
                holder.pricePerKmView.setText(pricePerKm);
                holder.pricePerKmCurrencyView.setText(order.getCurrency());
                holder.priceInfoPerKmContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void populateDistanceInfo(Order order, OrderViewHolder holder) {
        // Distance to the pickup point
        holder.pickupInfoView.setVisibility(View.GONE);
        // Arrival data is read from the Model map keyed by order id. The pickup icon is tinted
        // whenever data exists, but the pickup row becomes visible only when the distance text is
        // non-empty.
        ArrivalData arrivalData = (ArrivalData) Model.getInstance().getArrivalDataByOrderIds().get(order.getId());
        if (arrivalData != null) {
            holder.pickupDistanceIcon.setColorFilter(this.colors.accentColor);
            String pickupDistance = arrivalData.getDistance();
            if (!TextUtils.isEmpty(pickupDistance)) {
                holder.pickupInfoView.setVisibility(View.VISIBLE);
                holder.pickupDistanceView.setText(pickupDistance);
            }
        }
        // Length of the order route
        String orderDistance = order.getRouteDistance();
        holder.routeDistanceInfoView.setVisibility(View.GONE);
        // The route distance row is hidden unless the order has a non-empty route distance.
        holder.routeDistanceIcon.setColorFilter(this.colors.accentColor);
        if (!TextUtils.isEmpty(orderDistance)) {
            holder.routeDistanceView.setText(orderDistance);
            holder.routeDistanceInfoView.setVisibility(View.VISIBLE);
        }
    }

    private void populateAddresses(Order order, OrderViewHolder holder) {
        String addressLineText = null;
        // The order's type message is passed as an extra address line only when there is no
        // destination and a manual or GPS taximeter is used; otherwise the nested adapter gets
        // null.
        if (TextUtils.isEmpty(order.getToAddress()) && (order.isManualTaximeterUsed() || order.isGpsTaximeterUsed())) {
            addressLineText = order.getTypeMsg(holder.itemView.getContext());
        }
        // A new nested adapter is built on every bind, so the address list always reflects the
        // order being bound.
        OrderAddressAdapter adapter = new OrderAddressAdapter(
                order, addressLineText, this.colors.addressItemColors, this.dimensions.addressDimension
        );
        holder.addressList.setAdapter(adapter);
        // Layout suppression is turned on after the adapter is set; it blocks the nested list's
        // later layout and scroll calls until it is lifted.
        holder.addressList.suppressLayout(true);
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        private final TextView carClassView;
        private final ImageView proposalTypeIcon;
        private final View paymentTypeContainer;
        private final TextView paymentTypeView;
        private final ImageView paymentTypeIcon;
        private final TextView serveTimeView;
        private final View priceInfoContainer;
        private final View priceInfoPerKmContainer;
        private final TextView fullPriceView;
        private final TextView fullPriceCurrencyView;
        private final TextView extraPriceView;
        private final TextView pricePerKmView;
        private final TextView pricePerKmCurrencyView;
        private final View pickupInfoView;
        private final AppCompatImageView pickupDistanceIcon;
        private final TextView pickupDistanceView;
        private final View routeDistanceInfoView;
        private final AppCompatImageView routeDistanceIcon;
        private final TextView routeDistanceView;
        private final RecyclerView addressList;

        /**
         * Each view is resolved once per holder. Sub-views are searched within their own
         * containers, and the badge is set up right after it is assigned because its setup uses
         * that view.
         */
        private OrderViewHolder(View itemView, Context context) {
            super(itemView);
            this.carClassView = itemView.findViewById(R.id.tv_order_car_class);
            initCarClassView(context);
            this.proposalTypeIcon = itemView.findViewById(R.id.iv_proposal_type);
            this.paymentTypeContainer = itemView.findViewById(R.id.payment_type_container);
            this.paymentTypeView = this.paymentTypeContainer.findViewById(R.id.tv_payment_type);
            this.paymentTypeIcon = this.paymentTypeContainer.findViewById(R.id.iv_payment_type);
            this.serveTimeView = itemView.findViewById(R.id.tv_order_serve_time);
            this.priceInfoContainer = itemView.findViewById(R.id.price_info_container);
            this.priceInfoPerKmContainer = itemView.findViewById(R.id.price_per_km_info_container);
            this.fullPriceView = this.priceInfoContainer.findViewById(R.id.tv_price_full);
            this.fullPriceCurrencyView = this.priceInfoContainer.findViewById(R.id.tv_price_currency);
            this.extraPriceView = this.priceInfoContainer.findViewById(R.id.tv_extra_price);
            this.pricePerKmView = this.priceInfoPerKmContainer.findViewById(R.id.tv_price_per_km_value);
            this.pricePerKmCurrencyView = this.priceInfoPerKmContainer.findViewById(R.id.tv_price_per_km_currency);
            this.pickupInfoView = itemView.findViewById(R.id.pickup_info_container);
            this.pickupDistanceIcon = this.pickupInfoView.findViewById(R.id.iv_pickup_distance);
            this.pickupDistanceView = this.pickupInfoView.findViewById(R.id.tv_pickup_distance_value);
            this.routeDistanceInfoView = itemView.findViewById(R.id.route_distance_container);
            this.routeDistanceIcon = this.routeDistanceInfoView.findViewById(R.id.iv_route_distance);
            this.routeDistanceView = this.routeDistanceInfoView.findViewById(R.id.tv_route_distance_value);
            this.addressList = itemView.findViewById(R.id.rv_addresses);
            this.addressList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        }

        /**
         * Sets the badge background in two steps. The text size serves as the corner radius until
         * the view is measured. After the first layout, the right-hand corners become half the
         * view height and the listener removes itself, so that step runs once per holder. The
         * radii pairs run top-left, top-right, bottom-right, bottom-left, so only the right side
         * is rounded.
         */
        private void initCarClassView(Context context) {
            this.carClassView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Once measured, round the right-hand corners by half the view height
                    GradientDrawable drawable = (GradientDrawable) carClassView.getBackground();
                    // Example: a 40 px tall badge gets a 20 px radius, which makes the right end
                    // fully round.
                    int focusHeight = carClassView.getHeight() / 2;
                    drawable.setCornerRadii(new float[]{
                            0, 0,
                            focusHeight, focusHeight,
                            focusHeight, focusHeight,
                            0, 0
                    });
                    carClassView.setBackground(drawable);
                    carClassView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            // mutate gives this holder its own drawable state, so changing the corners does not
            // alter other rows that load the same drawable resource.
            GradientDrawable background = (GradientDrawable) ResourcesCompat.getDrawable(context.getResources(),
                    R.drawable.bg_car_class_proposal,
                    context.getTheme()
            ).mutate();
            int radius = Math.round(this.carClassView.getTextSize());
            background.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
            this.carClassView.setBackground(background);
        }
    }

    /**
     * backgroundColor is used as the text colour of the cashless label and the serve time;
     * accentColor is the default badge colour and the tint for the payment and distance icons.
     */
    public static class Colors {

        public int backgroundColor;
        public int accentColor;
        public OrderAddressAdapter.Colors addressItemColors;
    }

    public static class Dimensions {

        public OrderAddressAdapter.Dimensions addressDimension;
    }

    /**
     * Receives the order bound to the row that was clicked.
     */
    public interface OAItemClickListener {

        void performOAItemClick(Order order);
    }

    /**
     * Pairs an order with the index it had when findOrderItem found it.
     */
    private static class OrderItem {

        final Order order;
        final int index;

        OrderItem(Order order, int index) {
            this.order = order;
            this.index = index;
        }
    }
}
