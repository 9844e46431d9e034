package dev.ttx.api.model;

import org.parceler.Parcel;

/**
 * Whether the driver has a trip under way.
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJobTripCheckHasDelivering {
    private boolean hasTrip;

    public boolean isHasTrip() {
        return hasTrip;
    }

    public void setHasTrip(boolean hasTrip) {
        this.hasTrip = hasTrip;
    }
}
