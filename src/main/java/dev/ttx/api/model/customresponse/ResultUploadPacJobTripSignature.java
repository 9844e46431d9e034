package dev.ttx.api.model.customresponse;

import dev.ttx.api.model.PacJobTrip;

/**
 * Answer of a trip signature upload; type is a PacJobTripSignatureType code.
 */
public class ResultUploadPacJobTripSignature {
    private String error;
    private PacJobTrip data;
    private boolean uploaded;
    private String type;

    public String getError() {
        return error;
    }

    public PacJobTrip getData() {
        return data;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public String getType() {
        return type;
    }
}
