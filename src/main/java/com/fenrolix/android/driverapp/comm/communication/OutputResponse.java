/*
 * An outgoing reply, packet code 101, that carries only its own id and the id of the request it
 * answers, and can cross a Parcel.
 */
package com.fenrolix.android.driverapp.comm.communication;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.OutputResponseCreator;

@SuppressWarnings("serial")
public class OutputResponse extends OutputPacket 
{		
	public OutputResponse(Integer requestId) {
		super(101);
		this.requestId = requestId;
	}
	
	/**
	 * Reads id then request id, matching the order writeToParcel writes them.
	 */
	public OutputResponse(Parcel in) {
		super(101);
		this.id = in.readInt();
		this.requestId = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(requestId);
	}
	
	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static Parcelable.Creator CREATOR =
			new OutputResponseCreator();

	@SuppressWarnings("nls")
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append("id: ").append(id);
		sb.append(" rid:").append(requestId);
		sb.append(")");
		return sb.toString();
	}
}
