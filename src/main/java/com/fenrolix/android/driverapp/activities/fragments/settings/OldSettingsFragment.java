/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.fenrolix.android.driverapp.activities.fragments.settings;

public class OldSettingsFragment {}
