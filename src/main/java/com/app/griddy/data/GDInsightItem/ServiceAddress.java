/*
 * Holds a meter's service address as Gson reads it from JSON. The getters return the parsed
 * strings unchanged, and any key absent from the JSON leaves its field null.
 */
package com.app.griddy.data.GDInsightItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a meter's "service_address" object.
 */
public class ServiceAddress {

    @SerializedName("line_one")
    @Expose
    private String lineOne;
    @SerializedName("line_two")
    @Expose
    private String lineTwo;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("postal_code")
    @Expose
    private String postalCode;
    /**
     * An IANA time zone id, such as "America/Chicago".
     */
    @SerializedName("time_zone_name")
    @Expose
    private String timeZoneName;

    public String getLineOne() {
        return lineOne;
    }

    public String getLineTwo() {
        return lineTwo;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    @Override
    public String toString() {
        // The log text includes only line one, city, state and postal code; line two, country and
        // the time zone name do not appear in it.
        return "ServiceAddress{" +
                "lineOne='" + lineOne + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", postalCode='" + postalCode + '\'' +
                '}';
    }
}
