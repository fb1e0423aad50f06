/*
 * Holds one time-stamped data point with two separate groups of fields. Time, price, usage and
 * cost are bound to JSON keys as strings. Public float, formatted-time and selected fields sit
 * outside those annotations. Because the string and float forms are independent fields, setting
 * one never updates the other. A GraphEntryType tags the point as HOURLY, DAILY or MONTHLY, a
 * dummyData flag marks it separately, and a static helper turns a Calendar day-of-week constant
 * into an English day name.
 */
package com.app.griddy.data.GDGraph;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class GraphEntry {

    /**
     * Each key is named explicitly, so snake_case JSON keys fill camelCase fields; nothing in this
     * class parses these strings into the float fields.
     */
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("price_ckwh")
    @Expose
    private String priceCkwh;
    @SerializedName("usage_kwh")
    @Expose
    private String usageKwh;
    @SerializedName("cost_dollars")
    @Expose
    private String costDollars;


    /**
     * type stays null until setType is called, and a Java switch over a null enum throws
     * NullPointerException, so code that switches on it must check first.
     */
    private boolean dummyData = false;
    private GraphEntryType type = null;

    public enum GraphEntryType {
        HOURLY(1), DAILY(2), MONTHLY(3);

        private int value;

        GraphEntryType(int value) {
            this.value = value;
        }
    }

    public GraphEntry()
    {
        super();
    }

    /**
     * Stores usage only in usageKwhFloat. usageKwh, priceCkwh and costDollars stay null, and
     * priceCkwhFloat stays 0.
     */
    public GraphEntry(String time, float usage)
    {
        super();
        this.time = time;
        usageKwhFloat = usage;
    }

    public GraphEntryType getType() {
        return type;
    }

    public void setType(GraphEntryType type) {
        this.type = type;
    }

    public boolean isDummyData() {
        return dummyData;
    }

    public void setDummyData(boolean dummyData) {
        this.dummyData = dummyData;
    }

    /**
     * These public fields carry no annotations and default to null, 0 and false. They can be
     * accessed both directly and through the getters below.
     */
    public String timeFormatted;
    public float usageKwhFloat;
    public float priceCkwhFloat;
    public boolean selected;

    public String getTimeFormatted() {
        return timeFormatted;
    }

    public void setTimeFormatted(String timeFormatted) {
        this.timeFormatted = timeFormatted;
    }

    public float getUsageKwhFloat() {
        return usageKwhFloat;
    }

    public void setUsageKwhFloat(float usageKwhFloat) {
        this.usageKwhFloat = usageKwhFloat;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPriceCkwh() {
        return priceCkwh;
    }

    public void setPriceCkwh(String priceCkwh) {
        this.priceCkwh = priceCkwh;
    }

    public String getUsageKwh() {
        return usageKwh;
    }

    public void setUsageKwh(String usageKwh) {
        this.usageKwh = usageKwh;
    }

    public String getCostDollars() {
        return costDollars;
    }

    public void setCostDollars(String costDollars) {
        this.costDollars = costDollars;
    }

    public float getPriceCkwhFloat() {
        return priceCkwhFloat;
    }

    public void setPriceCkwhFloat(float priceCkwhFloat) {
        this.priceCkwhFloat = priceCkwhFloat;
    }

    @Override
    public String toString() {
        return "GraphEntry{" +
                "time='" + time + '\'' +
                ", priceCkwh='" + priceCkwh + '\'' +
                ", usageKwh='" + usageKwh + '\'' +
                ", costDollars='" + costDollars + '\'' +
                ", dummyData=" + dummyData +
                ", timeFormatted='" + timeFormatted + '\'' +
                ", usageKwhFloat=" + usageKwhFloat +
                ", priceCkwhFloat=" + priceCkwhFloat +
                ", selected=" + selected +
                '}';
    }

    /**
     * Maps a java.util.Calendar day-of-week constant to its English name; for example
     * Calendar.MONDAY, which is 2, returns "Monday". Any value outside SUNDAY through SATURDAY
     * matches no case and returns an empty string.
     */
    public static String dayOftheWeekString(int day)
    {
        String str = "";
        switch (day)
        {
            case Calendar.SUNDAY:
                str = "Sunday";
                break;
            case Calendar.MONDAY:
                str = "Monday";
                break;
            case Calendar.TUESDAY:
                str = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                str = "Wednesday";
                break;
            case Calendar.THURSDAY:
                str = "Thursday";
                break;
            case Calendar.FRIDAY:
                str = "Friday";
                break;
            case Calendar.SATURDAY:
                str = "Saturday";
                break;
        }

        return str;

    }
}
