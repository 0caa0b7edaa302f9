/*
 * Holds one step of a directions leg: HTML instruction text, distance, duration, start and end
 * points, a polyline, and a list of further DirectionsStep objects, so steps can nest to any
 * depth. Jackson builds it from JSON through the no-argument constructor and setters.
 * writeToParcel and the Parcel constructor copy the seven fields to and from an Android Parcel in
 * one fixed order. toString prints every field, nested steps included.
 */
package com.fenrolix.android.driverapp.model.geocode;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.util.ParcelUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Jackson skips any transit_details key when reading, so the class needs no field for it.
 */
@JsonIgnoreProperties({"transit_details"})
public class DirectionsStep implements Parcelable {

    public static Parcelable.Creator<DirectionsStep> CREATOR = new Parcelable.Creator<DirectionsStep>() {
        @Override
        public DirectionsStep[] newArray(int size) {
            return new DirectionsStep[size];
        }

        @Override
        public DirectionsStep createFromParcel(Parcel parcel) {
            return new DirectionsStep(parcel);
        }
    };

    // The JSON key is snake_case; the annotation maps it onto this camelCase field, as it does for
    // the two locations below.
    @JsonProperty("html_instructions")
    private String htmlInstructions;
    private DirectionsDistance distance;
    private DirectionsDuration duration;
    @JsonProperty("start_location")
    private LatLng startLocation;
    @JsonProperty("end_location")
    private LatLng endLocation;
    private DirectionsPolyline polyline;
    // Has the same type as the enclosing class, so a step may contain sub-steps; parceling and
    // toString both descend into them.
    private List<DirectionsStep> steps;

    public DirectionsStep() {
    }

    // Reads in the same order writeToParcel writes, instruction text first and sub-steps last; a
    // change to the order in one method must be made in the other.
    public DirectionsStep(Parcel parcel) {
        htmlInstructions = parcel.readString();
        distance = parcel.readParcelable(DirectionsDistance.class.getClassLoader());
        duration = parcel.readParcelable(DirectionsDuration.class.getClassLoader());
        startLocation = parcel.readParcelable(LatLng.class.getClassLoader());
        endLocation = parcel.readParcelable(LatLng.class.getClassLoader());
        polyline = parcel.readParcelable(DirectionsPolyline.class.getClassLoader());
        steps = ParcelUtil.readNullableList(parcel, DirectionsStep.class);
    }

    public String getHtmlInstructions() {
        return htmlInstructions;
    }

    public void setHtmlInstructions(String htmlInstructions) {
        this.htmlInstructions = htmlInstructions;
    }

    public DirectionsDistance getDistance() {
        return distance;
    }

    public void setDistance(DirectionsDistance distance) {
        this.distance = distance;
    }

    public DirectionsDuration getDuration() {
        return duration;
    }

    public void setDuration(DirectionsDuration duration) {
        this.duration = duration;
    }

    public LatLng getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(LatLng startLocation) {
        this.startLocation = startLocation;
    }

    public LatLng getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(LatLng endLocation) {
        this.endLocation = endLocation;
    }

    public DirectionsPolyline getPolyline() {
        return polyline;
    }

    public void setPolyline(DirectionsPolyline polyline) {
        this.polyline = polyline;
    }

    public List<DirectionsStep> getSteps() {
        return steps;
    }

    public void setSteps(List<DirectionsStep> steps) {
        this.steps = steps;
    }

    // Returns 0, as no written field is a file descriptor.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(htmlInstructions);
        parcel.writeParcelable(distance, flags);
        parcel.writeParcelable(duration, flags);
        parcel.writeParcelable(startLocation, flags);
        parcel.writeParcelable(endLocation, flags);
        parcel.writeParcelable(polyline, flags);
        ParcelUtil.writeNullableList(parcel, steps);
    }

    // SHORT_PREFIX_STYLE prints the simple class name and then the fields, e.g.
    // DirectionsStep[htmlInstructions=Turn left,distance=...,...]; the steps list prints each
    // nested step through this same method.
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("htmlInstructions", htmlInstructions)
                .append("distance", distance)
                .append("duration", duration)
                .append("startLocation", startLocation)
                .append("endLocation", endLocation)
                .append("polyline", polyline)
                .append("steps", steps)
                .toString();
    }

}
