/*
 * Holds one row of a price list: an amount, a time, a value score and an optional date-time label
 * that marks header rows. Only amount, time, DataAndTime and value_score are parceled; date,
 * weatherTemp and weatherIcon live in memory only and come back null after a Parcel round trip.
 */
package com.app.griddy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class GDPriceRange implements Parcelable {
    public static final Creator<GDPriceRange> CREATOR = new Creator<GDPriceRange>() {
        @Override
        public GDPriceRange createFromParcel(Parcel in) {
            return new GDPriceRange(in);
        }

        @Override
        public GDPriceRange[] newArray(int size) {
            return new GDPriceRange[size];
        }
    };
    public String amount;
    public String time;
    public String DataAndTime;
    public String value_score;
    /**
     * Kept out of the Parcel, like the two weather fields below.
     */
    private Date date;
    private String weatherTemp;
    private String weatherIcon;

    public GDPriceRange() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them.
     */
    protected GDPriceRange(Parcel in) {
        amount = in.readString();
        time = in.readString();
        DataAndTime = in.readString();
        value_score = in.readString();
    }

    /**
     * Any non-null DataAndTime makes the row a header, even an empty one; a row from the no-arg
     * constructor is not a header until the label is set.
     */
    public boolean isHeader() {
        return DataAndTime != null;
    }

    public String getDataAndTime() {
        return DataAndTime;
    }

    public void setDataAndTime(String dataAndTime) {
        DataAndTime = dataAndTime;
    }

    public String getWeatherTemp() {
        return weatherTemp;
    }

    public void setWeatherTemp(String weatherTemp) {
        this.weatherTemp = weatherTemp;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getValue_score() {
        return value_score;
    }

    public void setValue_score(String value_score) {
        this.value_score = value_score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: amount, time, DataAndTime, value_score.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(time);
        dest.writeString(DataAndTime);
        dest.writeString(value_score);
    }
}
