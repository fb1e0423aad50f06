/*
 * Describes one electric meter in two forms: Gson maps each snake_case JSON key to a field, and
 * Parcelable lets the object pass between Android components. The two paths are separate. The
 * annotations drive Gson, while writeToParcel and the Parcel constructor copy the same sixteen
 * fields by hand in one fixed order. Only address is an object; the two flags are boxed Booleans
 * sent as one byte each, and the rest are strings.
 */
package com.app.griddy.data.GDMeterLookup;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.griddy.model.GDAddress;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Meter implements Parcelable {

    @Expose
    @SerializedName("esi")
    private String esi;
    /**
     * Starts as an empty GDAddress rather than null, so a Meter made with the no-arg constructor
     * still has an address; the Parcel constructor replaces it with the address that was written.
     */
    @Expose
    @SerializedName("address")
    private GDAddress address = new GDAddress();
    @Expose
    @SerializedName("duns")
    private String duns;
    @Expose
    @SerializedName("meter_read_cycle")
    private String meterReadCycle;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("premise")
    private String premise;
    @Expose
    @SerializedName("power_region")
    private String powerRegion;
    @Expose
    @SerializedName("station_code")
    private String stationCode;
    @Expose
    @SerializedName("station_name")
    private String stationName;
    @Expose
    @SerializedName("metered")
    private String metered;
    @Expose
    @SerializedName("open_service_orders")
    private String openServiceOrders;
    @Expose
    @SerializedName("polr_customer_class")
    private String polrCustomerClass;
    /**
     * Defaults to false, so JSON without supported_meter leaves it false rather than null; Gson
     * keeps field initializers because the class has a no-arg constructor.
     */
    @Expose
    @SerializedName("supported_meter")
    private Boolean supportedMeter = false;
    @Expose
    @SerializedName("tdsp_ams_indicator")
    private String tdspAmsIndicator;
    /**
     * Has the same false default as supportedMeter; writeToParcel turns it into one byte.
     */
    @Expose
    @SerializedName("switch_hold")
    private Boolean switchHold = false;
    @Expose
    @SerializedName("load_zone")
    private String loadZone;

    public Meter() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving, adding or removing a
     * field on only one side shifts every later read and corrupts the object. Any nonzero flag
     * byte comes back as true.
     */
    public Meter(Parcel in) {
        esi = in.readString();
        // Uses GDAddress's class loader so the Parcel can create the address class whose name it
        // reads.
        address = in.readParcelable(GDAddress.class.getClassLoader());
        duns = in.readString();
        meterReadCycle = in.readString();
        status = in.readString();
        premise = in.readString();
        powerRegion = in.readString();
        stationCode = in.readString();
        stationName = in.readString();
        metered = in.readString();
        openServiceOrders = in.readString();
        polrCustomerClass = in.readString();
        supportedMeter = in.readByte() != 0;
        tdspAmsIndicator = in.readString();
        switchHold = in.readByte() != 0;
        loadZone = in.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild Meter objects, including those inside
     * GeographySupported's typed list.
     */
    public static final Creator<Meter> CREATOR = new Creator<Meter>() {
        @Override
        public Meter createFromParcel(Parcel in) {
            return new Meter(in);
        }

        @Override
        public Meter[] newArray(int size) {
            return new Meter[size];
        }
    };

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is the contract with the Parcel constructor: esi, then address, then ten
     * strings, then the supportedMeter byte, tdspAmsIndicator, the switchHold byte and loadZone.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(esi);
        // Passes flags through so the address is written with the same options; writeParcelable
        // also records its class name, which readParcelable reads back.
        dest.writeParcelable(address, flags);
        dest.writeString(duns);
        dest.writeString(meterReadCycle);
        dest.writeString(status);
        dest.writeString(premise);
        dest.writeString(powerRegion);
        dest.writeString(stationCode);
        dest.writeString(stationName);
        dest.writeString(metered);
        dest.writeString(openServiceOrders);
        dest.writeString(polrCustomerClass);
        // true is written as 1 and false as 0.
        dest.writeByte((byte) (supportedMeter ? 1 : 0));
        dest.writeString(tdspAmsIndicator);
        dest.writeByte((byte) (switchHold ? 1 : 0));
        dest.writeString(loadZone);
    }

    public String getEsi() {
        return esi;
    }

    public void setEsi(String esi) {
        this.esi = esi;
    }

    public GDAddress getAddress() {
        return address;
    }

    public void setAddress(GDAddress address) {
        this.address = address;
    }

    public String getDuns() {
        return duns;
    }

    public void setDuns(String duns) {
        this.duns = duns;
    }

    public String getMeterReadCycle() {
        return meterReadCycle;
    }

    public void setMeterReadCycle(String meterReadCycle) {
        this.meterReadCycle = meterReadCycle;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPremise() {
        return premise;
    }

    public void setPremise(String premise) {
        this.premise = premise;
    }

    public String getPowerRegion() {
        return powerRegion;
    }

    public void setPowerRegion(String powerRegion) {
        this.powerRegion = powerRegion;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getMetered() {
        return metered;
    }

    public void setMetered(String metered) {
        this.metered = metered;
    }

    public String getOpenServiceOrders() {
        return openServiceOrders;
    }

    public void setOpenServiceOrders(String openServiceOrders) {
        this.openServiceOrders = openServiceOrders;
    }

    public String getPolrCustomerClass() {
        return polrCustomerClass;
    }

    public void setPolrCustomerClass(String polrCustomerClass) {
        this.polrCustomerClass = polrCustomerClass;
    }

    public Boolean getSupportedMeter() {
        return supportedMeter;
    }

    public void setSupportedMeter(Boolean supportedMeter) {
        this.supportedMeter = supportedMeter;
    }

    public String getTdspAmsIndicator() {
        return tdspAmsIndicator;
    }

    public void setTdspAmsIndicator(String tdspAmsIndicator) {
        this.tdspAmsIndicator = tdspAmsIndicator;
    }

    public Boolean getSwitchHold() {
        return switchHold;
    }

    public void setSwitchHold(Boolean switchHold) {
        this.switchHold = switchHold;
    }

    public String getLoadZone() {
        return loadZone;
    }

    public void setLoadZone(String loadZone) {
        this.loadZone = loadZone;
    }

    @Override
    public String toString() {
        // Nests the address through its own toString; string fields are quoted, and the two flags
        // are not.
        return "POJO Meter{" +
                "esi='" + esi + '\'' +
                ", address=" + address +
                ", duns='" + duns + '\'' +
                ", meterReadCycle='" + meterReadCycle + '\'' +
                ", status='" + status + '\'' +
                ", premise='" + premise + '\'' +
                ", powerRegion='" + powerRegion + '\'' +
                ", stationCode='" + stationCode + '\'' +
                ", stationName='" + stationName + '\'' +
                ", metered='" + metered + '\'' +
                ", openServiceOrders='" + openServiceOrders + '\'' +
                ", polrCustomerClass='" + polrCustomerClass + '\'' +
                ", supportedMeter=" + supportedMeter +
                ", tdspAmsIndicator='" + tdspAmsIndicator + '\'' +
                ", switchHold=" + switchHold +
                ", loadZone='" + loadZone + '\'' +
                '}';
    }
}
