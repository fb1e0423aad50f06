/*
 * A billing row with a title, subtitle, type and float value that may own GDBillingSubItem
 * entries, reachable through public fields or the subItems accessors.
 */
package com.app.griddy.data.GDBillingItem;

import java.util.ArrayList;

public class GDBillingItem {

    public String title;
    public String subTitle;
    public float value;
    public String type;
    public ArrayList<GDBillingSubItem> subItems;

    public void setSubItems(ArrayList<GDBillingSubItem> subItems)
    {
        this.subItems = subItems;
    }


    public ArrayList<GDBillingSubItem> getSubItems()
    {
        return this.subItems;
    }

    public GDBillingItem(){

    }

    /**
     * Sets the four scalar fields; subItems stays null until setSubItems or the public field
     * assigns a list.
     */
    public GDBillingItem(String title, String type, String subTitle, float value){
        this.title = title;
        this.subTitle = subTitle;
        this.value = value;
        this.type = type;
        this.subItems = subItems;
    }




}
