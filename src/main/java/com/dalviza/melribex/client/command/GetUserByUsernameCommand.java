/*
 * Looks up one user by username. The name travels as a query parameter on a GET to the users path,
 * and the "user" node of the reply is mapped to a User for callback 100. Both constructors install
 * the Callbacks instance; the one-argument form does so by chaining to the no-argument one.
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

public class GetUserByUsernameCommand extends AbstractPlatformHttpCommand<GetUserByUsernameCommand, GetUserByUsernameCommand.Callbacks> {
    public GetUserByUsernameCommand() {
        this.callbacks = new Callbacks();
    }

    public GetUserByUsernameCommand(String username) {
        // Chaining first sets callbacks before the username is stored.
        this();
        this.username = username;
    }
    private String username;

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // A null username omits the parameter, so the request becomes a bare GET on "/v2/users".
        Request r = get(resolveUrl(String.format("/v2/users")))
                    .addParamIfNotNull("username", (Object) username);

        Response s = checkSuccessful(send(r));
        JsonNode userNode = parseData(s).get("user");
        User user = Json.fromNode(User.class, userNode);

        // Passes the single mapped User, matching onResult(User).
        dispatchCallback(100, user);
    }

    public static class Callbacks extends PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(User user) {}

        @Override
        protected final String getCommandName() {
            return "GetUserByUsernameCommand";
        }
    }
}
