/*
 * Follows one user by id. It POSTs the id, sends a UserFollowEvent carrying the current user's
 * status, then returns the followed user parsed from data.user through ON_USER_FOLLOWED.
 */
package com.dalviza.melribex.client.command;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.metrics.events.user.UserFollowEvent;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class FollowUserCommand extends AbstractPlatformHttpCommand<FollowUserCommand, FollowUserCommand.Callbacks> {
    /**
     * Must be set before execution; it is sent as the userId parameter and recorded as the event's
     * follow target.
     */
    public String userId;


    public FollowUserCommand() {
        callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        final String url = resolveUrl("/v2/users/self/relationships/following");
        final Request request = post(url).addParam("userId", userId);
        final Response response = checkSuccessful(send(request));

        final JsonNode data = parseData(response);

        final JsonNode userNode = data.get("user");

        UserFollowEvent userFollowEvent = new UserFollowEvent().setFollowTarget(userId, true);
        // Falls back to "NotLoggedIn" when no current user is stored.
        userFollowEvent.privacyState = Optional.ofNullable(AuthApi.getCurrentUser()).map(User::getStatus).orElse("NotLoggedIn");
        userFollowEvent.sendEvent();

        // Runs after the event is sent, so the event goes out even if converting the user node
        // fails.
        dispatchCallback(Callbacks.ON_USER_FOLLOWED, Json.fromNode(User.class, userNode));
    }

    public static class Callbacks extends PlatformCallbacks {
        public static final int ON_USER_FOLLOWED = 100;

        @ReflectionCallbacks.Callback(code = ON_USER_FOLLOWED)
        public void onUserFollowed(User user) {
        }
    }
}
