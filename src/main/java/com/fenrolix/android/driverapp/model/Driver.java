/*
 * Mutable driver state held in volatile fields so that updates from one thread are visible to
 * others: identity, callsign, status code, sector and position, rating, autoprocessing filter,
 * home location and a version number. Status helpers interpret the integer status constants, and
 * getStatusMsg delegates the message text to DataPopulator. The Parcel constructor reads the
 * fields in the same order writeToParcel writes them, with version placed right after the id.
 */
package com.fenrolix.android.driverapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.ParcelUtil;

public class Driver implements Parcelable {

	/**
	 * Status codes; a new Driver starts at STATUS_NOT_LOGGED_IN.
	 */
	public static final int STATUS_NOT_LOGGED_IN = 0;
	public static final int STATUS_OFFLINE = 1;
	public static final int STATUS_FREE = 2;
	public static final int STATUS_BUSY = 3;
	public static final int STATUS_HOLD = 5;
	public static final int STATUS_PAUSED = 6;


	public static Parcelable.Creator<Driver> CREATOR = new Parcelable.Creator<Driver>() {
		public Driver createFromParcel(Parcel in) {
			return new Driver(in);
		}
		public Driver[] newArray(int size) {
			return new Driver[size];
		}
	};


	/**
	 * Each field is volatile on its own, so reading several fields gives no consistent snapshot
	 * while another thread is updating them.
	 */
	private volatile int id;
	private volatile String callsign;
	private volatile Sector sector;
	private volatile DriverRating rating;
	private volatile OrderAutoprocessingFilterType autoprocessingFilterType = OrderAutoprocessingFilterType.NONE;
	private volatile LatLng homeLocation;
	private volatile int status = STATUS_NOT_LOGGED_IN;
	private volatile int sectorPosition;
	private volatile Long version;


	public Driver() {
	}
	public Driver(Parcel in) {
		id = in.readInt();
		// Pairs with writeNullableLong using the same 0L argument, the value resetVersion also
		// uses.
		version = ParcelUtil.readNullableLong(in, 0L);
		callsign = in.readString();
		status = in.readInt();
		sector = in.readParcelable(Sector.class.getClassLoader());
		sectorPosition = in.readInt();
		rating = in.readParcelable(DriverRating.class.getClassLoader());
		// The filter type goes through the ParcelUtil enum helpers, matching writeEnum in
		// writeToParcel.
		autoprocessingFilterType = ParcelUtil.readEnum(in, OrderAutoprocessingFilterType.class);
		homeLocation = in.readParcelable(LatLng.class.getClassLoader());
	}


	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCallsign() {
		return callsign;
	}
	public void setCallsign(String callsign) {
		this.callsign = callsign;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Sector getSector() {
		return sector;
	}
	public void setSector(Sector sector) {
		this.sector = sector;
	}
	public int getSectorPosition() {
		return sectorPosition;
	}
	public void setSectorPosition(int sectorPosition) {
		this.sectorPosition = sectorPosition;
	}
	public DriverRating getRating() {
		return rating;
	}
	public void setRating(DriverRating rating) {
		this.rating = rating;
	}
	public OrderAutoprocessingFilterType getAutoprocessingFilterType() {
		return autoprocessingFilterType;
	}
	public void setAutoprocessingFilterType(OrderAutoprocessingFilterType autoprocessingFilterType) {
		this.autoprocessingFilterType = autoprocessingFilterType;
	}
	public LatLng getHomeLocation() {
		return homeLocation;
	}
	public void setHomeLocation(LatLng homeLocation) {
		this.homeLocation = homeLocation;
	}
	public Long getVersion() {
		return version;
	}
	/**
	 * Takes a primitive long, so once version is assigned it cannot be set back to null;
	 * resetVersion stores 0 instead.
	 */
	public void setVersion(long version) {
		this.version = version;
	}
	public void resetVersion() {
		version = 0L;
	}
	public boolean isOnline() {
		// HOLD and PAUSED count as online alongside FREE and BUSY; OFFLINE and NOT_LOGGED_IN do
		// not, and any other code returns false.
		return status == STATUS_FREE || status == STATUS_BUSY || status == STATUS_HOLD || status == STATUS_PAUSED;
	}
	public boolean isOffline() {
		return status == STATUS_OFFLINE;
	}
	public boolean isFree() {
		return status == STATUS_FREE;
	}
	public boolean isBusy() {
		return status == STATUS_BUSY;
	}
	public boolean isHold() {
		return status == STATUS_HOLD;
	}
	public boolean isLoggedIn() {
		// True for every code except 0, including OFFLINE, so a driver can be logged in but not
		// online.
		return status != STATUS_NOT_LOGGED_IN;
	}
	public String getStatusMsg(Context context) {
		return DataPopulator.getDriverStatusMsg(this.status, context);
	}


	@Override
	public String toString() {
		// Prints only the callsign, status, filter type and version.
		return "Driver[callsign=" + callsign + " status=" + status + " autoprocessingFilterType=" + autoprocessingFilterType + " version=" + version + "]";
	}


	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		ParcelUtil.writeNullableLong(dest, version, 0L);
		dest.writeString(callsign);
		dest.writeInt(status);
		dest.writeParcelable(sector, flags);
		dest.writeInt(sectorPosition);
		dest.writeParcelable(rating, flags);
		ParcelUtil.writeEnum(dest, autoprocessingFilterType);
		dest.writeParcelable(homeLocation, flags);
	}
}
