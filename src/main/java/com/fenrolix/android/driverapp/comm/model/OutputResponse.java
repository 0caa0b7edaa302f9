/*
 * Describes an outgoing response that carries the id of the request it answers and an
 * InnerResponse serialized under "resp". writeToParcel and the Parcel constructor exchange the
 * base id, the request id and the inner response, in that order.
 */
package com.fenrolix.android.driverapp.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Класс, в соответствии с которым формируется исходящий ответ.
 *
 *
 */
public class OutputResponse extends OutputPacket {

	/**
	 * Jackson writes this field under the key "resp". In the code here, only the Parcel
	 * constructor assigns it.
	 */
	@JsonProperty("resp")
	private InnerResponse innerResponse;

	public OutputResponse(Integer requestResponseId) {
		// Records which request this response answers, through the base class setter.
		this.setRequestId(requestResponseId);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes id, request id, then the inner response. The Parcel constructor reads them back
		// in this same order.
		dest.writeInt(getId());
		dest.writeInt(getRequestId());
		dest.writeParcelable(innerResponse, flags);
	}

	/**
	 * Restores the base id and request id first, then the nested InnerResponse through its class
	 * loader.
	 */
	public OutputResponse(Parcel in) {
		setId(in.readInt());
		setRequestId(in.readInt());
		innerResponse = in.readParcelable(InnerResponse.class.getClassLoader());
	}

	/**
	 * Android finds this factory by the field name CREATOR when unparcelling OutputResponse.
	 */
	public static Parcelable.Creator<OutputResponse> CREATOR = new Parcelable.Creator<OutputResponse>() {
		@Override
		public OutputResponse[] newArray(int size) {
			return new OutputResponse[size];
		}

		@Override
		public OutputResponse createFromParcel(Parcel in) {
			return new OutputResponse(in);
		}
	};

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
