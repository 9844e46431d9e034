package dev.ttx.api.model;

/**
 * Where a signature image is, relative to the server root.
 */
public class SignaturePath {
    private String path;

    public String getPath() {
        return path;
    }
}
