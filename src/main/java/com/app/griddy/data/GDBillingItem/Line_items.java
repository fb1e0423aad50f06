package com.app.griddy.data.GDBillingItem;

/**
 * One line of a cost group. As in BillingModel, the field names are the JSON keys; date is
 * ISO-8601.
 */
public class Line_items {

    private String name;
    private String item_type;
    private String amount_dollars;
    private String date;
    private String sub_discription;

    public String getName() { return name; }

    public String getItem_type() { return item_type; }

    public String getAmount_dollars() { return amount_dollars; }

    public String getDate() { return date; }

    public String getSub_discription() { return sub_discription; }
}
