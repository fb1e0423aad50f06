/*
 * Holds one member or guest profile as parsed from server JSON, plus four fields the client fills
 * in after parsing. Among the server fields, only userID and the provided zip code have setters,
 * so the rest change only by parsing again. The nested Address class models the postal address
 * with its own set of keys.
 */
package com.app.griddy.model;

import com.app.griddy.data.GDInsightItem.Meter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one member (or guest profile) of a user, as members/get_all and the guest calls
 * return it. It is also stored as JSON in prefs, so the client-only fields at the end are kept
 * under their field names.
 */
public class Member {

    /**
     * Ids, money and dates are kept as the strings received. For example, recharge_dollars is not
     * turned into a number here.
     */
    @SerializedName("memberID")
    @Expose
    private String memberID;
    @SerializedName("userID")
    @Expose
    private String userID;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("recharge_dollars")
    @Expose
    private String rechargeDollars;
    @SerializedName("birthday")
    @Expose
    private String birthday;
    /**
     * yyyy-MM-dd'T'HH:mm:ss'Z', as RatingDialog reads it.
     */
    @SerializedName("created_date")
    @Expose
    private String createdDate;
    @SerializedName("address")
    @Expose
    private Address address;

    // guest profile fields
    @SerializedName("zip_code")
    @Expose
    private String guestZipCode;
    /**
     * zip_code and provided_zip_code are separate keys. Only the provided one has a setter, so the
     * client can replace it while zip_code stays as parsed.
     */
    @SerializedName("provided_zip_code")
    @Expose
    private String guestProvidedZipCode;
    /**
     * "small", "medium" or "large".
     */
    @SerializedName("home_size")
    @Expose
    private String guestHomeType;
    /**
     * yyyy-MM-dd.
     */
    @SerializedName("contract_end_date")
    @Expose
    private String guestContractEndDate;
    /**
     * Gson leaves a field null when its key is absent, so callers must not assume that both
     * memberID and profileID are set.
     */
    @SerializedName("profileID")
    @Expose
    private String guestProfileID;
    @SerializedName("settlement_point")
    @Expose
    private String guestSettlementPoint;

    //these variables are not represented by json response, the client sets them
    private Meter meter;
    /**
     * meterName, selected and accountBalance start as null, false and null. They change only
     * through their setters or through a parse of JSON that carries their own names.
     */
    private String meterName;
    private boolean selected;
    private String accountBalance;

    public String getMemberID() {
        return memberID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getRechargeDollars() {
        return rechargeDollars;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public Address getAddress() {
        return address;
    }

    public String getGuestZipCode() {
        return guestZipCode;
    }

    public String getGuestProvidedZipCode() {
        return guestProvidedZipCode;
    }

    public void setGuestProvidedZipCode(String guestProvidedZipCode) {
        this.guestProvidedZipCode = guestProvidedZipCode;
    }

    public String getGuestHomeType() {
        return guestHomeType;
    }

    public String getGuestContractEndDate() {
        return guestContractEndDate;
    }

    public String getGuestProfileID() {
        return guestProfileID;
    }

    public String getGuestSettlementPoint() {
        return guestSettlementPoint;
    }

    public Meter getMeter() {
        return meter;
    }

    public void setMeter(Meter meter) {
        this.meter = meter;
    }

    public String getMeterName() {
        return meterName;
    }

    public void setMeterName(String meterName) {
        this.meterName = meterName;
    }

    /**
     * selected defaults to false, so a freshly parsed member starts unselected.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    /**
     * The member's postal address, in the keys members/create sends.
     */
    public static class Address {
        /**
         * This address keeps street_address as a single line, while GDAddress splits it into line1
         * and line2. Converting between the two therefore needs explicit mapping.
         */
        @SerializedName("street_address")
        @Expose
        private String streetAddress;
        @SerializedName("city")
        @Expose
        private String city;
        @SerializedName("state")
        @Expose
        private String state;
        @SerializedName("postal_code")
        @Expose
        private String postalCode;
        @SerializedName("country")
        @Expose
        private String country;

        public String getStreetAddress() {
            return streetAddress;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getCountry() {
            return country;
        }
    }
}
