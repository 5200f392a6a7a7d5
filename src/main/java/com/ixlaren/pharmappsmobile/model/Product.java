/*
 * Holds one product line as plain mutable state: a stockist's item while browsing and, per the
 * class comment, a cart row. Each field has a getter and a setter that store and return the value
 * as given, with no checks or conversion, so null passes straight through the boxed and String
 * fields. The offline upload reads ten of these fields into each JSON line it sends: productId,
 * productName, quantity, amount, company, offer, remarks, ptr, MRP and expiry.
 */
package com.ixlaren.pharmappsmobile.model;

import java.math.BigDecimal;

/**
 * A product as offered by a stockist and, once added, a line of the local cart (SQLite).
 */
public class Product {
    /**
     * The ids are boxed Integers, so each stays null until set, and unboxing a null one into an
     * int throws NullPointerException.
     */
    private Integer id;
    private Integer stockId;
    private Integer productId;
    private Integer retailerId;
    /**
     * An int flag. The upload code treats 0 as a registered retailer and any other value as an
     * external one.
     */
    private int isExternalRetailer;
    /**
     * Uploaded under the key qty. BigDecimal keeps decimal quantities exact for the amount sums.
     */
    private BigDecimal quantity;
    /**
     * Uploaded under the plural key offers.
     */
    private BigDecimal offer;
    /**
     * Numeric price. ptrStr below is a separate String, and nothing here keeps the two in step.
     */
    private BigDecimal ptr;
    private BigDecimal amount;
    private String company;
    private String expiry;
    private String lable;
    /**
     * Unlike ptr, the MRP is kept and uploaded as text. Its accessors are spelled getMRP and
     * setMRP.
     */
    private String mrp;
    private String productName;
    private String ptrStr;
    private String qoh;
    private String remarks;
    private String retailerContact;
    private String retailerLocation;
    private String retailerName;
    private String scheme;
    /**
     * createdDate and status have setters but no getters, so this class gives no way to read them
     * back.
     */
    private String createdDate;
    private String status;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStockId() {
        return stockId;
    }

    public void setStockId(Integer stockId) {
        this.stockId = stockId;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public Integer getRetailerId() {
        return retailerId;
    }

    public void setRetailerId(Integer retailerId) {
        this.retailerId = retailerId;
    }

    public int getIsExternalRetailer() {
        return isExternalRetailer;
    }

    public void setIsExternalRetailer(int isExternalRetailer) {
        this.isExternalRetailer = isExternalRetailer;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getOffer() {
        return offer;
    }

    public void setOffer(BigDecimal offer) {
        this.offer = offer;
    }

    public BigDecimal getPtr() {
        return ptr;
    }

    public void setPtr(BigDecimal ptr) {
        this.ptr = ptr;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getMRP() {
        return mrp;
    }

    public void setMRP(String mrp) {
        this.mrp = mrp;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPtrStr() {
        return ptrStr;
    }

    public void setPtrStr(String ptrStr) {
        this.ptrStr = ptrStr;
    }

    public String getQoh() {
        return qoh;
    }

    public void setQoh(String qoh) {
        this.qoh = qoh;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRetailerContact() {
        return retailerContact;
    }

    public void setRetailerContact(String retailerContact) {
        this.retailerContact = retailerContact;
    }

    public String getRetailerLocation() {
        return retailerLocation;
    }

    public void setRetailerLocation(String retailerLocation) {
        this.retailerLocation = retailerLocation;
    }

    public String getRetailerName() {
        return retailerName;
    }

    public void setRetailerName(String retailerName) {
        this.retailerName = retailerName;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
