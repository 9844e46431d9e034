/*
 * Mutable result of a barcode lookup: whether the code matched a product, whether that product was
 * already scanned, its position and the product itself. The defaults are false, 0 and null, so an
 * untouched instance reads as not found.
 */
package dev.ttx.data;

import dev.ttx.api.model.PacJobProduct;

/**
 * Result of looking a scanned code up in a job's products.
 */
public class ResultCheckScanBarcode {
    private boolean found;
    private boolean scanned;
    /**
     * Position of the matched product; it stays 0 when nothing was found, so check isFound first.
     */
    private int index;
    private PacJobProduct pacJobProduct;

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public PacJobProduct getPacJobProduct() {
        return pacJobProduct;
    }

    public void setPacJobProduct(PacJobProduct pacJobProduct) {
        this.pacJobProduct = pacJobProduct;
    }
}
