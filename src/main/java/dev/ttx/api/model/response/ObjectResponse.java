package dev.ttx.api.model.response;

import com.google.gson.JsonElement;

/**
 * Envelope of an endpoint that answers one value.
 */
public class ObjectResponse {
    private String error;
    private JsonElement data;

    public String getError() {
        return error;
    }

    public JsonElement getData() {
        return data;
    }
}
