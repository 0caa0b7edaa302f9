/*
 * Hosts the logged-in screen as four tabs in a ViewPager, managed through DriverTabsAdapter:
 * driver, orders, sectors and messages. onCreateView inflates the pager layout and registers the
 * tabs, and onViewCreated then reports SHOW_VIEW to the callback listener. As a TabContainer it
 * selects tabs by index, exposes the adapter, and forwards each tab's view creation to the
 * adapter.
 */
package com.fenrolix.android.driverapp.activities.fragments.logged;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.TabContainer;
import com.fenrolix.android.driverapp.activities.fragments.common.BaseFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.CallbackActionListener;
import com.fenrolix.android.driverapp.activities.fragments.common.TabFragment;
import com.fenrolix.android.driverapp.activities.fragments.orders.OrdersHostFragment;
import com.fenrolix.android.driverapp.adapters.DriverTabsAdapter;
import com.google.android.material.tabs.TabLayout;

public class PostLoginFragment extends BaseFragment implements TabContainer {

    private static final String LOG_TAG = "PostLoginFragment";

    /**
     * Set in initTabs during onCreateView. onTabCreateView checks it for null because tabs may
     * report before it is set.
     */
    private DriverTabsAdapter tabsAdapter;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_view_pager, container, false);
        initTabs(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CallbackActionListener listener = getCallbackActionListener();
        listener.onAction(
                this, CallbackActionListener.StandardAction.SHOW_VIEW);
    }

    private void initTabs(View view) {
        ViewPager viewPager = view.findViewById(R.id.main_pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        // The tab layout is bound to the pager before the adapter is created and any tabs are
        // added.
        tabLayout.setupWithViewPager(viewPager);
        tabsAdapter = new DriverTabsAdapter(tabLayout, viewPager, getChildFragmentManager(), view.getContext());
        // The order of the addTab calls fixes the indexes selectTab uses: 0 driver, 1 orders, 2
        // sectors, 3 messages. The driver tab has no title string and uses a custom item layout
        // instead.
        tabsAdapter.addTab(null, null, R.layout.driver_tab_item, DriverFragment.class, null);
        tabsAdapter.addTab(R.string.tab_orders, null, null, OrdersHostFragment.class, null);
        tabsAdapter.addTab(R.string.tab_sectors, null, null, SectorsFragment.class, null);
        tabsAdapter.addTab(R.string.tab_messages, null, null, MessagesFragment.class, null);

        // GRAVITY_FILL spreads the tabs across the full width of the tab bar.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    public void onTabCreateView(TabFragment tab) {
        if(tabsAdapter != null) {
            tabsAdapter.onTabCreateView(tab);
        }
    }

    @Override
    public void selectTab(int ndx) {
        // getTabAt returns null for an index outside 0 to 3, and such a call does nothing.
        TabLayout.Tab tab = tabLayout.getTabAt(ndx);

        if(tab != null) {
            tab.select();
        }
    }

    @Override
    public DriverTabsAdapter getTabsAdapter() {
        return tabsAdapter;
    }
}
