package com.dalviza.melribex.data;

import com.dalviza.melribex.api.request.InstagramAccessRequest;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.client.command.UpdateAccessTokenCommand;
import com.dalviza.melribex.http.HttpClient;

/**
 * Sends changes of the signed-in user's account to the app's server.
 */
public class MelribexRepository {

    private final HttpClient httpClient;

    public MelribexRepository(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Stores the Instagram token on the account (PUT v2/users/self/social/tokens), in the
     * background. Nothing is sent while no user is signed in.
     */
    public final void execute(InstagramAccessRequest request) {
        if (!AuthApi.isLoggedIn()) {
            return;
        }
        httpClient.executeAsync(new UpdateAccessTokenCommand().setIgAccessToken(request.getAccessToken()));
    }
}
