package dev.ttx.api.model;

/**
 * Data of a successful login.
 */
public class Login {
    /** Sent back on later requests in the Authorization header. */
    private String token;
    /** Optional API node URL; stored in the URL_API preference when non-empty. */
    private String api;
    private LoginUserData userData;

    public String getToken() {
        return token;
    }

    public String getApi() {
        return api;
    }

    public LoginUserData getUserData() {
        return userData;
    }
}
