package dev.ttx.data;

/**
 * Status of a trip. PacJobTrip.status holds the constant's name, e.g. "WAIT_START_TRIP".
 */
public enum PacJobTripStatusCode {
    WAIT_START_TRIP,
    WORKING,
    WAIT_END_TRIP,
    WAIT_END_BACK_HUB,
    INACTIVE,
    FINISHED,
    CHECKED
}
