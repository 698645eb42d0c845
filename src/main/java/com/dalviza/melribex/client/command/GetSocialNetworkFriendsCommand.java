/*
 * Sends whichever social network access tokens the caller has set to the friend-finding endpoint
 * and reports the matching users. Each token field is added to the query only when it is non-null.
 * Any mix of tokens can therefore be sent in one request. The users in the response are converted
 * into a List of User for onResult under code 100.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.List;

public class GetSocialNetworkFriendsCommand
        extends AbstractPlatformHttpCommand<GetSocialNetworkFriendsCommand, GetSocialNetworkFriendsCommand.Callbacks> {
    public String fbAccessToken;
    /**
     * This token and twSecretToken are sent side by side when both are set. They are two parts of
     * one credential.
     */
    public String twAccessToken;
    public String twSecretToken;
    public String igAccessToken;

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<User> users) { }
    }

    /**
     * Installs no-op Callbacks so dispatches have a receiver until the caller replaces them.
     */
    public GetSocialNetworkFriendsCommand() {
        this.callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient httpClient)
            throws HttpException, IOException {
        // Each token is added only when non-null, so a call with no tokens set sends the bare
        // path.
        Response resp = send(get(resolveUrl("/v2/users/self/friends/find"))
                        .addParamIfNotNull("fbAccessToken", (Object) fbAccessToken)
                        .addParamIfNotNull("igAccessToken", (Object) igAccessToken)
                        .addParamIfNotNull("twAccessToken", (Object) twAccessToken)
                        .addParamIfNotNull("twSecretToken", (Object) twSecretToken));

        JsonNode root = parseData(checkSuccessful(resp));
        // The cast requires "users" to be an array whenever it is present.
        ArrayNode userNodes = (ArrayNode) root.get("users");

        // When "users" is missing, no callback is dispatched at all, so onResult does not fire for
        // that response.
        if (userNodes != null) {
            dispatchCallback(100, Json.convertList(User.class, userNodes));
        }
    }
}
