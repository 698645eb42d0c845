/*
 * Removes each listed user from the signed-in user's followers, sending one DELETE request per id
 * in list order. After each request it sends a UserUnFollowEvent and dispatches code 100 with the
 * returned user. Once every id has been handled, it dispatches code 101 to onComplete.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.metrics.events.user.UserUnFollowEvent;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

public class UnFollowMeCommand extends AbstractPlatformHttpCommand<UnFollowMeCommand, UnFollowMeCommand.Callbacks> {

    private List<String> userIds;

    public UnFollowMeCommand(List<String> userIds) {
        this.userIds = userIds;
        callbacks = new UnFollowMeCommand.Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        // An empty list sends no requests and only dispatches 101. If any request throws, the loop
        // stops and 101 is not dispatched.
        for (String userId : userIds) {
            final JsonNode               body = parseData(send(delete(resolveUrl("/v2/users/self/relationships/followers/" + userId))));
            final JsonNode               userNode = body.get("user");

            // For each id, the event is sent before that user's callback.
            new UserUnFollowEvent().setUserId(userId).send();
            dispatchCallback(100, Json.fromNode(User.class, userNode));
        }
        dispatchCallback(101);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {

        @Override
        protected final String getCommandName() {
            return "UnFollowMe";
        }

        @ReflectionCallbacks.Callback(code = 100)
        public void onUnFollowedByUser(User user) { }

        @ReflectionCallbacks.Callback(code = 101)
        public void onComplete() { }
    }
}
