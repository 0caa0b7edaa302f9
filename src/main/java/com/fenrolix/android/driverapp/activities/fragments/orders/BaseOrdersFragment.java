/*
 * Shows a list of orders in a RecyclerView, swapping to a "no orders" text when the list is empty.
 * Once the layout is inflated, the view builds the adapter from theme colors and sizes, plus two
 * hooks that subclasses override: performOAItemClick for taps and getOrderComparator for row
 * order. Callers push data in through reloadOrders, updateOrder and the remove methods, and each
 * of these except updateOrdersIfExists ends in checkNoOrders to toggle visibility. A shared
 * CompositeDisposable is exposed for subscriptions and disposed in onDestroy.
 */
package com.fenrolix.android.driverapp.activities.fragments.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.adapters.OrderAddressAdapter;
import com.fenrolix.android.driverapp.adapters.OrdersAdapter;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ResourceHelper;
import com.fenrolix.android.driverapp.util.ThemeHelper;
import com.fenrolix.android.driverapp.util.ViewHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class BaseOrdersFragment extends Fragment {
    private static final String LOG_TAG = "BaseOrdersFragment";

    private TextView noOrdersTV;
    private RecyclerView ordersList;
    private OrdersAdapter ordersAdapter;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     *Override this method for execute action after item been clicked
     */
    public void performOAItemClick(Order oaItem) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_list_container, container, false);
        initOrderAdapter(v);
        return v;
    }

    private void initOrderAdapter(View v) {

        noOrdersTV = v.findViewById(R.id.no_orders);
        ordersList = v.findViewById(R.id.rv_orders);
        // The third argument, reverseLayout, is true, so the adapter's last item is drawn at the
        // top of the list. This is why scrollToTop aims at the end of the adapter.
        LinearLayoutManager llManager = new LinearLayoutManager(v.getContext(), RecyclerView.VERTICAL, true);
        ordersList.setLayoutManager(llManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(v.getContext(), RecyclerView.VERTICAL);
        ordersList.addItemDecoration(dividerItemDecoration);

        OrdersAdapter.Colors adapterColors = new OrdersAdapter.Colors();
        adapterColors.backgroundColor = ThemeHelper.getThemeBackgroundColor(getActivity());
        adapterColors.accentColor = ResourceHelper.resolveColorForAttribute(
                R.attr.colorAccent, getActivity());

        OrderAddressAdapter.Colors aiColors = new OrderAddressAdapter.Colors();
        aiColors.textColor = ResourceHelper.resolveColorForAttribute(
                android.R.attr.textColorPrimary, getActivity());
        int lineColor = ThemeHelper.getColorFromAttr(getActivity(), R.attr.themeDisabledTextColor);
        int dotColor = ThemeHelper.getColorFromAttr(getActivity(), R.attr.themeMainTextColor);
        aiColors.lineColor = lineColor;
        aiColors.dotColor = dotColor;
        adapterColors.addressItemColors = aiColors;

        OrdersAdapter.Dimensions adapterDimensions = new OrdersAdapter.Dimensions();

        OrderAddressAdapter.Dimensions aiDimensions = new OrderAddressAdapter.Dimensions();
        aiDimensions.dotSize = ViewHelper.dpToPx(8, getActivity());
        aiDimensions.dotStrokeWidth = ViewHelper.dpToPx(2, getActivity());
        aiDimensions.textAppearance = R.style.TextAppearance_Medium;
        aiDimensions.lineWidth = ViewHelper.dpToPx(1, getActivity());
        adapterDimensions.addressDimension = aiDimensions;

        // The comparator is fetched once, here at view creation. The method reference dispatches
        // to the subclass's performOAItemClick override.
        ordersAdapter = new OrdersAdapter(getLayoutInflater(), adapterColors, adapterDimensions, this::performOAItemClick, getOrderComparator());
        ordersList.setAdapter(ordersAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts the adapter, because items may have changed while the fragment was paused.
        checkNoOrders(null);
    }

    @Override
    public void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }

    public void scrollToTop() {
        ordersList.smoothScrollToPosition(ordersAdapter.getItemCount());
    }

    public void reloadOrders(List<Order> orders) {
        // A null list leaves the current rows in place. Only a non-null list, even an empty one,
        // replaces them.
        if (orders == null) return;
        // The swap is queued on the list's UI thread. The empty state comes from the passed list
        // rather than the adapter, so it matches the items being set.
        ordersList.post(() -> {
            ordersAdapter.setItems(orders);
            checkNoOrders(orders.isEmpty());
        });
    }

    public void updateOrder(Order order) {
        ordersAdapter.updateOrder(order);
        checkNoOrders(null);
    }

    public void updateOrdersIfExists(long[] orderIds) {
        ordersAdapter.updateOrdersIfExists(orderIds);
    }

    public void removeOrderById(Long orderId) {
        ordersAdapter.removeOrderById(orderId);
        checkNoOrders(null);
    }

    public void removeOrder(Order order) {
        ordersAdapter.removeOrder(order);
        checkNoOrders(null);
    }

    /**
     * A null argument means the adapter's count decides. For example, after removeOrder leaves 0
     * items, empty becomes true: the text is shown and the list is set to GONE.
     */
    private void checkNoOrders(Boolean empty) {
        if (empty == null) {
            empty = ordersAdapter.getItemCount() == 0;
        }
        noOrdersTV.setVisibility(empty ? View.VISIBLE : View.GONE);
        ordersList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    protected Comparator<Order> getOrderComparator() {
        // Orders run in ascending id with null ids last, because the third argument, nullGreater,
        // is true. For example, ids 5, null and 2 sort to 2, 5, null.
        return (prev, next) -> ObjectUtils.compare(prev.getId(), next.getId(), true);
    }

}
