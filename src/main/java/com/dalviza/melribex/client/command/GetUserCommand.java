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
    private String userId;

    @Override
    protected final void execute(HttpClient client) throws HttpException, IOException {
        Request r = get(newRequest(String.format("/v2/users/%s", userId)));
        Response s = checkSuccess(send(r));
        JsonNode userNode = parseJson(s).get("user");
        // This converts through the shared mapper directly. With Jackson, convertValue returns
        // null when the "user" key is absent.
        User user = Json.getMapper().convertValue(userNode, User.class);

        // Callback 100 can receive null if the response carried no user.
        invokeCallback(100, user);
    }

    public static class Callbacks extends PlatformCallbacks {
        @ReflectionCallbacks.Callback(id = 100)
        public void onResult(User user) {}

        @Override
        protected final String getCommandName() {
            return "GetUser";
        }

    }
}
