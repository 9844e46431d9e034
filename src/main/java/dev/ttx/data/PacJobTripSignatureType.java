package dev.ttx.data;

/**
 * Kind of a trip signature; the type code is sent as "type" on upload and comes back in
 * ResultUploadPacJobTripSignature.type.
 */
public enum PacJobTripSignatureType {
    START("START"),
    END("END"),
    RECEIVE("RECEIVE");

    private final String type;

    PacJobTripSignatureType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** The signature type with this code, or null for an unknown or null code. */
    public static PacJobTripSignatureType get(String type) {
        for (PacJobTripSignatureType signatureType : values()) {
            if (signatureType.type.equals(type)) return signatureType;
        }
        return null;
    }
}
