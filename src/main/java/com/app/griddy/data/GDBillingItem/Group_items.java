package com.app.griddy.data.GDBillingItem;

import java.util.ArrayList;

/**
 * One cost group of a statement. As in BillingModel, the field names are the JSON keys.
 */
public class Group_items {

    private String name;
    private String type;
    private String description;
    private String amount_dollars;
    private ArrayList<Line_items> line_items;

    public String getName() { return name; }

    public String getType() { return type; }

    public String getDescription() { return description; }

    public String getAmount_dollars() { return amount_dollars; }

    public ArrayList<Line_items> getLine_items() { return line_items; }
}
