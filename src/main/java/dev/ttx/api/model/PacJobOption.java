package dev.ttx.api.model;

import org.parceler.Parcel;

/**
 * A step offered at a job's zones (e.g. closing the zone, a satisfaction rating).
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJobOption {
    private int id;
    private String name;
    private int type;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
