/*
 * Holds a customer profile as plain mutable text fields, each set and read on its own with no
 * validation or shared state; any field that is never set stays null.
 */
package com.ixlaren.pharmappsmobile.model;

/**
 * The customer's own profile.
 */
public class Customer {
    private String address;
    private String customerName;
    private String mobile;
    private String password;
    /**
     * customerId and userName can be set, but this class has no getter for either, so neither can
     * be read back through this type.
     */
    private String customerId;
    private String userName;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
