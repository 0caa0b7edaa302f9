/*
 * Base type for confirmations, holding a type code that subclasses pass to the constructor.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcelable;

public abstract class Confirmation implements Parcelable {

    public final static int ASSIGN_TO_SECTOR_USING_GPS = 1;
	public final static int ASSIGN_TO_SECTOR_USING_ORDER_TO_FIELD = 2;


	private final int type;


	public Confirmation(int type) {
		this.type = type;
	}


	public int getType() {
		return type;
	}
}
