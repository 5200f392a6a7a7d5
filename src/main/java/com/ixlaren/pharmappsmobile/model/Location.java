/*
 * Pairs a district with an exact location as two independent text fields; unset fields stay null,
 * and nothing checks that the two agree.
 */
package com.ixlaren.pharmappsmobile.model;

/**
 * A place offered by the customer's location search.
 */
public class Location {
    private String district;
    private String exactLocation;

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getExactLocation() {
        return exactLocation;
    }

    public void setExactLocation(String exactLocation) {
        this.exactLocation = exactLocation;
    }
}
