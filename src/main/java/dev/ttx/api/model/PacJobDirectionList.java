/*
 * Holds one breakpoint of a route: its place in the route, its address and coordinates as text,
 * and when the driver checked in there.
 */
package dev.ttx.api.model;

import org.parceler.Parcel;

import java.util.Date;

/**
 * A breakpoint on a job's route.
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJobDirectionList {
    private int directionId;
    /**
     * Position within the route; nothing here sorts by it, so a reader wanting route order must
     * sort on this value rather than rely on list position.
     */
    private int directionListOrder;
    private String directionAddress;
    /**
     * Coordinates kept as a single String; this class does not parse or check them.
     */
    private String directionLatLng;
    /** Null until the driver checks in at this breakpoint. */
    private Date checkInDate;

    public int getDirectionId() {
        return directionId;
    }

    public void setDirectionId(int directionId) {
        this.directionId = directionId;
    }

    public int getDirectionListOrder() {
        return directionListOrder;
    }

    public void setDirectionListOrder(int directionListOrder) {
        this.directionListOrder = directionListOrder;
    }

    public String getDirectionAddress() {
        return directionAddress;
    }

    public void setDirectionAddress(String directionAddress) {
        this.directionAddress = directionAddress;
    }

    public String getDirectionLatLng() {
        return directionLatLng;
    }

    public void setDirectionLatLng(String directionLatLng) {
        this.directionLatLng = directionLatLng;
    }

    public Date getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(Date checkInDate) {
        this.checkInDate = checkInDate;
    }
}
