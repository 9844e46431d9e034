/*
 * Holds one obstacle choice: an id, a name and a detail text. Parceler's BEAN mode copies it
 * through the getter and setter pairs, so a field travels in a parcel only if it has both.
 */
package dev.ttx.api.model;

import org.parceler.Parcel;

/**
 * A kind of job obstacle the user can pick.
 */
@Parcel(Parcel.Serialization.BEAN)
public class PacJobRejectRemark {
    private int id;
    private String name;
    private String detail;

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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
