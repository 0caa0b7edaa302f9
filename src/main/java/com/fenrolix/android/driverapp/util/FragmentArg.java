/*
 * Declares an enum type with no constants, so it has no values.
 */
package com.fenrolix.android.driverapp.util;

public enum FragmentArg {

    ;
}
