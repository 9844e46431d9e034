/*
 * Groups the breakpoints of one route under directionId; Parceler copies it, nested list included,
 * through its getter and setter pairs.
 */
package dev.ttx.api.model;

import org.parceler.Parcel;

import java.util.List;

/**
 * A route of a job, made of breakpoints.
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJobDirection {
    private int directionId;
    /**
     * Entries carry their own directionId and order; this class neither sorts nor checks them.
     */
    private List<PacJobDirectionList> directionList;

    public int getDirectionId() {
        return directionId;
    }

    public void setDirectionId(int directionId) {
        this.directionId = directionId;
    }

    public List<PacJobDirectionList> getDirectionList() {
        return directionList;
    }

    public void setDirectionList(List<PacJobDirectionList> directionList) {
        this.directionList = directionList;
    }
}
