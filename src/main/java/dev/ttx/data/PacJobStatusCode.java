package dev.ttx.data;

/**
 * Status of a job. PacJob.status holds the constant's name, e.g. "WAIT_SHIPPING".
 */
public enum PacJobStatusCode {
    WAIT_CONFIRM,
    WAIT_RECEIVE,
    WAIT_TO_HUB,
    WAIT_PICK_UP_TO_CAR,
    WAIT_SHIPPING,
    WAIT_RETURN_HUB,
    FINISHED,
    CLOSED,
    CANCELLED
}
