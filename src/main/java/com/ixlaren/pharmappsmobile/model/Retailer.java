/*
 * Holds a pharmacy's details as plain mutable state: two int fields and a set of Strings for
 * names, addresses, location, contact and login. Most fields pair a getter and a setter that store
 * and return the value unchanged, with no checks. contactNo, pharmaName and pname have setters
 * only, and the contact number is read back through getMobile. rmobile is a separate field with
 * its own accessors.
 */
package com.ixlaren.pharmappsmobile.model;

/**
 * A pharmacy: a registered or external retailer picked by a salesman, or the retailer's own profile.
 */
public class Retailer {
    /**
     * A primitive int, unlike Product's boxed retailerId, so an unset retailer reads as 0 rather
     * than null. Code that tells a missing id from a real one by checking for 0 relies on this.
     */
    private int retailerId;
    /**
     * As in Product, the upload code treats 0 as a registered retailer and any other value as
     * external. The order header then sends the id as retailerId or as tempRetailer depending on
     * this flag.
     */
    private int isExternalRetailer;
    /**
     * district and districtName are stored independently, and setting one leaves the other as it
     * was. The same holds for state and stateName.
     */
    private String district;
    private String districtName;
    private String dlno1;
    private String dlno2;
    private String dlno3;
    private String elocation;
    private String exactLocation;
    private String gst;
    private String name;
    private String password;
    private String pincode;
    private String raddress;
    private String raddress1;
    private String raddress2;
    private String remail;
    private String retailerLoc;
    private String retrefno;
    /**
     * rmobile is not what getMobile returns. Setting it leaves getMobile unchanged, and
     * setContactNo leaves it unchanged too.
     */
    private String rmobile;
    private String roname;
    private String rouser;
    private String rtype;
    private String state;
    private String stateName;
    /**
     * Has no getter of its own. getMobile returns it, so it is null until setContactNo is called.
     */
    private String contactNo;
    /**
     * pharmaName and pname are write-only through this class: nothing here reads them back.
     */
    private String pharmaName;
    private String pname;

    public int getRetailerId() {
        return retailerId;
    }

    public void setRetailerId(int retailerId) {
        this.retailerId = retailerId;
    }

    public int getIsExternalRetailer() {
        return isExternalRetailer;
    }

    public void setIsExternalRetailer(int isExternalRetailer) {
        this.isExternalRetailer = isExternalRetailer;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getDlno1() {
        return dlno1;
    }

    public void setDlno1(String dlno1) {
        this.dlno1 = dlno1;
    }

    public String getDlno2() {
        return dlno2;
    }

    public void setDlno2(String dlno2) {
        this.dlno2 = dlno2;
    }

    public String getDlno3() {
        return dlno3;
    }

    public void setDlno3(String dlno3) {
        this.dlno3 = dlno3;
    }

    public String getElocation() {
        return elocation;
    }

    public void setElocation(String elocation) {
        this.elocation = elocation;
    }

    public String getExactLocation() {
        return exactLocation;
    }

    public void setExactLocation(String exactLocation) {
        this.exactLocation = exactLocation;
    }

    public String getGst() {
        return gst;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getRaddress() {
        return raddress;
    }

    public void setRaddress(String raddress) {
        this.raddress = raddress;
    }

    public String getRaddress1() {
        return raddress1;
    }

    public void setRaddress1(String raddress1) {
        this.raddress1 = raddress1;
    }

    public String getRaddress2() {
        return raddress2;
    }

    public void setRaddress2(String raddress2) {
        this.raddress2 = raddress2;
    }

    public String getRemail() {
        return remail;
    }

    public void setRemail(String remail) {
        this.remail = remail;
    }

    public String getRetailerLoc() {
        return retailerLoc;
    }

    public void setRetailerLoc(String retailerLoc) {
        this.retailerLoc = retailerLoc;
    }

    public String getRetrefno() {
        return retrefno;
    }

    public void setRetrefno(String retrefno) {
        this.retrefno = retrefno;
    }

    public String getRmobile() {
        return rmobile;
    }

    public void setRmobile(String rmobile) {
        this.rmobile = rmobile;
    }

    public String getRoname() {
        return roname;
    }

    public void setRoname(String roname) {
        this.roname = roname;
    }

    public String getRouser() {
        return rouser;
    }

    public void setRouser(String rouser) {
        this.rouser = rouser;
    }

    public String getRtype() {
        return rtype;
    }

    public void setRtype(String rtype) {
        this.rtype = rtype;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public void setPharmaName(String pharmaName) {
        this.pharmaName = pharmaName;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    /**
     * The retailer's mobile number. It is kept as the contact number: every producer calls
     * {@link #setContactNo(String)}, so this returns that value.
     */
    public String getMobile() {
        // Returns null until setContactNo has been called, even if rmobile is set.
        return contactNo;
    }
}
