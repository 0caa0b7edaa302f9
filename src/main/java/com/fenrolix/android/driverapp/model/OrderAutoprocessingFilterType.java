/*
 * Maps the numeric autoprocessing filter ids 1 and 2 to enum constants and gives a display string
 * resource where one exists.
 */
package com.fenrolix.android.driverapp.model;

import com.fenrolix.android.driverapp.R;

public enum OrderAutoprocessingFilterType {

    NONE(1),
    TO_HOME_LOCATION(2);


    /**
     * Any id other than 1 or 2 yields null, not an exception.
     */
    public static OrderAutoprocessingFilterType fromInteger(int autoProcessFilterId) {
        switch (autoProcessFilterId) {
            case 1:
                return NONE;
            case 2:
                return TO_HOME_LOCATION;
            default:
                return null;
        }
    }

    OrderAutoprocessingFilterType(int id) {
        this.id = id;
    }

    public final int id;

    /**
     * Returns null for NONE, so callers must check it before using it as an int resource id.
     */
    public Integer getI18nResId() {
        switch (this) {
            case TO_HOME_LOCATION:
                return R.string.autoprocessing_filter_to_home;
            default:
                return null;
        }
    }
}
