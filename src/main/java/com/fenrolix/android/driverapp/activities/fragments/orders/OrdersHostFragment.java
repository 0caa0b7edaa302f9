/*
 * Hosts three order lists (on-air, preliminary and reserved) in one container and switches between
 * them from a bottom navigation bar. It hides and shows the lists rather than replacing them, so
 * each keeps its view. With the MANUAL controller type, onCreateView reads any saved bundle, then
 * finds or creates the child fragments and registers the navigation listeners. notifyDataChanged
 * then routes model updates to the right list by bundle key and refreshes the per-tab badge
 * counts. The active tab's tag is saved with the instance state and used to pick the active child
 * again on recreation.
 */
package com.fenrolix.android.driverapp.activities.fragments.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.TabFragment;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.Arg;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class OrdersHostFragment extends TabFragment {
    private static final String LOG_TAG = "OrdersHostFragment";

    public enum HostControllerType {
        MANUAL,
        SEMI_AUTO,
        AUTO
    }

    /**
     * initNavigation sets up the child fragments and listeners only for MANUAL. notifyDataChanged
     * relies on those child fields being set.
     */
    public final static HostControllerType CONTROLLER_TYPE = HostControllerType.MANUAL;

    private BaseOrdersFragment ordersOnAirFragment;
    private BaseOrdersFragment ordersOnTimeFragment;
    private BaseOrdersFragment myOrdersFragment;
    private BottomNavigationView bottomNavigationView;
    private FragmentContainerView fragmentContainerView;
    private BaseOrdersFragment activeFragment;

    /**
     * Holds the host's nested saved bundle. It is set only while still null, so the first restored
     * value is kept.
     */
    private Bundle savedState;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;
        if (CONTROLLER_TYPE == HostControllerType.AUTO){
            v = inflater.inflate(R.layout.orders_host_without_graph_fragment, container, false);
        } else {
            v = inflater.inflate(R.layout.orders_host_fragment, container, false);
        }
        fragmentContainerView = v.findViewById(R.id.orders_nav_host_container);
        bottomNavigationView = v.findViewById(R.id.bottom_nav);
        // Must run before initNavigation, because initFragments reads the active tab's tag from
        // savedState.
        iniSavedStateBundle(savedInstanceState);
        initNavigation(savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    private void initNavigation(Bundle savedInstanceState) {
        switch (CONTROLLER_TYPE) {
            case MANUAL:
                initHideAndShowBottomNavigation(savedInstanceState);
                break;
        }
    }

    @Override
    public void initiateDataRequest() {
        FragmentActivity activity = getActivity();
        // No request is sent while detached or while the model reports offline.
        if (activity == null || Model.getInstance().isOffline()) {
            return;
        }
        ActionHelper.requestOrders(activity.getApplicationContext(), activity.getSupportFragmentManager());
    }

    @Override
    public void notifyDataChanged(Bundle bundle) {
        if (getActivity() == null || !Model.isInitialized()) {
            return;
        }

        Model model = Model.getInstance();

        if (processDriverOffline(model)) return;

        // Must come after the offline check, so a null bundle still lets that check run. It
        // returns before the badges are touched.
        if (bundle == null) return ;

        updateBudges(model);

        // An empty bundle, or the reload_all key even with a null value, refills all three lists.
        // onViewStateRestored relies on this.
        if (bundle.isEmpty() || bundle.containsKey("reload_all")){
            ordersOnAirFragment.reloadOrders(model.getOrdersOnAir());
            ordersOnTimeFragment.reloadOrders(model.getPreliminaryOrders());
            myOrdersFragment.reloadOrders(model.getReservedOrders());
            return;
        }

        // Each key group returns after acting, so the first matching key wins. An "updated" id
        // that is not in the model list falls through to the later checks.
        if(bundle.containsKey("on_air_reload")){
            ordersOnAirFragment.reloadOrders(model.getOrdersOnAir());
            return;
        }
        if (bundle.getString("on_air_updated") != null) {
            // Long.decode also accepts hex such as "0x2A". A non-numeric string throws
            // NumberFormatException out of this method.
            Long orderId = Long.decode(bundle.getString("on_air_updated"));
            for (Order order : model.getOrdersOnAir()){
                if (order.getId().equals(orderId)){
                    ordersOnAirFragment.updateOrder(order);
                    return;
                }
            }
        }
        if(bundle.getString("on_air_obsolete") != null){
            Long orderId = Long.decode(bundle.getString("on_air_obsolete"));
            ordersOnAirFragment.removeOrderById(orderId);
            return;
        }

        if (bundle.containsKey("preliminary_reload")) {
            ordersOnTimeFragment.reloadOrders(model.getPreliminaryOrders());
            return;
        }
        if (bundle.getString("preliminary_updated") != null){
            Long orderId = Long.decode(bundle.getString("preliminary_updated"));
            for (Order order : model.getPreliminaryOrders()){
                if (order.getId().equals(orderId)){
                    ordersOnTimeFragment.updateOrder(order);
                    return;
                }
            }
        }
        if (bundle.getString("preliminary_obsolete") != null){
            Long orderId = Long.decode(bundle.getString("preliminary_obsolete"));
            ordersOnTimeFragment.removeOrderById(orderId);
            return;
        }

        // Does not return, so an arrival_info_reload key in the same bundle is also applied.
        if (bundle.containsKey("reserved_reload")) {
            myOrdersFragment.reloadOrders(model.getReservedOrders());
        }

        if(bundle.containsKey("arrival_info_reload")){
            long[] orderIds = bundle.getLongArray("arrival_info_reload");
            if(orderIds != null ) {
                // Only the on-air list gets arrival updates, and only for ids it already holds.
                ordersOnAirFragment.updateOrdersIfExists(orderIds);
            }
        }
    }

    /**
     * Returning true stops notifyDataChanged before the badges and lists update. The null
     * arguments leave each list's rows unchanged, since reloadOrders returns on null.
     */
    private boolean processDriverOffline(Model model) {
        if (!model.isLoggedIn() || model.isOffline()) {
            ordersOnAirFragment.reloadOrders(null);
            ordersOnTimeFragment.reloadOrders(null);
            myOrdersFragment.reloadOrders(null);
            return true;
        }
        return false;
    }

    private void updateBudges(Model model) {
        // getOrCreateBadge adds the badge on first use. Each badge shows the current model list
        // size, for example 4 on-air orders shows 4.
        bottomNavigationView.getOrCreateBadge(R.id.ordersOnAirFragment).setNumber(model.getOrdersOnAir().size());
        bottomNavigationView.getOrCreateBadge(R.id.ordersOnTimeFragment).setNumber(model.getPreliminaryOrders().size());
        bottomNavigationView.getOrCreateBadge(R.id.myOrdersFragment).setNumber(model.getReservedOrders().size());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Adding the reload_all key makes the call below refill all three lists from the model
            // after restoration.
            savedInstanceState.putString("reload_all", null);
            notifyDataChanged(savedInstanceState);
        }
    }

    private void initHideAndShowBottomNavigation(Bundle savedInstanceState) {
        initFragments(savedInstanceState);
        addFragmentsToContainer();
        // Returning true marks the tapped item as selected. An unknown id returns false, which
        // leaves the selection unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.ordersOnAirFragment:
                    changeActiveFragment(ordersOnAirFragment);
                    return true;
                case R.id.ordersOnTimeFragment:
                    changeActiveFragment(ordersOnTimeFragment);
                    return true;
                case R.id.myOrdersFragment:
                    changeActiveFragment(myOrdersFragment);
                    return true;
                default: return false;
            }
        });
        // Reselecting the current tab also scrolls its list to the top.
        bottomNavigationView.setOnNavigationItemReselectedListener(item -> {
            switch (item.getItemId()){
                case R.id.ordersOnAirFragment:
                    changeActiveFragment(ordersOnAirFragment);
                    ordersOnAirFragment.scrollToTop();
                    break;
                case R.id.ordersOnTimeFragment:
                    changeActiveFragment(ordersOnTimeFragment);
                    ordersOnTimeFragment.scrollToTop();
                    break;
                case R.id.myOrdersFragment:
                    changeActiveFragment(myOrdersFragment);
                    myOrdersFragment.scrollToTop();
                    break;
            }
        });
    }

    private void changeActiveFragment(BaseOrdersFragment baseFragment) {
        // No transaction runs on the first call (no active fragment yet) or when the same fragment
        // is chosen again. Either way the field is still updated.
        if (activeFragment != null && !activeFragment.equals(baseFragment)){
            getChildFragmentManager().beginTransaction()
                    .hide(activeFragment)
                    .show(baseFragment)
                    .commit();
        }
        activeFragment = baseFragment;
    }

    /**
     * Finding by tag first reuses the children the fragment manager restored, so recreation does
     * not add duplicates.
     */
    private void initFragments(Bundle savedInstanceState) {
        ordersOnAirFragment = findOrCreateBaseFragment(OrdersOnAirFragment.LOG_TAG);
        ordersOnTimeFragment = findOrCreateBaseFragment(OrdersOnTimeFragment.LOG_TAG);
        myOrdersFragment = findOrCreateBaseFragment(MyOrdersFragment.LOG_TAG);

        // After recreation, the active fragment is taken from the saved tag. This restores the tab
        // that was showing.
        if (activeFragment == null && savedState != null){
            String activeTag = savedState.getString(Arg.ORDERS_HOST_ACTIVE_FRAGMENT.name());
            if (activeTag != null) activeFragment = findBaseFragmentByTag(activeTag);
        }
    }

    private BaseOrdersFragment findBaseFragmentByTag(String tag) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof BaseOrdersFragment){
            return (BaseOrdersFragment) fragment;
        }
        return null;
    }
    
    /**
     * Any tag other than the three known ones returns null.
     */
    private BaseOrdersFragment findOrCreateBaseFragment(String tag){
        BaseOrdersFragment fragment = findBaseFragmentByTag(tag);
        if (fragment == null){
            switch (tag) {
                case OrdersOnAirFragment.LOG_TAG: fragment = new OrdersOnAirFragment(); break;
                case OrdersOnTimeFragment.LOG_TAG: fragment = new OrdersOnTimeFragment(); break;
                case MyOrdersFragment.LOG_TAG: fragment = new MyOrdersFragment(); break;
            }
        }
        return fragment;
    }

    private void addFragmentsToContainer(){
        // All three children are added in one transaction, so the on-time fragment being added
        // means all of them are. This skips re-adding after recreation.
        if (ordersOnTimeFragment.isAdded()) return;
        // Two lists are hidden in the same commit, which leaves the on-air list as the only
        // visible one.
        getChildFragmentManager().beginTransaction()
                .add(R.id.orders_nav_host_container, myOrdersFragment, MyOrdersFragment.LOG_TAG)
                .hide(myOrdersFragment)
                .add(R.id.orders_nav_host_container, ordersOnTimeFragment, OrdersOnTimeFragment.LOG_TAG)
                .hide(ordersOnTimeFragment)
                .add(R.id.orders_nav_host_container, ordersOnAirFragment, OrdersOnAirFragment.LOG_TAG)
                .commit();
        // Set only on first creation. On recreation the saved tag chooses the active fragment.
        activeFragment = ordersOnAirFragment;
    }

    private void iniSavedStateBundle(Bundle savedInstanceState) {
        // Only the first non-null saved bundle is kept.
        if (savedInstanceState!= null && savedState == null) {
            savedState = savedInstanceState.getBundle(Arg.ORDERS_HOST_SAVED_BUNDLE.name());
        }
    }

    private Bundle saveState(){
        Bundle bundle = new Bundle();
        // The fragment's tag is the one given at add time, such as "OrdersOnAirFragment". This
        // expects an active fragment to be set.
        bundle.putString(Arg.ORDERS_HOST_ACTIVE_FRAGMENT.name(), activeFragment.getTag());
        return bundle;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under its own key, so it is nested apart from the base class's state.
        outState.putBundle(Arg.ORDERS_HOST_SAVED_BUNDLE.name(), saveState());
    }
}
