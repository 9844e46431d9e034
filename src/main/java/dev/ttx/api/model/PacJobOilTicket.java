/*
 * Holds one oil ticket of a job and travels with it inside PacJob's pacjobOilTicketList when the
 * job is parceled; Parceler copies each property through its getter and setter pair.
 */
package dev.ttx.api.model;

import org.parceler.Parcel;

import java.util.Date;

/**
 * An oil ticket of a job.
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJobOilTicket {
    private int ticketId;
    /**
     * Id of the job the ticket belongs to, named ticketPacId rather than pacId; an unset value
     * reads 0.
     */
    private int ticketPacId;
    private String ticketName;
    private String ticketZoneName;
    private String ticketDetail;
    /**
     * The driver and staff signature dates are independent references; either may be null, and
     * nothing here requires both or orders one before the other.
     */
    private Date ticketDriverSignatureDate;
    private Date ticketStaffSignatureDate;

    public int getTicketId() {
        return ticketId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public int getTicketPacId() {
        return ticketPacId;
    }

    public void setTicketPacId(int ticketPacId) {
        this.ticketPacId = ticketPacId;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getTicketZoneName() {
        return ticketZoneName;
    }

    public void setTicketZoneName(String ticketZoneName) {
        this.ticketZoneName = ticketZoneName;
    }

    public String getTicketDetail() {
        return ticketDetail;
    }

    public void setTicketDetail(String ticketDetail) {
        this.ticketDetail = ticketDetail;
    }

    public Date getTicketDriverSignatureDate() {
        return ticketDriverSignatureDate;
    }

    public void setTicketDriverSignatureDate(Date ticketDriverSignatureDate) {
        this.ticketDriverSignatureDate = ticketDriverSignatureDate;
    }

    public Date getTicketStaffSignatureDate() {
        return ticketStaffSignatureDate;
    }

    public void setTicketStaffSignatureDate(Date ticketStaffSignatureDate) {
        this.ticketStaffSignatureDate = ticketStaffSignatureDate;
    }
}
