/*
 * Describes one meter of an account as Gson parses it from the keys named in each @SerializedName,
 * with nested Status and ServiceAddress objects and with dates kept as strings.
 * SingleMeterPerAccountPolicy reads status and start_date from a list of these to pick a single
 * meter. It parses start_date itself and stores the result in startDateCalendar, the only field
 * with no JSON key, and its comparator orders meters by that value. Accessors do no validation,
 * and toString prints a subset of the fields for logging.
 */
package com.app.griddy.data.GDInsightItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class Meter {
    /**
     * Named Id with a capital letter and bound to the uppercase key "ID"; meterID and memberID are
     * separate keys with their own values.
     */
    @SerializedName("ID")
    @Expose
    private String Id;

    @SerializedName("meterID")
    @Expose
    private String meterID;
    @SerializedName("memberID")
    @Expose
    private String memberID;
    @SerializedName("settlement_point")
    @Expose
    private String settlementPoint;
    /**
     * The policy treats a meter as connected only when getStatus().getStatus() equals "connected",
     * ignoring case, so a null at either level counts as not connected.
     */
    @SerializedName("status")
    @Expose
    private Status status;
    @SerializedName("enrollment_date")
    @Expose
    private String enrollmentDate;
    /**
     * The policy parses this with AUtils.utcIsoFormatterNotIncludingMillisecs. A value that fails
     * Validation.isValid or throws ParseException keeps the meter out of the date ordering rather
     * than aborting the selection.
     */
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("membership_rate")
    @Expose
    private String membershipRate;
    @SerializedName("rate_class")
    @Expose
    private String rateClass;
    @SerializedName("griddy_rate_class")
    @Expose
    private String griddyRateClass;
    @SerializedName("tier_name")
    @Expose
    private String tierName;
    /**
     * Primitive, so a payload without "tier_pending" leaves it false rather than null.
     */
    @SerializedName("tier_pending")
    @Expose
    private boolean tierPending;
    @SerializedName("service_address")
    @Expose
    private ServiceAddress serviceAddress;

    @SerializedName("end_date")
    @Expose
    private String endDate;

    //these variables are not represented by json response, but needed for single-meter-per-account policy
    //which determines what meter is used from among a list of meters of an account
    private Calendar startDateCalendar;


    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public ServiceAddress getServiceAddress() {
        return serviceAddress;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setServiceAddress(ServiceAddress serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    /**
     * Null until the policy parses start_date. The policy's comparator calls before and after on
     * this value, so only meters whose calendar has been set may be sorted together.
     */
    public Calendar getStartDateCalendar() {
        return startDateCalendar;
    }

    /**
     * The policy overwrites this only on a successful parse, so a Meter object reused across calls
     * keeps the calendar from its last good start_date if a later one fails to parse.
     */
    public void setStartDateCalendar(Calendar startDateCalendar) {
        this.startDateCalendar = startDateCalendar;
    }

    /**
     *
     * @return
     * The meterID
     */
    public String getMeterID() {
        return meterID;
    }

    /**
     *
     * @param meterID
     * The meterID
     */
    public void setMeterID(String meterID) {
        this.meterID = meterID;
    }

    /**
     *
     * @return
     * The memberID
     */
    public String getMemberID() {
        return memberID;
    }

    /**
     *
     * @param memberID
     * The memberID
     */
    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    /**
     *
     * @return
     * The settlementPoint
     */
    public String getSettlementPoint() {
        return settlementPoint;
    }

    /**
     *
     * @param settlementPoint
     * The settlement_point
     */
    public void setSettlementPoint(String settlementPoint) {
        this.settlementPoint = settlementPoint;
    }

    /**
     *
     * @return
     * The status
     */
    public Status getStatus() {
        return status;
    }

    /**
     *
     * @param status
     * The status
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     *
     * @return
     * The enrollmentDate
     */
    public String getEnrollmentDate() {
        return enrollmentDate;
    }

    /**
     *
     * @param enrollmentDate
     * The enrollment_date
     */
    public void setEnrollmentDate(String enrollmentDate) {
        this.enrollmentDate = enrollmentDate;
    }

    /**
     *
     * @return
     * The startDate
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     *
     * @param startDate
     * The start_date
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     *
     * @return
     * The griddyRateClass
     */
    public String getGriddyRateClass() {
        return griddyRateClass;
    }

    /**
     *
     * @param griddyRateClass
     * The griddy_rate_class
     */
    public void setGriddyRateClass(String griddyRateClass) {
        this.griddyRateClass = griddyRateClass;
    }

    /**
     *
     * @return
     * The rateClass
     */
    public String getRateClass() {
        return rateClass;
    }

    /**
     *
     * @param rateClass
     * The rate_class
     */
    public void setRateClass(String rateClass) {
        this.rateClass = rateClass;
    }

    /**
     *
     * @return
     * The tierName
     */
    public String getTierName() {
        return tierName;
    }

    /**
     *
     * @param tierName
     * The tier_name
     */
    public void setTierName(String tierName) {
        this.tierName = tierName;
    }

    /**
     *
     * @return
     * The membershipRate
     */
    public String getMembershipRate() {
        return membershipRate;
    }

    /**
     *
     * @param membershipRate
     * The membership_rate
     */
    public void setMembershipRate(String membershipRate) {
        this.membershipRate = membershipRate;
    }

    /**
     *
     * @return
     * The tierPending
     */
    public boolean isTierPending() {
        return tierPending;
    }

    /**
     *
     * @param tierPending
     * The tier_pending
     */
    public void setTierPending(boolean tierPending) {
        this.tierPending = tierPending;
    }

    @Override
    public String toString() {
        // Leaves out Id, the rate and tier fields, endDate and startDateCalendar; status and
        // serviceAddress are printed through their own toString.
        return "***Meter{" +
                "meterID='" + meterID + '\'' +
                ", memberID='" + memberID + '\'' +
                ", settlementPoint='" + settlementPoint + '\'' +
                ", status=" + status +
                ", enrollmentDate='" + enrollmentDate + '\'' +
                ", startDate='" + startDate + '\'' +
                ", serviceAddress=" + serviceAddress +
                '}';
    }
}
