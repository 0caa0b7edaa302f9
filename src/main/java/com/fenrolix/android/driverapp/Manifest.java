/*
 * Holds the package-scoped name of the C2D_MESSAGE permission.
 */
package com.fenrolix.android.driverapp;

public final class Manifest {
	  public static final class permission {
		  public static final String C2D_MESSAGE = "com.fenrolix.android.driverapp.permission.C2D_MESSAGE";
	  }
}
