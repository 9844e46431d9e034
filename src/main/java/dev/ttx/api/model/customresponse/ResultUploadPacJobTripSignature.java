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

    public void setError(String error) {
        this.error = error;
    }

    public PacJobTrip getData() {
        return data;
    }

    public void setData(PacJobTrip data) {
        this.data = data;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
