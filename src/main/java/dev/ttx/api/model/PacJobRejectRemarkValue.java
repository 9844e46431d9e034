/*
 * Carries one obstacle recorded against a job. It holds its own id, the job id, the id and name of
 * the chosen obstacle kind, a free-text remark, a return-to-sender flag and the time it was added.
 * Parceler rebuilds it through the public setters after reading each getter.
 */
package dev.ttx.api.model;

import org.parceler.Parcel;

import java.util.Date;

/**
 * An obstacle reported on a job.
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJobRejectRemarkValue {
    private int id;
    private int pacId;
    private int rejectId;
    private String rejectName;
    private String rejectRemark;
    /**
     * Read through isReturnSender rather than a get prefix, the JavaBeans form for a boolean
     * property.
     */
    private boolean returnSender;
    private Date addDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPacId() {
        return pacId;
    }

    public void setPacId(int pacId) {
        this.pacId = pacId;
    }

    public int getRejectId() {
        return rejectId;
    }

    public void setRejectId(int rejectId) {
        this.rejectId = rejectId;
    }

    public String getRejectName() {
        return rejectName;
    }

    public void setRejectName(String rejectName) {
        this.rejectName = rejectName;
    }

    public String getRejectRemark() {
        return rejectRemark;
    }

    public void setRejectRemark(String rejectRemark) {
        this.rejectRemark = rejectRemark;
    }

    public boolean isReturnSender() {
        return returnSender;
    }

    public void setReturnSender(boolean returnSender) {
        this.returnSender = returnSender;
    }

    public Date getAddDate() {
        return addDate;
    }

    public void setAddDate(Date addDate) {
        this.addDate = addDate;
    }
}
