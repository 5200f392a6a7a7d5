package com.ixlaren.pharmappsmobile.model;

/**
 * A salesman offered for a stockist in the retailer's salesman preference.
 */
public class Salesman {
    /**
     * The id is kept as a String, unlike the Integer id of Stockist.
     */
    private String salesmanId;
    private String salesmanName;

    public String getSalesmanId() {
        return salesmanId;
    }

    public void setSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }

    public String getSalesmanName() {
        return salesmanName;
    }

    public void setSalesmanName(String salesmanName) {
        this.salesmanName = salesmanName;
    }
}
