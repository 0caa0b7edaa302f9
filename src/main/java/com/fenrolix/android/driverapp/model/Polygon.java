package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.marshall.JsonObject;
import com.fenrolix.android.driverapp.util.ParcelUtil;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Outline of a sector as a list of points in server order.
 */
public class Polygon implements Parcelable {

    private final List<LatLng> points;

    /**
     * The points array is required once the polygon object is present, and each point needs both
     * coordinates.
     */
    public Polygon(JsonObject polygonObject) throws JSONException {
        points = new ArrayList<>();
        for (JsonObject pointObject : polygonObject.<JsonObject>getArray(JsonObject.FieldNames.SECTOR_POLYGON_POINTS)) {
            points.add(new LatLng(pointObject));
        }
    }

    private Polygon(Parcel in) {
        points = ParcelUtil.readNullableList(in, LatLng.class);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeNullableList(dest, points);
    }

    public static Creator<Polygon> CREATOR = new Creator<Polygon>() {
        @Override
        public Polygon[] newArray(int size) {
            return new Polygon[size];
        }

        @Override
        public Polygon createFromParcel(Parcel source) {
            return new Polygon(source);
        }
    };
}
