/*
 * Describes one stop of a job: its id and type, its name and detail text, a coordinate string and
 * a date. It also holds the driver's remark, the signature date and the receiver's name. Parceler
 * copies it field by field through the getter and setter pairs. UploadSignatureAsyncTask sends
 * zoneId with a receiver signature.
 */
package dev.ttx.api.model;

import org.parceler.Parcel;

import java.util.Date;

/**
 * A place of a job. zoneType 0 = loading (from), 1 = shipping (to).
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJobZone {
    private int zoneId;
    /**
     * UploadSignatureAsyncTask treats the first zone with type 1 as a job's shipping zone; other
     * values are never matched there.
     */
    private int zoneType;
    private String zoneName;
    private String zoneDetail;
    /** "lat,lng". */
    private String zonePoint;
    private Date zoneDate;
    private String zoneDriverRemark;
    /** Null until the zone is signed. */
    private Date zoneSignatureDate;
    private String zoneReceiverName;

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getZoneType() {
        return zoneType;
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneDetail() {
        return zoneDetail;
    }

    public void setZoneDetail(String zoneDetail) {
        this.zoneDetail = zoneDetail;
    }

    public String getZonePoint() {
        return zonePoint;
    }

    public void setZonePoint(String zonePoint) {
        this.zonePoint = zonePoint;
    }

    public Date getZoneDate() {
        return zoneDate;
    }

    public void setZoneDate(Date zoneDate) {
        this.zoneDate = zoneDate;
    }

    public String getZoneDriverRemark() {
        return zoneDriverRemark;
    }

    public void setZoneDriverRemark(String zoneDriverRemark) {
        this.zoneDriverRemark = zoneDriverRemark;
    }

    public Date getZoneSignatureDate() {
        return zoneSignatureDate;
    }

    public void setZoneSignatureDate(Date zoneSignatureDate) {
        this.zoneSignatureDate = zoneSignatureDate;
    }

    public String getZoneReceiverName() {
        return zoneReceiverName;
    }

    public void setZoneReceiverName(String zoneReceiverName) {
        this.zoneReceiverName = zoneReceiverName;
    }
}
