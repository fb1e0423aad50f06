/*
 * Holds one account transaction as Gson reads it from JSON (the annotated fields map to the
 * serialized keys), plus two display flags, and turns its raw strings into display text. Amount
 * and dates go through AUtils formatters. Type and subtype names map to localized strings via the
 * application context, and fall back to the raw subtype name when no mapping matches.
 */
package com.app.griddy.ui.home.transactions;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.utils.AUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Transaction {
    @Expose
    @SerializedName ("created")
    private String date;
    @Expose
    @SerializedName("amount")
    private String amount;
    @Expose
    @SerializedName("subtype_name")
    private String subtypeName;
    @Expose
    @SerializedName("type_name")
    private String typeName;
    @Expose
    @SerializedName("subtype_description")
    private String subTypeDescription;

    /**
     * These two display flags carry no Expose or SerializedName annotation; only their setters
     * change them.
     */
    private boolean showDividerFooter;
    private boolean showMonthYearHeading;

    /**
     * Leaves date null, so the date formatters below receive null for objects built this way.
     */
    public Transaction (String subtypeName, String amount){
        this.subtypeName = subtypeName;
        this.amount = amount;
    }

    public Transaction (String subtypeName, String amount, String date){
        this.subtypeName = subtypeName;
        this.amount = amount;
        this.date = date;
    }

    //Gets and Sets
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSubtypeName() {
        return subtypeName;
    }

    public void setSubtypeName(String subtypeName) {
        this.subtypeName = subtypeName;
    }

    public boolean isShowMonthYearHeading() {
        return showMonthYearHeading;
    }

    public void setShowMonthYearHeading(boolean showMonthYearHeading) {
        this.showMonthYearHeading = showMonthYearHeading;
    }

    public boolean isShowDividerFooter() {
        return showDividerFooter;
    }

    public void setShowDividerFooter(boolean showDividerFooter) {
        this.showDividerFooter = showDividerFooter;
    }

    //Format data and return strings
    public String getFormattedAmount(){
        return AUtils.formatDollarAmount(amount);
    }

    public String getFormattedMonthYear(){
        return AUtils.getFormattedMonthYear(date);
    }

    public String getFormattedDate(){
        return AUtils.getFormattedDate(date);
    }

    /**
     * Maps known subtypes to string resources, e.g. "topoff" gives
     * R.string.transaction_sub_type_topoff; any other value such as "cashback" is returned
     * unchanged.
     */
    public String getFormattedSubtypeName(){


        switch (subtypeName) {
            case "topoff":
                return App.getAppContext().getString(R.string.transaction_sub_type_topoff);
            case "manual_deposit":
                return App.getAppContext().getString(R.string.transaction_sub_type_manual_deposit);
            case "balance_refund":
                return App.getAppContext().getString(R.string.transaction_sub_type_balance_refund);
            case "referral":
                return App.getAppContext().getString(R.string.transaction_sub_type_referral);
        }

        return subtypeName;
    }

    /**
     * Adjustments show the server's own description; other types look up the combined type and
     * subtype key and fall back to the raw subtype name.
     */
    public String getFormattedDescription(){

        // A switch on a String throws NullPointerException when typeName is null, and neither
        // constructor sets it, so constructed objects need setTypeName before this call.
        switch (typeName){
            case "adjustments":
                return subTypeDescription;

        }

        // For example, type "promo" with subtype "referral" gives "promo_referral" and the
        // referral string; "deposit_referral" matches nothing and returns "referral". A null
        // subtype gives "deposit_null", which also returns the raw null.
        String key = typeName + "_" + subtypeName;
        switch (key) {
            case "deposit_topoff":
                return App.getAppContext().getString(R.string.transaction_sub_type_topoff);
            case "deposit_manual_deposit":
                return App.getAppContext().getString(R.string.transaction_sub_type_manual_deposit);
            case "deposit_balance_refund":
                return App.getAppContext().getString(R.string.transaction_sub_type_balance_refund);
            case "promo_referral":
                return App.getAppContext().getString(R.string.transaction_sub_type_referral);
            case "promo_dollar_credit":
                return App.getAppContext().getString(R.string.transaction_sub_type_promo_credit);
        }

        return subtypeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
