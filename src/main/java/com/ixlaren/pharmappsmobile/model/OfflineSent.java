/*
 * Carries the header of one offline order as separately settable fields, with ints for identifiers
 * and flags and strings for text. Each setter stores its value as given, and nothing here links
 * the order to its lines or changes state by itself.
 */
package com.ixlaren.pharmappsmobile.model;

/**
 * An order queued on the device while offline, waiting to be sent with its cart lines.
 */
public class OfflineSent {
    /**
     * The int fields default to 0 until set, so an order whose ids were never filled reads back as
     * 0 rather than as a missing value.
     */
    private int isExternalRetailer;
    /**
     * retailerId, stockistId and salesmanId are ints here, while Order keeps the same identifiers
     * as strings, so copying between the two types needs a conversion.
     */
    private int retailerId;
    private int stockistId;
    private int salesmanId;
    /**
     * Text fields are null when unset, and values such as orderNo, payTerms and status are stored
     * verbatim with no format or range check.
     */
    private String contactNo;
    private String deliveryType;
    private String orderNo;
    private String payTerms;
    private String retailerLoc;
    private String retailerName;
    private String status;

    public int getIsExternalRetailer() {
        return isExternalRetailer;
    }

    public void setIsExternalRetailer(int isExternalRetailer) {
        this.isExternalRetailer = isExternalRetailer;
    }

    public int getRetailerId() {
        return retailerId;
    }

    public void setRetailerId(int retailerId) {
        this.retailerId = retailerId;
    }

    public int getStockistId() {
        return stockistId;
    }

    public void setStockistId(int stockistId) {
        this.stockistId = stockistId;
    }

    public int getSalesmanId() {
        return salesmanId;
    }

    public void setSalesmanId(int salesmanId) {
        this.salesmanId = salesmanId;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPayTerms() {
        return payTerms;
    }

    public void setPayTerms(String payTerms) {
        this.payTerms = payTerms;
    }

    public String getRetailerLoc() {
        return retailerLoc;
    }

    public void setRetailerLoc(String retailerLoc) {
        this.retailerLoc = retailerLoc;
    }

    public String getRetailerName() {
        return retailerName;
    }

    public void setRetailerName(String retailerName) {
        this.retailerName = retailerName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
