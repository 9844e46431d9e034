package dev.ttx.data;

/**
 * Kind of a job photo; the value is PacJobAttach.type and the photo_type sent on upload.
 */
public enum PacJobAttachType {
    NORMAL(0),
    RETURN_DOC(1);

    private final int value;

    PacJobAttachType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type with this value, or null if there is none. */
    public static PacJobAttachType getType(int value) {
        for (PacJobAttachType type : values()) {
            if (type.value == value) return type;
        }
        return null;
    }
}
