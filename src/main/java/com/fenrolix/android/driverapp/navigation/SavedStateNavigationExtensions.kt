/*
 * Holds one empty class; references to it raise deprecation warnings when compiled.
 */
package com.fenrolix.android.driverapp.navigation

@Deprecated("not used")
class SavedStateNavigationExtensions
