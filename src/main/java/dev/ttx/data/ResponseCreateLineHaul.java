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

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getTransportOrderNo() {
        return transportOrderNo;
    }

    public void setTransportOrderNo(String transportOrderNo) {
        this.transportOrderNo = transportOrderNo;
    }

    public String getRentalNo() {
        return rentalNo;
    }

    public void setRentalNo(String rentalNo) {
        this.rentalNo = rentalNo;
    }

    public int getProductTotal() {
        return productTotal;
    }

    public void setProductTotal(int productTotal) {
        this.productTotal = productTotal;
    }

    public int getProductScanned() {
        return productScanned;
    }

    public void setProductScanned(int productScanned) {
        this.productScanned = productScanned;
    }

    public int getProductRemain() {
        return productRemain;
    }

    public void setProductRemain(int productRemain) {
        this.productRemain = productRemain;
    }

    public List<String> getBarcodeList() {
        return barcodeList;
    }

    public void setBarcodeList(List<String> barcodeList) {
        this.barcodeList = barcodeList;
    }
}
