package dev.ttx.api.model;

import org.parceler.Parcel;

/**
 * Where a signature image is, relative to the server root.
 */
@Parcel(Parcel.Serialization.BEAN)
public class SignaturePath {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
