/*
 * Holds one product of a job with the name and time recorded for each of three handling steps:
 * receipt from the vendor, pickup, and receipt by the customer. Each By and Time pair is two
 * separate fields, so one can be set without the other. The two device-only flags have getter and
 * setter pairs like the rest, so Parceler keeps them when the product is parceled.
 */
package dev.ttx.api.model;

import org.parceler.Parcel;

import java.util.Date;

/**
 * A product of a job, with who and when it was handled at each step.
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJobProduct {
    private int productId;
    /**
     * Stored exactly as given, with no trimming or case change, so any comparison with scanned
     * text sees this exact string.
     */
    private String productBarcode;
    private String productNumber;
    private String productName;
    private String productReceiveFromVendorBy;
    /**
     * Each step time is a Date reference that reads null until set; the getter returns that same
     * object, so changing it alters the product.
     */
    private Date productReceiveFromVendorTime;
    private String productPickedUpBy;
    private Date productPickedUpTime;
    private String productCustomerReceiveBy;
    private Date productCustomerReceiveTime;
    /** Set on the device for a scan not saved yet. */
    private boolean newScan;
    /** Set on the device for a check not saved yet. */
    private boolean newChecked;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductReceiveFromVendorBy() {
        return productReceiveFromVendorBy;
    }

    public void setProductReceiveFromVendorBy(String productReceiveFromVendorBy) {
        this.productReceiveFromVendorBy = productReceiveFromVendorBy;
    }

    public Date getProductReceiveFromVendorTime() {
        return productReceiveFromVendorTime;
    }

    public void setProductReceiveFromVendorTime(Date productReceiveFromVendorTime) {
        this.productReceiveFromVendorTime = productReceiveFromVendorTime;
    }

    public String getProductPickedUpBy() {
        return productPickedUpBy;
    }

    public void setProductPickedUpBy(String productPickedUpBy) {
        this.productPickedUpBy = productPickedUpBy;
    }

    public Date getProductPickedUpTime() {
        return productPickedUpTime;
    }

    public void setProductPickedUpTime(Date productPickedUpTime) {
        this.productPickedUpTime = productPickedUpTime;
    }

    public String getProductCustomerReceiveBy() {
        return productCustomerReceiveBy;
    }

    public void setProductCustomerReceiveBy(String productCustomerReceiveBy) {
        this.productCustomerReceiveBy = productCustomerReceiveBy;
    }

    public Date getProductCustomerReceiveTime() {
        return productCustomerReceiveTime;
    }

    public void setProductCustomerReceiveTime(Date productCustomerReceiveTime) {
        this.productCustomerReceiveTime = productCustomerReceiveTime;
    }

    public boolean isNewScan() {
        return newScan;
    }

    /**
     * Only changes this object; nothing here sends it anywhere, so the flag stays set until code
     * clears it, and a product built afresh starts with false.
     */
    public void setNewScan(boolean newScan) {
        this.newScan = newScan;
    }

    public boolean isNewChecked() {
        return newChecked;
    }

    /**
     * Independent of newScan: a product can carry either flag, both, or neither.
     */
    public void setNewChecked(boolean newChecked) {
        this.newChecked = newChecked;
    }
}
