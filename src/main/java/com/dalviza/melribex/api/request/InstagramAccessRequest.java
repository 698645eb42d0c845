package com.dalviza.melribex.api.request;

/**
 * Asks the server to keep the Instagram access token the user just granted on their account.
 */
public class InstagramAccessRequest {

    private String accessToken;

    public final InstagramAccessRequest setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public final String getAccessToken() {
        return accessToken;
    }
}
