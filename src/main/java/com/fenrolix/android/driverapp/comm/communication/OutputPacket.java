/*
 * Common base for outgoing packets that can be sent through Android parcels, fixing their packet
 * code at construction.
 */
package com.fenrolix.android.driverapp.comm.communication;

import android.os.Parcelable;

import unnamed.Packet;

@SuppressWarnings("serial")
public abstract class OutputPacket 
	extends Packet 
	implements Parcelable 
{
	protected OutputPacket(int code) {
		super(code);
	}
}
