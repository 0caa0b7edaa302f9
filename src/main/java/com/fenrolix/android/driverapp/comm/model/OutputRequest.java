/*
 * Describes one outgoing request as a server request-type string plus a parameter container.
 * Jackson serializes these as "request" and "params". The constructors always create an empty
 * ORequestParameters, which callers fill through getParams(). The largePacket flag is kept out of
 * JSON and only travels inside Parcels, next to the base packet id.
 */
package com.fenrolix.android.driverapp.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Класс, в соответствии с которым формируется исходящий запрос.
 *
 */

public class OutputRequest extends OutputPacket {

	/**
	 * Текстовый идентификатор запроса на сервере.
	 */
    @JsonProperty("request")
    private final String requestType;

    /**
     * Контейнер с параметрами запроса.
     */
    @JsonProperty("params")
    private final ORequestParameters params;

    @JsonIgnore
    private final boolean largePacket;

    public OutputRequest(String requestType) {
        // Shortcut for the common case, with largePacket false.
        this(requestType, false);
    }

    public OutputRequest(String requestType, boolean largePacket) {
        this.requestType = requestType;
        // A fresh, empty parameter object is created on every construction, so params is never
        // null for requests built this way.
        params = new ORequestParameters();
        this.largePacket = largePacket;
    }

    public String getRequestType() { return requestType; }

    /**
     * Returns the stored container itself, so calling setters on the result changes this request's
     * "params" content.
     */
    public ORequestParameters getParams() { return params; }

    public boolean isLargePacket() { return largePacket; }

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base packet id goes first, and the Parcel constructor reads id, request type,
		// params and the large-packet flag in this same order.
		dest.writeInt(getId());
		dest.writeString(requestType);
		dest.writeParcelable(params, flags);
		// Parcel writes the boolean as one byte, with true as 1 and false as 0. The constructor
		// reads any nonzero byte back as true.
		dest.writeByte((byte) (largePacket ? 1 : 0));
	}

	public OutputRequest(Parcel in) {
		// Reads id, request type, params and the flag in the order writeToParcel wrote them. The
		// final fields are assigned here instead of in the other constructors.
		setId(in.readInt());
		requestType = in.readString();
		params = in.readParcelable(ORequestParameters.class.getClassLoader());
		largePacket = in.readByte() != 0;
	}

	/**
	 * Android looks up this static field by name to rebuild OutputRequest instances from a Parcel.
	 */
	public static Parcelable.Creator<OutputRequest> CREATOR = new Parcelable.Creator<OutputRequest>() {
		@Override
		public OutputRequest[] newArray(int size) {
			return new OutputRequest[size];
		}

		@Override
		public OutputRequest createFromParcel(Parcel in) {
			return new OutputRequest(in);
		}
	};
}
