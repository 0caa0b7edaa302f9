/*
 * Mutable settings bean of eleven string values, each bound by Jackson to a short JSON key through
 * @JsonProperty and also passable between Android components as a Parcelable. Jackson or other
 * callers fill it through the no-argument constructor and the setters. The Parcel constructor and
 * writeToParcel move all eleven strings in one fixed order. Every field is volatile, so single
 * reads and writes are visible across threads. Nothing makes a group of setter calls atomic,
 * though, so a reader on another thread may see some fields updated and others not yet.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MasterPassPrefs implements Parcelable {

    /**
     * Jackson reads and writes the JSON key, not the Java field name. A field can therefore be
     * renamed freely, while changing the string here changes the wire format.
     */
    @JsonProperty("mpci")
    private volatile String clientId;
    @JsonProperty("mpoi")
    private volatile String ownerNumber;
    @JsonProperty("mpon")
    private volatile String ownerName;
    @JsonProperty("mpsi")
    private volatile String sponsorNumber;
    @JsonProperty("mpsn")
    private volatile String sponsorName;
    @JsonProperty("mppi")
    private volatile String participantNumber;
    @JsonProperty("mppn")
    private volatile String participantName;
    @JsonProperty("mpmi")
    private volatile String macroMerchantId;
    @JsonProperty("mpmno")
    private volatile String mnoId;
    @JsonProperty("mpcu")
    private volatile String clientAppUrl;
    @JsonProperty("mpru3d")
    private volatile String resultUrl3D;

    /**
     * Leaves all eleven fields null and gives Jackson a no-argument constructor to instantiate
     * before it assigns the annotated fields.
     */
    public MasterPassPrefs() {
    }

    /**
     * Reads eleven strings in the same order writeToParcel writes them. A field added to one side
     * must be added at the same position on the other.
     */
    public MasterPassPrefs(Parcel source) {
        clientId = source.readString();
        ownerNumber = source.readString();
        ownerName = source.readString();
        sponsorNumber = source.readString();
        sponsorName = source.readString();
        participantNumber = source.readString();
        participantName = source.readString();
        macroMerchantId = source.readString();
        mnoId = source.readString();
        clientAppUrl = source.readString();
        // resultUrl3D is read last, matching its last place in writeToParcel.
        resultUrl3D = source.readString();
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getOwnerNumber() {
        return ownerNumber;
    }

    public void setOwnerNumber(String ownerNumber) {
        this.ownerNumber = ownerNumber;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getSponsorNumber() {
        return sponsorNumber;
    }

    public void setSponsorNumber(String sponsorNumber) {
        this.sponsorNumber = sponsorNumber;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public String getParticipantNumber() {
        return participantNumber;
    }

    public void setParticipantNumber(String participantNumber) {
        this.participantNumber = participantNumber;
    }

    public String getParticipantName() {
        return participantName;
    }

    public void setParticipantName(String participantName) {
        this.participantName = participantName;
    }

    public String getMnoId() {
        return mnoId;
    }

    public void setMnoId(String mnoId) {
        this.mnoId = mnoId;
    }

    public String getClientAppUrl() {
        return clientAppUrl;
    }

    public void setClientAppUrl(String clientAppUrl) {
        this.clientAppUrl = clientAppUrl;
    }

    public String getMacroMerchantId() {
        return macroMerchantId;
    }

    public void setMacroMerchantId(String macroMerchantId) {
        this.macroMerchantId = macroMerchantId;
    }

    public void setResultUrl3D(String resultUrl3D) {
        this.resultUrl3D = resultUrl3D;
    }

    public String getResultUrl3D() {
        return resultUrl3D;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString returns it as null, so unset fields
        // survive a round trip as null rather than as empty strings.
        dest.writeString(clientId);
        dest.writeString(ownerNumber);
        dest.writeString(ownerName);
        dest.writeString(sponsorNumber);
        dest.writeString(sponsorName);
        dest.writeString(participantNumber);
        dest.writeString(participantName);
        dest.writeString(macroMerchantId);
        dest.writeString(mnoId);
        dest.writeString(clientAppUrl);
        dest.writeString(resultUrl3D);
    }

    @Override
    public String toString() {
        // Renders each value in quotes, for example clientId='abc'. A null field appears as
        // clientId='null' because string concatenation turns null into the text null.
        return "MasterPassPrefs{" +
                "clientId='" + clientId + '\'' +
                ", ownerNumber='" + ownerNumber + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", sponsorNumber='" + sponsorNumber + '\'' +
                ", sponsorName='" + sponsorName + '\'' +
                ", participantNumber='" + participantNumber + '\'' +
                ", mnoId='" + mnoId + '\'' +
                ", macroMerchantId='" + macroMerchantId + '\'' +
                ", clientAppUrl='" + clientAppUrl + '\'' +
                '}';
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel; it delegates to the
     * Parcel constructor above.
     */
    public static Parcelable.Creator<MasterPassPrefs> CREATOR
            = new Parcelable.Creator<MasterPassPrefs>() {
        public MasterPassPrefs[] newArray(int size) {
            return new MasterPassPrefs[size];
        }

        public MasterPassPrefs createFromParcel(Parcel source) {
            return new MasterPassPrefs(source);
        }
    };
}
