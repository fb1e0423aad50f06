/*
 * A named float value with a showValue flag, set through the constructor or directly through its
 * public fields.
 */
package com.app.griddy.data.GDBillingItem;

public class GDBillingSubItem {

    public String itemName;
    public float value;
    public boolean showValue;

    public GDBillingSubItem(){

    }

    public GDBillingSubItem(String itemName, float value, boolean showValue){
        this.itemName = itemName;
        this.value = value;
        this.showValue = showValue;
    }
}
