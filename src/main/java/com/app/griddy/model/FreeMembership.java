/*
 * Holds a free-months flag and a date that Gson fills from the JSON keys "has_free_months" and
 * "date"; the date is kept as the raw string and never parsed here.
 */
package com.app.griddy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FreeMembership {
    @SerializedName("has_free_months")
    @Expose
    private boolean hasFreeMonths;
    @SerializedName("date")
    @Expose
    private String date;

    public boolean hasFreeMonths() {
        return hasFreeMonths;
    }

    public void setHasFreeMonths(boolean hasFreeMonths) {
        this.hasFreeMonths = hasFreeMonths;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
