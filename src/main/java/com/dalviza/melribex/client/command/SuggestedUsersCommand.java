/*
 * Fetches suggested users from the platform and hands them to the caller. executeCommand sends a
 * GET, lets checkSuccessful reject a failed response, then reads the "users" array from the parsed
 * data. It converts that array into User objects and delivers the list through callback code 100.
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

public class SuggestedUsersCommand extends AbstractPlatformHttpCommand<SuggestedUsersCommand, SuggestedUsersCommand.Callbacks> {

    /**
     * Optional; while it is null, the userId query parameter is left off the request entirely.
     */
    public String userId = null;

    public SuggestedUsersCommand() {
        callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        Response response = send(
                get(resolveUrl("/v2/users/suggested"))
                        .addParamIfNotNull("userId", userId)
        );

        response = checkSuccessful(response);

        JsonNode data = parseData(response);
        // The cast expects "users" in the response data to be a JSON array; the converted list is
        // the only argument of onSuccess.
        ArrayNode users = (ArrayNode) data.get("users");
        dispatchCallback(100, Json.convertList(User.class, users));
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {

        @ReflectionCallbacks.Callback(code = 100)
        public void onSuccess(List<User> users) {
        }

    }

}
