/*
 * Holds one leg of a directions response: its ordered steps, total distance and duration,
 * traffic-aware duration, arrival and departure times, and start and end points with their
 * addresses. Jackson fills it from JSON through the no-argument constructor and the setters, using
 * the snake_case keys named in the annotations and the plain field names elsewhere. The same
 * object can be passed between Android components as a Parcelable. writeToParcel flattens the ten
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package com.fenrolix.android.driverapp.model.geocode;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.util.ParcelUtil;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DirectionsLeg implements Parcelable {

    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel hands the
     * parcel to the Parcel constructor, and newArray only allocates a typed array of the requested
     * size.
     */
    public static Parcelable.Creator<DirectionsLeg> CREATOR = new Parcelable.Creator<DirectionsLeg>() {
        @Override
        public DirectionsLeg[] newArray(int size) {
            return new DirectionsLeg[size];
        }

        @Override
        public DirectionsLeg createFromParcel(Parcel parcel) {
            return new DirectionsLeg(parcel);
        }
    };

    private List<DirectionsStep> steps;
    private DirectionsDistance distance;
    private DirectionsDuration duration;
    @JsonProperty("duration_in_traffic")
    private DirectionsDuration durationInTraffic;
    @JsonProperty("arrival_time")
    private DirectionsTime arrivalTime;
    @JsonProperty("departure_time")
    private DirectionsTime departureTime;
    @JsonProperty("start_location")
    private LatLng startLocation;
    @JsonProperty("end_location")
    private LatLng endLocation;
    @JsonProperty("start_address")
    private String startAddress;
    @JsonProperty("end_address")
    private String endAddress;

    public DirectionsLeg() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a parcel holds no field
     * names, so moving or adding a field on only one side shifts every later read onto the wrong
     * value.
     */
    public DirectionsLeg(Parcel parcel) {
        // The list goes through a ParcelUtil helper rather than a plain Parcel call, and must stay
        // paired with writeNullableList at the start of writeToParcel.
        steps = ParcelUtil.readNullableList(parcel, DirectionsStep.class);
        // Each nested object is read with its own class's loader so the parcel can instantiate
        // that type; a null written by writeParcelable comes back as null.
        distance = parcel.readParcelable(DirectionsDistance.class.getClassLoader());
        duration = parcel.readParcelable(DirectionsDuration.class.getClassLoader());
        durationInTraffic = parcel.readParcelable(DirectionsDuration.class.getClassLoader());
        arrivalTime = parcel.readParcelable(DirectionsTime.class.getClassLoader());
        departureTime = parcel.readParcelable(DirectionsTime.class.getClassLoader());
        startLocation = parcel.readParcelable(LatLng.class.getClassLoader());
        endLocation = parcel.readParcelable(LatLng.class.getClassLoader());
        startAddress = parcel.readString();
        endAddress = parcel.readString();
    }

    public List<DirectionsStep> getSteps() {
        return steps;
    }

    public void setSteps(List<DirectionsStep> steps) {
        this.steps = steps;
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

    public DirectionsDuration getDurationInTraffic() {
        return durationInTraffic;
    }

    public void setDurationInTraffic(DirectionsDuration durationInTraffic) {
        this.durationInTraffic = durationInTraffic;
    }

    public DirectionsTime getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(DirectionsTime arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public DirectionsTime getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(DirectionsTime departureTime) {
        this.departureTime = departureTime;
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

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelUtil.writeNullableList(parcel, steps);
        parcel.writeParcelable(distance, flags);
        parcel.writeParcelable(duration, flags);
        parcel.writeParcelable(durationInTraffic, flags);
        parcel.writeParcelable(arrivalTime, flags);
        parcel.writeParcelable(departureTime, flags);
        parcel.writeParcelable(startLocation, flags);
        parcel.writeParcelable(endLocation, flags);
        parcel.writeString(startAddress);
        parcel.writeString(endAddress);
    }
}
