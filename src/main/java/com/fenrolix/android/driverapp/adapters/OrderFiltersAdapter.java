/*
 * Lists the driver's order filters. Each row shows the filter's name, an active switch, and only
 * those criteria the filter sets: radius, minimum price, minimum price per kilometre and
 * destination sectors. The constructor and reloadFilters copy the filters and available sectors
 * into lists the adapter owns, treating null as empty; the sectors are kept so DataPopulator can
 * turn sector ids into display text. Two optional listeners are read while binding: the menu
 * trigger is shown only when its listener is set, and switch changes are forwarded only when a
 * switch listener is set. A listener set after rows are bound reaches those rows only once they
 * are bound again.
 */
package com.fenrolix.android.driverapp.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.OrderFilter;
import com.fenrolix.android.driverapp.model.OrderFilterSector;
import com.fenrolix.android.driverapp.model.OrderFilters;
import com.fenrolix.android.driverapp.util.DataPopulator;

import java.util.ArrayList;
import java.util.List;

public class OrderFiltersAdapter extends RecyclerView.Adapter<OrderFiltersAdapter.OrderFilterViewHolder> {

    private static final String LOG_TAG = OrderFiltersAdapter.class.getSimpleName();

    private final List<OrderFilter> orderFilters;
    private final List<OrderFilterSector> availableSectors;

    private OnMenuTriggerClickListener onMenuTriggerClickListener;
    private OnItemActiveSwitchListener onItemActiveSwitchListener;

    public OrderFiltersAdapter(final OrderFilters orderFilters) {
        // Copying means later changes to the lists inside OrderFilters do not change what the
        // adapter shows until reloadFilters is called.
        this.orderFilters = getSafeList(orderFilters.getFilters());
        this.availableSectors = getSafeList(orderFilters.getAvailableSectors());
    }

    private static <T> List<T> getSafeList(final List<T> list) {
        // Always returns a new mutable list, with null mapped to an empty one, because
        // reloadFilters clears and refills these lists.
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public void reloadFilters(final OrderFilters orderFilters) {
        // The list fields are final, so they are refilled in place rather than replaced.
        this.orderFilters.clear();
        this.orderFilters.addAll(getSafeList(orderFilters.getFilters()));

        this.availableSectors.clear();
        this.availableSectors.addAll(getSafeList(orderFilters.getAvailableSectors()));

        // A full refresh, because the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orderFilters.size();
    }

    public OrderFilter getItem(int position) {
        return orderFilters.get(position);
    }

    public void setOnMenuTriggerClickListener(OnMenuTriggerClickListener onMenuTriggerClickListener) {
        this.onMenuTriggerClickListener = onMenuTriggerClickListener;
    }

    public void setOnItemActiveSwitchListener(OnItemActiveSwitchListener onItemActiveSwitchListener) {
        this.onItemActiveSwitchListener = onItemActiveSwitchListener;
    }

    @Override
    public OrderFilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View orderFilterItem = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.order_filter_list_item, viewGroup, false);

        return new OrderFilterViewHolder(orderFilterItem);
    }

    @Override
    public void onBindViewHolder(OrderFilterViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        OrderFilter orderFilter = getItem(position);

        holder.titleText.setText(orderFilter.getName());
        // The old listener is removed before setChecked. Otherwise, restoring the checked state on
        // a recycled row would fire the previous row's listener with a spurious change.
        holder.activeSwitch.setOnCheckedChangeListener(null);
        holder.activeSwitch.setChecked(orderFilter.isActive());

        Integer radiusTo = orderFilter.getRadiusTo();

        // A radius of 0 is still shown; only null hides it.
        if (radiusTo != null) {
            holder.radiusToGroup.setVisibility(View.VISIBLE);
            holder.radiusToText.setText(DataPopulator.populateOrderFilterRadiusTo(radiusTo, context));
        } else {
            holder.radiusToGroup.setVisibility(View.GONE);
        }

        String priceFrom = orderFilter.getPriceFrom();

        // Both null and empty strings hide the price row.
        if (!TextUtils.isEmpty(priceFrom)) {
            holder.priceFromGroup.setVisibility(View.VISIBLE);
            holder.priceFromText.setText(DataPopulator.populateOrderFilterPriceFrom(priceFrom, context));
        } else {
            holder.priceFromGroup.setVisibility(View.GONE);
        }

        String pricePerKmFrom = orderFilter.getPricePerKmFrom();

        if (!TextUtils.isEmpty(pricePerKmFrom)) {
            holder.pricePerKmFromGroup.setVisibility(View.VISIBLE);
            holder.pricePerKmFromText.setText(DataPopulator.populateOrderFilterPriceFrom(pricePerKmFrom, context));
        } else {
            holder.pricePerKmFromGroup.setVisibility(View.GONE);
        }

        List<Integer> sectorToIds = orderFilter.getSectorToIds();

        // A null or empty sector list hides the sectors row.
        if (sectorToIds != null && !sectorToIds.isEmpty()) {
            holder.sectorsToGroup.setVisibility(View.VISIBLE);
            holder.sectorsToText.setText(DataPopulator.populateOrderFilterSectorsTo(sectorToIds, availableSectors, context));
        } else {
            holder.sectorsToGroup.setVisibility(View.GONE);
        }

        if (onMenuTriggerClickListener != null) {
            holder.menuTrigger.setVisibility(View.VISIBLE);
            // The callback receives the position and filter captured at bind time.
            holder.menuTrigger.setOnClickListener(v -> onMenuTriggerClickListener.onMenuTriggerClick(holder.menuTrigger, position, orderFilter));
        } else {
            holder.menuTrigger.setVisibility(View.GONE);
        }

        // Without a listener, the switch keeps the null listener set above, so toggling it changes
        // only the view and not the OrderFilter.
        if (onItemActiveSwitchListener != null) {
            holder.activeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onItemActiveSwitchListener.onItemActiveChanged(position, orderFilter, isChecked));
        }
    }

    /**
     * Each Group toggles a criterion's label and value together, so binding sets one visibility
     * per criterion.
     */
    public static class OrderFilterViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleText;

        private final TextView radiusToText;
        private final Group radiusToGroup;

        private final TextView priceFromText;
        private final Group priceFromGroup;

        private final TextView pricePerKmFromText;
        private final Group pricePerKmFromGroup;

        private final TextView sectorsToText;
        private final Group sectorsToGroup;

        private final SwitchCompat activeSwitch;
        private final View menuTrigger;

        private OrderFilterViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_title);

            radiusToText = itemView.findViewById(R.id.tv_radius_to);
            radiusToGroup = itemView.findViewById(R.id.gr_radius_to);

            priceFromText = itemView.findViewById(R.id.tv_price_from);
            priceFromGroup = itemView.findViewById(R.id.gr_price_from);

            pricePerKmFromText = itemView.findViewById(R.id.tv_price_per_km_from);
            pricePerKmFromGroup = itemView.findViewById(R.id.gr_price_per_km_from);

            sectorsToText = itemView.findViewById(R.id.tv_sectors_to);
            sectorsToGroup = itemView.findViewById(R.id.gr_sectors_to);

            activeSwitch = itemView.findViewById(R.id.sw_active);
            menuTrigger = itemView.findViewById(R.id.iv_menu_trigger);
        }
    }

    public interface OnMenuTriggerClickListener {

        /**
         * Receives the clicked trigger view, for example as a popup anchor, together with the
         * row's position and filter.
         */
        void onMenuTriggerClick(View menuTriggerView, int position, OrderFilter orderFilter);
    }

    public interface OnItemActiveSwitchListener {
        /**
         * isActive is the switch's new checked state; the adapter does not update the OrderFilter
         * itself.
         */
        void onItemActiveChanged(int position, OrderFilter orderFilter, boolean isActive);
    }
}
