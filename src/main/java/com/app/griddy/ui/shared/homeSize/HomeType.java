/*
 * Pairs a home-size key with whether that size is chosen; HomeTypesAdapter reads both when binding
 * and rewrites the flag on each tap.
 */
package com.app.griddy.ui.shared.homeSize;

public class HomeType {

    private String homeType;
    /**
     * Boxed, so it can hold null, but the adapter unboxes it while binding.
     */
    private Boolean selected;

    public HomeType(String homeType, Boolean selected) {
        this.homeType = homeType;
        this.selected = selected;
    }


    public String getHomeType() {
        return homeType;
    }

    public void setHomeType(String homeType) {
        this.homeType = homeType;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

}
