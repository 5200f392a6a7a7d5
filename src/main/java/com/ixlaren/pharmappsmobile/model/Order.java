/*
 * Serves as one shared row type for several kinds of record, so most fields are optional text
 * copied as given, with no parsing, validation or derived values. The three int fields default to
 * 0, the salesman list starts empty, and every other field stays null until its setter runs. Some
 * fields have only a setter, so they can be filled from a source but not read back through this
 * class.
 */
package com.ixlaren.pharmappsmobile.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row read from the server or the local cart: depending on the screen an order header, an
 * order line, a stockist with its salesmen, a pharmacy or product found by search, or an
 * outstanding invoice. Each screen fills only the fields it shows.
 */
public class Order {
    /**
     * The three int fields read 0 when a row never sets them, so a real 0 cannot be told apart
     * from an unset value.
     */
    private int isExternalRetailer;
    private int isDataInSentTable;
    private int isRemarks;
    /**
     * Starts as an empty list so that getSalesmanList returns a usable list, not null, for rows
     * that carry no salesmen.
     */
    private List<Salesman> salesmanList = new ArrayList<>();
    private String activeFlag;
    /**
     * Money, quantity and day counts are held as strings exactly as supplied, so any arithmetic or
     * numeric sorting needs parsing by the caller, and a blank or non-numeric value is not
     * rejected here.
     */
    private String amount;
    private String company;
    private String contactNo;
    private String custRemarks;
    private String customerName;
    private String deliveryType;
    private String detailsAsOnDate;
    private String district;
    private String duedays;
    private String exactLocation;
    private String gpayId;
    private String id;
    private String invoiceAmount;
    /**
     * Dates and times, such as invoiceDate, orderDate, orderTime and detailsAsOnDate, are kept as
     * text in whatever format the source used; nothing here parses or compares them.
     */
    private String invoiceDate;
    private String invoiceFlag;
    private String invoiceNo;
    /**
     * mobile, contactNo and retailerMobile are separate fields, so a screen must read whichever
     * one its source filled.
     */
    private String mobile;
    private String orderDate;
    private String orderNo;
    private String orderTime;
    private String orderType;
    private String outstandingDays;
    private String paymentStatus;
    private String prodName;
    private String ptr;
    private String qty;
    /**
     * retailerId and stockistId are strings here, though OfflineSent holds them as ints, so moving
     * an order between the two types needs a conversion.
     */
    private String retailerId;
    private String retailerLoc;
    private String retailerMobile;
    private String retailerName;
    private String retailerRemarks;
    private String salesmanName;
    private String status;
    private String stockistId;
    private String stockistName;
    private String stockistRemarks;
    private String totalAmount;
    private String totalBalance;
    /**
     * From here to the end, each field has only a setter, except offers, which also has a getter.
     */
    private String count;
    private String custType;
    private String customerId;
    private String disclaimer;
    private String fileExtension;
    private String flag;
    private String free;
    private String fromDate;
    private String hsnCode;
    private String mainAmount;
    private String offers;
    private String payTerms;
    private String prodId;
    private String salesmanId;
    private String tempRetailer;
    private String toDate;
    private String totalOutstanding;

    /**
     * Has the same name and int type as in OfflineSent, so this value can be copied across without
     * conversion.
     */
    public int getIsExternalRetailer() {
        return isExternalRetailer;
    }

    public void setIsExternalRetailer(int isExternalRetailer) {
        this.isExternalRetailer = isExternalRetailer;
    }

    public int getIsDataInSentTable() {
        return isDataInSentTable;
    }

    public void setIsDataInSentTable(int isDataInSentTable) {
        this.isDataInSentTable = isDataInSentTable;
    }

    public int getIsRemarks() {
        return isRemarks;
    }

    public void setIsRemarks(int isRemarks) {
        this.isRemarks = isRemarks;
    }

    /**
     * Returns the stored list itself, so adding or removing salesmen through the result changes
     * this Order directly.
     */
    public List<Salesman> getSalesmanList() {
        return salesmanList;
    }

    /**
     * Keeps the reference passed in rather than a copy; passing null makes getSalesmanList return
     * null from then on.
     */
    public void setSalesmanList(List<Salesman> salesmanList) {
        this.salesmanList = salesmanList;
    }

    public String getActiveFlag() {
        return activeFlag;
    }

    public void setActiveFlag(String activeFlag) {
        this.activeFlag = activeFlag;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getCustRemarks() {
        return custRemarks;
    }

    public void setCustRemarks(String custRemarks) {
        this.custRemarks = custRemarks;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getDetailsAsOnDate() {
        return detailsAsOnDate;
    }

    public void setDetailsAsOnDate(String detailsAsOnDate) {
        this.detailsAsOnDate = detailsAsOnDate;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDuedays() {
        return duedays;
    }

    public void setDuedays(String duedays) {
        this.duedays = duedays;
    }

    public String getExactLocation() {
        return exactLocation;
    }

    public void setExactLocation(String exactLocation) {
        this.exactLocation = exactLocation;
    }

    public String getGpayId() {
        return gpayId;
    }

    public void setGpayId(String gpayId) {
        this.gpayId = gpayId;
    }

    /**
     * id is a string holding whatever key the source supplies, and nothing here ties it to orderNo
     * or invoiceNo.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    /**
     * invoiceFlag, activeFlag and the later flag are distinct strings; setting one leaves the
     * others unchanged.
     */
    public String getInvoiceFlag() {
        return invoiceFlag;
    }

    public void setInvoiceFlag(String invoiceFlag) {
        this.invoiceFlag = invoiceFlag;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * Returns the day count as text, so it must be parsed before it is compared against duedays.
     */
    public String getOutstandingDays() {
        return outstandingDays;
    }

    public void setOutstandingDays(String outstandingDays) {
        this.outstandingDays = outstandingDays;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getProdName() {
        return prodName;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public String getPtr() {
        return ptr;
    }

    public void setPtr(String ptr) {
        this.ptr = ptr;
    }

    /**
     * Returns the quantity as text, so callers that total a cart must parse it and handle null for
     * rows that never set it.
     */
    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getRetailerId() {
        return retailerId;
    }

    public void setRetailerId(String retailerId) {
        this.retailerId = retailerId;
    }

    public String getRetailerLoc() {
        return retailerLoc;
    }

    public void setRetailerLoc(String retailerLoc) {
        this.retailerLoc = retailerLoc;
    }

    public String getRetailerMobile() {
        return retailerMobile;
    }

    public void setRetailerMobile(String retailerMobile) {
        this.retailerMobile = retailerMobile;
    }

    public String getRetailerName() {
        return retailerName;
    }

    public void setRetailerName(String retailerName) {
        this.retailerName = retailerName;
    }

    public String getRetailerRemarks() {
        return retailerRemarks;
    }

    public void setRetailerRemarks(String retailerRemarks) {
        this.retailerRemarks = retailerRemarks;
    }

    public String getSalesmanName() {
        return salesmanName;
    }

    public void setSalesmanName(String salesmanName) {
        this.salesmanName = salesmanName;
    }

    /**
     * status is free text, and no fixed set of values is enforced here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStockistId() {
        return stockistId;
    }

    public void setStockistId(String stockistId) {
        this.stockistId = stockistId;
    }

    public String getStockistName() {
        return stockistName;
    }

    public void setStockistName(String stockistName) {
        this.stockistName = stockistName;
    }

    public String getStockistRemarks() {
        return stockistRemarks;
    }

    public void setStockistRemarks(String stockistRemarks) {
        this.stockistRemarks = stockistRemarks;
    }

    /**
     * totalAmount is stored as given and is not recomputed from amount, qty or ptr, so it can
     * disagree with them.
     */
    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Like totalAmount, totalBalance is a stored value, not a sum over invoice amounts.
     */
    public String getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCustType(String custType) {
        this.custType = custType;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setFree(String free) {
        this.free = free;
    }

    /**
     * fromDate and toDate are stored separately as text, with no check that fromDate comes first.
     */
    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setHsnCode(String hsnCode) {
        this.hsnCode = hsnCode;
    }

    public void setMainAmount(String mainAmount) {
        this.mainAmount = mainAmount;
    }

    /**
     * offers is the only field in this trailing group that can be read back; it returns the string
     * last set.
     */
    public String getOffers() {
        return offers;
    }

    public void setOffers(String offers) {
        this.offers = offers;
    }

    /**
     * payTerms has no getter here, unlike in OfflineSent, which exposes it for reading.
     */
    public void setPayTerms(String payTerms) {
        this.payTerms = payTerms;
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    /**
     * salesmanId is a single string set independently of salesmanList, and nothing keeps the two
     * consistent.
     */
    public void setSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }

    public void setTempRetailer(String tempRetailer) {
        this.tempRetailer = tempRetailer;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    /**
     * Stored independently of outstandingDays and totalBalance; no value here is derived from
     * another.
     */
    public void setTotalOutstanding(String totalOutstanding) {
        this.totalOutstanding = totalOutstanding;
    }
}
