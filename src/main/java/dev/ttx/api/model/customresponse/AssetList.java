package dev.ttx.api.model.customresponse;

/**
 * The answer type ApiService declares for its list call; no caller reads it.
 */
public class AssetList {
}
