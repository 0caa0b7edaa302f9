/*
 * Contract for an object that handles the back press itself.
 */
package com.fenrolix.android.driverapp.activities.fragments.common;

public interface BackPressedListener {
    void onBackPressed();
}
