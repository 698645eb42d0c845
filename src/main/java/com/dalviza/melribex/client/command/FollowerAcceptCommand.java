/*
 * Accepts a pending follow request by sending a PUT to the follow-requests path ending in userId,
 * then returns the follower parsed from data.user through ON_FOLLOW_ACCEPTED.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.metrics.events.user.UserFollowAcceptedEvent;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class FollowerAcceptCommand extends AbstractPlatformHttpCommand<FollowerAcceptCommand, FollowerAcceptCommand.Callbacks> {
    /**
     * Concatenated straight into the URL path, so a value containing "/" changes the path that is
     * requested.
     */
    private String userId;
    /**
     * Name of the screen the request came from, copied onto the event's screen field.
     */
    private String source;

    /**
     * Both values are fixed at construction, unlike the commands that take public fields;
     * callbacks starts as a handler with an empty onFollowAccepted.
     */
    public FollowerAcceptCommand(String userId, String source) {
        this.userId = userId;
        this.source = source;
        callbacks = new Callbacks();
    }

    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {
        final String url = resolveUrl("/v2/users/self/relationships/follow-requests/" + userId);
        final Request request = put(url);
        final Response response = checkSuccessful(send(request));

        UserFollowAcceptedEvent userFollowAcceptedEvent = new UserFollowAcceptedEvent();

        userFollowAcceptedEvent.screen = source;
        userFollowAcceptedEvent.followerId = userId;

        final JsonNode data = parseData(response);

        dispatchCallback(Callbacks.ON_FOLLOW_ACCEPTED, Json.fromNode(User.class, data.get("user")));
    }

    public static class Callbacks extends PlatformCallbacks {
        public static final int ON_FOLLOW_ACCEPTED = 100;

        @ReflectionCallbacks.Callback(code = ON_FOLLOW_ACCEPTED)
        public void onFollowAccepted(User user) {
        }
    }
}
