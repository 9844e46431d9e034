/*
 * Models one route trip: its id and number, a status string, the vehicle's object id and IMEI, and
 * the trip's jobs. UploadPacJobTripSignatureAsyncTask picks a start or end signature from the
 * status and sends rtId and objectIMEI with the upload. A successful upload then replaces the
 * whole trip with the server's copy.
 */
package dev.ttx.api.model;

import org.parceler.Parcel;

import java.util.List;

/**
 * A route trip. Its status is the name of a PacJobTripStatusCode constant, read through
 * DataUtils.getPacJobTripStatusCode.
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJobTrip {
    private int rtId;
    private String rtNo;
    /** Name of a PacJobTripStatusCode constant. */
    private String status;
    private int objectId;
    private String objectIMEI;
    /** The jobs of the trip. */
    private List<PacJob> pacjobList;

    public int getRtId() {
        return rtId;
    }

    public void setRtId(int rtId) {
        this.rtId = rtId;
    }

    public String getRtNo() {
        return rtNo;
    }

    public void setRtNo(String rtNo) {
        this.rtNo = rtNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getObjectIMEI() {
        return objectIMEI;
    }

    public void setObjectIMEI(String objectIMEI) {
        this.objectIMEI = objectIMEI;
    }

    public List<PacJob> getPacjobList() {
        return pacjobList;
    }

    public void setPacjobList(List<PacJob> pacjobList) {
        this.pacjobList = pacjobList;
    }
}
