package dev.ttx.api.model.response;

import com.google.gson.JsonArray;

/**
 * Envelope of an endpoint that answers a list.
 */
public class ListResponse {
    private String error;
    private JsonArray data;

    public String getError() {
        return error;
    }

    public JsonArray getData() {
        return data;
    }
}
