/*
 * Groups GraphEntry objects into hourly, daily and monthly lists bound to JSON keys, alongside
 * per-period MaxUsage and CkwhMax numbers. Those maxima are plain stored values. Nothing here
 * computes them from the lists, so they read 0 until a caller assigns them.
 */
package com.app.griddy.data.GDGraph;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UsageModel {



    /**
     * Each list starts as an empty ArrayList, so a fresh instance, or a parsed object whose JSON
     * lacks the key, returns an empty list instead of null. A setter or an explicit JSON null can
     * still make a list null.
     */
    @SerializedName("hourly")
    @Expose
    private List<GraphEntry> hourly = new ArrayList<GraphEntry>();
    @SerializedName("daily")
    @Expose
    private List<GraphEntry> daily = new ArrayList<GraphEntry>();
    @SerializedName("monthly")
    @Expose
    private List<GraphEntry> monthly = new ArrayList<GraphEntry>();

    /**
     * Private and reached through accessors, unlike the CkwhMax fields below, which are public and
     * have no accessors.
     */
    private float hourlyMaxUsage;
    private float dailyMaxUsage;
    private float monthlyMaxUsage;

    public float hourlyCkwhMax;

    public float dailyCkwhMax;

    public float monthlyCkwhMax;

    public UsageModel() {
    }

    public List<GraphEntry> getHourly() {
        return hourly;
    }

    public void setHourly(List<GraphEntry> hourly) {
        this.hourly = hourly;
    }

    public List<GraphEntry> getDaily() {
        return daily;
    }

    public void setDaily(List<GraphEntry> daily) {
        this.daily = daily;
    }

    public List<GraphEntry> getMonthly() {
        return monthly;
    }

    public void setMonthly(List<GraphEntry> monthly) {
        this.monthly = monthly;
    }

    public float getHourlyMaxUsage() {
        return hourlyMaxUsage;
    }

    public void setHourlyMaxUsage(float hourlyMaxUsage) {
        this.hourlyMaxUsage = hourlyMaxUsage;
    }

    public float getDailyMaxUsage() {
        return dailyMaxUsage;
    }

    public void setDailyMaxUsage(float dailyMaxUsage) {
        this.dailyMaxUsage = dailyMaxUsage;
    }

    public float getMonthlyMaxUsage() {
        return monthlyMaxUsage;
    }

    public void setMonthlyMaxUsage(float monthlyMaxUsage) {
        this.monthlyMaxUsage = monthlyMaxUsage;
    }


}
