/*
 * Holds a client version, locale, permissions, city data, completion statuses, car classes, two
 * lists of serve-time choices, an update link, and phone, payment and priority details. Setters
 * store values and getters return the stored references, and each list starts out empty rather
 * than null. Across Android components the object travels as a Parcel. There, writeToParcel and
 * the private constructor must process all sixteen fields in one and the same order.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

import java.util.ArrayList;
import java.util.List;

public class StartupInfo implements Parcelable {
    private String dsAlias;

    private String currentClientVersion;

    private String locale;

    private DriverPermissions driverPermissions;

    private CityInfo cityInfo;
    private String appUpdateUrl;
    private GeneralDriverProperties generalDriverProperties;
    private String phoneCountryCode;
    private boolean financialPhoneValidated;

    /**
     * Starts as an empty list so that the Parcel constructor can append into it with readList. The
     * other three lists follow the same rule.
     */
    private List<OrderCompletionStatus> completionStatuses = new ArrayList<OrderCompletionStatus>();

    private List<CarClass> carClasses = new ArrayList<CarClass>();
    private List<Integer> imperativeOrderServeTimeVariants = new ArrayList<Integer>();
    private List<Integer> proposedOrderServeTimeVariants = new ArrayList<Integer>();

    /**
     * The last three fields are volatile, so a reference stored on one thread is seen by the next
     * read on another; the fields above them are not volatile.
     */
    private volatile String paymentCardDsCommission;

    private volatile DriverPriorityInfo driverPriorityInfo;

    private volatile String personalPaymentCardNumber;

    public StartupInfo() {
    }

    /**
     * Private, so instances come either from the no-argument constructor or through CREATOR. Each
     * read mirrors one write in writeToParcel, step for step. A new field must be added at the
     * same position in both places, or every field after it is read from the wrong bytes.
     */
    private StartupInfo(Parcel in) {
        currentClientVersion = in.readString();
        locale = in.readString();
        driverPermissions = in.readParcelable(DriverPermissions.class.getClassLoader());
        cityInfo = in.readParcelable(CityInfo.class.getClassLoader());
        // readList appends to the existing list, so this step relies on the field initializer
        // having made it empty.
        in.readList(completionStatuses, OrderCompletionStatus.class.getClassLoader());
        in.readList(carClasses, CarClass.class.getClassLoader());
        // Integers are a built-in Parcel value type, so these two lists need no class loader.
        in.readList(imperativeOrderServeTimeVariants, null);
        in.readList(proposedOrderServeTimeVariants, null);
        appUpdateUrl = in.readString();
        dsAlias = in.readString();
        generalDriverProperties = in.readParcelable(GeneralDriverProperties.class.getClassLoader());
        phoneCountryCode = in.readString();
        // Uses ParcelUtil's boolean reader, the counterpart of ParcelUtil.writeBoolean on the
        // write side.
        financialPhoneValidated = ParcelUtil.readBoolean(in);
        paymentCardDsCommission = in.readString();
        driverPriorityInfo = in.readParcelable(DriverPriorityInfo.class.getClassLoader());
        personalPaymentCardNumber = in.readString();
    }

    public String getDsAlias() {
        return dsAlias;
    }

    public void setDsAlias(String dsAlias) {
        this.dsAlias = dsAlias;
    }

    public String getCurrentClientVersion() {
        return currentClientVersion;
    }

    public void setCurrentClientVersion(String currentClientVersion) {
        this.currentClientVersion = currentClientVersion;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public DriverPermissions getDriverPermissions() {
        return driverPermissions;
    }

    public void setDriverPermissions(DriverPermissions driverPermissions) {
        this.driverPermissions = driverPermissions;
    }

    public CityInfo getCityInfo() {
        return cityInfo;
    }

    public void setCityInfo(CityInfo cityInfo) {
        this.cityInfo = cityInfo;
    }

    public List<OrderCompletionStatus> getCompletionStatuses() {
        return completionStatuses;
    }

    /**
     * Stores the caller's list itself. Later changes to that list show through
     * getCompletionStatuses and are what writeToParcel sends.
     */
    public void setCompletionStatuses(List<OrderCompletionStatus> completionStatuses) {
        this.completionStatuses = completionStatuses;
    }

    public List<CarClass> getCarClasses() {
        return carClasses;
    }

    public void setCarClasses(List<CarClass> carClasses) {
        this.carClasses = carClasses;
    }

    public List<Integer> getImperativeOrderServeTimeVariants() {
        return imperativeOrderServeTimeVariants;
    }

    public void setImperativeOrderServeTimeVariants(List<Integer> imperativeOrderServeTimeVariants) {
        this.imperativeOrderServeTimeVariants = imperativeOrderServeTimeVariants;
    }

    public List<Integer> getProposedOrderServeTimeVariants() {
        return proposedOrderServeTimeVariants;
    }

    public void setProposedOrderServeTimeVariants(List<Integer> proposedOrderServeTimeVariants) {
        this.proposedOrderServeTimeVariants = proposedOrderServeTimeVariants;
    }

    public String getAppUpdateUrl() {
        return appUpdateUrl;
    }

    public void setAppUpdateUrl(String appUpdateUrl) {
        this.appUpdateUrl = appUpdateUrl;
    }

    public GeneralDriverProperties getGeneralDriverProperties() {
        return generalDriverProperties;
    }

    public void setGeneralDriverProperties(GeneralDriverProperties generalDriverProperties) {
        this.generalDriverProperties = generalDriverProperties;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public boolean isFinancialPhoneValidated() {
        return financialPhoneValidated;
    }

    public void setFinancialPhoneValidated(boolean financialPhoneValidated) {
        this.financialPhoneValidated = financialPhoneValidated;
    }

    public String getPaymentCardDsCommission() {
        return paymentCardDsCommission;
    }

    public void setPaymentCardDsCommission(String paymentCardDsCommission) {
        this.paymentCardDsCommission = paymentCardDsCommission;
    }

    public DriverPriorityInfo getDriverPriorityInfo() {
        return driverPriorityInfo;
    }

    public void setDriverPriorityInfo(DriverPriorityInfo driverPriorityInfo) {
        this.driverPriorityInfo = driverPriorityInfo;
    }

    public String getPersonalPaymentCardNumber() {
        return personalPaymentCardNumber;
    }

    public void setPersonalPaymentCardNumber(String personalPaymentCardNumber) {
        this.personalPaymentCardNumber = personalPaymentCardNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order of these writes defines the Parcel layout: strings, parcelables and lists in
        // the sequence the Parcel constructor reads them back.
        out.writeString(currentClientVersion);
        out.writeString(locale);
        out.writeParcelable(driverPermissions, flags);
        out.writeParcelable(cityInfo, flags);
        // A list set to null through its setter goes out as a -1 count and arrives on the other
        // side as the empty list from the field initializer.
        out.writeList(completionStatuses);
        out.writeList(carClasses);
        out.writeList(imperativeOrderServeTimeVariants);
        out.writeList(proposedOrderServeTimeVariants);
        out.writeString(appUpdateUrl);
        out.writeString(dsAlias);
        out.writeParcelable(generalDriverProperties, flags);
        out.writeString(phoneCountryCode);
        ParcelUtil.writeBoolean(out, financialPhoneValidated);
        out.writeString(paymentCardDsCommission);
        out.writeParcelable(driverPriorityInfo, flags);
        out.writeString(personalPaymentCardNumber);
    }

    /**
     * Android calls createFromParcel to rebuild a StartupInfo and newArray to allocate typed
     * arrays.
     */
    public static Creator<StartupInfo> CREATOR = new Creator<StartupInfo>() {
        @Override
        public StartupInfo[] newArray(int size) {
            return new StartupInfo[size];
        }

        @Override
        public StartupInfo createFromParcel(Parcel in) {
            return new StartupInfo(in);
        }
    };
}
