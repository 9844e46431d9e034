/*
 * Holds one parcel job, its vehicle's last known data and the lists of records under it, and can
 * travel as an Android Parcel. Parceler's BEAN mode copies each property through its getter and
 * setter, so every field here has a pair, and a field added without both would not be carried.
 * Unset ints read 0, booleans false, and Strings, Dates, nested objects and lists null. Setters
 * keep the reference they receive, so Date and List values are shared with the caller rather than
 * copied.
 */
package dev.ttx.api.model;

import org.parceler.Parcel;

import java.util.Date;
import java.util.List;

/**
 * A parcel job. Its status is the name of a PacJobStatusCode constant (e.g. "WAIT_SHIPPING"), read
 * through DataUtils.getPacJobStatusCode.
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJob {
    /**
     * Child records such as PacJobAttach, PacJobOptionValue and PacJobOilTicket hold a job id of
     * their own, as pacId or ticketPacId; this class does not check that they match this one.
     */
    private int pacId;
    /** Name of a PacJobStatusCode constant. */
    private String status;
    /** 3 has no customer data; 2 with jobModeCondition 2 is received at the vendor. */
    private int jobMode;
    /**
     * Read together with jobMode, as in the pair described above; on its own this value decides
     * nothing in this class.
     */
    private int jobModeCondition;
    /**
     * Kept apart from the zone and direction lists; nothing here checks that it agrees with how
     * many entries they hold.
     */
    private boolean multiDest;
    private String transportOrderNo;
    private String orderNo;
    private String shipmentNo;
    private String workTypeName;
    private String vendorInv;
    private String vendorSite;
    private String rtNo;
    private String rtRefNo;
    private String remark;
    private String ownerName;
    private String contactName;
    private String contactTel;
    private String customerSendDocs;
    /**
     * The add date and the three signature dates are separate references; the class neither orders
     * them nor requires one before another, and any of them may be null.
     */
    private Date pacjobAddDate;
    private Date signatureDriverDate;
    private Date signatureSenderDate;
    private Date signatureReceiverDate;
    /** When the job was checked out; null while it is not. */
    private Date checkoutLog;
    /**
     * An int, so a job never checked out still reads 0 here; a null checkoutLog is what tells that
     * state apart from a recorded reading of 0.
     */
    private int mileageCheckOut;
    private int objectId;
    private String objectName;
    private String objectDriverName;
    private String objectIMEI;
    /** "lat,lng" of the vehicle's last GPS fix. */
    private String objectLastPosition;
    /**
     * Set apart from objectLastPosition, so nothing here ties this time to that position.
     */
    private Date objectLastTime;
    private VehicleLastAddress vehicleLastAddress;
    private PacJobCustomer pacjobCustomer;
    /**
     * The eight lists below are plain references: null when never set, and any change to an
     * element reached through a getter alters this job.
     */
    private List<PacJobZone> pacjobZone;
    private List<PacJobDirection> pacjobDirection;
    private List<PacJobAttach> pacjobAttach;
    private List<PacJobOilTicket> pacjobOilTicketList;
    private List<PacJobOption> pacjobOptionList;
    /**
     * Values point to an option by optionId and to a zone by zoneId; options and values sit in
     * separate lists and this class does not join them.
     */
    private List<PacJobOptionValue> pacjobOptionValueList;
    private List<PacJobProduct> pacjobProductList;
    /**
     * Spelled pacJob with a capital J, unlike the other lists; its getter and setter use the same
     * spelling, and Parceler matches the property by those accessor names, so all three must
     * change together.
     */
    private List<PacJobRejectRemarkValue> pacJobRejectRemarkValueList;

    public int getPacId() {
        return pacId;
    }

    public void setPacId(int pacId) {
        this.pacId = pacId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Stores any String; nothing here checks it against the PacJobStatusCode constant names.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public int getJobMode() {
        return jobMode;
    }

    public void setJobMode(int jobMode) {
        this.jobMode = jobMode;
    }

    public int getJobModeCondition() {
        return jobModeCondition;
    }

    public void setJobModeCondition(int jobModeCondition) {
        this.jobModeCondition = jobModeCondition;
    }

    public boolean isMultiDest() {
        return multiDest;
    }

    public void setMultiDest(boolean multiDest) {
        this.multiDest = multiDest;
    }

    public String getTransportOrderNo() {
        return transportOrderNo;
    }

    public void setTransportOrderNo(String transportOrderNo) {
        this.transportOrderNo = transportOrderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getShipmentNo() {
        return shipmentNo;
    }

    public void setShipmentNo(String shipmentNo) {
        this.shipmentNo = shipmentNo;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }

    public void setWorkTypeName(String workTypeName) {
        this.workTypeName = workTypeName;
    }

    public String getVendorInv() {
        return vendorInv;
    }

    public void setVendorInv(String vendorInv) {
        this.vendorInv = vendorInv;
    }

    public String getVendorSite() {
        return vendorSite;
    }

    public void setVendorSite(String vendorSite) {
        this.vendorSite = vendorSite;
    }

    public String getRtNo() {
        return rtNo;
    }

    public void setRtNo(String rtNo) {
        this.rtNo = rtNo;
    }

    public String getRtRefNo() {
        return rtRefNo;
    }

    public void setRtRefNo(String rtRefNo) {
        this.rtRefNo = rtRefNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getCustomerSendDocs() {
        return customerSendDocs;
    }

    public void setCustomerSendDocs(String customerSendDocs) {
        this.customerSendDocs = customerSendDocs;
    }

    public Date getPacjobAddDate() {
        return pacjobAddDate;
    }

    public void setPacjobAddDate(Date pacjobAddDate) {
        this.pacjobAddDate = pacjobAddDate;
    }

    public Date getSignatureDriverDate() {
        return signatureDriverDate;
    }

    public void setSignatureDriverDate(Date signatureDriverDate) {
        this.signatureDriverDate = signatureDriverDate;
    }

    public Date getSignatureSenderDate() {
        return signatureSenderDate;
    }

    public void setSignatureSenderDate(Date signatureSenderDate) {
        this.signatureSenderDate = signatureSenderDate;
    }

    public Date getSignatureReceiverDate() {
        return signatureReceiverDate;
    }

    public void setSignatureReceiverDate(Date signatureReceiverDate) {
        this.signatureReceiverDate = signatureReceiverDate;
    }

    /**
     * Returns the stored Date itself, so changing it through the result changes this job too.
     */
    public Date getCheckoutLog() {
        return checkoutLog;
    }

    /**
     * Setting null puts the job back in the not-checked-out state that this field's null stands
     * for.
     */
    public void setCheckoutLog(Date checkoutLog) {
        this.checkoutLog = checkoutLog;
    }

    public int getMileageCheckOut() {
        return mileageCheckOut;
    }

    public void setMileageCheckOut(int mileageCheckOut) {
        this.mileageCheckOut = mileageCheckOut;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectDriverName() {
        return objectDriverName;
    }

    public void setObjectDriverName(String objectDriverName) {
        this.objectDriverName = objectDriverName;
    }

    public String getObjectIMEI() {
        return objectIMEI;
    }

    public void setObjectIMEI(String objectIMEI) {
        this.objectIMEI = objectIMEI;
    }

    public String getObjectLastPosition() {
        return objectLastPosition;
    }

    /**
     * No format check: a value without a comma is stored as is.
     */
    public void setObjectLastPosition(String objectLastPosition) {
        this.objectLastPosition = objectLastPosition;
    }

    public Date getObjectLastTime() {
        return objectLastTime;
    }

    public void setObjectLastTime(Date objectLastTime) {
        this.objectLastTime = objectLastTime;
    }

    public VehicleLastAddress getVehicleLastAddress() {
        return vehicleLastAddress;
    }

    public void setVehicleLastAddress(VehicleLastAddress vehicleLastAddress) {
        this.vehicleLastAddress = vehicleLastAddress;
    }

    public PacJobCustomer getPacjobCustomer() {
        return pacjobCustomer;
    }

    public void setPacjobCustomer(PacJobCustomer pacjobCustomer) {
        this.pacjobCustomer = pacjobCustomer;
    }

    /**
     * Returns the stored list itself, which may be null; callers iterating it must check first.
     */
    public List<PacJobZone> getPacjobZone() {
        return pacjobZone;
    }

    public void setPacjobZone(List<PacJobZone> pacjobZone) {
        this.pacjobZone = pacjobZone;
    }

    public List<PacJobDirection> getPacjobDirection() {
        return pacjobDirection;
    }

    public void setPacjobDirection(List<PacJobDirection> pacjobDirection) {
        this.pacjobDirection = pacjobDirection;
    }

    public List<PacJobAttach> getPacjobAttach() {
        return pacjobAttach;
    }

    public void setPacjobAttach(List<PacJobAttach> pacjobAttach) {
        this.pacjobAttach = pacjobAttach;
    }

    public List<PacJobOilTicket> getPacjobOilTicketList() {
        return pacjobOilTicketList;
    }

    public void setPacjobOilTicketList(List<PacJobOilTicket> pacjobOilTicketList) {
        this.pacjobOilTicketList = pacjobOilTicketList;
    }

    public List<PacJobOption> getPacjobOptionList() {
        return pacjobOptionList;
    }

    public void setPacjobOptionList(List<PacJobOption> pacjobOptionList) {
        this.pacjobOptionList = pacjobOptionList;
    }

    public List<PacJobOptionValue> getPacjobOptionValueList() {
        return pacjobOptionValueList;
    }

    public void setPacjobOptionValueList(List<PacJobOptionValue> pacjobOptionValueList) {
        this.pacjobOptionValueList = pacjobOptionValueList;
    }

    public List<PacJobProduct> getPacjobProductList() {
        return pacjobProductList;
    }

    /**
     * Keeps the given list itself, so newScan or newChecked flags the caller later sets on its
     * products show in this job.
     */
    public void setPacjobProductList(List<PacJobProduct> pacjobProductList) {
        this.pacjobProductList = pacjobProductList;
    }

    public List<PacJobRejectRemarkValue> getPacJobRejectRemarkValueList() {
        return pacJobRejectRemarkValueList;
    }

    public void setPacJobRejectRemarkValueList(List<PacJobRejectRemarkValue> pacJobRejectRemarkValueList) {
        this.pacJobRejectRemarkValueList = pacJobRejectRemarkValueList;
    }
}
