package com.app.griddy.data.GDBillingItem;

/**
 * A top-off row built by GDParser.getTopOffs from an "adjustments" line item.
 */
public class GDTopOffsItem {

    private String amountDollers;
    private String date;
    private String time;
    private String name;
    private String description;

    public String getAmountDollers() { return amountDollers; }

    public void setAmountDollers(String amountDollers) { this.amountDollers = amountDollers; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    /**
     * "hh:mm a", as TopOffsListAdapter parses it.
     */
    public String getTime() { return time; }

    public void setTime(String time) { this.time = time; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public void setDescription(String description) { this.description = description; }
}
