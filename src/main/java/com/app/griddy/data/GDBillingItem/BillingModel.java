/*
 * Holds one billing period's summary: year, month, rates, savings, amounts and balances, all kept
 * as strings, plus a free-membership object and a list of grouped line items. Every member is a
 * plain getter or setter with no conversion or checks. Callers must parse the numeric strings
 * themselves and must handle null wherever no value was supplied.
 */
package com.app.griddy.data.GDBillingItem;

import com.app.griddy.model.FreeMembership;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BillingModel {

    /**
     * Under Gson's default naming, fields without an annotation are matched to JSON keys spelled
     * exactly like the field names, so renaming one of these fields changes which key fills it.
     */
    private String year;
    private String month;
    private String allin_rate_ckwh;
    private String projected_annual_savings_dollars;
    private String total_amount;
    private String begining_account_balance;
    private String ending_account_balance;
    private String rate_to_compare_ckwh;
    private String rate_to_compare;
    private String kwh_used;

    @Expose
    @SerializedName("free_membership_expiration")
    private FreeMembership freeMembership;

    /**
     * Stays null, not empty, when neither parsing nor setGroup_items supplies a list.
     */
    private ArrayList<Group_items> group_items;

    public FreeMembership getFreeMembership() { return freeMembership; }

    public void setFreeMembership(FreeMembership freeMembership) { this.freeMembership = freeMembership; }

    public String getRate_to_compare() { return rate_to_compare; }

    public String getKwh_used() { return kwh_used; }

    public void setKwh_used(String kwh_used) { this.kwh_used = kwh_used; }

    public void setRate_to_compare(String rate_to_compare) { this.rate_to_compare = rate_to_compare; }

    public String getProjected_annual_savings_dollars() { return projected_annual_savings_dollars; }

    public void setProjected_annual_savings_dollars(String projected_annual_savings_dollars) {
        this.projected_annual_savings_dollars = projected_annual_savings_dollars;
    }

    public String getAllin_rate_ckwh() {
        return allin_rate_ckwh;
    }

    public void setAllin_rate_ckwh(String allin_rate_ckwh) {
        this.allin_rate_ckwh = allin_rate_ckwh;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getBegining_account_balance() {
        return begining_account_balance;
    }

    public void setBegining_account_balance(String begining_account_balance) {
        this.begining_account_balance = begining_account_balance;
    }

    public ArrayList<Group_items> getGroup_items() {
        return group_items;
    }

    public void setGroup_items(ArrayList<Group_items> group_items) {
        this.group_items = group_items;
    }

    public String getRate_to_compare_ckwh() {
        return rate_to_compare_ckwh;
    }

    public void setRate_to_compare_ckwh(String rate_to_compare_ckwh) {
        this.rate_to_compare_ckwh = rate_to_compare_ckwh;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getEnding_account_balance() {
        return ending_account_balance;
    }

    public void setEnding_account_balance(String ending_account_balance) {
        this.ending_account_balance = ending_account_balance;
    }

    /**
     * getAllInRate and getAllin_rate_ckwh read the same field, and setAllInRate overwrites
     * whatever setAllin_rate_ckwh stored, and the reverse.
     */
    public String getAllInRate() {
        return allin_rate_ckwh;
    }

    public void setAllInRate(String allInRate) {
        this.allin_rate_ckwh = allInRate;
    }
}
