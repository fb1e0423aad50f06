/*
 * Holds one member's billing account as read from JSON. Each field is bound to a snake_case or
 * camelCase key through @SerializedName, and @Expose marks it for Gson instances that only include
 * exposed fields. Every value, including balances, the top-off date and the top-off setting, is
 * kept as the raw string, so numeric or date handling is left to callers.
 */
package com.app.griddy.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillingAccount {

    @SerializedName("memberID")
    @Expose
    private String memberID;

    @SerializedName("account_balance")
    @Expose
    private String accountBalance;

    @SerializedName("account_pending_balance")
    @Expose
    private String accountPendingBalance;

    /**
     * Kept as the unparsed string from the payload; no date format is enforced here.
     */
    @SerializedName("est_top_off_date")
    @Expose
    private String estTopOffDate;

    @SerializedName("top_off")
    @Expose
    private String topOff;

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public String getAccountPendingBalance() {
        return accountPendingBalance;
    }

    public void setAccountPendingBalance(String accountPendingBalance) {
        this.accountPendingBalance = accountPendingBalance;
    }

    public String getEstTopOffDate() {
        return estTopOffDate;
    }

    public void setEstTopOffDate(String estTopOffDate) {
        this.estTopOffDate = estTopOffDate;
    }

    public String getTopOff() {
        return topOff;
    }

    public void setTopOff(String topOff) {
        this.topOff = topOff;
    }
}
