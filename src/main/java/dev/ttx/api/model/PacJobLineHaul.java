/*
 * Holds a line haul's id, two signature dates and its product list. Only id and the product list
 * have setters; the signature dates can be read but not changed here, and the list setter keeps
 * the caller's list itself, so newScan flags set on its entries show through.
 */
package dev.ttx.api.model;

import java.util.Date;
import java.util.List;

/**
 * A line haul (hub to hub transfer) and its products.
 */
public class PacJobLineHaul {
    private int id;
    private Date senderSignatureDate;
    private Date receiverSignatureDate;
    private List<PacJobLineHaulProduct> pacJobLineHaulProductList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getSenderSignatureDate() {
        return senderSignatureDate;
    }

    public Date getReceiverSignatureDate() {
        return receiverSignatureDate;
    }

    public List<PacJobLineHaulProduct> getPacJobLineHaulProductList() {
        return pacJobLineHaulProductList;
    }

    public void setPacJobLineHaulProductList(List<PacJobLineHaulProduct> pacJobLineHaulProductList) {
        this.pacJobLineHaulProductList = pacJobLineHaulProductList;
    }
}
