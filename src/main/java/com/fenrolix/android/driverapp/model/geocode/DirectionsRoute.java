/*
 * Holds one route of a directions response, which Jackson fills through the no-argument
 * constructor and the setters, and which is passed between Android components as a Parcelable. The
 * parcel constructor and writeToParcel carry the same three fields: the summary as a string, the
 * legs through ParcelUtil's nullable-list pair, and the polyline as a nested Parcelable.
 */
package com.fenrolix.android.driverapp.model.geocode;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One route of a directions response: its legs and the whole path as one encoded polyline. The
 * bounds, copyrights, warnings and waypoint order are skipped while reading JSON.
 */
@JsonIgnoreProperties({"bounds", "copyrights", "warnings", "waypoint_order"})
public class DirectionsRoute implements Parcelable {

    // Android looks up this static CREATOR field to rebuild instances from a parcel; both methods
    // only delegate to the parcel constructor.
    public static Parcelable.Creator<DirectionsRoute> CREATOR = new Parcelable.Creator<DirectionsRoute>() {
        @Override
        public DirectionsRoute[] newArray(int size) {
            return new DirectionsRoute[size];
        }

        @Override
        public DirectionsRoute createFromParcel(Parcel parcel) {
            return new DirectionsRoute(parcel);
        }
    };

    private String summary;
    private List<DirectionsLeg> legs;
    @JsonProperty("overview_polyline")
    private DirectionsPolyline overviewPolyline;

    public DirectionsRoute() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public DirectionsRoute(Parcel parcel) {
        summary = parcel.readString();
        // ParcelUtil reads its int marker first, so a null legs list comes back as null rather
        // than as an empty list.
        legs = ParcelUtil.readNullableList(parcel, DirectionsLeg.class);
        // A polyline written as null reads back as null, so a route without one survives the round
        // trip.
        overviewPolyline = parcel.readParcelable(DirectionsPolyline.class.getClassLoader());
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<DirectionsLeg> getLegs() {
        return legs;
    }

    public void setLegs(List<DirectionsLeg> legs) {
        this.legs = legs;
    }

    public DirectionsPolyline getOverviewPolyline() {
        return overviewPolyline;
    }

    public void setOverviewPolyline(DirectionsPolyline overviewPolyline) {
        this.overviewPolyline = overviewPolyline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(summary);
        // This write must stay between the summary and the polyline, or the constructor's reads go
        // out of step.
        ParcelUtil.writeNullableList(parcel, legs);
        parcel.writeParcelable(overviewPolyline, flags);
    }
}
