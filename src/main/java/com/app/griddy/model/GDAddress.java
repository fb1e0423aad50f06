/*
 * Carries an address from the meter lookup JSON through Gson and between screens as a Parcelable.
 * The parcel constructor reads the six strings in exactly the order writeToParcel writes them. A
 * field added to one side must be added to the other at the same position, or every later field
 * shifts.
 */
package com.app.griddy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Street address of a user, a card or a looked-up meter. Every field starts null. The keys are
 * those of the meter lookup's "address" object.
 */
public class GDAddress implements Parcelable {

    /**
     * The fields are public and also have setters, so callers can write them either way; both
     * reach the same storage.
     */
    @SerializedName("line1")
    @Expose
    public String lineOne;
    @SerializedName("line2")
    @Expose
    public String lineTwo;
    @SerializedName("city")
    @Expose
    public String city;
    @SerializedName("state")
    @Expose
    public String state;
    @SerializedName("postal_code")
    @Expose
    public String postalCode;
    @SerializedName("country")
    @Expose
    public String country;

    public GDAddress() {
    }

    /**
     * The order is line one, line two, city, state, postal code, country. Parcel's writeString and
     * readString carry null, so unset fields are still null after the round trip.
     */
    protected GDAddress(Parcel in) {
        lineOne = in.readString();
        lineTwo = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
        country = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a GDAddress from a parcel, and
     * to make arrays of them.
     */
    public static final Creator<GDAddress> CREATOR = new Creator<GDAddress>() {
        @Override
        public GDAddress createFromParcel(Parcel in) {
            return new GDAddress(in);
        }

        @Override
        public GDAddress[] newArray(int size) {
            return new GDAddress[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lineOne);
        dest.writeString(lineTwo);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
        dest.writeString(country);
    }

    public String getLineOne() {
        return lineOne;
    }

    public void setLineOne(String lineOne) {
        this.lineOne = lineOne;
    }

    public String getLineTwo() {
        return lineTwo;
    }

    public void setLineTwo(String lineTwo) {
        this.lineTwo = lineTwo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
