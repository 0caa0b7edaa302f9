/*
 * Declares an empty class; any reference to it triggers a deprecation warning.
 */
package com.fenrolix.android.driverapp.navigation

@Deprecated("not used")
class NavigationExtensions
