/*
 * Holds a vehicle's last reported address text and its coordinate string; Parceler copies both
 * through their getter and setter pairs.
 */
package dev.ttx.api.model;

import org.parceler.Parcel;

/**
 * Last known address of a vehicle.
 */
@Parcel(Parcel.Serialization.BEAN)
public class VehicleLastAddress {
    private String address;
    /** "lat,lng". */
    private String latLng;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatLng() {
        return latLng;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }
}
