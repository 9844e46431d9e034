package dev.ttx.data;

/**
 * Who signed a job; the type code is sent as "type" to the job signature endpoints.
 */
public enum SignatureType {
    DRIVER("DRIVER"),
    SENDER("SENDER"),
    RECEIVER("RECEIVER");

    private final String type;

    SignatureType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
