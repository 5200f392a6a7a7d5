/*
 * Pairs a stockist's id with its display name as plain mutable fields. The id is a boxed Integer,
 * so it is null until setStockistId is called.
 */
package com.ixlaren.pharmappsmobile.model;

/**
 * A stockist (supplier) picked when an order is created.
 */
public class Stockist {
    private Integer stockistId;
    private String stockistName;

    public Integer getStockistId() {
        return stockistId;
    }

    public void setStockistId(Integer stockistId) {
        this.stockistId = stockistId;
    }

    public String getStockistName() {
        return stockistName;
    }

    public void setStockistName(String stockistName) {
        this.stockistName = stockistName;
    }
}
