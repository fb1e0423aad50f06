/*
 * Gson target for one savings comparison: eia-prefixed and griddy-prefixed rate, cost, tax and
 * all-in figures, each kept as the raw JSON string, plus a rolling-average flag. No arithmetic
 * happens here; callers read the strings as given. period, usage and savings carry no annotations,
 * so whether Gson fills them depends on the Gson instance: one built with
 * excludeFieldsWithoutExposeAnnotation skips them, while a default one matches them by field name.
 */
package com.app.griddy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Saving {
    /**
     * The JSON "is_rolling_avg" fills this field, which is read through isRollingAvg() and written
     * through setRollingAvg.
     */
    @SerializedName("is_rolling_avg")
    @Expose
    private boolean isRollingAvg;
    @SerializedName("eia_rate")
    @Expose
    private String eiaRate;
    @SerializedName("eia_costs")
    @Expose
    private String eiaCosts;
    /**
     * Maps "eia_tax_cpkwh" onto eiaTaxAddon; the Java name does not follow the JSON key, so
     * renaming the field is harmless but changing the annotation is not.
     */
    @SerializedName("eia_tax_cpkwh")
    @Expose
    private String eiaTaxAddon;
    public String getEiaTaxAddon() {
        return eiaTaxAddon;
    }

    public void setEiaTaxAddon(String eiaTaxAddon) {
        this.eiaTaxAddon = eiaTaxAddon;
    }

    public String getGriddyAllInCost() {
        return griddyAllInCost;
    }

    public void setGriddyAllInCost(String griddyAllInCost) {
        this.griddyAllInCost = griddyAllInCost;
    }

    /**
     * Declared below its accessors, which Java allows; Gson binds "griddy_all_in_costs" here
     * through the annotation, not by position.
     */
    @SerializedName("griddy_all_in_costs")
    @Expose
    private String griddyAllInCost;
    @SerializedName("eia_allin_rate")
    @Expose
    private String eiaAllInRate;


    @SerializedName("eia_taxes")
    @Expose
    private String eiaTaxes;
    @SerializedName("griddy_allin_rate")
    @Expose
    private String griddyAllInRate;
    @SerializedName("griddy_costs")
    @Expose
    private String griddyCosts;
    @SerializedName("griddy_taxes")
    @Expose
    private String griddyTaxes;
    /**
     * These three carry no annotations; see the note on the package line for when Gson fills them.
     */
    private String period;
    private String usage;
    private String savings;

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getSavings() {
        return savings;
    }

    public void setSavings(String savings) {
        this.savings = savings;
    }

    public String getGriddyCosts() {
        return griddyCosts;
    }

    public void setGriddyCosts(String griddyCosts) {
        this.griddyCosts = griddyCosts;
    }

    public String getGriddyTaxes() {
        return griddyTaxes;
    }

    public void setGriddyTaxes(String griddyTaxes) {
        this.griddyTaxes = griddyTaxes;
    }

    public String getEiaRate() {
        return eiaRate;
    }

    public void setEiaRate(String eiaRate) {
        this.eiaRate = eiaRate;
    }


    public boolean isRollingAvg() {
        return isRollingAvg;
    }

    public void setRollingAvg(boolean rollingAvg) {
        isRollingAvg = rollingAvg;
    }

    public String getEiaCosts() {
        return eiaCosts;
    }

    public void setEiaCosts(String eiaCosts) {
        this.eiaCosts = eiaCosts;
    }

    public String getEiaTaxes() {
        return eiaTaxes;
    }

    public void setEiaTaxes(String eiaTaxes) {
        this.eiaTaxes = eiaTaxes;
    }


    public String getGriddyAllInRate() {
        return griddyAllInRate;
    }

    public void setGriddyAllInRate(String griddyAllInRate) {
        this.griddyAllInRate = griddyAllInRate;
    }

    public String getEiaAllInRate() {
        return eiaAllInRate;
    }

    public void setEiaAllInRate(String eiaAllInRate) {
        this.eiaAllInRate = eiaAllInRate;
    }
}
