package dev.ttx.api.model;

import org.parceler.Parcel;

/**
 * A photo attached to a job; type is a PacJobAttachType value.
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJobAttach {
    private int attachId;
    private int pacId;
    private int type;
    /** Image path relative to the server's image folder. */
    private String attachPath;

    public int getAttachId() {
        return attachId;
    }

    public void setAttachId(int attachId) {
        this.attachId = attachId;
    }

    public int getPacId() {
        return pacId;
    }

    public void setPacId(int pacId) {
        this.pacId = pacId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAttachPath() {
        return attachPath;
    }

    public void setAttachPath(String attachPath) {
        this.attachPath = attachPath;
    }
}
