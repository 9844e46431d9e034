/*
 * Plain holder for a job looked up before it joins a new trip. It carries the job id, the order
 * and transport order numbers, and the work type, customer and zone names. It has no Parcel
 * annotation, unlike the other models here, so Parceler builds no wrapper for it.
 */
package dev.ttx.api.model;

/**
 * A job found by its document number, to be put into a new trip.
 */
public class PacJobScannedCreateTrip {
    private int pacId;
    private String orderNo;
    private String transportOrderNo;
    private String workTypeName;
    private String customerName;
    private String zoneName;

    public int getPacId() {
        return pacId;
    }

    public void setPacId(int pacId) {
        this.pacId = pacId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTransportOrderNo() {
        return transportOrderNo;
    }

    public void setTransportOrderNo(String transportOrderNo) {
        this.transportOrderNo = transportOrderNo;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }

    public void setWorkTypeName(String workTypeName) {
        this.workTypeName = workTypeName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
