/*
 * Holds five string values: a member id, the account and pending balances, an estimated top-off
 * date and a top-off value. Each is exposed through a plain getter and setter, and none is parsed
 * or checked.
 */
package com.app.griddy.data.GDBillingItem;

public class GDBillingCreateResponse {
    /**
     * These explicit null initializers match Java's default, so any value never set reads back as
     * null rather than as an empty string.
     */
    private String memberID = null;
    private String account_balance = null;
    private String account_pending_balance = null;
    private String est_top_off_date = null;
    private String top_off = null;

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getAccount_balance() {
        return account_balance;
    }

    public void setAccount_balance(String account_balance) {
        this.account_balance = account_balance;
    }

    public String getAccount_pending_balance() {
        return account_pending_balance;
    }

    public void setAccount_pending_balance(String account_pending_balance) {
        this.account_pending_balance = account_pending_balance;
    }

    public String getEst_top_off_date() {
        return est_top_off_date;
    }

    public void setEst_top_off_date(String est_top_off_date) {
        this.est_top_off_date = est_top_off_date;
    }

    public String getTop_off() {
        return top_off;
    }

    public void setTop_off(String top_off) {
        this.top_off = top_off;
    }
}
