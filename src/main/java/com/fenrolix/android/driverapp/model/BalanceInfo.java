/*
 * Mutable holder of balance and commission figures stored as strings, plus a list of history
 * entries, shared between threads through volatile fields and a synchronized list. It is passed as
 * a Parcelable in a fixed field order.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BalanceInfo implements Parcelable {


	public static Parcelable.Creator<BalanceInfo> CREATOR = new Parcelable.Creator<BalanceInfo>() {
		public BalanceInfo createFromParcel(Parcel in) {
			return new BalanceInfo(in);
		}
		public BalanceInfo[] newArray(int size) {
			return new BalanceInfo[size];
		}
	};


	private volatile String balance;
	private volatile String minimalPermittedBalance;
	private volatile String dsOrderCommission;
	private volatile String etaximoOrderCommission;
	/**
	 * setHistory wraps its argument with Collections.synchronizedList, which rejects null, so
	 * getHistory never returns null.
	 */
	private volatile List<BalanceHistoryEntry> history = Collections.synchronizedList(new ArrayList<BalanceHistoryEntry>());


	public BalanceInfo() {
	}
	public BalanceInfo(Parcel in) {
		balance = in.readString();
		minimalPermittedBalance = in.readString();
		dsOrderCommission = in.readString();
		etaximoOrderCommission = in.readString();
		// The field initializer has already made history an empty list, which readList fills.
		in.readList(history, BalanceHistoryEntry.class.getClassLoader());
	}


	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getMinimalPermittedBalance() {
		return minimalPermittedBalance;
	}
	public void setMinimalPermittedBalance(String minimalPermittedBalance) {
		this.minimalPermittedBalance = minimalPermittedBalance;
	}
	public String getDsOrderCommission() {
		return dsOrderCommission;
	}
	public void setDsOrderCommission(String dsOrderCommission) {
		this.dsOrderCommission = dsOrderCommission;
	}
	public String getEtaximoOrderCommission() {
		return etaximoOrderCommission;
	}
	/**
	 * Appends a percent sign, so "5" becomes "5%"; the Parcel constructor assigns the stored value
	 * directly, so a round trip does not add a second sign.
	 */
	public void setEtaximoOrderCommission(String commission) {
		this.etaximoOrderCommission = commission + "%";
	}
	public List<BalanceHistoryEntry> getHistory() {
		return history;
	}
	public void setHistory(List<BalanceHistoryEntry> history) {
		this.history = Collections.synchronizedList(history);
	}


	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(balance);
		dest.writeString(minimalPermittedBalance);
		dest.writeString(dsOrderCommission);
		dest.writeString(etaximoOrderCommission);
		// Iterating the list needs its lock; the local copy keeps the locked list and the written
		// list the same object if setHistory swaps the field meanwhile.
		List<BalanceHistoryEntry> entries = history;
		synchronized (entries) {
			dest.writeList(entries);
		}
	}
}
