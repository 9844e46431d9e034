package dev.ttx.api.model;

import org.parceler.Parcel;

/**
 * Data of a successful login.
 */
@Parcel(Parcel.Serialization.BEAN)
public class Login {
    /** Sent back on later requests in the Authorization header. */
    private String token;
    /** Optional API node URL; stored in the URL_API preference when non-empty. */
    private String api;
    private LoginUserData userData;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public LoginUserData getUserData() {
        return userData;
    }

    public void setUserData(LoginUserData userData) {
        this.userData = userData;
    }
}
