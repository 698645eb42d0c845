/*
 * Removes the current user's following relationship to userId on the platform. executeCommand
 * sends a DELETE to a path ending in userId. Once checkSuccessful accepts the response, it records
 * a UserUnFollowEvent metrics event. It then converts the returned "user" node into a User and
 * passes it to callback 100.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.metrics.events.user.UserUnFollowEvent;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class UnFollowUserCommand extends AbstractPlatformHttpCommand<UnFollowUserCommand, UnFollowUserCommand.Callbacks> {

    /**
     * Must be set before execution; it is appended as the last path segment of the DELETE URL.
     */
    public String userId;

    public UnFollowUserCommand() {
        callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        Response response = send(
                delete(resolveUrl("/v2/users/self/relationships/following/" + userId))
        );

        response = checkSuccessful(response);

        JsonNode data = parseData(response);
        JsonNode relationshipNode = data.get("user");

        // Sent only after the status check passes, so a failed unfollow records no event.
        UserUnFollowEvent event = new UserUnFollowEvent();
        event.params.put("TargetUserId", userId);
        event.send();

        User user = Json.fromNode(User.class, relationshipNode);
        dispatchCallback(100, user);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {

        @ReflectionCallbacks.Callback(code = 100)
        public void onUserUnFollowed(User user) {
        }

    }

}
