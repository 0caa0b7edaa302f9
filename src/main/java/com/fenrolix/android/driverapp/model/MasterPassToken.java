/*
 * Holds one token string, read from JSON under the key "mpt" or set later, and carries it across a
 * Parcel as a single string. The field is volatile, so a token set on one thread is seen by
 * readers on another.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Token the MasterPass SDK needs for its calls. The token may be null.
 */
public class MasterPassToken implements Parcelable {

    @JsonProperty("mpt")
    private volatile String token;

    public MasterPassToken() {
    }

    public MasterPassToken(Parcel source) {
        // Reads the single string writeToParcel writes. A null token comes back as null.
        token = source.readString();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
    }

    public static Creator<MasterPassToken> CREATOR = new Creator<MasterPassToken>() {
        @Override
        public MasterPassToken[] newArray(int size) {
            return new MasterPassToken[size];
        }

        @Override
        public MasterPassToken createFromParcel(Parcel source) {
            return new MasterPassToken(source);
        }
    };
}
