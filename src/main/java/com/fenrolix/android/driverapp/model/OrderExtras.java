/*
 * Holds extra values attached to an order: route distance, in-town and out-of-town additional
 * distance, idle time and toll as strings, plus a list of custom extras. The object is rebuilt
 * from a Parcel by reading fields in the exact sequence writeToParcel wrote them, and that
 * sequence differs from the field declaration order. Any new field must be added at the same
 * position on both sides.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

import java.util.List;

public class OrderExtras implements Parcelable {

	private String routeDistance;
	private String intownAdditionalDistance;
	private String outtownAdditionalDistance;
	private String idleTime;
    private String toll;
    /**
     * Written and read with ParcelUtil's nullable-list helpers rather than Parcel's own list
     * methods.
     */
    private List<OrderCustomExtra> customExtras;

	public OrderExtras() {
	}

    /**
     * Reads the four strings, then the custom extras list, then toll. Toll comes last because
     * writeToParcel writes it last, even though it is declared before customExtras.
     */
    public OrderExtras(Parcel in) {
        this.routeDistance = in.readString();
        this.intownAdditionalDistance = in.readString();
        this.outtownAdditionalDistance = in.readString();
        this.idleTime = in.readString();
        this.customExtras = ParcelUtil.readNullableList(in, OrderCustomExtra.class);
        this.toll = in.readString();
    }

    public static Creator<OrderExtras> CREATOR = new Creator<OrderExtras>() {

        @Override
        public OrderExtras[] newArray(int size) {
            return new OrderExtras[size];
        }

        @Override
        public OrderExtras createFromParcel(Parcel source) {
            return new OrderExtras(source);
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	public String getRouteDistance() {
		return routeDistance;
	}

	public void setRouteDistance(String routeDistance) {
		this.routeDistance = routeDistance;
	}

	public String getIntownAdditionalDistance() {
		return intownAdditionalDistance;
	}

	public void setIntownAdditionalDistance(String intownAdditionalDistance) {
		this.intownAdditionalDistance = intownAdditionalDistance;
	}

	public String getOuttownAdditionalDistance() {
		return outtownAdditionalDistance;
	}

	public void setOuttownAdditionalDistance(String outtownAdditionalDistance) {
		this.outtownAdditionalDistance = outtownAdditionalDistance;
	}

	public String getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(String idleTime) {
		this.idleTime = idleTime;
	}

    public List<OrderCustomExtra> getCustomExtras() {
        return customExtras;
    }

    public void setCustomExtras(List<OrderCustomExtra> customExtras) {
        this.customExtras = customExtras;
    }

    public String getToll() {
        return toll;
    }


    public void setToll(String toll) {
        this.toll = toll;
    }

    /**
     * Writes the four strings, then the custom extras list, then toll; the Parcel constructor
     * mirrors this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(routeDistance);
        dest.writeString(intownAdditionalDistance);
        dest.writeString(outtownAdditionalDistance);
        dest.writeString(idleTime);
        ParcelUtil.writeNullableList(dest, customExtras);
        dest.writeString(toll);
    }

    /**
     * Prints toll before customExtras; field order here need not match the parcel order.
     */
    @Override
    public String toString() {
        return "OrderExtras{" +
                "routeDistance='" + routeDistance + '\'' +
                ", intownAdditionalDistance='" + intownAdditionalDistance + '\'' +
                ", outtownAdditionalDistance='" + outtownAdditionalDistance + '\'' +
                ", idleTime='" + idleTime + '\'' +
                ", toll='" + toll + '\'' +
                ", customExtras=" + customExtras +
                '}';
    }
}
