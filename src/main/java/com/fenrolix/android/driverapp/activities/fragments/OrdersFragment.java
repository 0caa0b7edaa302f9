/*
 * Shows the driver's orders as an expandable list with three fixed groups (on air, preliminary,
 * reserved), or an offline note when the driver is logged out or the model is offline.
 * notifyDataChanged is the single refresh path. It runs once from onCreateView with no extras, and
 * later with a Bundle naming one order. It either patches that order inside the current adapter
 * and returns, or builds a new adapter from the Model's three lists while restoring expanded
 * groups and scroll position. The inner adapter changes the lists it was given in place and
 * doubles as the child click listener, opening a detail dialog tagged with the group id.
 * initiateDataRequest asks for fresh orders unless the model is offline.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.DialogHelper;

import java.util.List;

public class OrdersFragment extends TabFragment {

    private static final String LOG_TAG = "OrdersFragment";

    /**
     * getGroupCount returns this constant, so all three group headers always show, even when a
     * group's list is empty.
     */
    private static final int GROUP_COUNT = 3;
    private static final int GROUP_ID_ON_AIR = 1;
    private static final int GROUP_ID_PRELIMINARY = 2;
    private static final int GROUP_ID_RESERVED = 3;

    private View root;
    private ExpandableListView onlineBlock;
    private View offlineBlock;

    private OrderListAdapter adapter;

    /**
     * Adapter positions are 0-based and group ids are 1-based; for example, position 1 maps to
     * GROUP_ID_PRELIMINARY (2). getGroupId, the title and list lookups and the dialog type all go
     * through this mapping.
     */
    private static int convertGroupIndexToId(int position) {
        return position + 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.orders_fragment, null);
        offlineBlock = root.findViewById(R.id.offline_note);
        onlineBlock = (ExpandableListView) root.findViewById(R.id.orders_fragment_list);

        // Null extras force the full rebuild path, so the list or offline note is filled before
        // the tab is registered with the activity.
        notifyDataChanged(null);
        ((MainActivity) getActivity()).onTabAdded(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void notifyDataChanged(Bundle extras) {
        // Nothing happens until the fragment is attached and the Model is initialized. onlineBlock
        // and offlineBlock are read without null checks, so onCreateView must already have run.
        if (getActivity() != null && Model.isInitialized()) {
            Model model = Model.getInstance();

            if (model.isLoggedIn() && !model.isOffline()) {
                boolean group1 = false;
                boolean group2 = false;
                boolean group3 = false;
                // Replacing the adapter below resets which groups are expanded, so the current
                // state is captured first; on the very first call there is no adapter and all
                // three stay false.
                if (onlineBlock.getExpandableListAdapter() != null) {
                    group1 = onlineBlock.isGroupExpanded(0);
                    group2 = onlineBlock.isGroupExpanded(1);
                    group3 = onlineBlock.isGroupExpanded(2);
                }

                // The scroll state is the flat index of the top visible row plus that row's pixel
                // offset from the top padding; a row partly scrolled off (top -20, padding 0)
                // gives offset -20. setSelectionFromTop re-applies both so the list does not jump.
                int firstPosition = onlineBlock.getFirstVisiblePosition();
                View firstChild = onlineBlock.getChildAt(0);
                int firstOffset = firstChild == null ? 0 : firstChild.getTop() - onlineBlock.getPaddingTop();

                // Apply a single-order change in place when possible; otherwise rebuild the whole list below
                if (extras != null && adapter != null) {

                    // Extra values are order ids as text parsed with Long.decode, which also
                    // accepts "0x" hex and leading-zero octal and throws NumberFormatException on
                    // malformed text. If the id is not in the model's on-air list, control falls
                    // through to the remaining checks and finally to a full rebuild.
                    if (extras.getString("on_air_updated") != null) {
                        Long updatedId = Long.decode(extras.getString("on_air_updated"));
                        for (Order newOrder : model.getOrdersOnAir()) {
                            if (newOrder.getId().equals(updatedId)) {
                                adapter.updateOrderOnAir(newOrder);

                                // When the top visible row belongs to group 0 and the list is not
                                // scrolled to its first row, the saved flat position is moved one
                                // row down before being restored.
                                if (getFirstVisibleGroup(onlineBlock) == 0 && onlineBlock.getFirstVisiblePosition() > 0) {
                                    firstPosition++;
                                }

                                onlineBlock.setSelectionFromTop(firstPosition, firstOffset);
                                return;
                            }
                        }
                    }

                    // Removal happens in place only while the model still lists the order;
                    // otherwise the full rebuild below runs instead.
                    if (extras.getString("on_air_obsolete") != null) {
                        Long updatedId = Long.decode(extras.getString("on_air_obsolete"));
                        for (Order newOrder : model.getOrdersOnAir()) {
                            if (newOrder.getId().equals(updatedId)) {
                                adapter.removeOrderOnAir(newOrder);

                                onlineBlock.setSelectionFromTop(firstPosition, firstOffset);
                                return;
                            }
                        }

                        // With one on-air row gone, a top row inside a later group sits one flat
                        // row higher, so the saved position is moved up by one. Positions 0 and 1
                        // are left alone.
                        if (getFirstVisibleGroup(onlineBlock) > 0 && firstPosition > 1) {
                            firstPosition--;
                        }
                    }

                    if (extras.getString("preliminary_updated") != null) {
                        Long updatedId = Long.decode(extras.getString("preliminary_updated"));
                        for (Order newOrder : model.getPreliminaryOrders()) {
                            if (newOrder.getId().equals(updatedId)) {
                                adapter.updateOrderPreliminary(newOrder);

                                // The one-row shift here applies only when the top visible row is
                                // in the preliminary group (index 1).
                                if (getFirstVisibleGroup(onlineBlock) == 1) {
                                    firstPosition++;
                                }

                                onlineBlock.setSelectionFromTop(firstPosition, firstOffset);
                                return;
                            }
                        }
                    }

                    if (extras.getString("preliminary_obsolete") != null) {
                        Long updatedId = Long.decode(extras.getString("preliminary_obsolete"));
                        for (Order newOrder : model.getPreliminaryOrders()) {
                            if (newOrder.getId().equals(updatedId)) {
                                adapter.removeOrderPreliminary(newOrder);

                                onlineBlock.setSelectionFromTop(firstPosition, firstOffset);
                                return;
                            }
                        }

                        // Only a top row in the reserved group (index 2) lies below the removed
                        // preliminary row, so only then is the position moved up.
                        if (getFirstVisibleGroup(onlineBlock) > 1 && firstPosition > 1) {
                            firstPosition--;
                        }
                    }
                }

                onlineBlock.setVisibility(View.VISIBLE);
                offlineBlock.setVisibility(View.GONE);

                // Each full rebuild replaces the adapter field, so later in-place patches act on
                // the adapter the list is actually showing.
                adapter = new OrderListAdapter(model.getOrdersOnAir(), model.getPreliminaryOrders(), model.getReservedOrders());
                onlineBlock.setAdapter(adapter);

                // Groups are expanded again before the selection is restored, because flat
                // positions count child rows only inside expanded groups.
                if (group1) {
                    onlineBlock.expandGroup(0);
                }
                if (group2) {
                    onlineBlock.expandGroup(1);
                }
                if (group3) {
                    onlineBlock.expandGroup(2);
                }

                onlineBlock.setSelectionFromTop(firstPosition, firstOffset);

                // Reattached on every rebuild so clicks resolve against the new adapter's lists.
                onlineBlock.setOnChildClickListener(adapter);
            } else {
                // When logged out or offline only visibility changes; the existing adapter and its
                // data are left untouched.
                onlineBlock.setVisibility(View.GONE);
                offlineBlock.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Converts the flat index of the top row to a group index. For example, if group 0 is expanded
     * with two children, flat rows 0–2 belong to group 0 and flat row 3 is group 1's header,
     * giving 1.
     */
    private int getFirstVisibleGroup(ExpandableListView list) {
        int firstVisiblePosition = list.getFirstVisiblePosition();
        long pos = list.getExpandableListPosition(firstVisiblePosition);

        return ExpandableListView.getPackedPositionGroup(pos);
    }

    @Override
    public void initiateDataRequest() {
        // Needs the fragment attached, since both the application context and the support fragment
        // manager come from getActivity().
        if (!Model.getInstance().isOffline()) {
            ActionHelper.requestOrders(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
        }
    }

    /**
     * Backs the three groups with the order lists passed in. The update and remove methods change
     * those lists directly and then call notifyDataSetChanged.
     */
    private class OrderListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
        private final List<Order> ordersOnAir;

        private final List<Order> preliminaryOrders;

        private final List<Order> reservedOrders;

        public OrderListAdapter(List<Order> ordersOnAir, List<Order> preliminaryOrders, List<Order> reservedOrders) {
            this.ordersOnAir = ordersOnAir;
            this.preliminaryOrders = preliminaryOrders;
            this.reservedOrders = reservedOrders;
        }

        /**
         * A linear search stops at the first order with the same id. The new order is put back at
         * that index so the list order is kept; if the id is absent, nothing changes and no
         * notification is sent.
         */
        public void updateOrderOnAir(Order newOrder) {
            int orderPosition = -1;
            for (int i = 0; i < ordersOnAir.size() && orderPosition == -1; i++) {
                if (ordersOnAir.get(i).getId().equals(newOrder.getId())) {
                    orderPosition = i;
                }
            }

            if (orderPosition >= 0) {
                ordersOnAir.remove(orderPosition);
                ordersOnAir.add(orderPosition, newOrder);

                notifyDataSetChanged();
            }
        }

        /**
         * Same id search as the update method; the list shrinks by one only when a match exists.
         */
        public void removeOrderOnAir(Order obsoleteOrder) {
            int orderPosition = -1;
            for (int i = 0; i < ordersOnAir.size() && orderPosition == -1; i++) {
                if (ordersOnAir.get(i).getId().equals(obsoleteOrder.getId())) {
                    orderPosition = i;
                }
            }

            if (orderPosition >= 0) {
                ordersOnAir.remove(orderPosition);
                notifyDataSetChanged();
            }
        }

        /**
         * Same replace-in-place rule as for on-air orders, applied to the preliminary list.
         */
        public void updateOrderPreliminary(Order newOrder) {
            int orderPosition = -1;
            for (int i = 0; i < preliminaryOrders.size() && orderPosition == -1; i++) {
                if (preliminaryOrders.get(i).getId().equals(newOrder.getId())) {
                    orderPosition = i;
                }
            }

            if (orderPosition >= 0) {
                preliminaryOrders.remove(orderPosition);
                preliminaryOrders.add(orderPosition, newOrder);

                notifyDataSetChanged();
            }
        }

        public void removeOrderPreliminary(Order obsoleteOrder) {
            int orderPosition = -1;
            for (int i = 0; i < preliminaryOrders.size() && orderPosition == -1; i++) {
                if (preliminaryOrders.get(i).getId().equals(obsoleteOrder.getId())) {
                    orderPosition = i;
                }
            }

            if (orderPosition >= 0) {
                preliminaryOrders.remove(orderPosition);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getGroupCount() {
            return GROUP_COUNT;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getListByGroupPosition(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            switch (convertGroupIndexToId(groupPosition)) {
                case GROUP_ID_ON_AIR:
                    return getString(R.string.orders_group_on_air);
                case GROUP_ID_PRELIMINARY:
                    return getString(R.string.orders_group_preliminary);
                case GROUP_ID_RESERVED:
                    return getString(R.string.driver_reserved_orders_group_title);
            }
            // Reached only for positions outside 0–2.
            throw new IllegalArgumentException("Unsupported position: " + groupPosition);
        }

        @Override
        public Order getChild(int groupPosition, int childPosition) {
            List<Order> list = getListByGroupPosition(groupPosition);
            // Returns null instead of throwing for a child index past the end; getChildView and
            // onChildClick both check for null.
            return list.size() > childPosition ? list.get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return convertGroupIndexToId(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            List<Order> list = getListByGroupPosition(groupPosition);
            // Ids are order ids, which hasStableIds relies on. An empty list gives 0, and an index
            // past the end is clamped to the last order; for example, in a list of 3, child 5
            // reports the id at index 2.
            return list.isEmpty() ? 0 : list.get(childPosition >= list.size() ? list.size() - 1 : childPosition).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses the recycled header view when one is given and inflates a new one only when
            // convertView is null.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.order_list_group_fragment, null);
            }

            TextView groupView = (TextView) convertView.findViewById(R.id.order_list_group_textview);
            // The header text combines the group title with its current child count, so it follows
            // each in-place update or removal.
            groupView.setText(DataPopulator.addCountToGroupTitle(getGroup(groupPosition), getChildrenCount(groupPosition)));

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.order_list_item_fragment, null);
            }

            TextView orderView = (TextView) convertView.findViewById(R.id.order_list_item_textview);
            // A fresh builder is set even when the order is null, so a recycled row never keeps
            // the previous order's text.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            Order order = getChild(groupPosition, childPosition);
            if (order != null) {
                DataPopulator.populateListItemOrderData(ssb, childPosition, order, getActivity());
            }
            orderView.setText(ssb);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child must be selectable for onChildClick to be delivered.
            return true;
        }

        private List<Order> getListByGroupPosition(int groupPosition) {
            switch (convertGroupIndexToId(groupPosition)) {
                case GROUP_ID_ON_AIR:
                    return ordersOnAir;
                case GROUP_ID_PRELIMINARY:
                    return preliminaryOrders;
                case GROUP_ID_RESERVED:
                    return reservedOrders;
            }
            throw new IllegalArgumentException("Unsupported index: " + groupPosition);
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Returns true when a detail dialog was opened (the click is consumed) and false when
            // no order exists at that position.
            boolean result = true;

            Order order = getChild(groupPosition, childPosition);

            if (order != null) {
                switch (convertGroupIndexToId(groupPosition)) {
                    case GROUP_ID_ON_AIR:
                        DialogHelper.showOrderDetailDialog(order, GROUP_ID_ON_AIR, getActivity().getSupportFragmentManager());
                        break;
                    case GROUP_ID_PRELIMINARY:
                        DialogHelper.showOrderDetailDialog(order, GROUP_ID_PRELIMINARY, getActivity().getSupportFragmentManager());
                        break;
                    case GROUP_ID_RESERVED:
                        DialogHelper.showOrderDetailDialog(order, GROUP_ID_RESERVED, getActivity().getSupportFragmentManager());
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported type: " + groupPosition);
                }
            } else {
                result = false;
            }
            return result;
        }
    }
}
