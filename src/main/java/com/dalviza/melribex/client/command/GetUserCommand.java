/*
 * Reads one user by id from the users path and passes the mapped User to callback 100. The id
 * forms the last path segment.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class GetUserCommand extends AbstractPlatformHttpCommand<GetUserCommand, GetUserCommand.Callbacks> {
    public GetUserCommand() {
        this.callbacks = new Callbacks();
    }

    /**
     * Reads the user with this id ("self" for the signed-in user).
     */
    public GetUserCommand(String userId) {
        // Delegating keeps the Callbacks setup in one place.
        this();
        this.userId = userId;
    }
    private String userId;

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // The id fills the path directly: "self" gives "/v2/users/self" and "u42" gives
        // "/v2/users/u42".
        Request r = get(resolveUrl(String.format("/v2/users/%s", userId)));
        Response s = checkSuccessful(send(r));
        JsonNode userNode = parseData(s).get("user");
        // The "user" node is converted with the mapper from Json.getMapper, not with
        // Json.fromNode, which GetUserByUsernameCommand uses.
        User user = Json.getMapper().convertValue(userNode, User.class);

        dispatchCallback(100, user);
    }

    public static class Callbacks extends PlatformCallbacks {
        /**
         * Receives the single User dispatched with code 100.
         */
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(User user) {}

        @Override
        protected final String getCommandName() {
            return "GetUser";
        }

    }
}
