/*
 * Holds the result of adding funds to a billing account: member id, balance, pending balance and
 * an initial-payment flag. Balances are strings, and every field is null until set except
 * initialPayment, which starts false. The accessors only get and set the fields.
 */
package com.app.griddy.data;

public class GDBillingAddFundResponse {
    private String memberID = null;

    private String accountBalance = null;

    /**
     * Boxed Boolean, so the setter can store null even though the default is false.
     */
    private Boolean initialPayment = false;

    /**
     * The field starts with a capital letter, unlike its getter and setter, so anything that maps
     * fields by name sees "AccountPendingBalance".
     */
    private String AccountPendingBalance = null;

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

    public Boolean getInitialPayment() {
        return initialPayment;
    }

    public void setInitialPayment(Boolean initialPayment) {
        this.initialPayment = initialPayment;
    }

    public String getAccountPendingBalance() {
        return AccountPendingBalance;
    }

    public void setAccountPendingBalance(String accountPendingBalance) {
        AccountPendingBalance = accountPendingBalance;
    }
}
