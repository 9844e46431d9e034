package dev.ttx.api.model;

/**
 * Whether the driver has a trip under way.
 */
public class PacJobTripCheckHasDelivering {
    private boolean hasTrip;

    public boolean isHasTrip() {
        return hasTrip;
    }
}
