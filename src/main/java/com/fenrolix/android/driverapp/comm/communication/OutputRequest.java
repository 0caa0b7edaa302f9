/*
 * A named outgoing request, packet code 100, carrying string parameters in a Bundle, which can be
 * written to and rebuilt from a Parcel.
 */
package com.fenrolix.android.driverapp.comm.communication;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

import unnamed.OutputRequestCreator;

public class OutputRequest 
	extends OutputPacket
{
	private final String requestType;
	private final Bundle params;
	
	public OutputRequest(String requestType) {
		super(100);
		this.requestType = requestType;
		params = new Bundle();
	}
	
	/**
	 * Reads in the same order writeToParcel writes: id, request type, then parameters; changing
	 * one order without the other garbles the copy.
	 */
	public OutputRequest(Parcel in) {
		super(100);
		this.id = in.readInt();
		this.requestType = in.readString();
		this.params = in.readBundle();
	}
	
	public final String getRequestType() { return requestType; }

	public final Set getParamKeys() { return params.keySet(); }

	/**
	 * Gives null for a key that was never put.
	 */
	public final String getParam(String key) {
		return params.getString(key);
	}

	/**
	 * Returns this so calls chain, e.g. new OutputRequest(type).putParam("a", "1").putParam("b",
	 * "2"); a repeated key overwrites the earlier value.
	 */
	public final OutputRequest putParam(String key, String value) {
		params.putString(key, value);
		return this;
	}

	public int describeContents() { return 0; }

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(requestType);
		dest.writeBundle(params);
	}
	
	public static Parcelable.Creator CREATOR =
			new OutputRequestCreator();

	@SuppressWarnings("nls")
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append("id: ").append(id);
		sb.append(" requestType:").append(requestType);
		sb.append(" params:").append(params).append("[");
		sb.append(")");
		return sb.toString();
	}
}
