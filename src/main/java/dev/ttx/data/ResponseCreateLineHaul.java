package dev.ttx.data;

import java.util.List;

/**
 * Outcome of creating a line haul; respCode is "OK", "ERROR_PRODUCT_UNMATCHED",
 * "ERROR_PRODUCT_LIST_NOT_FOUND" or "ERROR_HAVE_PRODUCT_NOT_IN_SELECTED_HUB".
 */
public class ResponseCreateLineHaul {
    private String respCode;
    private String transportOrderNo;
    private String rentalNo;
    private int productTotal;
    private int productScanned;
    private int productRemain;
    /** Barcodes that are not in the selected hub. */
    private List<String> barcodeList;

    public String getRespCode() {
        return respCode;
    }

    public String getTransportOrderNo() {
        return transportOrderNo;
    }

    public String getRentalNo() {
        return rentalNo;
    }

    public int getProductTotal() {
        return productTotal;
    }

    public int getProductScanned() {
        return productScanned;
    }

    public int getProductRemain() {
        return productRemain;
    }

    public List<String> getBarcodeList() {
        return barcodeList;
    }
}
