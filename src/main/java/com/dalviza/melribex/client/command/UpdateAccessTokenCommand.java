/*
 * Stores one social access token on the logged-in user's account with a secure JSON PUT.
 * Preconditions are checked before anything is sent. The status is checked with checkSuccessful,
 * and a body-level failure is passed to callbacks.onError instead of being thrown.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

public class UpdateAccessTokenCommand extends AbstractPlatformHttpCommand<UpdateAccessTokenCommand, UpdateAccessTokenCommand.Callbacks> {

    {
        callbacks = new Callbacks();
    }

    // Params
    private String igAccessToken;
    private String fbAccessToken;
    private String twAccessToken;
    private String twTokenSecret;

    /**
     * The Instagram token to store; the other tokens must stay unset.
     */
    public final UpdateAccessTokenCommand setIgAccessToken(String igAccessToken) {
        // Returns this so the setter can be chained before execution.
        this.igAccessToken = igAccessToken;
        return this;
    }

    @Override
    protected final void executeCommand(HttpClient http) throws HttpException, IOException {
        final Request request = put(resolveUrl("/v2/users/self/social/tokens"));
        request.secure = true;
        // Counts the Instagram, Facebook and Twitter tokens that are set. Example: only
        // igAccessToken set gives 1+0+0 = 1 and passes; Instagram and Twitter both set gives 2 and
        // throws. twTokenSecret is not counted. Nothing is sent when this check fails.
        if (1 != (igAccessToken != null ? 1 : 0) + (fbAccessToken != null ? 1 : 0) + (twAccessToken != null ? 1 : 0)) {
            throw new IllegalArgumentException("Must update exactly 1 token");
        }
        // Checked after the token count, so a wrong count is reported first even when logged out.
        if (!AuthApi.isLoggedIn()) {
            throw new IllegalStateException("Can't save a token to the Platform without being logged in");
        }

        // Every key is put even when its value is null; Jackson writes such a value as a JSON null
        // rather than leaving the key out.
        final ObjectNode body = Json.newObjectNode();
        body.put("igAccessToken", igAccessToken);
        body.put("fbAccessToken", fbAccessToken);
        body.put("twAccessToken", twAccessToken);
        body.put("twTokenSecret", twTokenSecret);

        request.setBody(Json.toJson(body));
        request.contentType = "application/json";
        final Response response = send(request);
        // A failing status throws out of the command; only the body-level check below is routed to
        // onError.
        checkSuccessful(response);
        final JsonNode data = parseBody(response);
        // An exception from checkSuccess is passed to callbacks.onError directly instead of
        // propagating to the caller.
        try {
            if (!isSuccess(data)) {
                checkSuccess(data);
            }
        }
        catch (Exception e) {
            callbacks.onError(e);
        }
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "UpdateAccessToken";
        }
    }
}
