package dev.ttx.api.model;

/**
 * A product (barcode) of a line haul.
 */
public class PacJobLineHaulProduct {
    private String productBarcode;
    /** Set on the device for a scan not saved yet. */
    private boolean newScan;

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public boolean isNewScan() {
        return newScan;
    }

    public void setNewScan(boolean newScan) {
        this.newScan = newScan;
    }
}
