package com.fenrolix.android.driverapp.activities;

import com.fenrolix.android.driverapp.adapters.DriverTabsAdapter;

/**
 * Implemented by the component that shows the driver tabs.
 */
public interface TabContainer {

    /**
     * Selects the tab at the index (one of the DriverTabsAdapter tab constants).
     */
    void selectTab(int ndx);

    DriverTabsAdapter getTabsAdapter();
}
