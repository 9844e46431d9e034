package dev.ttx.data;

import dev.ttx.api.model.PacJobLineHaul;

/**
 * Who signs a line haul; the type code is sent as "type" to the line haul signature endpoints.
 */
public enum LineHaulSignatureType {
    SENDER("SENDER"),
    RECEIVER("RECEIVER");

    private final String type;

    LineHaulSignatureType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The signature a line haul waits for: the sender's until it is signed, then the receiver's.
     */
    public static String getTypeCodeFromLineHaul(PacJobLineHaul lineHaul) {
        if (lineHaul.getSenderSignatureDate() == null) {
            return SENDER.getType();
        }
        return RECEIVER.getType();
    }
}
