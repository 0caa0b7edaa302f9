/*
 * Holds a client's name and an optional order count, and carries them between Android components
 * through a Parcel. The Parcel constructor and writeToParcel must handle the two fields in the
 * same order.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

public class OrderClientInfo implements Parcelable {

	private String clientName;
	private Integer clientOrderCount;

	public OrderClientInfo() {
	}

	/**
	 * Reads the name first, then the count. The -1 marker must match the one writeToParcel passes
	 * to ParcelUtil, or a null count will not round-trip.
	 */
	public OrderClientInfo(Parcel in) {
		this.clientName = in.readString();
		this.clientOrderCount = ParcelUtil.readNullableInteger(in, -1);
	}

	/**
	 * Android uses CREATOR to rebuild instances from a Parcel, and it delegates to the Parcel
	 * constructor.
	 */
	public static Creator<OrderClientInfo> CREATOR = new Creator<OrderClientInfo>() {

        @Override
        public OrderClientInfo[] newArray(int size) {
            return new OrderClientInfo[size];
        }

        @Override
        public OrderClientInfo createFromParcel(Parcel source) {
            return new OrderClientInfo(source);
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public Integer getClientOrderCount() {
		return clientOrderCount;
	}

	public void setClientOrderCount(Integer clientOrderCount) {
		this.clientOrderCount = clientOrderCount;
	}

	/**
	 * Writes the name, then the count, which is the order the Parcel constructor reads them back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(clientName);
		ParcelUtil.writeNullableInteger(dest, clientOrderCount, -1);
	}

	@Override
	public String toString() {
		return "OrderClientInfo{" +
				"clientName='" + clientName + '\'' +
				", clientOrderCount='" + clientOrderCount + '\'' +
				'}';
	}
}
