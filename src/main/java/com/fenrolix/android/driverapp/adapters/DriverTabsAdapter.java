/*
 * Feeds a ViewPager with tab fragments and listens to a TabLayout for tab selections. addTab
 * appends TabInfo records whose list position is also the page position; getItem builds each
 * page's fragment from its class and arguments, and onTabCreateView links the live TabFragment
 * back to its record. Data loading is deferred: initiateDataRequest runs on a tab's first
 * selection if its fragment already exists, or otherwise when an already-selected tab's fragment
 * creates its view. updateTabFragments flags records so that getItemPosition reports
 * POSITION_NONE, which makes the pager rebuild those pages on its next data-set change. Saved
 * state holds the selected tab position and the driver tab's text.
 */
package com.fenrolix.android.driverapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrolix.android.driverapp.activities.fragments.common.TabFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverTabsAdapter extends FragmentPagerAdapter implements TabLayout.OnTabSelectedListener {

    private static final String LOG_TAG = DriverTabsAdapter.class.getSimpleName();

    /**
     * Intent extra read by onNewIntent; its value is a tab position, and a missing extra (read as
     * -1) or an out-of-range value is ignored.
     */
    public static final String SELECT_TAB_INTENT = "targetTab";

    /**
     * Tab index constants
     */
    public static final int DRIVER_TAB = 0;
    /**
     * Like DRIVER_TAB, these are plain positions and name the intended tab only when addTab is
     * called in this order, because each tab's index is its insertion position.
     */
    public static final int ORDERS_TAB = 1;
    public static final int SECTORS_TAB = 2;
    public static final int MESSAGES_TAB = 3;

    /**
     * A record's position in this list is its page position and equals its tabIndex.
     */
    private final List<TabInfo> tabs = new ArrayList<>();
    private final TabLayout tabLayout;
    private final ViewPager viewPager;
    private final Context context;

    public DriverTabsAdapter(final TabLayout tabLayout, final ViewPager viewPager, final FragmentManager fm, final Context context) {
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, the FragmentPagerAdapter uses the older behavior in
        // which off-screen fragments stay started and receive setUserVisibleHint calls.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.tabLayout = tabLayout;
        // The adapter is bound to the pager before any tab exists, so getCount is 0 until addTab
        // calls notifyDataSetChanged.
        tabLayout.addOnTabSelectedListener(this);
        this.viewPager = viewPager;
        viewPager.setAdapter(this);
        // Keeping the application context means this adapter holds no reference to an Activity; it
        // is used only for string lookup and fragment instantiation.
        this.context = context.getApplicationContext();
    }

    public void addTab(final Integer titleResourceId, final Integer iconResourceId, final Integer customTabLayoutResId,
                       final Class<?> tabClass, final Bundle args) {

        TabLayout.Tab tab = tabLayout.newTab();
        TabInfo tabInfo = new TabInfo(tabClass, args);
        tabInfo.titleResId = titleResourceId;
        tabInfo.iconResId = iconResourceId;
        tabInfo.customLayoutResId = customTabLayoutResId;
        // The index is the list size before insertion, so the first tab gets 0, the second gets 1,
        // and so on.
        tabInfo.tabIndex = tabs.size();
        tab.setTag(tabInfo);
        tabs.add(tabInfo);
        // Tells the pager that the page count has grown.
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        Integer titleResId = tabs.get(position).titleResId;

        // A tab added with a null title resource has a null page title.
        return titleResId == null ? null : context.getString(titleResId);
    }

    /**
     * Two passes over the tabs. The first flags every record whose class is a key, even if no
     * fragment is live yet, so that a later data-set change rebuilds it. The second passes the
     * mapped Bundle, which may be null, to each live fragment and replaces the tab text only when
     * the fragment returns a non-null title. Classes are matched by identity.
     */
    public void updateTabFragments(final Map<Class<?>, Bundle> classes) {

        for (Class<?> clazz : classes.keySet()) {
            for (TabInfo tab : tabs) {
                if (tab.tabClass == clazz) {
                    tab.shouldBeUpdated = true;
                }
            }
        }

        for (TabInfo tab : tabs) {
            if (classes.containsKey(tab.tabClass) && tab.tab != null) {
                tab.tab.notifyDataChanged(classes.get(tab.tabClass));

                String customTitle = tab.tab.getCurrentTabTitle();

                if (customTitle != null) {
                    TabLayout.Tab theTab = tabLayout.getTabAt(tab.tabIndex);
                    //noinspection ConstantConditions
                    theTab.setText(customTitle);
                }
            }
        }
    }

    /**
     * Convenience for a single class: it maps the class to a null Bundle and goes through
     * updateTabFragments.
     */
    public void updateTabFragment(final Class<?> clazz) {
        Map<Class<?>, Bundle> classes =
                new HashMap<>();
        classes.put(clazz, null);
        updateTabFragments(classes);
    }

    public Class<?> getSelectedTabClass() {
        // The pager's current item is used directly as a list index; with no tabs added, tabs.get
        // throws IndexOutOfBoundsException.
        int currentPage = viewPager.getCurrentItem();
        return tabs.get(currentPage).tabClass;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public int getItemPosition(Object object) {
        Class<?> clazz = object.getClass();

        for (TabInfo tab : tabs) {
            if (tab.tabClass == clazz) {
                return tab.shouldBeUpdated ? POSITION_NONE : POSITION_UNCHANGED;
            }
        }

        return super.getItemPosition(object);
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo tab = tabs.get(position);
        // Clearing the flag means the new fragment is reported as unchanged until
        // updateTabFragments flags its class again.
        tab.shouldBeUpdated = false;
        // Fragment.instantiate creates the class through its public no-argument constructor and
        // attaches args as the fragment's arguments.
        return Fragment.instantiate(context, tab.tabClass.getName(), tab.args);
    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        int position = tab.getPosition();

        // Guards against TabLayout positions that have no matching record.
        if (position < tabs.size()) {
            doOnTabSelectedAction(tabs.get(position));
        }
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {

    }

    private void doOnTabSelectedAction(final TabInfo tabInfo) {
        // The request runs only on a tab's first selection. If the fragment does not exist yet,
        // the flag stays set and onTabCreateView issues the request once the view is created.
        if (!tabInfo.wasSelected) {
            tabInfo.wasSelected = true;

            if (tabInfo.tab != null) {
                initTabData(tabInfo.tab);
            }
        }
    }

    /**
     * Do callbacks on tab data initiation
     */
    private void initTabData(final TabFragment tab) {

        tab.initiateDataRequest();
    }


    /**
     * Per-tab bookkeeping that is shared between the pager callbacks, the tab-selection callbacks
     * and the fragment view callbacks.
     */
    private static final class TabInfo {
        private final Class<?> tabClass;

        private final Bundle args;

        /**
         * The live fragment, which is null until onTabCreateView stores it.
         */
        private TabFragment tab;

        private Integer titleResId;

        private Integer iconResId;

        private Integer customLayoutResId;

        private int tabIndex;

        /**
         * Starts as true, so the page for a new tab is reported as POSITION_NONE until getItem
         * builds it.
         */
        private boolean shouldBeUpdated = true;

        /**
         * Set on first selection and never reset, so it also triggers a data request for every
         * fragment view created later for this tab.
         */
        private boolean wasSelected = false;

        TabInfo(Class<?> _class, Bundle _args) {
            tabClass = _class;
            args = _args;
        }
    }


    /**
     * Returns the first record whose class equals the argument, or null if none matches.
     */
    public TabInfo getByClass(final Class<? extends TabFragment> clazz) {
        for (TabInfo tabInfo : tabs) {
            if (tabInfo.tabClass.equals(clazz)) {
                return tabInfo;
            }
        }

        return null;
    }

    /**
     * The fragment's class must have been registered through addTab; otherwise getByClass returns
     * null and the next line throws NullPointerException.
     */
    public void onTabCreateView(final TabFragment tabFragment) {

        TabInfo tabInfo = getByClass(tabFragment.getClass());
        tabInfo.tab = tabFragment;

        TabLayout.Tab tab = null;

        // The custom view is set only when the tab has none, so a fragment that is created again
        // does not inflate a second layout.
        if (tabInfo.customLayoutResId != null) {
            tab = tabLayout.getTabAt(tabInfo.tabIndex);

            //noinspection ConstantConditions
            if (tab != null && tab.getCustomView() == null) {
                //noinspection ConstantConditions
                tab.setCustomView(tabInfo.customLayoutResId);
            }
        }

        // Covers a tab that was selected before its fragment existed, as well as a fragment that
        // is re-created after its tab was selected.
        if (tabInfo.wasSelected) {
            initTabData(tabFragment);
        }
    }

    public void onNewIntent(final Intent intent) {
        // A missing extra yields -1, which the bounds check below rejects.
        int targetTabPosition = intent.getIntExtra(SELECT_TAB_INTENT, -1);

        if (targetTabPosition >= 0 && targetTabPosition < getCount()) {
            TabLayout.Tab tab = tabLayout.getTabAt(targetTabPosition);

            if (tab != null) {
                tab.select();
            }
        }
    }

    public enum SavedStateVars {
        tab, driverRatingTitle
    }

    public void processSavedInstance(final Bundle savedInstanceState) {
        // The Bundle must be non-null. If no tab was saved, the driver tab is selected.
        int selectedTab = savedInstanceState.getInt(SavedStateVars.tab.name(), DRIVER_TAB);
        TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);

        if (tab != null) {
            tab.select();
        }

        // If no title was saved, null is set as the driver tab's text, which clears it.
        String driverRatingTitle = savedInstanceState.getString(SavedStateVars.driverRatingTitle.name(), null);
        TabLayout.Tab driverTab = tabLayout.getTabAt(DRIVER_TAB);

        if (driverTab != null) {
            driverTab.setText(driverRatingTitle);
        }
    }

    public void onSaveInstanceState(final Bundle outState) {
        // TabLayout returns -1 here when no tab is selected.
        int tabPosition = tabLayout.getSelectedTabPosition();

        outState.putInt(SavedStateVars.tab.name(), tabPosition);
        TabLayout.Tab driverTab = tabLayout.getTabAt(DRIVER_TAB);

        if (driverTab != null) {
            // Bundle stores a String, so the CharSequence text is converted, and null is kept as
            // null.
            String driverRatingTitle = driverTab.getText() != null ? driverTab.getText().toString() : null;

            outState.putString(SavedStateVars.driverRatingTitle.name(), driverRatingTitle);
        }
    }
}
