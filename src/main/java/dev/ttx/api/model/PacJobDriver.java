package dev.ttx.api.model;

/**
 * A driver/vehicle offered when creating a line haul.
 */
public class PacJobDriver {
    private int id;
    private String name;
    private String number;
    /** Object type as digits; sent as object_type. */
    private String typeName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getTypeName() {
        return typeName;
    }
}
