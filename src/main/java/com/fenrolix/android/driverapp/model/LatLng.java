package com.fenrolix.android.driverapp.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.marshall.JsonObject;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;

/**
 * Immutable point in degrees. NaN in either coordinate marks an undefined location. In JSON, both
 * from the server and in requests, the keys are "lat" and "lng".
 */
@JsonIgnoreProperties("stability")
public class LatLng implements Parcelable {

    /**
     * Points closer than this many meters count as the same place.
     */
    public static final float MIN_DISTANCE = 100f;

    @JsonProperty("lat")
    private final double lat;
    @JsonProperty("lng")
    private final double lng;

    @JsonCreator
    public LatLng(@JsonProperty("lat") double lat, @JsonProperty("lng") double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Both keys are required. A number is read through its text, so 50.45 and "50.45" both work.
     */
    public LatLng(JsonObject latLngObject) throws JSONException {
        this(Double.parseDouble(latLngObject.getString(JsonObject.FieldNames.LAT)),
                Double.parseDouble(latLngObject.getString(JsonObject.FieldNames.LNG)));
    }

    /**
     * Latitude first, then longitude, as writeToParcel writes them.
     */
    public LatLng(Parcel in) {
        this(in.readDouble(), in.readDouble());
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    @JsonIgnore
    public boolean isUndefLocation() {
        return Double.isNaN(lat) || Double.isNaN(lng);
    }

    /**
     * Distance along the WGS84 ellipsoid, as Location.distanceBetween computes it.
     */
    public float distanceInMetersTo(LatLng other) {
        float[] results = new float[1];
        Location.distanceBetween(lat, lng, other.lat, other.lng, results);
        return results[0];
    }

    /**
     * "lat,lng", for example "50.45,30.52".
     */
    public String toUrlParameter() {
        return lat + "," + lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    public static Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }

        @Override
        public LatLng createFromParcel(Parcel source) {
            return new LatLng(source);
        }
    };

    @Override
    public String toString() {
        return "LatLng[" + lat + "," + lng + "]";
    }
}
