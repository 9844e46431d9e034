package dev.ttx.api.model;

import org.parceler.Parcel;

/**
 * A driver/vehicle offered when creating a line haul.
 */
@Parcel(Parcel.Serialization.BEAN)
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

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
